/*
 * A single-field reply wrapper with only a getter, so the id is read-only here.
 */
package com.brasavel.capsule.bean;

/**
 * The id that HOLDERALARM_CREATE gives a new alarm.
 */
public class AlarmId {

    private long alarmId;

    public long getAlarmId() {
        return alarmId;
    }
}
