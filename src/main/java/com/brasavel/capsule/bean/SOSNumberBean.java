/*
 * Read-only name and number pair with no logic; the calling order comes from the list it sits in,
 * not from a field.
 */
package com.brasavel.capsule.bean;

/**
 * A family (SOS) number of a watch (family_number/list.json), in the order the watch calls them.
 */
public class SOSNumberBean {

    private String name;
    private String mobile;

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }
}
