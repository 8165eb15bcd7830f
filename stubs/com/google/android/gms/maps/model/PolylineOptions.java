// Stand-in for Google Maps' PolylineOptions: collects a line's points and style.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> mPoints = new ArrayList<>();
    /**
     * Both start at 0 here, while the real options default to a 10-pixel black line.
     */
    int mColor;
    float mWidth;

    public PolylineOptions add(LatLng point) {
        mPoints.add(point);
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public PolylineOptions width(float width) {
        mWidth = width;
        return this;
    }
}
