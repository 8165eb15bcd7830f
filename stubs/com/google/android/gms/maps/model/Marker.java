// Stand-in for Google Maps' Marker: keeps its options, tag and info-window state. Nothing is
// drawn.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions mOptions;
    private Object mTag;
    private boolean mInfoWindowShown;

    public Marker(MarkerOptions options) {
        mOptions = options;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    public LatLng getPosition() {
        return mOptions.mPosition;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    /**
     * Only sets a flag in this stub, while the real marker opens an info window on the map.
     */
    public void showInfoWindow() {
        mInfoWindowShown = true;
    }
}
