// Stand-in for Huawei Map Kit's CircleOptions: collects a circle's settings before it is added.
package com.huawei.hms.maps.model;

public final class CircleOptions {
    LatLng mCenter;
    double mRadius;
    int mFillColor;
    float mStrokeWidth;
    int mStrokeColor;

    public CircleOptions center(LatLng center) {
        mCenter = center;
        return this;
    }

    /** Radius in metres. */
    public CircleOptions radius(double radius) {
        mRadius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        mFillColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        mStrokeWidth = width;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        mStrokeColor = color;
        return this;
    }
}
