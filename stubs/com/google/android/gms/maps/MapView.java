// Stand-in for Google Maps' MapView: an empty FrameLayout holding one GoogleMap. The map is ready
// at once (getMapAsync posts onMapReady to the main thread), and a tap on the view is a map click
// at the camera target. The lifecycle calls have nothing to drive.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap mMap = new GoogleMap();

    public MapView(Context context) {
        super(context);
        setClickable(true);
    }

    /** The map this view holds (stand-in only: the real view hands it out through getMapAsync). */
    public GoogleMap getMap() {
        return mMap;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }

    @Override
    public boolean performClick() {
        super.performClick();
        mMap.onTap();
        return true;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    /**
     * Nothing is written into outState in this stub, while the real view saves the map's state
     * there so that it can be restored.
     */
    public void onSaveInstanceState(Bundle outState) {
    }
}
