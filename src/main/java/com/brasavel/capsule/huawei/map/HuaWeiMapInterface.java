/*
 * Contract for a map view wrapper: lifecycle calls forwarded by the host, a one-shot map-ready
 * callback, and two display modes, either a position with a radius circle and avatar window, or a
 * bare point.
 */
package com.brasavel.capsule.huawei.map;

import android.os.Bundle;

import com.huawei.hms.maps.model.LatLng;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderPositionDto;

public interface HuaWeiMapInterface {

    public void setHuaWeiOnMapReadyListener(HuaWeiOnMapReadyListener huaWeiOnMapReadyListener);

    public void onCreate(Bundle savedInstanceState);

    public void onStart();

    public void onResume();

    public void onPause();

    public void onStop();

    public void onDestroy();

    public void onMapLowMemory();


    void showHaveCirclePosition( HolderBean holderBean, HolderPositionDto holderPositionDto);

    void showNoCirclePosition(LatLng latLng);

    public interface HuaWeiOnMapReadyListener {
        void onMapReady();
    }
}
