// Stand-in for Huawei Map Kit's MarkerOptions: collects a marker's settings before it is added.
package com.huawei.hms.maps.model;

public final class MarkerOptions {
    LatLng mPosition;
    boolean mClusterable;
    float mRotation;

    public MarkerOptions position(LatLng latLng) {
        mPosition = latLng;
        return this;
    }

    public MarkerOptions clusterable(boolean clusterable) {
        mClusterable = clusterable;
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        mRotation = rotation;
        return this;
    }
}
