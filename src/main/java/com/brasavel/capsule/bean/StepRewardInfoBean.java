/*
 * Carries step-reward figures: today's distance, the total distance and a day count, each paired
 * with an int position flag. The setters store distances exactly as passed, but the getters read
 * them back divided by 1000. Position flags and the day count are stored and returned unchanged,
 * with no check on their values.
 */
package com.brasavel.capsule.bean;

import java.io.Serializable;

public class StepRewardInfoBean implements Serializable {

    //当天里程
    private float nowDateDistance;
    //总里程
    private float totalDistance;
    //露营天数
    private int totalDay;

    //当天里程位置
    private int nowDateDistancePositionFlag;
    //总里程位置
    private int totalDistancePositionFlag;
    //露营天数位置
    private int totalDayPositionFlag;

    public int getNowDateDistancePositionFlag() {
        return nowDateDistancePositionFlag;
    }

    public void setNowDateDistancePositionFlag(int nowDateDistancePositionFlag) {
        this.nowDateDistancePositionFlag = nowDateDistancePositionFlag;
    }

    public int getTotalDistancePositionFlag() {
        return totalDistancePositionFlag;
    }

    public void setTotalDistancePositionFlag(int totalDistancePositionFlag) {
        this.totalDistancePositionFlag = totalDistancePositionFlag;
    }

    public int getTotalDayPositionFlag() {
        return totalDayPositionFlag;
    }

    public void setTotalDayPositionFlag(int totalDayPositionFlag) {
        this.totalDayPositionFlag = totalDayPositionFlag;
    }

    /**
     * Scales on read only: after setNowDateDistance(2500f) this returns 2.5f. Passing that result
     * back to the setter stores 2.5, which then reads as 0.0025, so each copy through getter and
     * setter shrinks the value a thousandfold.
     */
    public float getNowDateDistance() {
        return nowDateDistance/1000f;
    }

    public void setNowDateDistance(float nowDateDistance) {
        this.nowDateDistance = nowDateDistance;
    }

    /**
     * Uses the same division as the daily getter, so a stored 12345 reads back as 12.345.
     */
    public float getTotalDistance() {
        return totalDistance/1000f;
    }

    public void setTotalDistance(float totalDistance) {
        this.totalDistance = totalDistance;
    }

    public int getTotalDay() {
        return totalDay;
    }

    public void setTotalDay(int totalDay) {
        this.totalDay = totalDay;
    }

    @Override
    public String toString() {
        // Prints the raw stored distances, so the numbers it shows are 1000 times the getter
        // results.
        return "StepRewardInfoBean{" +
                "nowDateDistance=" + nowDateDistance +
                ", totalDistance=" + totalDistance +
                ", totalDay=" + totalDay +
                ", nowDateDistancePositionFlag=" + nowDateDistancePositionFlag +
                ", totalDistancePositionFlag=" + totalDistancePositionFlag +
                ", totalDayPositionFlag=" + totalDayPositionFlag +
                '}';
    }
}
