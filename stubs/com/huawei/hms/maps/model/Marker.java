// Stand-in for Huawei Map Kit's Marker: keeps its options, icon, tag and info-window state.
// Nothing is drawn.
package com.huawei.hms.maps.model;

public final class Marker {
    private final MarkerOptions mOptions;
    private BitmapDescriptor mIcon;
    private Object mTag;
    private boolean mInfoWindowShown;

    public Marker(MarkerOptions options) {
        mOptions = options;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    public void showInfoWindow() {
        mInfoWindowShown = true;
    }
}
