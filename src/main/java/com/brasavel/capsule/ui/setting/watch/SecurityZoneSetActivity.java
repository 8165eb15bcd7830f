/*
 * Shows and edits one security zone for a holder: a named circle with a center, a radius chosen on
 * a seekbar, and a time window on chosen weekdays. onCreate reads the holder and an optional zone
 * from the intent. It then picks the Huawei map fragment or a MapInterface view, depending on
 * App.isHuaweiPhone, and fills the header, schedule and seekbar. A map tap reverse-geocodes the
 * point on a worker thread and sets mLocation, the seekbar sets mRadius, and the name dialog and
 * time-setting screen set the name and schedule. Saving sends these through SWHttpApi, and
 * onApiResult reports the outcome and closes the screen on success.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.huawei.hms.location.FusedLocationProviderClient;
import com.huawei.hms.location.LocationServices;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.SupportMapFragment;
import com.huawei.hms.maps.model.Circle;
import com.huawei.hms.maps.model.CircleOptions;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderPositionDto;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.SecurityZoneBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.huawei.location.GetHuaweiLocation;
import com.brasavel.capsule.huawei.map.CustomInfoWindowAdapter;
import com.brasavel.capsule.ui.map.GoogleMapView;
import com.brasavel.capsule.ui.map.MapInterface;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ProgressHUD;

import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * One class serves as seekbar listener, title-button click listener, MapInterface callback for the
 * non-Huawei map, and the Huawei map's ready, click, camera and my-location listener; which set
 * fires depends on the map chosen in onCreate.
 */
public class SecurityZoneSetActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener,
        MapInterface.AddressCallback, MapInterface.OnMapReadyListener, OnMapReadyCallback, HuaweiMap.OnMapClickListener,
        HuaweiMap.OnCameraIdleListener, HuaweiMap.OnMyLocationButtonClickListener, HuaweiMap.OnCameraMoveListener {

    /**
     * Intent key for the HolderBean; onCreate dereferences it without a null check, so callers
     * must supply it.
     */
    public static final String EXTRA_HOLDER = "holder";
    /**
     * Intent key for an existing SecurityZoneBean; when it is absent, an admin opens the screen in
     * add mode.
     */
    public static final String EXTRA_ZONE = "zone";

    private HolderBean mHolder;
    private SecurityZoneBean mZone;

    @ViewInject(R.id.sec_zone_layout_content)
    private RelativeLayout mContentLayout;
    @ViewInject(R.id.sec_zone_icon_home)
    // 收尾事家的图标
    private ImageView mHomeImg;
    @ViewInject(R.id.sec_zone_tv_name)// 收尾事家家
    private TextView mHomeName;
    @ViewInject(R.id.sec_zone_tv_address)// 收尾事家的地址，第二行显示的
    private TextView mHomeAddressTv;
    @ViewInject(R.id.sec_zone_tv_click_to_edit)// 点击修改地址什么的
    private TextView mClickToEditTv;
    @ViewInject(R.id.sec_zone_tv_click_to_edittime)// 点击修改日期什么的
    private TextView mClickToEditTime;
    @ViewInject(R.id.sec_zone_seekbar_radius)
    private SeekBar mSeekbar;
    @ViewInject(R.id.sec_zone_tv_right)// 当前拖动到几米显示在右侧的地方
    private TextView mRightTv;
    /**
     * Set only by initMapView on non-Huawei devices, so it stays null on the Huawei path and each
     * use checks for null.
     */
    private MapInterface mMapView;

    /**
     * Null until the Huawei fragment delivers its map in onMapReady(HuaweiMap); onMapClick uses it
     * without a check.
     */
    private HuaweiMap mHuaweiMap;

    /**
     * Circle of the last drawn zone; the clear() in showHaveCirclePosition removes it before a new
     * one is added.
     */
    private Circle mCircle;

    /**
     * Marker at the zone center whose info window is opened after drawing.
     */
    private Marker mHuaweiMarker;

    private LatLng mNewLatlng;

    /**
     * Zoom used when the Huawei camera is moved onto a zone center.
     */
    private static final float mZoom_level = 15;

    /**
     * Created once in onCreate and reused for every name edit.
     */
    private EditZoneDialog mDialog;
    /**
     * Edit-mode flag; only setEditEnable changes it, and the title button, name row and time row
     * check it.
     */
    private boolean isEdit;

    /**
     * Current radius, kept as seekbar progress plus 200, so progress 300 gives 500.
     */
    private int mRadius = 500;// 默认安全区域半径500米

    /**
     * 最后保存的经纬度
     */
    private Pair<Double, Double> mLocation;

    /**
     * Both location permissions must be granted before the non-Huawei map is centered or asked for
     * a fix.
     */
    private static final String[] LOCATION_PERMISSION = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Map fragment from the layout; on Huawei devices the lifecycle calls below are forwarded to
     * it.
     */
    private SupportMapFragment mSupportMapFragment;

    /**
     * 华为地图提供位置的服务
     */
    private FusedLocationProviderClient mFusedLocationProviderClient;


    /**
     * Layout and injection must come before any view field is touched. The map is set up before
     * setEditEnable runs, because that method reads mMapView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHolder = (HolderBean) getIntent().getSerializableExtra(EXTRA_HOLDER);
        // Admins get a title-bar text button whose click listener is this activity; other users
        // get the plain layout.
        if (mHolder.isAdmin()) {
            setContentViewWithRightText(R.layout.act_set_security_zone, R.string.add_security_setting, R.string.save, this, true);

        } else {
            setContentView(R.layout.act_set_security_zone, R.string.add_security_setting, true);
        }
        ViewUtils.inject(this);

        mSupportMapFragment = ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.huawei_map_fragment));//找到华为地图的组件
        // On Huawei devices the fragment loads its map asynchronously, and a fused location client
        // is kept for the first fix; elsewhere a MapInterface view replaces the layout's first
        // child.
        if (App.isHuaweiPhone) {//华为地图的操作
            mSupportMapFragment.getMapAsync(this);
            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        } else {
            initMapView(savedInstanceState);
        }
        mDialog = new EditZoneDialog(this);
        mSeekbar.setOnSeekBarChangeListener(this);
        mZone = (SecurityZoneBean) getIntent().getSerializableExtra(EXTRA_ZONE);
        // Add mode: an admin without a zone starts editable, with the window 08:00 to 18:00 on all
        // seven days, one '1' per day in weekTime.
        if (mHolder.isAdmin() && mZone == null) {
            setTitle(R.string.add_security_setting);
            setEditEnable(true);
            start_endHours = "08:00-18:00";
            startHours = "08:00";
            endHours = "18:00";
            weekTime = "1111111";
            //从头 8：00到18：00尾    周1到周7
            mRepeatTime.setText(start_endHours + weektime2text(weekTime));
        } else if (mZone != null) {
            // View mode for an existing zone: fields come from the bean, and editing waits for the
            // title button.
            setEditEnable(false);
            setTitle(R.string.security_setting);
            mHomeName.setText(mZone.getRailName());
            startHours = mZone.getStartHours();
            endHours = mZone.getEndHours();
            weekTime = mZone.getWeekTime();
            start_endHours = startHours + "-" + endHours;
            mRepeatTime.setText(start_endHours + weektime2text(weekTime));
            mHomeName.setText(mZone.getRailName());
            mHomeAddressTv.setText(mZone.getAddress());
            mHomeImg.setImageResource(mZone.isHome(this) ? R.drawable.icon_sec_zone_2 : R.drawable.icon_sec_zone_1);
            // The stored radius is truncated to an int and clamped to 200..2000 before it sets the
            // seekbar.
            mRadius = (int) mZone.getRadius();
            mLocation = new Pair<>(mZone.getLatitude(), mZone.getLongitude());
            // 限制范围显示
            if (mRadius < 200) {
                mRadius = 200;
            } else if (mRadius > 2000) {
                mRadius = 2000;
            }
            // Progress is the radius less 200: a stored 150 is clamped to 200 and gives 0, 500
            // gives 300, and 2500 is clamped to 2000 and gives 1800.
            mSeekbar.setProgress(mRadius - 200);
        }
        // A holder whose getIsAdmin is not 1 loses the title-bar button, so it can never enter
        // edit mode.
        if (mHolder.getIsAdmin() != 1) { // 普通家庭成员不能修改安全范围
            setTitleRightMode(0, 0, null);
        }
        // The label is the radius followed by the unit string, for example 500 and then that
        // string.
        mRightTv.setText(String.format(Locale.getDefault(), "%d%s", mRadius, getString(R.string.mile)));

        // Last stored position of this holder, read from the local database.
        HolderPositionDto lastPosition = DBAdapter.getLastPosition(this, mHolder.getHolderId());
        // Only the non-Huawei map with both permissions is centered here; it uses the stored
        // position when present and otherwise asks the map view for a fresh fix.
        if (hasLocationPermissions() && mMapView != null) {// 有定位权限

            if (lastPosition != null && lastPosition.getLongitude() != lastPosition.getLatitude()) {
                mMapView.setDefaultCenter(
                        lastPosition.getLatitude(),
                        lastPosition.getLongitude());//显示最后保存的定位位置
            } else {
                mMapView.requestLocation();
            }
        }
    }

    /**
     * Creates the MapInterface view, hands it the saved state, and registers this activity for
     * map-ready and address callbacks.
     */
    private void initMapView(Bundle savedInstanceState) {
        mMapView = new GoogleMapView(this);
        mMapView.onMapCreate(savedInstanceState);

        mMapView.setOnMapReadyListener(this);
        mMapView.setAddressCallback(this);
        // The first child of the content layout is replaced by the map view at index 0, so it
        // stays beneath the later children, filling it both ways.
        mContentLayout.removeViewAt(0);
        mContentLayout.addView((View) mMapView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Lifecycle is forwarded to whichever map is in use: the MapInterface view before super, the
     * Huawei fragment after it.
     */
    protected void onResume() {
        if (mMapView != null) {
            mMapView.onMapResume();
        }
        super.onResume();
        if (App.isHuaweiPhone) {
            mSupportMapFragment.onResume();
        }
    }

    protected void onPause() {
        if (mMapView != null) {
            mMapView.onMapPause();
        }
        super.onPause();
        if (App.isHuaweiPhone) {
            mSupportMapFragment.onPause();
        }
    }

    protected void onDestroy() {
        if (mMapView != null) {
            mMapView.onMapDestroy();
        }
        super.onDestroy();
        if (App.isHuaweiPhone) {
            mSupportMapFragment.onDestroy();
        }
    }

    /**
     * While dragging, only mRadius and its label change; the circle is redrawn once, when the drag
     * ends.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        mRadius = seekBar.getProgress() + 200;
        mRightTv.setText(String.format(Locale.getDefault(), "%d%s", mRadius, getString(R.string.mile)));
    }

    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        mRadius = seekBar.getProgress() + 200;
        mRightTv.setText(String.format(Locale.getDefault(), "%d%s", mRadius, getString(R.string.mile)));

        // Redrawing needs a chosen point and the MapInterface view.
        if (mLocation != null && mMapView != null) {
            mMapView.showSecurityZone(mHolder, mLocation.first, mLocation.second, mRadius, true);
        }
    }

    /**
     * The two rows are bound through the annotation; the title-bar button reaches this method
     * because the activity was passed as its listener in onCreate.
     */
    @OnClick({R.id.sec_zone_layout_home, R.id.sec_zone_layout_time})
    public void onClick(View v) {

        switch (v.getId()) {
            // The title button saves while editing and otherwise only switches into edit mode, so
            // a second press is needed to save.
            case R.id.act_abs_btn_right:
                if (isEdit) {
                    saveSecurityZone();
                } else {
                    setEditEnable(true);
                }
                break;
            case R.id.sec_zone_layout_home:// 点击修改名称
                // In view mode the name and time rows do nothing.
                if (isEdit) {
                    mDialog.show(mHomeName.getText().toString());
                }
                break;
            case R.id.sec_zone_layout_time:// 点击修改日期 时间
                if (isEdit) {
                    // The current schedule is handed to the time screen, and its answer comes back
                    // in onActivityResult.
                    Intent intent = new Intent(this, SecurityZoneTimeSettingActivity.class);
                    intent.putExtra("startHours", startHours);
                    intent.putExtra("endHours", endHours);
                    intent.putExtra("weekTime", weekTime);
                    startActivityForResult(intent, ZONE_SET_REQUEST_CODE);
                }
                break;
        }
    }


    /**
     * 保存安全范围
     */
    private void saveSecurityZone() {
        // mLocation is set only from a loaded zone or a successful geocode, so a new zone with no
        // chosen point cannot be saved.
        if (mLocation == null) {
            ToastUtil.show(this, R.string.secourity_please_set_location);
            return;
        }

        String name = mHomeName.getText().toString();
        String address = mHomeAddressTv.getText().toString();
        // The progress shown here is dismissed in onApiResult.
        ProgressHUD.showProgress(this, mZone != null ? R.string.secourity_edit
                : R.string.secourity_add);
        // A null mZone means create; otherwise the existing barrier id is sent so the edit call
        // targets that zone.
        if (mZone == null) {
            Log.i("test", "添加的坐标值,mLocation.first" + mLocation.first + "mLocation.second" + mLocation.second);
            SWHttpApi.setSecurityZone(this, mHolder.getHolderId(), App.getUser(this).getId(), mLocation.first, mLocation.second, address, mRadius, name, weekTime, startHours, endHours);
        } else {
            Log.i("test", "添加的坐标值,mLocation.first" + mLocation.first + "mLocation.second" + mLocation.second);
            SWHttpApi.editorSecurityZone(this, mHolder.getHolderId(), App.getUser(this)
                    .getId(), mLocation.first, mLocation.second, address, mRadius, name, weekTime, startHours, endHours, mZone.getBarrierId());
        }
    }

    /**
     * Runs the platform Geocoder off the main thread for one result and joins its address lines
     * with newlines, so lines A and B become "A\nB". The address text and the map are then updated
     * on the UI thread. onMapClick calls this for a tapped point.
     */
    public void onGetAddressStart(final double lat, final double lon) {
        ProgressHUD.showProgress(this, R.string.message_jiexi_adress);
        new Thread(new Runnable() {
            public void run() {
                Geocoder geocoder = new Geocoder(SecurityZoneSetActivity.this);
                try {
                    List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address add = addresses.get(0);
                        String text = "";

                        // getMaxAddressLineIndex is inclusive, hence <=; a result with no lines
                        // leaves the text empty.
                        for (int i = 0; i <= add.getMaxAddressLineIndex(); i++) {
                            if (i == 0) {
                                text += add.getAddressLine(i);
                            } else {
                                text += "\n" + add.getAddressLine(i);
                            }
                        }
                        // mLocation changes only when at least one address comes back; with no
                        // result or an exception the previously chosen point is kept, and an
                        // exception closes the progress with a network error.
                        mLocation = new Pair<>(lat, lon);
                        final String finalText = text;
                        // Views may only be touched on the main thread, so the result is posted
                        // there.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                mHomeAddressTv.setText(finalText);
                                if (mMapView != null) {
                                    mMapView.showSecurityZone(mHolder, mLocation.first, mLocation.second, mRadius, true);
                                    ProgressHUD.dismissProgress(SecurityZoneSetActivity.this);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ProgressHUD.dismissProgress(SecurityZoneSetActivity.this, false, R.string.unknown_network_error);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The address text passed in is not used; this callback only closes the progress, with an
     * address-loading message when the activity is finishing.
     */
    public void onGetAddress(double lat, double lon, boolean success, String addressText) {
        if (!isFinishing()) {
            ProgressHUD.dismissProgress(this);
        } else {
            ProgressHUD.dismissProgress(this, false, R.string.adress_loading);
        }
    }

    /**
     * On success, the progress shows the add or edit success text, and the screen finishes once it
     * is dismissed; the fields below are set in the meantime.
     */
    public void onApiResult(boolean success, String message, ApiEnum api, ReturnBean<?> bean, Object data) {
        if (success) {
            ProgressHUD.dismissProgress(this, true, mZone != null ? R.string.secourity_edit_succeed
                    : R.string.secourity_add_succeed, new ProgressHUD.OnProgressDismissListener() {
                public void onProgressDismiss(ProgressHUD v) {
                    SecurityZoneSetActivity.this.finish();
                }
            });

            // The returned object is taken as the new barrier id, and the screen drops back to
            // view mode.
            mZone = new SecurityZoneBean();
            mZone.setBarrierId((String) bean.getObject());
            setTitle(R.string.security_setting);
            setEditEnable(false);
        } else {
            // The failure text is chosen by whether a zone was loaded.
            ProgressHUD.dismissProgress(this, true, mZone != null ? R.string.secourity_edit_failure
                    : R.string.secourity_add_failure);
        }

    }

    /**
     * Switches the title button text, the edit hints, the seekbar and map tapping together, so the
     * screen is either editable throughout or read-only throughout.
     */
    private void setEditEnable(boolean enable) {
        isEdit = enable;
        setRightBtnText(enable ? R.string.save : R.string.edit);
        mClickToEditTv.setVisibility(enable ? View.VISIBLE : View.GONE);
        mClickToEditTime.setVisibility(enable ? View.VISIBLE : View.GONE);
        mSeekbar.setEnabled(enable);

        if (mMapView != null) {
            mMapView.setMapClickAble(enable);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel leaves the schedule as it was.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        // Only result code 106 carries a new schedule; the request code is not checked.
        if (resultCode == 106) {
            startHours = data.getStringExtra("startHours");
            endHours = data.getStringExtra("endHours");
            weekTime = data.getStringExtra("weekTime");
            start_endHours = startHours + "-" + endHours;
            mRepeatTime.setText(start_endHours + weektime2text(weekTime));
        }
    }

    /**
     * Turns a seven-character mask into " , " followed by the short day name for each '1', matched
     * by position. For example, "1000001" gives " , " plus the names at index 0 and 6, each
     * followed by a space. An all-zero mask gives an empty string, so no separator shows. The mask
     * must not be longer than the week_days_short array.
     */
    private String weektime2text(String weektime) {
        if (weektime.equals("0000000")) {
            return "";
        }
        String[] DAYS = getResources().getStringArray(R.array.week_days_short);
        StringBuffer days = new StringBuffer(" , ");
        char[] list = weekTime.toCharArray();
        for (int i = 0; i < list.length; i++) {
            if (list[i] == '1') {
                days.append(DAYS[i] + " ");
            }
        }
        return days.toString();
    }

    private boolean hasLocationPermissions() {
        return EasyPermissions.hasPermissions(this, LOCATION_PERMISSION);
    }

    /**
     * Registers click, camera and my-location listeners, then draws the loaded zone or, for a new
     * zone, asks GetHuaweiLocation to locate the device on this map.
     */
    public void onMapReady(HuaweiMap huaweiMap) {
        mHuaweiMap = huaweiMap;//华为地图组件
        mHuaweiMap.setOnMapClickListener(this);
        mHuaweiMap.setOnCameraIdleListener(this);
        mHuaweiMap.setMyLocationEnabled(true);
        mHuaweiMap.setOnMyLocationButtonClickListener(this);
        mHuaweiMap.setOnCameraMoveListener(this);

        if (mLocation != null) {//返回经纬度值
            showHaveCirclePosition(mHolder, mLocation.first, mLocation.second, mRadius);
        } else {
            GetHuaweiLocation.getLocation(mFusedLocationProviderClient, mHuaweiMap);
        }

    }

    /**
     * Called by the MapInterface view; with no point yet, it draws a zone at 0,0 with radius 0.
     */
    @Override
    public void onMapReady() {
        if (mMapView != null) {
            if (mLocation != null) {
                mMapView.showSecurityZone(mHolder, mLocation.first, mLocation.second, mRadius, false);
            } else {
                mMapView.showSecurityZone(mHolder, 0d, 0d, 0, false);
            }
        }
    }

    /**
     * A tap picks a new center only while the camera is idle, so a tap during a pan or zoom is
     * ignored; the point then goes through onGetAddressStart.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        Point mPointClicked = mHuaweiMap.getProjection().toScreenLocation(latLng);
        mNewLatlng = mHuaweiMap.getProjection().fromScreenLocation(mPointClicked);
        mHuaweiMap.getProjection().getVisibleRegion();

        if (mCameraIdle && latLng != null) {
            onGetAddressStart(latLng.latitude, latLng.longitude);
        }
    }

    @Override
    public void onCameraIdle() {
        // onCameraIdle and onCameraMove keep mCameraIdle in step with camera motion for
        // onMapClick.
        mCameraIdle = true;
    }

    @Override
    public void onCameraMove() {
        mCameraIdle = false;
    }

    /**
     * 进入页面后，显示安全区域，（将经纬度设置给安全区域）
     */
    public void showHaveCirclePosition(HolderBean holderBean, double lat, double lon, double radius) {

        // Needs the Huawei map and a holder; without either, nothing is drawn.
        if (mHuaweiMap == null || holderBean == null) {
            return;
        }
        // The bounds are strict, and a zero latitude or longitude counts as no position, so
        // nothing is drawn for such points.
        if (lat > -90 && lat < 90 && lon > -180 && lon < 180) {
            if (lat == 0d || lon == 0d) {
                return;
            }
            // Clearing first removes the previous marker and circle, so only one zone is on the
            // map at a time.
            mHuaweiMap.clear();
            LatLng mPosition = new LatLng(lat, lon);
            mHuaweiMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mPosition, mZoom_level));//地图缩放与移动到某一个位置

            mHuaweiMarker = mHuaweiMap.addMarker(new MarkerOptions().position(mPosition).clusterable(false));

            // The fill alpha is 20 of 255, which leaves the circle mostly transparent over the
            // map; the stroke is opaque.
            float[] hsv = {220f, 1.0f, 1.0f};

            mCircle = mHuaweiMap.addCircle(new CircleOptions()
                    .center(mPosition)// 设置圆心坐标
                    .radius(radius)
                    .fillColor(Color.HSVToColor(20, hsv))// 设置填充颜色
                    .strokeWidth(2.0f)
                    .strokeColor(0xff02A3EC));
            // The marker's info window is drawn by an adapter built for this holder and opened at
            // once.
            CustomInfoWindowAdapter customInfoWindowAdapter = new CustomInfoWindowAdapter(this, holderBean);
            mHuaweiMap.setInfoWindowAdapter(customInfoWindowAdapter);
            mHuaweiMarker.showInfoWindow();
        }

    }

    /**
     * Dialog for the zone name. Three preset buttons fill the input, and a clear icon empties it.
     * The right button copies a non-empty name into the header and picks the home or other icon,
     * and the left button just closes the dialog.
     */
    private class EditZoneDialog extends Dialog implements View.OnClickListener, TextWatcher {

        private EditText mInput;
        private ImageView mClearIv;

        public EditZoneDialog(Context context) {
            super(context, R.style.SW_Dialog);
            setContentView(R.layout.dialog_edit_sec_zone);
            mInput = (EditText) findViewById(R.id.dialog_edit_zone_edt_name);
            mClearIv = (ImageView) findViewById(R.id.dialog_edit_zone_iv_clear);
            findViewById(R.id.dialog_edit_zone_btn_home1).setOnClickListener(this);
            findViewById(R.id.dialog_edit_zone_btn_home2).setOnClickListener(this);
            findViewById(R.id.dialog_edit_zone_btn_home3).setOnClickListener(this);
            findViewById(R.id.btn_alert_left).setOnClickListener(this);
            findViewById(R.id.btn_alert_right).setOnClickListener(this);
            mInput.addTextChangedListener(this);
            mClearIv.setOnClickListener(this);
        }

        /**
         * Each preset sets its text and moves the cursor to the end. An empty name shows a hint
         * and keeps the dialog open, because break leaves before dismiss.
         */
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_edit_zone_btn_home1:
                    mInput.setText(SecurityZoneSetActivity.this.getString(R.string.sec_home));
                    mInput.setSelection(mInput.getText().length());
                    break;
                case R.id.dialog_edit_zone_btn_home2:
                    mInput.setText(SecurityZoneSetActivity.this.getString(R.string.sec_school));
                    mInput.setSelection(mInput.getText().length());
                    break;
                case R.id.dialog_edit_zone_btn_home3:
                    mInput.setText(SecurityZoneSetActivity.this.getString(R.string.sec_exclass));
                    mInput.setSelection(mInput.getText().length());
                    break;
                case R.id.dialog_edit_zone_iv_clear:
                    mInput.setText("");
                    mInput.setSelection(0);
                    break;
                case R.id.btn_alert_right:
                    String name = mInput.getText().toString();
                    if (StringUtil.isEmpty(name)) {
                        ToastUtil.show(getContext(), R.string.securityzone_hint_name);
                        break;
                    }
                    mHomeName.setText(name);
                    mHomeImg.setImageResource(SecurityZoneBean.isHome(getContext(), name) ? R.drawable.icon_sec_zone_2 : R.drawable.icon_sec_zone_1);
                    // 名称有效时继续执行关闭对话框
                case R.id.btn_alert_left:
                    this.dismiss();
                    break;
            }
        }

        /**
         * Prefills the input with the current header name before showing, then moves the cursor to
         * the end.
         */
        public void show(String curName) {
            mInput.setText(curName);
            super.show();
            try {
                mInput.setSelection(mInput.getText().length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The clear icon shows only while the input has text.
         */
        public void afterTextChanged(Editable s) {
            if (s != null && s.length() > 0) {
                mClearIv.setVisibility(View.VISIBLE);
            } else {
                mClearIv.setVisibility(View.GONE);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Schedule state: start and end time strings, weekTime as a seven-character day mask, and
     * start_endHours as "start-end". These are set in onCreate and onActivityResult and sent to
     * the time screen and to SWHttpApi.
     */
    private String endHours;
    private String startHours;
    private String weekTime;
    private String start_endHours;
    /**
     * Injected by ViewUtils in onCreate, like the fields above.
     */
    @ViewInject(R.id.sec_zone_tv_repeat_time)
    private TextView mRepeatTime;
    /**
     * Request code passed when the time screen is started.
     */
    private int ZONE_SET_REQUEST_CODE = 105;
    /**
     * False until the first camera-idle event, so taps before the camera first settles are
     * ignored.
     */
    public boolean mCameraIdle = false;

    /**
     * Returning false leaves the map's own handling of the my-location button in place.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        return false;
    }
}
