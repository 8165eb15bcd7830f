/*
 * Shows a tracked holder's last known position on a map, either as a compact thumbnail or as a
 * full-size view, with battery level, address and location-mode text. A generic MapInterface view
 * (a GoogleMapView) is always placed in the content frame. On Huawei phones a Huawei MapView is
 * shown as well and draws the same position once its own onMapReady has run. Positions come from
 * DBAdapter when the view is created and later from refreshPosition or refreshHolderInfo, and each
 * path goes through lazyLoad, which draws only when the view is prepared and visible. A refresh
 * tap asks for a new fix over HTTP or by SMS, stores a per-holder timestamp in Hawk and shows a
 * spinner until a one-minute timeout or until a new position arrives.
 */
package com.brasavel.capsule.ui.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.hms.location.FusedLocationProviderClient;
import com.huawei.hms.location.LocationRequest;
import com.huawei.hms.location.LocationServices;
import com.huawei.hms.location.SettingsClient;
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.orhanobut.hawk.Hawk;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.LazyFragment;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderPositionDto;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.constants.DeviceType;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.huawei.location.GetHuaweiLocation;
import com.brasavel.capsule.huawei.map.CustomInfoWindowAdapter;
import com.brasavel.capsule.ui.LocationActivity;
import com.brasavel.capsule.ui.MainContentFrag;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.GeocoderGetLocationUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ProgressHUD;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * refreshPosition and refreshHolderInfo come from MainContentFrag.IRefresh. The no-argument
 * onMapReady is the generic map's ready callback, and onMapReady(HuaweiMap) is the Huawei map's.
 */
public class MapFragment extends LazyFragment implements MainContentFrag.IRefresh, MapInterface.OnMapReadyListener,
        OnMapReadyCallback, View.OnClickListener,HuaweiMap.OnMapClickListener {

    private static final SimpleDateFormat YMDHMS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.getDefault());

    private static final String TAG = MapFragment.class.getSimpleName();
    /**
     * Argument key read back in onCreate. When true, the compact thumbnail layout is used instead
     * of the full map controls.
     */
    public static final String EXTRAS_THUMBNAIL_FLAG = "is_thumbnail";

    private View mRootView;
    @ViewInject(R.id.act_map_layout_content)
    private FrameLayout mapContentFrame;

    private Context mContext;

    /**
     * Set only at the end of onCreateView, after views are bound and lastPosition is loaded.
     * lazyLoad and both onMapReady methods draw only when this and isVisible are both true.
     */
    public boolean isPrepared;

    /**
     * Created as a GoogleMapView in onCreateView and set back to null in onDestroyView, so it
     * exists only while the fragment has a view.
     */
    private MapInterface mMapView;

    private HolderBean currentHolder;
    private User currentUser;

    /**
     * Applied to mMapView only inside onCreateView, so it takes effect only if it is set before
     * the view is created.
     */
    private MapInterface.MapOnClickListener listener;
    /**
     * Most recent position for currentHolder. Null, or a latitude and longitude that are both 0,
     * is drawn as "no position".
     */
    private HolderPositionDto lastPosition;

    private boolean thumbnailFlag = false;

    private SettingsClient mSettingsClient; //设置
    /**
     * Created only on Huawei phones. viewNoPostion passes it to GetHuaweiLocation to locate the
     * Huawei map.
     */
    private FusedLocationProviderClient mFusedLocationProviderClient;
    LocationRequest mLocationRequest;

    //华为地图
    private MapView mHuaWeiMapView;
    /**
     * Null until onMapReady(HuaweiMap) runs. The drawing helpers check it before use.
     */
    private HuaweiMap mHuaWeiMap;
    private Circle mCircle;
    private Marker mHuaweiMarker;

    @ViewInject(R.id.maskingLayer)
    View maskingLayer;

    @ViewInject(R.id.ivLocation)
    private ImageView ivLocation;

    @ViewInject(R.id.pbLocation)
    private ProgressBar pbLocation;

    @ViewInject(R.id.ivRefLocation)
    private ImageView ivRefLocation;

    @ViewInject(R.id.pbRefLocation)
    private ProgressBar pbRefLocation;

    @ViewInject(R.id.tv_address)
    private TextView tvCurrentAddress;

    @ViewInject(R.id.ll_battery)
    private LinearLayout batteryLinear;

    @ViewInject(R.id.ivCall)
    private ImageView ivCall;

    @ViewInject(R.id.iv_battery)
    private ImageView ivBattery;

    @ViewInject(R.id.tv_battery)
    private TextView tvBattery;

    @ViewInject(R.id.act_map_btn_maptype)
    private ImageView ivMapLayers;

    @ViewInject(R.id.tv_location_mode)
    private TextView tvLocMode;

    @ViewInject(R.id.act_map_tv_lbs_explain)
    private TextView tvLBSExplain;

    /**
     * Formatted time of the last fix. initData puts it in front of the location-mode label.
     */
    private String mLoactionText;

    /**
     * Sends successful and error results from SWHttpApi calls to onApiResult. Exceptions reported
     * through onFailure are not acted on here.
     */
    private BaseApi.SampleCallback mCallback;

    //华为
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;

    /**
     * Key of the Huawei map view's state in the saved instance bundle.
     */
    private static final String MAPVIEW_BUNDLE_KEY = "MapViewBundleKey";
    /**
     * Camera zoom used when the Huawei map is centred on a known position.
     */
    private static final float mZoom_level = 16f;

    /**
     * flag 是否显示为缩略图
     *
     * @param holderBean
     * @return
     */
    public static MapFragment newInstance(HolderBean holderBean, User user, boolean flag) {
        // The "current_user" and "current_holder" keys are read back in onCreate, and onMapClick
        // reuses them as intent extras for LocationActivity.
        MapFragment mapFragment = new MapFragment();
        Bundle args = new Bundle();
        args.putSerializable("current_user", user);
        args.putSerializable("current_holder", holderBean);
        args.putBoolean(EXTRAS_THUMBNAIL_FLAG, flag);
        mapFragment.setArguments(args);
        return mapFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle is read without a null check, so the fragment has to be built
        // through newInstance.
        Bundle args = getArguments();

        mContext = getActivity();

        currentUser = (User) args.getSerializable("current_user");
        currentHolder = (HolderBean) args.getSerializable("current_holder");
        thumbnailFlag = args.getBoolean(EXTRAS_THUMBNAIL_FLAG);

        mCallback = new BaseApi.SampleCallback() {
            @Override
            public void onApiResult(boolean success, String msg, ApiEnum action,
                                    ReturnBean<?> returnBean, Object extra) {
                MapFragment.this.onApiResult(success, msg, action, returnBean, extra);
            }

            @Override
            public void onFailure(Exception ex, ApiEnum action, Object extra) {
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ViewUtils.inject fills the @ViewInject fields and binds the @OnClick handler. It has to
        // run before initView or any other use of those fields.
        mRootView = inflater.inflate(R.layout.frag_map, null);
        ViewUtils.inject(this, mRootView);

        //华为地图标示
        mHuaWeiMapView = mRootView.findViewById(R.id.huawei_mapView);

        //华为and谷歌
        Bundle mapViewBundle = null;
        // Only the Huawei map receives saved state from its own key. The generic map gets the
        // whole saved bundle.
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
        }

        // Inserted at index 0 so the map sits below the overlay controls that the frame already
        // holds.
        mMapView = new GoogleMapView(mContext);
        mMapView.onMapCreate(savedInstanceState);
        mMapView.setOnMapReadyListener(this);
        if (listener != null) {
            mMapView.setMapClickAble(true);
            mMapView.setMapOnClickListener(listener);
        }
        mapContentFrame.addView((View) mMapView, 0);


        //华为谷歌国外用户
        if (App.isHuaweiPhone){
            mHuaWeiMapView.setVisibility(View.VISIBLE);
            mHuaWeiMapView.onCreate(mapViewBundle);
            mHuaWeiMapView.getMapAsync(this); //调用此方法初始化onMapReady()
            mHuaWeiMapView.setClickable(true);

            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getActivity());
        } else {
            mHuaWeiMapView.setVisibility(View.GONE);
        }

        initView();

        // The stored last position is loaded before isPrepared is set and lazyLoad runs, so the
        // first draw already has data.
        if (currentHolder != null) {
            lastPosition = DBAdapter.getLastPosition(mContext, currentHolder.getHolderId());
        }
        isPrepared = true;
        lazyLoad();

        return mRootView;
    }

    /**
     * Thumbnail mode hides the layer, call and refresh buttons and uses the small location icon.
     * The full view shows them all. Location-mode text and the LBS explanation stay hidden until
     * initData has a position.
     */
    private void initView() {
        tvLocMode.setVisibility(View.GONE);
        tvLBSExplain.setVisibility(View.GONE);

        if (thumbnailFlag) {
            ivMapLayers.setVisibility(View.GONE);
            batteryLinear.setVisibility(View.VISIBLE);
            ivCall.setVisibility(View.GONE);
            ivRefLocation.setVisibility(View.GONE);
            ivLocation.setImageResource(R.drawable.icon_location_small);
            maskingLayer.setBackgroundResource(R.drawable.bg_main_map_block);
        } else {
            ivMapLayers.setVisibility(View.VISIBLE);
            batteryLinear.setVisibility(View.VISIBLE);
            ivCall.setVisibility(View.VISIBLE);
            ivRefLocation.setVisibility(View.VISIBLE);
            ivLocation.setImageResource(R.drawable.icon_location);
            maskingLayer.setBackgroundResource(R.drawable.bg_location);
        }

        // CANDY1 devices never get the call button, whatever the mode.
        if (currentHolder != null && DeviceType.DEVICE_TYPE_CANDY1.equals(currentHolder.getDevicetype())) {
            ivCall.setVisibility(View.GONE);
        }
    }

    /**
     * Must be called before onCreateView for the listener to reach the map view.
     */
    public void setMapOnClickListener(MapInterface.MapOnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        // Each lifecycle callback is passed on to the generic map and, on Huawei phones only, to
        // the Huawei MapView, which relies on its host's lifecycle events.
        super.onStart();
        mMapView.onMapStart();
        //华为地图
        if (App.isHuaweiPhone) {
            mHuaWeiMapView.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onMapResume();

        //华为地图
        if (App.isHuaweiPhone) {
            mHuaWeiMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        LogUtils.e(TAG + "->onPause");
        super.onPause();
        mMapView.onMapPause();

        //华为地图
        if (App.isHuaweiPhone) {
            mHuaWeiMapView.onPause();
        }

        //关闭超时线程
        mRootView.removeCallbacks(locationTimeout);
    }

    @Override
    public void onStop() {
        super.onStop();
        mMapView.onMapStop();
        //华为地图
        if (App.isHuaweiPhone) {
            mHuaWeiMapView.onStop();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onMapLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onMapSaveInstanceState(outState);
    }

    /**
     * Fragment显示， 延迟加载
     */
    @Override
    protected void lazyLoad() {
        // Redraw path shared by first display and every refresh. The spinner state is restored
        // before the position is drawn.
        if (!isPrepared || !isVisible) {
            return;
        }

        needLocaAnim();

        viewPosistion();
    }

    @Override
    public void onMapReady() {
        // Fired by the generic map once it is ready. Only the position is redrawn here, not the
        // spinner.
        if (!isPrepared || !isVisible) {
            return;
        }

        viewPosistion();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the root view from its parent, removing any pending timeout first so it cannot
        // run against a torn-down view.
        if (mRootView != null) {
            mRootView.removeCallbacks(locationTimeout);
            ViewGroup group = (ViewGroup) mRootView.getParent();
            if (group != null) {
                group.removeView(mRootView);
            }
        }

        ProgressHUD.dismissProgress(mContext);

        if (mMapView != null) {
            // mMapView is released and set to null here. The next onCreateView builds a new one.
            mMapView.onMapDestroy();
            mapContentFrame.removeView((View) mMapView);
            mMapView = null;
        }

        if (mHuaWeiMapView != null && App.isHuaweiPhone) {
            mHuaWeiMapView.onDestroy();
        }
    }

    private void initData(HolderPositionDto position) {
        // Electric is a percentage mapped to image levels 0 to 5 by rounding up to the next 20.
        // For example, 45 gives 45/20+1 = 3, 60 gives exactly 3, 1 gives 1, and anything above 100
        // is capped at 5. A value of 0 or below shows level 0 with no text.
        if (position.getElectric() <= 0) {
            ivBattery.setImageLevel(0);
            tvBattery.setText("");
        } else {
            int level = position.getElectric() % 20 == 0 ? position
                    .getElectric() / 20 : position.getElectric() / 20 + 1;
            if (level > 5) {
                level = 5;
            }
            ivBattery.setImageLevel(level);
            tvBattery.setText(position.getElectric() + "%");
        }

        // With no stored address, GeocoderGetLocationUtils is given the TextView and the position
        // so it can fill in an address from the coordinates.
        if (!StringUtil.isEmpty(position.getAddress())) {
            tvCurrentAddress.setText(position.getAddress());
        } else {
            // 根据经纬度获取地址
            GeocoderGetLocationUtils.getWatchLocation(getActivity(),
                    tvCurrentAddress, position);
        }

        // The location-mode line appears only in the full view. getLocationMode must not be null,
        // because switching on a null String throws NullPointerException.
        if (!thumbnailFlag) {
            tvLocMode.setVisibility(View.VISIBLE);

            String locationModeStr;
            String locationMode = position.getLocationMode();
            switch (locationMode) {
                case "0":
                    locationModeStr = mContext.getString(R.string.location_jqdw);
                    tvLBSExplain.setVisibility(View.GONE);
                    break;

                // Only mode "1" shows the LBS explanation text.
                case "1":
                    locationModeStr = mContext.getString(R.string.location_mhdw);
                    tvLBSExplain.setVisibility(View.VISIBLE);
                    break;

                // Mode "2" falls through to default, so every unknown mode is also labelled as
                // location_wifi.
                case "2":

                default:
                    locationModeStr = mContext.getString(R.string.location_wifi);
                    tvLBSExplain.setVisibility(View.GONE);
                    break;
            }
            // The position date is parsed to millis and shown as "yyyy-MM-dd HH:mm", followed by a
            // space and the mode label.
            mLoactionText = CommonUtils.time2Date(CommonUtils
                    .getDateLong(position.getDate()), "yyyy-MM-dd HH:mm");
            tvLocMode.setText(mLoactionText + " "
                    + locationModeStr);
        }

    }

    /**
     * With no holder, no position, or a position at exactly (0,0), the map is cleared and the
     * device's own location is requested instead. Otherwise the holder is drawn and the info views
     * are filled.
     */
    private void viewPosistion() {
        if (currentHolder == null) {
            viewNoPostion();
        } else if (lastPosition != null) {
            if (lastPosition.getLatitude() == 0 && lastPosition.getLongitude() == 0) {
                viewNoPostion();
            } else {
                // The thumbnail draws the holder's point without its accuracy radius, and the full
                // view draws the radius too. On Huawei phones the same choice is made on the
                // Huawei map.
                if (thumbnailFlag) {
                    mMapView.showPosistionWithoutRadius(currentHolder, lastPosition);
                    if (App.isHuaweiPhone)
                        showNoCirclePosition(new LatLng(lastPosition.getLatitude(), lastPosition.getLongitude()));
                } else {
                    mMapView.showPosistion(currentHolder, lastPosition);
                    if (App.isHuaweiPhone)
                        showHaveCirclePosition(currentHolder, lastPosition);
                }

                initData(lastPosition);
            }

        } else {
            viewNoPostion();
        }
    }

    /**
     * 显示没有位置数据
     */
    private void viewNoPostion() {
        // Clears the generic map and asks it for the device location. The Huawei map gets the same
        // treatment only after onMapReady(HuaweiMap) has set mHuaWeiMap.
        mMapView.clear();
        mMapView.requestLocation();
        tvCurrentAddress.setText(R.string.map_no_adress);
        tvLocMode.setText(R.string.map_no_battery);
        tvLBSExplain.setVisibility(View.GONE);
        if (mHuaWeiMap != null && App.IsHuaweiPhone()) {
            mHuaWeiMap.clear();
        GetHuaweiLocation.getLocation(mFusedLocationProviderClient,mHuaWeiMap);
        }
    }

    /**
     * need display location anim
     */
    private void needLocaAnim() {
        // Resumes a spinner left from an earlier request. With no stored timestamp, Hawk returns
        // currentTime, so the elapsed time is 0 and nothing starts. For example, a stamp 20 s old
        // gives 20000 ms, which is under 60000, so startLocaAnimation(20000) runs.
        if (currentHolder == null) {
            return;
        }
        String objKey = "last_location_time_" + currentHolder.getHolderId();
        long currentTime = System.currentTimeMillis();
        long lastTime = currentTime - Hawk.get(objKey, currentTime);
        if (lastTime > 0 && lastTime < LOCATION_TIMEOUT_MILLIS) {
            startLocaAnimation(lastTime);
        }
    }

    /**
     * Spinner lifetime after a location request: 60000 ms.
     */
    private int LOCATION_TIMEOUT_MILLIS = 1 * 60 * 1000;

    /**
     * lastTime comes in as milliseconds already elapsed and is turned into the time left. So 20000
     * gives a 40000 ms timeout, and onApiResult's 0 gives the full minute.
     */
    private void startLocaAnimation(long lastTime) {
        if (currentHolder == null) {
            return;
        }
        lastTime = LOCATION_TIMEOUT_MILLIS - lastTime;
        LogUtils.e("定位超时时间:" + lastTime / 1000 + "(秒)");
        if (thumbnailFlag) {
            // In thumbnail mode the progress bar is sized to the location icon and shown in its
            // place. The full view swaps the refresh icon instead.
            ViewGroup.LayoutParams params = pbLocation.getLayoutParams();
            params.width = ivLocation.getWidth();
            params.height = ivLocation.getHeight();
            pbLocation.setLayoutParams(params);
            ivLocation.setVisibility(View.GONE);
            pbLocation.setVisibility(View.VISIBLE);
            mRootView.postDelayed(locationTimeout, lastTime);
        } else {
            ivRefLocation.setVisibility(View.GONE);
            pbRefLocation.setVisibility(View.VISIBLE);
            mRootView.postDelayed(locationTimeout, lastTime);
        }
    }

    /**
     * Posted on mRootView by startLocaAnimation and removed in onPause, onDestroyView and
     * stopLocAnimation.
     */
    private Runnable locationTimeout = new Runnable() {
        @Override
        public void run() {
            if (currentHolder != null){
                stopLocAnimation();
            }
        }
    };

    /**
     * Also deletes the holder's Hawk timestamp, so needLocaAnim will not restart the spinner on a
     * later lazyLoad.
     */
    private void stopLocAnimation() {
        if (mRootView != null) {
            mRootView.removeCallbacks(locationTimeout);
        }
        if (currentHolder != null) {
            String objKey = "last_location_time_" + currentHolder.getHolderId();
            Hawk.delete(objKey);
        }
        if (thumbnailFlag) {
            ivLocation.setVisibility(View.VISIBLE);
            pbLocation.setVisibility(View.GONE);
        } else {
            ivRefLocation.setVisibility(View.VISIBLE);
            pbRefLocation.setVisibility(View.GONE);
        }
    }

    @Override
    @OnClick({R.id.ivLocation, R.id.ivCall, R.id.ivRefLocation, R.id.act_map_btn_maptype})
    public void onClick(View v) {
        switch (v.getId()) {
            // On Huawei phones this toggles the Huawei map between MAP_TYPE_NORMAL and
            // MAP_TYPE_NONE. Otherwise it toggles the generic map between satellite and normal.
            // The layer icon is swapped at the same time.
            case R.id.act_map_btn_maptype:
                if (App.isHuaweiPhone) {
                    LogUtils.i("mHuaweiMapType = " + mHuaWeiMap.getMapType());
                    if (mHuaWeiMap.getMapType() == HuaweiMap.MAP_TYPE_NORMAL) {
                        ivMapLayers.setImageResource(R.drawable.map_icon_layer_normal);
                        mHuaWeiMap.setMapType(HuaweiMap.MAP_TYPE_NONE);
                    } else {
                        ivMapLayers.setImageResource(R.drawable.map_icon_layer_weixin);
                        mHuaWeiMap.setMapType(HuaweiMap.MAP_TYPE_NORMAL);
                    }
                } else {
                    if (mMapView.isSatelliteMap()) {
                        ivMapLayers.setImageResource(R.drawable.map_icon_layer_normal);
                        mMapView.setMapType(false);
                    } else {
                        ivMapLayers.setImageResource(R.drawable.map_icon_layer_weixin);
                        mMapView.setMapType(true);
                    }
                }
                break;

            case R.id.ivCall:
                if (currentHolder == null) {
                    App.showAddCapsule(mContext);
                    return;
                }

                String sim = currentHolder.getSim();

                if (TextUtils.isEmpty(sim)) {
                    ToastUtil.show(App.appContext, getString(R.string.home_no_phone));
                } else {
                    // ACTION_DIAL only opens the dialer with the holder's SIM number filled in.
                    // The user still has to start the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                            .parse("tel:" + sim));
                    startActivity(intent);
                }
                break;

            case R.id.ivLocation:// 主页面定位
                if (currentHolder == null) {
                    App.showAddCapsule(mContext);
                    return;
                }
                // In the thumbnail this icon requests a fresh fix. In the full view it opens
                // navigation to the last position, and does nothing if there is none.
                if (thumbnailFlag) {
                    refreshHolderLocation();
                } else { //大地图导航
                    if (lastPosition != null) {
                        new NavigationDialog(getActivity(), lastPosition).show();
                    }

                }
                break;

            case R.id.ivRefLocation:// 刷新定位
                if (currentHolder == null) {
                    App.showAddCapsule(mContext);
                    return;
                }
                refreshHolderLocation();
                break;

            default:
                break;
        }
    }

    /**
     * Callers make sure currentHolder is not null. Gen2 devices are asked for their last location
     * over HTTP. Other devices need a SIM number and first fetch a location code, which
     * onApiResult sends by SMS. Nothing is requested while currentUser is null.
     */
    private void refreshHolderLocation() {
        if (App.isGen2(currentHolder.getDevicetype())) {
            if (currentUser != null) {
                SWHttpApi.getBaby2LastLoc(mCallback, currentUser.getId(), currentHolder.getHolderId());
            }
        } else {
            if (TextUtils.isEmpty(currentHolder.getSim())) {
                ToastUtil.show(mContext, getString(R.string.home_no_phone));
            } else {
                if (currentUser != null) {
                    SWHttpApi.getLocationCode(mCallback, currentUser.getId());
                }
            }
        }
    }

    /**
     * Runs for every mCallback result. The progress HUD is dismissed only on success.
     */
    public void onApiResult(boolean success, String msg, ApiEnum action,
                            ReturnBean<?> returnBean, Object extra) {
        if (success) {
            ProgressHUD.dismissProgress(mContext);
            switch (action) {
                case GET_LOCATION_CODE:
                    String code = (String) returnBean.getObject();
                    if (currentUser == null || currentHolder == null) {
                        App.showAddCapsule(mContext);
                        return;
                    }
                    // The SMS text is "<code>,u_sms_nowpos,<mobile>", where the mobile comes from
                    // App.getUser and is passed through respaceJtoA. It is sent to the holder's
                    // SIM through the system SMS app.
                    String messagefoot = "u_sms_nowpos," + CommonUtils.respaceJtoA(App.getUser(mContext).getMobile());
                    String message = code + "," + messagefoot;
                    ToastUtil.show(mContext, R.string.location_message_secend);
                    // Storing the timestamp before startLocaAnimation(0) lets needLocaAnim bring
                    // back the remaining spinner time if the view is hidden and shown again.
                    Hawk.put("last_location_time_" + currentHolder.getHolderId(), System.currentTimeMillis());
                    startLocaAnimation(0);
                    CommonUtils.sendSmsBySystemApp(mContext, currentHolder.getSim(), message, currentHolder.getChannelSms(), "定位");
                    break;

                // No SMS is sent for gen2 devices. The spinner runs until the timeout or until a
                // new position comes in through refreshPosition.
                case BABY2_GET_LAST_LOC:
                    if (currentUser == null || currentHolder == null) {
                        App.showAddCapsule(mContext);
                        return;
                    }
                    ToastUtil.show(mContext, R.string.location_message_secend);
                    Hawk.put("last_location_time_" + currentHolder.getHolderId(), System.currentTimeMillis());
                    startLocaAnimation(0);
                    break;

                default:
                    break;
            }
        } else {
            // With no response body a generic network error is shown. Code "40102" means an
            // invalid token and sends the user back to login. Any other error shows the server's
            // message when there is one.
            if (returnBean == null) {
                ToastUtil.show(mContext, getResources().getString(
                        R.string.unknown_network_error));
            } else {
                if ("40102".equals(returnBean.getCode())) {
                    ToastUtil.show(mContext, getResources().getString(
                            R.string.invalid_token));
                    App.exitToLogin(getActivity());
                } else {
                    if (returnBean.getMessage() != null) {
                        ToastUtil.show(mContext, returnBean.getMessage());
                    }
                }

            }
        }
    }

    @Override
    public void refreshPosition(HolderPositionDto holderPosition) {
        // A position for a different holder is ignored. A null position is accepted and clears
        // lastPosition, so the map falls back to the no-position view.
        if (currentHolder != null && holderPosition != null) {
            if (currentHolder.getHolderId() != holderPosition.getHolderID()) {
                return;
            }
        }
        stopLocAnimation();
        lastPosition = holderPosition;
        lazyLoad();
    }

    @Override
    public void refreshHolderInfo(HolderBean holderBean) {
        // The holder is replaced before stopLocAnimation, so the Hawk timestamp removed is the new
        // holder's. The last position is then reloaded from DBAdapter, or cleared if there is no
        // holder.
        this.currentHolder = holderBean;
        stopLocAnimation();
        if (currentHolder == null) {
            lastPosition = null;
        } else {
            lastPosition = DBAdapter.getLastPosition(mContext,
                    currentHolder.getHolderId());

        }
        lazyLoad();
    }

    //华为地图

    @Override
    public void onMapReady(HuaweiMap huaWeiMap) {
        Log.d(TAG, "onMapReady: ");
        // Stores the map so the Huawei drawing helpers can use it, turns on the my-location layer
        // and routes taps to onMapClick. Only the full view redraws here. The thumbnail's Huawei
        // map is drawn on the next lazyLoad.
        mHuaWeiMap = huaWeiMap;
        mHuaWeiMap.setMyLocationEnabled(true);
        mHuaWeiMap.setOnMapClickListener(this);

        if (!thumbnailFlag) {
            if (isPrepared && isVisible) {
                viewPosistion();
            }
        }
    }

    //地图添加监听
    @Override
    public void onMapClick(LatLng latLng) {
        // Opens LocationActivity with the same user and holder extras. Without a holder, the
        // add-capsule prompt is shown instead.
        if (currentHolder == null) {
            App.showAddCapsule(getActivity());
            return;
        }
        Intent intent = new Intent(mContext, LocationActivity.class);
        intent.putExtra("current_user", currentUser);
        intent.putExtra("current_holder", currentHolder);
        startActivity(intent);
    }

    /**
     * Draws a plain marker with no radius. Coordinates are accepted only when strictly inside ±90
     * and ±180 and neither is 0. Otherwise the camera moves to a fixed default coordinate at zoom
     * 10 with no marker.
     */
    public void showNoCirclePosition(LatLng latLng) {
        if (mHuaWeiMap != null) {
            mHuaWeiMap.clear();
            if (latLng != null && latLng.latitude > -90 && latLng.latitude < 90 && latLng.longitude > -180 && latLng.longitude < 180 && latLng.latitude != 0 && latLng.longitude != 0) {
                mHuaWeiMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, mZoom_level));
                mHuaweiMarker = mHuaWeiMap.addMarker(new MarkerOptions().position(latLng)
                        .clusterable(false));
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_loc_small));
                mHuaweiMarker.setIcon(bitmapDescriptor);
            } else {
                mHuaWeiMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.893478, 2.334595), 10f));
            }
        }
    }

    /**
     * Redraws the Huawei map from scratch: centres on the position at zoom 16, adds a marker and a
     * circle using the position's radius. The fill is hue 220 at full saturation and value with
     * alpha 20 of 255, a faint blue, under an opaque stroke. A CustomInfoWindowAdapter built for
     * this holder is set and the marker's info window is opened right away.
     */
    public void showHaveCirclePosition(HolderBean currentHolder, HolderPositionDto position) {
        if (mHuaWeiMap != null && currentHolder != null && position != null) {
            mHuaWeiMap.clear();
            LatLng latLng = new LatLng(position.getLatitude(), position.getLongitude());
            mHuaWeiMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, mZoom_level));
            mHuaweiMarker = mHuaWeiMap.addMarker(new MarkerOptions().position(latLng)
                    .clusterable(false));
            //半径
            mCircle = mHuaWeiMap.addCircle(new CircleOptions().center(latLng).radius(position.getRadius())
                    .fillColor(Color.HSVToColor(20, new float[]{220, 1, 1}))
                    .strokeWidth(2.0f)
                    .strokeColor(0xff02a3ec));
            CustomInfoWindowAdapter customInfoWindowAdapter = new CustomInfoWindowAdapter(mContext, currentHolder);
            mHuaWeiMap.setInfoWindowAdapter(customInfoWindowAdapter);
            mHuaweiMarker.showInfoWindow();
        }
    }

}
