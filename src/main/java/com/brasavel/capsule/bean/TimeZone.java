/*
 * Read-only label; its simple name clashes with java.util.TimeZone, so imports must choose between
 * them.
 */
package com.brasavel.capsule.bean;

/**
 * An entry of the watch time zone list (holderSet/listTimeZone), e.g. "Beijing(GMT+8)".
 */
public class TimeZone {

    private String timeZone;

    public String getTimeZone() {
        return timeZone;
    }

}
