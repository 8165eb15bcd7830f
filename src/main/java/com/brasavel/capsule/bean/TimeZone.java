package com.brasavel.capsule.bean;

/**
 * An entry of the watch time zone list (holderSet/listTimeZone).
 */
public class TimeZone {
}
