/*
 * Shows a holder's recorded positions for one chosen day on a map and can replay them one at a
 * time. A day is picked from a calendar pop-up under the title, and resetMapLocations asks the
 * server for that day's positions. onApiResult filters out invalid coordinates and hands the list
 * to RemoveRepeatTask, whose result becomes mHisLocList. That list is drawn by the MapInterface
 * view, or, when App.isHuaweiPhone is set, as a polyline with markers on the HuaweiMap.
 * PlayRunnable walks mHisLocList every two seconds by posting itself on the play button, and
 * setBottomTextValue fills the address and mode text for the current point. mHisLocList, mDate and
 * the replay index are shared by all of these paths on the UI thread.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.huawei.hms.location.FusedLocationProviderClient;
import com.huawei.hms.location.LocationServices;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.SupportMapFragment;
import com.huawei.hms.maps.model.BitmapDescriptor;
import com.huawei.hms.maps.model.BitmapDescriptorFactory;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.huawei.hms.maps.model.Polyline;
import com.huawei.hms.maps.model.PolylineOptions;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderPositionDto;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.database.AppSetDB;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.huawei.location.GetHuaweiLocation;
import com.brasavel.capsule.ui.map.CalendarPopView;
import com.brasavel.capsule.ui.map.GoogleMapView;
import com.brasavel.capsule.ui.map.MapInterface;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.CalendarView;
import com.brasavel.widget.ConfirmDialog;
import com.brasavel.widget.ProgressHUD;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * 定位历史记录
 */
public class HistoryLocActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, CalendarView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, MapInterface.HistoryInterface, PopupWindow.OnDismissListener, View.OnClickListener, OnMapReadyCallback, HuaweiMap.OnMarkerClickListener {
    /**
     * Milliseconds between replay steps; PlayRunnable reposts itself with this delay.
     */
    private static final long PLAY_LOC_DELAY = 2000;
    /**
     * Formats the day bounds in queryLocList, which runs from UI callbacks.
     */
    private static final SimpleDateFormat YMDHMS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    @ViewInject(R.id.cb_line)
    private CheckBox mCbLine;
    private CalendarPopView mCalendarView;

    @ViewInject(R.id.act_his_layout_content)
    private RelativeLayout mContentLayout;
    @ViewInject(R.id.tv_location_mode)
    private TextView mTvLocation;
    @ViewInject(R.id.tv_adress)
    private TextView mTvAdress;

    /**
     * Points of the chosen day. onApiResult and RemoveRepeatTask replace it, PlayRunnable indexes
     * into it, and HuaweiMap marker tags are indexes into it.
     */
    private List<HolderPositionDto> mHisLocList;

    @ViewInject(R.id.act_his_iv_play)
    private ImageView mPlayLocBtn;

    private PlayRunnable mPlayRunnable;
    /**
     * Only the newest task is kept here; an older task compares itself with this field and drops
     * its work once it is replaced.
     */
    private RemoveRepeatTask mRemoveRepeatTask;

    private Dialog mExitDialog;

    private Date mDate;

    private HolderBean mHolderBean;

    private Drawable topDrawable;

    private Drawable botDrawable;

    /**
     * Set only by initMapView, which runs when App.isHuaweiPhone is false; otherwise it stays
     * null, hence the null checks before every use.
     */
    private MapInterface mMapView;

    private FusedLocationProviderClient mFusedLocationProviderClient;
    /**
     * Set in onMapReady, so it is null until the asynchronous map callback arrives, and always
     * null when App.isHuaweiPhone is false.
     */
    private HuaweiMap mHuaweiMap;
    private Marker mHuaweiMarker;
    private Polyline mPolyline;
    /**
     * Zoom level used by addPolyline when it moves the camera.
     */
    private float mMaxZoom = 20.0f;

    /**
     * Passed to setHistoryPositions to draw the whole list, while SHOW_SINGLE_POSITION holds the
     * index currently being replayed.
     */
    private int SHOW_ALL_POSITION = -1;
    private int SHOW_SINGLE_POSITION = 0;
    private String LBSLocationModel = "1";

    private SupportMapFragment mSupportMapFragment;
    private Boolean isGen2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_his_loc, R.string.home_today, true);
        //获取地图图的布局实例
        mSupportMapFragment = (SupportMapFragment) this.getSupportFragmentManager()
                .findFragmentById(R.id.mapInPolyline);

        // The HuaweiMap arrives later in onMapReady, so every use of mHuaweiMap checks it for null
        // first.
        if (App.isHuaweiPhone) {
            //请求为要呈现的地图对象设置回调。这是一个异步过程
            mSupportMapFragment.getMapAsync(this);
            //initialize a FusedLocationProviderClient object：初始化FusedLocationProviderClient对象
            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        }

        // Fills the @ViewInject fields and binds @OnClick, so mCbLine, mPlayLocBtn and the text
        // views can only be used after this call.
        ViewUtils.inject(this);
        setTextViewTopDraRight();
        mTitleTv.setOnClickListener(this);

        // The title view is moved into a centered horizontal wrapper inserted at index 1 of the
        // title bar, using the title's old layout params, so the wrapper takes its place and the
        // arrow drawable sits beside the centered text.
        LinearLayout clayout = new LinearLayout(this);
        ViewParent parent = mTitleTv.getParent();

        ViewGroup titleBar = ((ViewGroup) parent);
        titleBar.removeView(mTitleTv);

        LinearLayout.LayoutParams clayoutLp = (LinearLayout.LayoutParams) mTitleTv.getLayoutParams();

        clayout.addView(mTitleTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

        clayout.setOrientation(LinearLayout.HORIZONTAL);
        clayout.setGravity(Gravity.CENTER);
        mTitleTv.setCompoundDrawablePadding(ScreenUtils.dpToPxInt(this, 5f));
        titleBar.addView(clayout, 1, clayoutLp);
        //holderBean
        mHolderBean = (HolderBean) getIntent().getSerializableExtra("current_holder");
        isGen2 = true;
        mPlayRunnable = new PlayRunnable();
        // This activity receives day clicks through OnItemClick and the pop-up's dismissal through
        // onDismiss.
        mCalendarView = new CalendarPopView(this, this);
        mCalendarView.setOnDismissListener(this);
        if (!App.isHuaweiPhone) {
            initMapView(savedInstanceState);//调用开源map的初始化界面
        }
        // The line preference read by isHisLine is set on every creation; onCheckedChanged stores
        // later changes.
        AppSetDB.setHisLine(this, true);
        mCbLine.setOnCheckedChangeListener(this);
        // The screen starts on today; onResume loads mDate.
        mDate = new Date();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The map fragment's lifecycle is forwarded here and in onResume, onPause, onStop and
        // onDestroy, whatever the value of App.isHuaweiPhone.
        mSupportMapFragment.onStart();
    }

    /**
     * Replaces child 0 of mContentLayout with a GoogleMapView that fills it, so the layout's first
     * child must be the slot reserved for the map.
     */
    private void initMapView(Bundle savedInstanceState) {
        mMapView = new GoogleMapView(this);
        mMapView.onMapCreate(savedInstanceState);
        mMapView.requestLocation();
        mContentLayout.removeViewAt(0);
        mContentLayout.addView((View) mMapView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onResume() {
        if (mMapView != null) {
            mMapView.onMapResume();
        }
        // A limit of 60 is set, the same span of days that OnItemClick accepts.
        mCalendarView.setLimit(60);
        super.onResume();
        mSupportMapFragment.onResume();
        // Runs on every resume, so coming back to the screen refetches mDate's points and stops
        // any replay.
        resetMapLocations(mDate);
        if (mHisLocList != null && mHisLocList.size() != 0 ) {
            if (mMapView != null) {
                mMapView.setHistoryPositionsLine(mHisLocList, mCbLine.isChecked());
            }
        }
    }

    @Override
    protected void onPause() {
        // Stops replay so no posted step runs while the screen is paused.
        mPlayRunnable.clearSelf();
        if (mMapView != null) {
            mMapView.onMapPause();
        }
        super.onPause();
        mSupportMapFragment.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mSupportMapFragment.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clearing the field also makes a running task leave its loop, because the task checks
        // whether it is still the current one.
        if (mRemoveRepeatTask != null) {
            mRemoveRepeatTask.cancel(true);
            mRemoveRepeatTask = null;
        }

        if (mMapView != null) {
            mMapView.onMapDestroy();
        }
        super.onDestroy();
        mSupportMapFragment.onDestroy();
    }

    /**
     * queryLocList only starts the request and returns an empty list, so the bottom text shows the
     * no-address text until onApiResult delivers the day's points.
     */
    private void initBeforeDeviceLocations(HolderBean holderBean, Date date) {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(date);
        mHisLocList = queryLocList(holderBean, calendar);
        if (mHisLocList.size() > 0) {
            removeRepeatAndDisplayLocations(mHisLocList);
            setBottomTextValue(mHisLocList.get(mHisLocList.size() - 1));
        } else {
            setBottomTextValue(null);
        }
    }

    /**
     * cancel(true) does not stop the loop by itself; reassigning the field does, because the old
     * task returns null once it is no longer mRemoveRepeatTask.
     */
    private void removeRepeatAndDisplayLocations(List<HolderPositionDto> dtos) {
        if (mRemoveRepeatTask != null) {
            mRemoveRepeatTask.cancel(true);
            mRemoveRepeatTask = null;
        }
        mRemoveRepeatTask = new RemoveRepeatTask();
        mRemoveRepeatTask.execute(dtos);
    }

    /**
     * Keeps, in their original order, the points whose latitude lies strictly between -90 and 90
     * and longitude strictly between -180 and 180, neither being exactly 0. For example, a point
     * at latitude 0 and longitude 116.3 is dropped. The kept list replaces mHisLocList on the UI
     * thread.
     */
    class RemoveRepeatTask extends AsyncTask<List<HolderPositionDto>, Integer, List<HolderPositionDto>> {

        @Override
        protected List<HolderPositionDto> doInBackground(List<HolderPositionDto>... lists) {

            List<HolderPositionDto> dtoList = lists[0];

            List<HolderPositionDto> showList = new ArrayList<HolderPositionDto>();

            HolderPositionDto preDto = null;
            for (HolderPositionDto positionDto : dtoList) {
                // The field is reassigned on the UI thread, so this check lets a superseded task
                // stop partway through.
                if (mRemoveRepeatTask != this) {
                    return null;
                }

                if (positionDto.getLatitude() > -90 && positionDto.getLatitude() < 90 && positionDto.getLongitude() > -180 && positionDto.getLongitude() < 180 && positionDto.getLatitude() != 0 && positionDto.getLongitude() != 0) {
                    // The first valid point seeds preDto, and each later valid point replaces it.
                    if (preDto == null) {
                        preDto = positionDto;
                        showList.add(positionDto);
                    } else {
                        LatLng prelatLng = new LatLng(preDto.getLatitude(), preDto.getLongitude());

                        LatLng latLng = new LatLng(positionDto.getLatitude(), positionDto.getLongitude());

                        double distance = getDistance(latLng, prelatLng);

                        preDto = positionDto;
                        showList.add(positionDto);
                    }
                }
            }

            return showList;
        }

        @Override
        protected void onPostExecute(List<HolderPositionDto> showList) {
            // A result is applied only while the activity is alive and this task is still the
            // current one, so a slow result from an earlier day cannot overwrite a newer list.
            if (!HistoryLocActivity.this.isFinishing() && mRemoveRepeatTask == this) {
                if (showList != null) {
                    mHisLocList = showList;
                    LogUtils.e("筛选前位置 == " + showList.size());
                    if (mMapView != null) {
                        // SHOW_ALL_POSITION (-1) asks the view to draw every point rather than a
                        // single replay step.
                        mMapView.setHistoryPositions(mHolderBean, false, mHisLocList, isHisLine(), HistoryLocActivity.this, SHOW_ALL_POSITION);
                    }
                    if (mHuaweiMap != null) {
                        addPolyline(showList);
                    }
                }
            }

        }

    }

    /**
     * Computes midnight of the calendar's day and midnight of the next day, then sends both to the
     * server. The passed calendar is changed in place. The result arrives in onApiResult as
     * GET_HOLDER_POSITION, and the returned list is a fresh empty placeholder (also returned when
     * bean is null).
     */
    private List<HolderPositionDto> queryLocList(HolderBean bean, Calendar calendar) {
        if (bean == null) {
            return new ArrayList();
        }

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);


        String dateBegin = YMDHMS.format(calendar.getTime());

        // DAY_OF_YEAR addition rolls over into the next month or year as needed.
        calendar.add(Calendar.DAY_OF_YEAR, 1);

        String dateEnd = YMDHMS.format(calendar.getTime());

        SWHttpApi.getHolderPositionList(this, App.getUser(this).getMobile(), bean
                .getHolderId(), dateBegin, dateEnd,mHolderBean);
        return new ArrayList();
    }

    /**
     * 获取相差的天数(精确到天)
     */
    private int compareToday(Date date) {

        // Returns 0 for today, the negative whole-day distance for a past day, and 1 for any
        // future day. A date two days back gives -2.
        int result = 1;

        Calendar todayCalendar = GregorianCalendar.getInstance();
        Calendar otherDayCalendar = GregorianCalendar.getInstance();
        otherDayCalendar.setTimeInMillis(date.getTime());


        int thisYear = todayCalendar.get(Calendar.YEAR);
        int otherYear = otherDayCalendar.get(Calendar.YEAR);
        int todayDayOfYear = todayCalendar.get(Calendar.DAY_OF_YEAR);
        int otherDayOfYear = otherDayCalendar.get(Calendar.DAY_OF_YEAR);

        if (thisYear == otherYear && todayDayOfYear == otherDayOfYear) {
            result = 0;
        } else if (thisYear > otherYear || (thisYear == otherYear && todayDayOfYear >= otherDayOfYear)) {
            todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
            todayCalendar.set(Calendar.MINUTE, 0);
            todayCalendar.set(Calendar.SECOND, 0);
            todayCalendar.set(Calendar.MILLISECOND, 0);

            otherDayCalendar.set(Calendar.HOUR_OF_DAY, 0);
            otherDayCalendar.set(Calendar.MINUTE, 0);
            otherDayCalendar.set(Calendar.SECOND, 0);
            otherDayCalendar.set(Calendar.MILLISECOND, 0);

            long todayMillis = todayCalendar.getTimeInMillis();
            long otherMillis = otherDayCalendar.getTimeInMillis();

            long diffDate = todayMillis - otherMillis;
            // 86,400,000 ms per day, which fits in an int.
            long dayCount = diffDate / (1000 * 60 * 60 * 24);

            result = -(int) dayCount;
        }
        return result;
    }

    @Override
    public void OnItemClick(Date date) {
        int count = compareToday(date);
        // Accepts today down to 59 days back (0 to -59). A future day (1) or one 60 or more days
        // back is ignored, and the calendar stays open.
        if (count < 1 && count > -60) {
            // Compares formatted day strings so the current day shows the "today" title instead of
            // a date.
            if (CommonUtils.getNowDateYMD(date).equals(CommonUtils.getNowDateYMD(new Date()))) {
                setTitle(R.string.home_today);
            } else {
                setTitle(CommonUtils.getNowDateYMD(date));
            }
            mDate = date;
            resetMapLocations(date);
        }
    }

    /**
     * 重新设置显示界面和缓存数据
     *
     * @param date
     */
    private void resetMapLocations(Date date) {
        // Starts the fetch, stops replay at index 0 with the play icon, and closes the calendar,
        // whose dismiss listener is this activity.
        initBeforeDeviceLocations(mHolderBean, date);


        mPlayRunnable.index = 0;
        mPlayRunnable.isPlay = false;
        mPlayLocBtn.removeCallbacks(mPlayRunnable);
        mPlayLocBtn.setImageResource(R.drawable.history_play_icon);

        mCalendarView.dismiss();
    }

    private void startPlayHis() {
        // With no points, replay does not start; both maps are cleared and a toast is shown.
        if (mHisLocList.size() == 0) {
            ToastUtil.show(this, R.string.home_return_position_empty);
            if (mMapView != null) {
                mMapView.clear();
            }
            if (mHuaweiMap != null) {
                mHuaweiMap.clear();
            }
            return;
        }

        // An index at or past the end restarts replay from the first point.
        if (mPlayRunnable.index >= mHisLocList.size()) {
            mPlayRunnable.index = 0;
        }
        // The first step runs at once, and the following steps are posted by run() itself.
        mPlayRunnable.run();

        mPlayLocBtn.setImageResource(R.drawable.history_pause_icon);
    }

    private void pausePlayHis() {
        // reset() calls resetMapLocations, which refetches the day and sets the index back to 0,
        // so playing again starts at the first point.
        mPlayRunnable.reset();
        mPlayLocBtn.setImageResource(R.drawable.history_play_icon);
    }

    private void resetPlayHis() {
        mPlayRunnable.reset();
    }

    private void initDialog() {
        // Built once and reused; confirming only dismisses it.
        if (mExitDialog == null) {
            mExitDialog = new ConfirmDialog(HistoryLocActivity.this, R.string.wiky_history_hint_user, R.string.history_space) {

                @Override
                public void onConfirm() {
                    mExitDialog.dismiss();
                }
            };
        }
        mExitDialog.show();
    }

    public boolean isHisLine() {
        // Reads the stored preference, not the checkbox state.
        return AppSetDB.isHisLine(this);
    }

    /**
     * Each run shows the point at index through the MapInterface view and the bottom text, then
     * posts itself again after PLAY_LOC_DELAY. With three points, steps fire at 0, 2 and 4 s; at 6
     * s the index equals the size, so replay is reset and the finish toast appears. When only
     * mHuaweiMap is in use, a step updates just the bottom text.
     */
    class PlayRunnable implements Runnable {
        int index;

        boolean isPlay;

        @Override
        public void run() {
            // isPlay stays true from the first step until reset or clearSelf, and onClick uses it
            // to choose between pausing and starting.
            isPlay = true;
            if (index < mHisLocList.size()) {
                SHOW_SINGLE_POSITION = index;
                if (mMapView != null) {
                    mMapView.setHistoryPositions(mHolderBean, true, mHisLocList, true, HistoryLocActivity.this, SHOW_SINGLE_POSITION);
                }
                if (mHisLocList == null){
                    return;
                }
                setBottomTextValue(mHisLocList.get(index));
                index++;
                mPlayLocBtn.postDelayed(this, PLAY_LOC_DELAY);
            } else {
                // resetPlayHis refetches the day, which also resets the index and the play icon.
                resetPlayHis();

                ToastUtil.show(HistoryLocActivity.this, R.string.home_player_finish);
            }
        }

        /**
         * Removes the pending step, then lets resetMapLocations refetch mDate, zero the index and
         * restore the play icon.
         */
        public void reset() {
            mPlayLocBtn.removeCallbacks(this);
            isPlay = false;
            resetMapLocations(mDate);
        }

        /**
         * Stops replay and resets the index and icon without refetching; onPause uses it.
         */
        public void clearSelf() {
            mPlayLocBtn.removeCallbacks(this);
            isPlay = false;
            mPlayRunnable.index = 0;
            mPlayRunnable.isPlay = false;
            mPlayLocBtn.removeCallbacks(mPlayRunnable);
            mPlayLocBtn.setImageResource(R.drawable.history_play_icon);

            mCalendarView.dismiss();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        mPlayRunnable.index = progress;
        mPlayRunnable.reset();
        mPlayRunnable.run();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @OnClick({R.id.act_abs_tv_title, R.id.act_his_iv_play})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.act_abs_tv_title:
                if (mCalendarView.isShowing()) {
                    mCalendarView.dismiss();
                } else {
                    mCalendarView.showAsDropDown(view);
                    setTextViewBotDraRight();
                }
                break;
            case R.id.act_his_iv_play:
                if (mPlayRunnable.isPlay) {
                    pausePlayHis();
                } else {
                    // Clears the drawn overview first, so the map starts empty before replay.
                    if (mMapView != null) {
                        mMapView.clear();
                    }
                    if (mHuaweiMap != null){
                        mHuaweiMap.clear();
                    }
                    startPlayHis();
                }
                break;
        }
    }

    /**
     * botDrawable holds the arrow icon shown while the calendar is closed. Bounds must be set
     * because setCompoundDrawables draws with the bounds it is given.
     */
    private void setTextViewTopDraRight() {
        if (botDrawable == null) {
            botDrawable = getResources().getDrawable(R.drawable.home_title_arrow_icon);
            botDrawable.setBounds(0, 0, botDrawable.getMinimumWidth(), botDrawable.getMinimumHeight());
        }
        mTitleTv.setCompoundDrawables(null, null, botDrawable, null);
    }

    private void setTextViewBotDraRight() {
        if (topDrawable == null) {
            topDrawable = getResources().getDrawable(R.drawable.home_title_top_icon);
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
        }
        mTitleTv.setCompoundDrawables(null, null, topDrawable, null);
    }

    @Override
    public void onApiResult(boolean success, String result, ApiEnum apiMethod, ReturnBean<?> returnBean, Object attach) {
        // The progress HUD is dismissed for every API result, whether it succeeded or failed.
        ProgressHUD.dismissProgress(this);

        if (!success) {
            switch (apiMethod) {
                case GET_HOLDER_POSITION:
                    // On failure, the empty notice appears only when no points are held.
                    if (mHisLocList != null && mHisLocList.size() == 0) {
                        ToastUtil.show(this, R.string.home_return_position_empty);
                        if (mMapView != null) {
                            mMapView.clear();
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (apiMethod) {
                case GET_HOLDER_POSITION:
                    // The payload is cast to a list of HolderPositionDto for GET_HOLDER_POSITION.
                    List<HolderPositionDto> items = (List<HolderPositionDto>) returnBean.getObject();
                    List<HolderPositionDto> ds = new ArrayList<>();
                    if (items.size() == 0) {//长度为0 表示服务器没有该条件下的位置信息
                        // The list here is still the empty placeholder from queryLocList, so both
                        // maps are cleared, and on a Huawei phone GetHuaweiLocation is handed the
                        // location client and map.
                        if (mHisLocList.size() == 0) {
                            ToastUtil.show(this, R.string.home_return_position_empty);
                            if (mMapView != null) {
                                mMapView.clear();
                            }
                            if (mHuaweiMap != null) {
                                mHuaweiMap.clear();
                            }
                            setBottomTextValue(null);
                            if(App.isHuaweiPhone){
                                GetHuaweiLocation.getLocation(mFusedLocationProviderClient, mHuaweiMap);
                            }
                        }
                    } else {
                        //过滤掉坐标无效的位置
                        for (HolderPositionDto dto : items) {
                            // Each point is stamped with the current holder's id before filtering.
                            dto.setHolderID(mHolderBean.getHolderId());
                            if ("0".equals(dto.getLocationMode()) || true) {
                                // Same coordinate bounds as RemoveRepeatTask, so points outside
                                // the valid ranges or at exactly 0 never reach the list.
                                if (dto.getLatitude() > -90 && dto.getLatitude() < 90 && dto.getLongitude() > -180 && dto.getLongitude() < 180 && dto.getLatitude() != 0 && dto.getLongitude() != 0) {
                                    ds.add(dto);
                                }
                            }
                        }
                        // isGen2 is set true in onCreate, so the fetched points replace the list
                        // instead of being added to DBAdapter and appended.
                        if (!isGen2) {
                            DBAdapter.addPositions(this, ds);
                            mHisLocList.addAll(ds);
                        } else {
                            mHisLocList = ds;
                        }
                        // The list is drawn once RemoveRepeatTask finishes; the bottom text shows
                        // the last point right away.
                        removeRepeatAndDisplayLocations(mHisLocList);
                        if (mHisLocList != null && mHisLocList.size() > 0) {
                            setBottomTextValue(mHisLocList.get(mHisLocList.size() - 1));
                        }
                    }
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        LogUtils.i("marker position == "+marker.getTag());
        //Callback interface invoked when a marker is clicked.
        HolderPositionDto positionDto = mHisLocList.get((int) marker.getTag());
        setBottomTextValue(positionDto);
        // Returning false leaves the map's default marker-click handling in place as well.
        return false;
    }

    private void setBottomTextValue(HolderPositionDto value) {
        // A null value shows the no-address text and the map_no_battery string.
        if (value != null) {
            // An empty address falls back to a background Geocoder lookup.
            if (StringUtil.isEmpty(value.getAddress()))
                setShowGeocoderAdress(mTvAdress, value);
            else {
                mTvAdress.setText(value.getAddress());
            }
            String locationMode = "";
            // Mode "0" gets the location_jqdw label and "1" gets location_mhdw; any other value
            // gets the wifi label.
            if (value.getLocationMode().equals("0")) {
                //GPS
                locationMode = getString(R.string.location_jqdw);
            } else if (value.getLocationMode().equals("1")) {
//                        LBS
                locationMode = getString(R.string.location_mhdw);
            } else {
//                        wifi
                locationMode = getString(R.string.location_wifi);
            }
            // CommonUtils.setTextView writes the date text first, and the mode label is appended
            // after a space.
            CommonUtils.setTextView(mTvLocation, value.getDate(), this);
            mTvLocation.setText(mTvLocation.getText().toString() + " " + locationMode);
        } else {
            mTvAdress.setText(R.string.map_no_adress);
            mTvLocation.setText(R.string.map_no_battery);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stores the choice for isHisLine, and redraws the MapInterface line only when there are
        // at least two points.
        AppSetDB.setHisLine(this, isChecked);
        if (mHisLocList != null && mHisLocList.size() > 1) {
            if (mMapView != null) {
                mMapView.setHistoryPositionsLine(mHisLocList, isChecked);
            }
        }
    }

    @Override
    public void onClickPos(HolderPositionDto value) {
        setBottomTextValue(value);
    }

    @Override
    public void onDismiss() {
        setTextViewTopDraRight();
    }

    /**
     * Returns the distance in meters between two locations.
     *
     * @param p1 The first point for the distance measurement.
     * @param p2 The second point for the distance measurement.
     * @return the distance in meters.
     */
    public static double getDistance(LatLng p1, LatLng p2) {
        float results[] = new float[1];
        // distanceBetween writes the distance in meters into results[0].
        android.location.Location.distanceBetween(p1.latitude, p1.longitude, p2.latitude, p2.longitude, results);
        return results[0];
    }

    /**
     * Geocoder is called on a background thread, and the text is set back on the UI thread. The
     * no-address text stands until then, and stays when the lookup fails, so the previous point's
     * address is never left showing. The one-element array lets the inner runnable receive the
     * result.
     */
    private void setShowGeocoderAdress(TextView tv_Adress, HolderPositionDto data) {
        final String[] mFinalAddressText = {""};
        tv_Adress.setText(R.string.map_no_adress);
        if (data.getLatitude() > -90 && data.getLatitude() < 90 && data.getLongitude() > -180 && data.getLongitude() < 180 && data.getLatitude() != 0 && data.getLongitude() != 0) {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        Geocoder gc = new Geocoder(HistoryLocActivity.this);
                        String addressLine = "";
                        List<Address> listGcPieces =
                                gc.getFromLocation(data.getLatitude(), data.getLongitude(), 1);
                        if (listGcPieces != null && !listGcPieces.isEmpty()) {
                            Address gcPiece = listGcPieces.get(0);
                            for (int i = 0; i <= gcPiece.getMaxAddressLineIndex(); i++) {
                                String addressPart = gcPiece.getAddressLine(i);
                                addressLine = addressLine + ((i == 0) ? addressPart : "\n" + addressPart);
                            }
                            mFinalAddressText[0] = addressLine;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    tv_Adress.setText(mFinalAddressText[0]);
                                }
                            });
                        }
                    } catch (Exception e) {
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * 拿到地图实例化
     */
    @Override
    public void onMapReady(HuaweiMap map) {
        // The map is stored for addPolyline, and the device-location layer is turned on.
        mHuaweiMap = map;
        //为控件设置属性
        mHuaweiMap.setMyLocationEnabled(true);
    }

    /**
     * draw a polyline in polylineView, and set a click listener: 在polylineView中绘制折线，并设置单击侦听器：
     */
    public void addPolyline(List<HolderPositionDto> data) {
        //如果我们还没有收到地图实例
        if (mHuaweiMap == null) {
            return;
        }

        // clear removes every marker and polyline from the map before the day is redrawn.
        mHuaweiMap.clear();
        if (mPolyline != null) {
            mPolyline.remove();
        }
        //new a polyline
        PolylineOptions rectOptions = new PolylineOptions();

        // Red line, 2 pixels wide.
        rectOptions.color(Color.RED).width(2f);
        LogUtils.i("onMapReady:onPolylineClick ");
        // Every point joins the polyline. The first point gets the start icon and the last gets
        // the end icon. Each middle point gets its mode icon, rotated toward the next point. The
        // camera moves to the first point and then to the last, so it ends centered on the last
        // point at mMaxZoom. A single point takes only the start branch.
        for (int i = 0; i < data.size(); i++) {
            rectOptions.add(new com.huawei.hms.maps.model.LatLng(data.get(i).getLatitude(), data.get(i).getLongitude()));
            if (i == 0) {
                mHuaweiMap.moveCamera(CameraUpdateFactory.newLatLngZoom
                        (new com.huawei.hms.maps.model.LatLng(data.get(0).getLatitude(), data.get(0).getLongitude()), mMaxZoom));
                mHuaweiMarker = mHuaweiMap.addMarker(new MarkerOptions()
                        .position(new com.huawei.hms.maps.model.LatLng(data.get(0).getLatitude(), data.get(0).getLongitude()))
                        .clusterable(false));
                Bitmap startMarker = BitmapFactory.decodeResource(getResources(), R.drawable.start_point);
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(startMarker);
                mHuaweiMarker.setIcon(descriptor);
                // The tag stores the point's index so that onMarkerClick can look the point up in
                // mHisLocList.
                mHuaweiMarker.setTag(i);
            } else if (i == data.size() - 1) {
                mHuaweiMap.moveCamera(CameraUpdateFactory.newLatLngZoom
                        (new com.huawei.hms.maps.model.LatLng(data.get(i).getLatitude(), data.get(i).getLongitude()), mMaxZoom));
                mHuaweiMarker = mHuaweiMap.addMarker(new MarkerOptions()
                        .position(new com.huawei.hms.maps.model.LatLng(data.get(i).getLatitude(), data.get(i).getLongitude()))
                        .clusterable(false));
                Bitmap endMaker = BitmapFactory.decodeResource(getResources(), R.drawable.end_point);
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(endMaker);
                mHuaweiMarker.setIcon(descriptor);
                mHuaweiMarker.setTag(i);
            } else {
                int locMode = 1;
                // The mode is parsed with a default of 1: 0 gives the GPS icon, 2 gives the wifi
                // icon, and anything else gives the LBS icon.
                locMode = StringUtil.toInt(data.get(i).getLocationMode(), 1);
                Bitmap pertMarker;

                switch (locMode) {
                    case 0:
                        pertMarker = BitmapFactory.decodeResource(getResources(), R.drawable.gps_0);
                        break;
                    case 2:
                        pertMarker = BitmapFactory.decodeResource(getResources(), R.drawable.wifi_0);

                        break;
                    default:
                        pertMarker = BitmapFactory.decodeResource(getResources(), R.drawable.lbs_0);
                        break;
                }
                // A middle index always has a next point, because the last index is handled by the
                // branch above.
                double rotate = computeAzimuth(new LatLng(data.get(i).getLatitude(), data.get(i).getLongitude()), new LatLng(data.get(i + 1).getLatitude(), data.get(i + 1).getLongitude()));
                mHuaweiMarker = mHuaweiMap.addMarker(new MarkerOptions()
                        .position(new com.huawei.hms.maps.model.LatLng(data.get(i).getLatitude(), data.get(i).getLongitude()))
                        .clusterable(false)
                        .rotation((float) rotate));
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(pertMarker);
                mHuaweiMarker.setIcon(descriptor);
                mHuaweiMarker.setTag(i);
            }

        }
        //Add polyline to HuaweiMap：添加折线到HuaweiMap
        mPolyline = mHuaweiMap.addPolyline(rectOptions);
        // Registered after drawing so that marker clicks reach onMarkerClick.
        mHuaweiMap.setOnMarkerClickListener(this);
    }

    /**
     * 返回两点之间的角度。
     * 角根据帽标准方位的指向( Cap标准方位： “正北”为0 度，“正东”为 90度，“正南”为 180度，“正西”为 270度。)
     */
    private double computeAzimuth(LatLng mStartPoint, LatLng mEndPoint) {
        double startLat = mStartPoint.latitude;
        double startLng = mStartPoint.longitude;
        double endLat = mEndPoint.latitude;
        double endLng = mEndPoint.longitude;

        double azimuth = 0;
        // Coordinates are scaled by 360000 and rounded to ints, so the equality checks ignore
        // differences below 1/360000 degree. For example, 39.9 becomes 14364000.
        int multeps = 360000;

        int startLatRint = (int) (startLat * multeps + 0.5d);
        int endLatRint = (int) (endLat * multeps + 0.5d);
        int startLngRint = (int) (startLng * multeps + 0.5d);
        int endLngRint = (int) (endLng * multeps + 0.5d);

        //弧度
        double startLatRand = Math.toRadians(startLat);
        double startLngRand = Math.toRadians(startLng);
        double endLatRand = Math.toRadians(endLat);
        double endLngRand = Math.toRadians(endLng);

        // Identical points give 0.
        if (startLatRint == endLatRint && startLngRint == endLngRint) {
            return 0;
        }
        // With the same longitude, the result is 0 for due north and 180 for due south.
        if (startLngRint == endLngRint) {
            if (startLatRint > endLatRint) {
                azimuth = 180;
            }
        } else {
            // degree is the central angle between the points, and asin then returns a signed angle
            // between -90 and 90 degrees.
            double degree = Math.acos
                    (Math.sin(startLatRand) * Math.sin(endLatRand) + Math.cos(startLatRand) * Math.cos(endLatRand) * Math.cos(endLngRand - startLngRand));
            //弧度
            double radians = Math.asin(Math.cos(endLatRand) * Math.sin(endLngRand - startLngRand) / Math.sin(degree));
            //角度
            azimuth = Math.toDegrees(radians);
            // Points to the north-east keep the angle. Points to the south become 180 minus it (30
            // gives 150, -30 gives 210). Points to the north-west become 360 plus it (-30 gives
            // 330).
            if (endLatRint > startLatRint && endLngRint > startLngRint) {
                azimuth = azimuth;//第一象限
            } else if ((endLatRint < startLatRint && endLngRint < startLngRint) || //第三象限
                    (endLatRint < startLatRint && endLngRint > startLngRint)) {// 第四象限
                azimuth = 180 - azimuth;
            } else if (endLatRint > startLatRint && endLngRint < startLngRint) {
                //第二象限
                azimuth = 360 + azimuth;
            }
        }
        return azimuth;
    }
}
