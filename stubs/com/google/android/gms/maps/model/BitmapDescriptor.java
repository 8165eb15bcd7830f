// Stand-in for Google Maps' BitmapDescriptor: holds the drawable resource of a marker image.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }
}
