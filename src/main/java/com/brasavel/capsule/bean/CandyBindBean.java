/*
 * Holds three read-only values; with no setters, each keeps its zero default unless filled
 * reflectively, for example by JSON parsing.
 */
package com.brasavel.capsule.bean;

/**
 * Reply of holder/bind2.json: the bound holder id, its device type and whether the member is admin.
 */
public class CandyBindBean {

    private long id;
    private int deviceType;
    private boolean admin;

    public long getId() {
        return id;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public boolean isAdmin() {
        return admin;
    }

}
