/*
 * Converts a GCJ-02 coordinate to BD-09 with a closed formula, using static math only.
 */
package com.brasavel.utils;

/**
 * Map datum conversions.
 */
public class CoordinateConvert {
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    private CoordinateConvert() {
    }

    /** GCJ-02 to BD-09; returns {latitude, longitude}. */
    public static double[] gcj2BD09(double lat, double lng) {
        // Treats lng as x and lat as y, so z is the distance from the origin nudged by a sine of
        // the scaled latitude, and theta below is the matching angle nudged by a cosine.
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        // Converts back from polar form and adds fixed offsets; latitude is first in the result.
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }
}
