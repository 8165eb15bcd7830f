/*
 * Being Serializable lets a whole alarm travel in an Intent extra or a Bundle. Example: a week of
 * "0111110" with Sunday first means Monday to Friday.
 */
package com.brasavel.capsule.bean;

import java.io.Serializable;

/**
 * One of the watch's alarm clocks (HOLDERALARM_GET): its time "HH:mm", its days as seven '0' or
 * '1' from Sunday on, its label and whether it is on.
 */
public class AlarmInfoBean implements Serializable {

    private long alarmId;
    private String time;
    private String week;
    private String label;
    /**
     * The alarm is on when this is true.
     */
    private boolean status;

    public long getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(long alarmId) {
        this.alarmId = alarmId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
