/*
 * Read-only class-time record: only repeatExpression is public and so writable directly, while the
 * other fields have getters only.
 */
package com.brasavel.capsule.bean;

import java.io.Serializable;

/**
 * A class-time period during which the watch is restricted (holderClassTime/*).
 */
public class ClassModelBean implements Serializable {

    private int classTimeId;
    private String timePeriod;
    private boolean status;

    public int getClassTimeId() {
        return classTimeId;
    }

    public String getTimePeriod() {
        return timePeriod;
    }

    public boolean isStatus() {
        return status;
    }

    /**
     * Seven characters, one per weekday, "1" when the period applies that day. Read directly by
     * the list adapter.
     */
    public String repeatExpression;

    /**
     * Returns the same field the adapter reads directly, so both paths always agree; e.g.
     * "1111100" marks five of the seven days.
     */
    public String getRepeatExpression() {
        return repeatExpression;
    }

}
