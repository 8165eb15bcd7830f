// Stand-in for Huawei Map Kit's MapView: an empty FrameLayout holding one HuaweiMap. The map is
// ready at once (getMapAsync posts onMapReady to the main thread), and a tap on the view is a map
// click at the camera target. The lifecycle calls have nothing to drive.
package com.huawei.hms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final HuaweiMap mMap = new HuaweiMap(this);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
                mMap.onCameraIdle();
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
}
