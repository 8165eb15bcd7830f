// Stand-in for Google Maps' Circle: keeps the options it was added with. Nothing is drawn.
package com.google.android.gms.maps.model;

public final class Circle {
    private final CircleOptions mOptions;

    public Circle(CircleOptions options) {
        mOptions = options;
    }

    public LatLng getCenter() {
        return mOptions.mCenter;
    }

    public double getRadius() {
        return mOptions.mRadius;
    }
}
