/*
 * Wraps the HMS MapView as a HuaWeiMapInterface. The constructor requests the map asynchronously,
 * and onMapReady stores it, enables the my-location layer, centres the camera and notifies the
 * listener. The show methods work only after that. Each one clears the map, moves the camera to
 * the given point at the fixed zoom, and draws a single marker: with a circle and avatar info
 * window, or with a small location icon. Lifecycle methods only forward to MapView, so the host
 * must call them in order.
 */
package com.brasavel.capsule.huawei.map;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.core.util.Pair;

import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.model.BitmapDescriptor;
import com.huawei.hms.maps.model.BitmapDescriptorFactory;
import com.huawei.hms.maps.model.Circle;
import com.huawei.hms.maps.model.CircleOptions;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderPositionDto;

public class HuaWeiMapView extends MapView implements OnMapReadyCallback, HuaWeiMapInterface {

    /**
     * Used both for the initial camera and for every shown position, so the zoom resets each time
     * a position is displayed.
     */
    private static final float  mZoom_level = 16f;
    private HuaweiMap mHuaWeiMap;
    private Context mContext;
    /**
     * Camera centre applied once in onMapReady, before any position has been shown.
     */
    private LatLng mHuaWeiCenterLatLng = new LatLng(48.893478, 2.334595);
    private HuaWeiOnMapReadyListener mHuaWeiMapListener;
    private Marker mMarker;
    private Circle mCircle;
    private Pair<HolderBean, BitmapDescriptor> mHeadBitmapPair;
    private View mCustomMarkView;
    private BitmapDescriptor mHeadTmpBitmap;


    public HuaWeiMapView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        // Until onMapReady runs, mHuaWeiMap stays null, so the show methods return without drawing
        // anything.
        getMapAsync(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onStart() {
        super.onStart();
    }

    public void onResume() {
        super.onResume();
    }

    @Override
    public void onMapReady(HuaweiMap huaweiMap) {
        this.mHuaWeiMap = huaweiMap;
        mHuaWeiMap.setMyLocationEnabled(true);
        mHuaWeiMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mHuaWeiCenterLatLng, mZoom_level));
        // The listener is read only at this moment, so it must be set before the map becomes ready
        // or it is never notified.
        if (mHuaWeiMapListener != null) {
            mHuaWeiMapListener.onMapReady();
        }
    }

    public void onPause() {
        super.onPause();
    }

    public void onStop() {
        super.onStop();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The interface name differs from MapView's, so this forwards to onLowMemory.
     */
    public void onMapLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void setHuaWeiOnMapReadyListener(HuaWeiOnMapReadyListener huaWeiOnMapReadyListener) {
        mHuaWeiMapListener = huaWeiOnMapReadyListener;
    }



    @Override
    public void showHaveCirclePosition(HolderBean holderBean, HolderPositionDto holderPositionDto) {
        // Returns silently if the map is not ready yet or if either argument is null, leaving the
        // previous drawing in place.
        if (mHuaWeiMap == null || holderBean == null || holderPositionDto == null) return;
        // Clearing first keeps exactly one marker and circle on the map. Without it, each call
        // would stack another set.
        mHuaWeiMap.clear();
        LatLng latLng = new LatLng(holderPositionDto.getLatitude(), holderPositionDto.getLongitude());
        mHuaWeiMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, mZoom_level));
        mMarker = mHuaWeiMap.addMarker(new MarkerOptions().position(latLng).clusterable(false));
        mCircle = mHuaWeiMap.addCircle(new CircleOptions()
                .center(latLng)
                .radius(holderPositionDto.getRadius())
                .fillColor(Color.HSVToColor(20,new float[] { 220f, 1, 1 })) //圆形区域填充颜色
                .strokeWidth(2) //圆形边框宽度
                .strokeColor(0xFF02A3EC)); //圆形边框颜色
        CustomInfoWindowAdapter customInfoWindowAdapter = new CustomInfoWindowAdapter(mContext, holderBean);
        // The adapter is set on the whole map, so it must be in place before showInfoWindow for
        // the avatar to render on this marker.
        mHuaWeiMap.setInfoWindowAdapter(customInfoWindowAdapter);
        mMarker.showInfoWindow();
    }

    @Override
    public void showNoCirclePosition(LatLng latLng) {
        if(mHuaWeiMap == null ||latLng==null)return;
        mHuaWeiMap.clear();
        mHuaWeiMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, mZoom_level));
        mMarker = mHuaWeiMap.addMarker(new MarkerOptions().position(latLng).clusterable(false));
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                .fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_loc_small));
         // The default marker icon is replaced with the small location drawable, decoded again on
         // each call.
         mMarker.setIcon(bitmapDescriptor);
    }




}
