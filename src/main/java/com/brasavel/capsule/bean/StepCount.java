/*
 * Read-only step totals; e.g. stepValue 6000 against planValue 8000 is 75% of the goal, a ratio
 * callers compute themselves since no method here does.
 */
package com.brasavel.capsule.bean;

/**
 * Step totals (sport/step/count): steps, goal, distance in metres and calories.
 */
public class StepCount {

    private int stepValue;
    private int planValue;
    private int distance;
    private double calory;

    public int getStepValue() {
        return stepValue;
    }

    public int getPlanValue() {
        return planValue;
    }

    public int getDistance() {
        return distance;
    }

    public double getCalory() {
        return calory;
    }

}
