// Stand-in for Google Maps' Polyline: keeps its options; remove() takes it off the map it was
// added to. Nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final PolylineOptions mOptions;
    private final List<? super Polyline> mOwner;

    /** owner is the map's list of lines, which remove() takes this line out of. */
    public Polyline(PolylineOptions options, List<? super Polyline> owner) {
        mOptions = options;
        mOwner = owner;
    }

    public List<LatLng> getPoints() {
        return mOptions.mPoints;
    }

    public void remove() {
        mOwner.remove(this);
    }
}
