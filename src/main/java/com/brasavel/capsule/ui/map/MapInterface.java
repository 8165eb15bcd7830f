package com.brasavel.capsule.ui.map;

import android.os.Bundle;

import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderPositionDto;

import java.util.List;

/**
 * 地图接口 {@link MapInterface}
 * */
public interface MapInterface
{
    /**
     * @param bundle
     * @description 执行Activity的onCreate生命周期
     */
    void onMapCreate(Bundle bundle);

    /**
     * @description 执行Activity的onStart生命周期
     */
    void onMapStart();

    /**
     * @description 执行Activity的onpause生命周期
     */
    void onMapPause();

    /**
     * @description 执行Activity的onResume生命周期
     */
    void onMapResume();

    /**
     * @param bundle
     * @description 执行Activity的onSaveInstanceState生命周期
     */
    void onMapSaveInstanceState(Bundle bundle);

    /**
     * @description 执行Activity的onStop生命周期
     */
    void onMapStop();

    /**
     * @description 执行Activity的onDestroy生命周期
     */
    void onMapDestroy();

    /**
     * @description 执行Activity的onLowMemory生命周期
     */
    void onMapLowMemory();

    
    /**
     * @description 设置地图点击监听
     * */
    void setMapOnClickListener(MapOnClickListener onMapOnClickListener);
    
    /**
     * @description 设置地图是否可点击
     * */
    void setMapClickAble(boolean able);

    /**
     * @param holderBean
     * @param positionDto
     * @description 显示普通位置（在有经纬度的情况下）
     */
    void showPosistion(HolderBean holderBean, HolderPositionDto positionDto);

    /**
     * @param holderBean
     * @param lat
     * @param lng
     * @param radius
     * @param bShow
     * @description 圈住安全区，其中bshow 为 true 为显示圈子，false 为不显示圈子
     */
    void showSecurityZone(HolderBean holderBean, double lat, double lng, double radius, boolean bShow);

    /**
     * @param holderBean
     * @description 显示历史轨迹点
     */
    void setHistoryPositions(HolderBean holderBean, boolean isDraw, List<HolderPositionDto> historyPositions,
                             boolean isShowLine, HistoryInterface historyInterface, int currentIndex);

    /**
     * @param holderBean
     * @param index
     * @description 设置历史轨迹当前点
     */
    void setHistoryIndex(HolderBean holderBean, int index);
    
    /**
     * @description 显示地图加载完毕后在地图上展示历史轨迹的线
     * */
    void setHistoryPositionsLine(List<HolderPositionDto> positions, boolean isShowline);

    /**
     * @description 开始定位，并且滑动到当前位置，当地图启动或者这个地图进行一个单独的设备显示时用这个方法
     */
    void requestLocation();

    /**
     * @param holderBean
     * @param position
     * @description 显示位置，不显示半径范围
     */
    void showPosistionWithoutRadius(HolderBean holderBean, HolderPositionDto position);

    /**
     * @description 清除地图上面任何标注和历史信息
     */
    void clear();

    /**
     * @param lat
     * @param lng
     * @param onGetAddresListener
     * @description 异步获取地址信息，当获取经纬度且需要一个地址时用这个
     */
    void getAddressAsync(final double lat, final double lng, AddressCallback onGetAddresListener);

    /**
     * @description 设置地址的回调接口
     */
    void setAddressCallback(AddressCallback addressCallback);

    /**
     * @description 设置地图准备好回调接口
     */
    void setOnMapReadyListener(OnMapReadyListener onMapReadyListener);

    /**
     * @param lat
     * @param lng
     * @description 设置地图中心点
     */
    void setDefaultCenter(double lat, double lng);

    /**
     * @description 地图中心滑动到某个经纬度
     */
    void moveToCenter(double lat, double lng);

    /**
     * @description 设置地图类型，卫星、普通(true为卫星图，false为普通图)
     */
    void setMapType(boolean type);

    /**
     * @description 判断地图是否是卫星图(true为卫星图，false为普通图)
     */
    boolean isSatelliteMap();

    /**
     * Screens that must wait for the map before drawing implement this. PushMsgDetailMapActivity
     * draws its marker both here and in onResume, so the marker appears whichever of the two comes
     * last.
     */
    public interface OnMapReadyListener
    {
        void onMapReady();
    }

    /**
     * One callback type serves both getAddressAsync and setAddressCallback.
     */
    public interface AddressCallback
    {
        /**
         * Signals that a lookup for this point has started. It gives no address, so an
         * implementation may leave it empty, as PushMsgDetailMapActivity does.
         */
        void onGetAddressStart(double lat, double lng);

        /**
         * Check success before trusting address. PushMsgDetailMapActivity stores address without
         * checking it, so a failed lookup overwrites the address it holds.
         */
        void onGetAddress(double lat, double lng, boolean success, String address);
    }

    public interface HistoryInterface
    {
        /**
         * Receives the history point the user tapped, as one of the HolderPositionDto entries
         * given to setHistoryPositions.
         */
        void onClickPos(HolderPositionDto positionDto);
    }

    /**
     * Registered through setMapOnClickListener. setMapClickAble controls whether the map takes
     * clicks.
     */
    public interface MapOnClickListener
    {
        void onMapClick();
    }
}
