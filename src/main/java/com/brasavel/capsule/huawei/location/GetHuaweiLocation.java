/*
 * Asks the fused location client for a single high-accuracy fix and, when it arrives on the main
 * looper, moves the map camera onto it at a fixed zoom.
 */
package com.brasavel.capsule.huawei.location;

import android.location.Location;
import android.os.Looper;

import com.huawei.hms.location.FusedLocationProviderClient;
import com.huawei.hms.location.LocationCallback;
import com.huawei.hms.location.LocationRequest;
import com.huawei.hms.location.LocationResult;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.model.LatLng;

/**
 * Centres a Huawei map on the phone's own position. One fix is asked for, and the camera moves
 * when it arrives; without a fix the camera stays where it is.
 */
public class GetHuaweiLocation {

    /**
     * Zoom passed with every camera move, so the fix is always shown at this scale.
     */
    private static final float mZoom_level = 16f;

    public static void getLocation(FusedLocationProviderClient client, final HuaweiMap huaweiMap) {
        // The client exists only on Huawei phones and the map only once it is ready, so either
        // may still be null here.
        if (client == null || huaweiMap == null) return;
        // setNumUpdates(1) limits the request to one result, so no later removeLocationUpdates
        // call is made here.
        LocationRequest request = new LocationRequest()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setNumUpdates(1);
        // The callback is delivered on the main looper, so the camera move below runs on the UI
        // thread.
        client.requestLocationUpdates(request, new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // A null result, or one without a last location, leaves the camera untouched.
                Location location = locationResult == null ? null : locationResult.getLastLocation();
                if (location == null) return;
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                huaweiMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, mZoom_level));
            }
        }, Looper.getMainLooper());
    }
}
