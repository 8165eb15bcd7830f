/*
 * Shows and edits the settings of one watch, the holder passed in the intent, for the signed-in
 * user. onCreate needs both the user and the holder extras. It loads the cached time zone list and
 * requests fresh data: the holder parameters for Gen2 devices only, and the time zone list for
 * every device. initViewContent draws the rows from the database record and, once
 * GET_DEVICE_PARAMS has filled mHolderSetting, from those server values instead. Checkbox taps
 * send setHolderParam with a Pair of the parameter code and the state before the tap. onApiResult
 * uses that Pair to roll the checkbox back on failure or store the new value on success.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.orhanobut.hawk.Hawk;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderSetting;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.TimeZone;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.JsonUtil;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.widget.ChooseDialog;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.textview.SuperTextView;

import java.util.List;

/**
 * Also the callback target for every SWHttpApi call made here: requests report to onStart and
 * onApiResult, which ignore results once the activity is finishing.
 */
public class WatchSettingActivity extends BaseActivity {
    /**
     * Result extra read in onActivityResult as the on/off state returned by
     * WatchSetTimeRangeActivity.
     */
    public static final String EXTRA_BOOLEAN = "bool";
    /**
     * Request code for the class-time screen, which is opened with "type" 0.
     */
    public static final int REQUEST_CLASS = 1;
    /**
     * Request code for the special-time screen, which is opened with "type" 1.
     */
    public static final int REQUEST_SPECIAL = 2;
    @ViewInject(R.id.gen1Layout)
    private View gen1Layout;
    @ViewInject(R.id.gen2Layout)
    private View gen2Layout;
    @ViewInject(R.id.restart_setting)
    private SuperTextView restartSetting;
    @ViewInject(R.id.stvAutomaticAnswer)
    private SuperTextView stvAutomaticAnswer;
    @ViewInject(R.id.stvDisableInClass)
    private SuperTextView stvDisableInClass;
    @ViewInject(R.id.stvFallOffReminder)
    private SuperTextView stvFallOffReminder;
    @ViewInject(R.id.watch_language_setting)
    private SuperTextView stvLanguageSetting;
    @ViewInject(R.id.stvLocationMode)
    private SuperTextView stvLocationMode;
    @ViewInject(R.id.stvMotionReminder)
    private SuperTextView stvMotionReminder;
    @ViewInject(R.id.stvRefuseUnkown)
    private SuperTextView stvRefuseUnkown;
    @ViewInject(R.id.stvReportCallLocation)
    private SuperTextView stvReportCallLocation;
    @ViewInject(R.id.stvSavePower4Emergency)
    private SuperTextView stvSavePower4Emergency;
    @ViewInject(R.id.stvSceneMode)
    private SuperTextView stvSceneMode;
    @ViewInject(R.id.stvShutdownReportLocation)
    private SuperTextView stvShutdownReportLocation;
    @ViewInject(R.id.stvSpecialTime)
    private SuperTextView stvSpecialTime;
    @ViewInject(R.id.stvTimezone)
    private SuperTextView stvTimezone;
    /**
     * Required: when the extra is missing, onCreate sends the user to login before any other field
     * is set.
     */
    private User currentUser;
    /**
     * Replaced by a fresh database read on every initViewContent while mHolderId is positive, so
     * intent values only last until the first resume.
     */
    private HolderBean mHolderBean;
    private long mHolderId;
    /**
     * Stays null until GET_DEVICE_PARAMS succeeds, and that request is only made for Gen2 devices;
     * while it is null, the rows fall back to mHolderBean values.
     */
    private HolderSetting mHolderSetting;
    /**
     * The zone shown in the row. TimeZoneDialog.onResult overwrites it before the request is sent,
     * and SET_TIME_ZONE success copies it into the bean, the setting and the database.
     */
    private String mTimeZone;
    private ChooseDialog mTimeZoneDialog;
    /**
     * Starts as the cached copy, which may be null, and is replaced when GET_TIMEZONE_LIST returns
     * a list.
     */
    private List<TimeZone> mTimeZoneList;
    /**
     * One instance, attached to every checkbox row by setCheckState.
     */
    private SuperTextViewCheckboxClickListener onSuperTextViewClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_watch_setting, R.string.watch_setting, true);
        // Must run before the view fields are used, since it fills the @ViewInject fields and
        // binds the @OnClick handler.
        ViewUtils.inject(this);
        this.currentUser = (User) getIntent().getSerializableExtra("current_user");
        // Returning here leaves every other field unset, so nothing after this point may run for a
        // missing user.
        if (this.currentUser == null) {
            App.exitToLogin(this);
            return;
        }
        this.mHolderBean = (HolderBean) getIntent().getSerializableExtra("current_holder");
        if (this.mHolderBean == null) {
            finish();
            return;
        }
        // Kept apart from mHolderBean so initViewContent can reload the bean by id and requests
        // can still use the id if that reload yields null.
        this.mHolderId = this.mHolderBean.getHolderId();
        this.mTimeZoneDialog = new TimeZoneDialog(this);
        // Gives the time zone dialog options before the network list arrives; it is null when
        // nothing was cached yet.
        this.mTimeZoneList = readTimeZone();
        this.onSuperTextViewClickListener = new SuperTextViewCheckboxClickListener();
        // Only Gen2 devices fetch holder parameters, so for every other type mHolderSetting stays
        // null and the bean values are shown.
        if (App.isGen2(this.mHolderBean.getDevicetype())) {
            SWHttpApi.getHolderParams(this, this.currentUser.getId(), this.mHolderId);
        }
        SWHttpApi.getTimeZoneList(this, this.currentUser.getId(), this.mHolderId);
        // The remote restart row is turned visible only for device types "34" and "42"; for others
        // it keeps its layout visibility.
        if ("34".equals(this.mHolderBean.getDevicetype()) || "42".equals(this.mHolderBean.getDevicetype())) {
            this.restartSetting.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on every return to the foreground, which also reloads the holder from the
        // database.
        initViewContent();
    }

    /**
     * Rebuilds visibility, margins and values of every row. onResume calls it, and so does
     * GET_DEVICE_PARAMS success once mHolderSetting is set.
     */
    private void initViewContent() {
        if (this.mHolderId > 0) {
            // If the lookup yields null, the check below skips the whole redraw and the rows keep
            // their previous content.
            this.mHolderBean = DBAdapter.getHolderById(this, this.mHolderId);
        }
        if (this.mHolderBean != null) {
            // The server setting's zone takes priority over the zone stored on the holder.
            if (this.mHolderSetting != null) {
                this.mTimeZone = this.mHolderSetting.getTimeZone();
                this.stvTimezone.setRightString(splitTimeZone(this.mHolderSetting.getTimeZone()));
            } else {
                this.mTimeZone = this.mHolderBean.getTimeZone();
                this.stvTimezone.setRightString(splitTimeZone(this.mHolderBean.getTimeZone()));
            }
            // The time zone row is hidden for Android devices.
            this.stvTimezone.setVisibility(App.isAndroidDevice(this.mHolderBean.getDevicetype()) ? View.GONE : View.VISIBLE);
            // The language row is shown only when the user is admin of the holder and the type is
            // "34" or "42".
            if (!this.mHolderBean.isAdmin() || (!"34".equals(this.mHolderBean.getDevicetype()) && !"42".equals(this.mHolderBean.getDevicetype()))) {
                this.stvLanguageSetting.setVisibility(View.GONE);
            } else {
                this.stvLanguageSetting.setVisibility(View.VISIBLE);
            }
            // The first matching branch wins, and the explicit types "1", "3" and "9" are tested
            // before the App family checks, so those types never reach the isGen1, isBabyK8 or
            // isGen2 branches.
            if ("1".equals(this.mHolderBean.getDevicetype())) {
                this.stvAutomaticAnswer.setVisibility(View.GONE);
                this.gen2Layout.setVisibility(View.GONE);
                this.stvSceneMode.setVisibility(View.GONE);
                // The text is filled even though the row is hidden on the next line.
                this.stvLocationMode.setRightString(getLocationModeStr(this.mHolderBean));
                this.stvLocationMode.setVisibility(View.GONE);
                this.stvMotionReminder.setBothLineMargin(0);
            } else if ("3".equals(this.mHolderBean.getDevicetype()) || "9".equals(this.mHolderBean.getDevicetype())) {
                this.gen2Layout.setVisibility(View.GONE);
                this.gen1Layout.setVisibility(View.GONE);
                this.stvLocationMode.setRightString(getLocationModeStr(this.mHolderBean));
                this.stvAutomaticAnswer.setBothLineMargin(0);
                if (this.mHolderSetting != null) {
                    setCheckState(this.stvAutomaticAnswer, this.mHolderSetting.isAnswer());
                } else {
                    setCheckState(this.stvAutomaticAnswer, this.mHolderBean.isAutoAnswer());
                }
            } else if (App.isGen1(this.mHolderBean.getDevicetype())) {
                this.stvAutomaticAnswer.setVisibility(View.GONE);
                this.gen2Layout.setVisibility(View.GONE);
                this.stvLocationMode.setRightString(getLocationModeStr(this.mHolderBean));
                this.stvLocationMode.setVisibility(View.GONE);
                // The stored audio type is 1-based, with 1 as the fallback given to
                // StringUtil.toInt: "2" selects index 1 of scene_mode, and the fallback selects
                // index 0. The value must lie between 1 and the array length.
                this.stvSceneMode.setRightString(getSceneItems()[StringUtil.toInt(this.mHolderBean.getAduiotype(), 1) - 1]);
                this.stvMotionReminder.setTopLineMargin(0);
                this.stvMotionReminder.setBothLineMargin(10);
            } else if (App.isBabyK8(this.mHolderBean.getDevicetype())) {
                this.gen1Layout.setVisibility(View.GONE);
                this.stvAutomaticAnswer.setVisibility(View.GONE);
                this.stvFallOffReminder.setVisibility(View.GONE);
                this.stvSpecialTime.setVisibility(View.GONE);
                if ("41".equals(this.mHolderBean.getDevicetype())) {
                    this.stvRefuseUnkown.setVisibility(View.VISIBLE);
                    this.stvReportCallLocation.setVisibility(View.GONE);
                    this.stvShutdownReportLocation.setVisibility(View.GONE);
                    this.stvSavePower4Emergency.setVisibility(View.GONE);
                } else {
                    // A 15dp top margin separates the call location row from the rows above it.
                    this.stvReportCallLocation.setMargin(0, ScreenUtils.dpToPxInt(this, 15.0f), 0, 0);
                    this.stvReportCallLocation.setTopLineMargin(0);
                    this.stvReportCallLocation.setBothLineMargin(10);
                    this.stvSavePower4Emergency.setBottomLineMargin(10);
                    this.stvShutdownReportLocation.setMargin(0, 0, 0, 0);
                    this.stvShutdownReportLocation.setTopLineMargin(10);
                    this.stvShutdownReportLocation.setBothLineMargin(0);
                    this.stvRefuseUnkown.setVisibility(View.GONE);
                }
            } else if (App.isGen2(this.mHolderBean.getDevicetype())) {
                this.gen1Layout.setVisibility(View.GONE);
                // Each visible item shifts the marker; the resulting value selects the margin adjustment below
                int child = 1;
                if ("16".equals(this.mHolderBean.getDevicetype())) {
                    this.stvShutdownReportLocation.setVisibility(View.GONE);
                    this.stvRefuseUnkown.setVisibility(View.GONE);
                } else {
                    child = 2;
                    this.stvShutdownReportLocation.setVisibility(View.VISIBLE);
                    this.stvRefuseUnkown.setVisibility(View.VISIBLE);
                }
                if (App.isBabyK7(this.mHolderBean.getDevicetype()) || "42".equals(this.mHolderBean.getDevicetype())) {
                    child <<= 2;
                    this.stvFallOffReminder.setVisibility(View.VISIBLE);
                } else {
                    this.stvFallOffReminder.setVisibility(View.GONE);
                }
                if (App.isBabyK5(this.mHolderBean.getDevicetype())) {
                    child <<= 4;
                    this.stvDisableInClass.setVisibility(View.VISIBLE);
                } else {
                    this.stvDisableInClass.setVisibility(View.GONE);
                }
                // Special time is shown only for types with concern time that are not K7, "11",
                // "8", "34" or "42".
                if (App.hasConcernTime(this.mHolderBean.getDevicetype()) && !App.isBabyK7(this.mHolderBean.getDevicetype()) && !"11".equals(this.mHolderBean.getDevicetype()) && !"8".equals(this.mHolderBean.getDevicetype()) && !"34".equals(this.mHolderBean.getDevicetype()) && !"42".equals(this.mHolderBean.getDevicetype())) {
                    child <<= 8;
                    this.stvSpecialTime.setVisibility(View.VISIBLE);
                } else {
                    this.stvSpecialTime.setVisibility(View.GONE);
                }
                // The last visible row loses its bottom line margin; a row that is also the only
                // optional row, values 4, 16 and 256, instead gets a 15dp top margin and no line
                // margins. A value of 1, type "16" with no optional rows, matches no case and
                // changes nothing.
                switch (child) {
                    case 2:
                        this.stvRefuseUnkown.setBottomLineMargin(0);
                        break;
                    case 4:
                        this.stvFallOffReminder.setMargin(0, ScreenUtils.dpToPxInt(this, 15.0f), 0, 0);
                        this.stvFallOffReminder.setBothLineMargin(0);
                        break;
                    case 8:
                        this.stvFallOffReminder.setBottomLineMargin(0);
                        break;
                    case 16:
                        this.stvDisableInClass.setMargin(0, ScreenUtils.dpToPxInt(this, 15.0f), 0, 0);
                        this.stvDisableInClass.setBothLineMargin(0);
                        break;
                    case 32:
                    case 64:
                    case 128:
                        this.stvDisableInClass.setBottomLineMargin(0);
                        break;
                    case 256:
                        this.stvSpecialTime.setMargin(0, ScreenUtils.dpToPxInt(this, 15.0f), 0, 0);
                        this.stvSpecialTime.setBothLineMargin(0);
                        break;
                    case 512:
                    case 1024:
                    case 2048:
                    case 4096:
                    case 8192:
                    case 16384:
                    case 32768:
                        this.stvSpecialTime.setBottomLineMargin(0);
                        break;
                }
            }
            // Once loaded, the setting decides every checkbox and both text rows, and the return
            // skips the bean fallback below.
            if (this.mHolderSetting != null) {
                setCheckState(this.stvAutomaticAnswer, this.mHolderSetting.isAnswer());
                setCheckState(this.stvReportCallLocation, this.mHolderSetting.isCallLocation());
                setCheckState(this.stvSavePower4Emergency, this.mHolderSetting.isElectricProtect());
                setCheckState(this.stvShutdownReportLocation, this.mHolderSetting.isPowerOffLocation());
                setCheckState(this.stvRefuseUnkown, this.mHolderSetting.isRefusePhone());
                setCheckState(this.stvFallOffReminder, this.mHolderSetting.isDeviceOffAlarm());
                setCheckState(this.stvLanguageSetting, this.mHolderSetting.isAllowSetLang());
                // These two rows show text rather than a checkbox, because they are edited on
                // WatchSetTimeRangeActivity and come back through onActivityResult.
                this.stvDisableInClass.setRightString(this.mHolderSetting.isClassTimeProtect() ? getString(R.string.opened) : getString(R.string.cloased));
                this.stvSpecialTime.setRightString(this.mHolderSetting.isConcernTimeProtect() ? getString(R.string.opened) : getString(R.string.cloased));
                return;
            }
            // Without a setting, only auto answer gets a state from the bean; the other checkboxes
            // keep whatever state they already had.
            setCheckState(this.stvAutomaticAnswer, this.mHolderBean.isAutoAnswer());
        }
    }

    /**
     * The listener is removed while setCbChecked runs and is re-attached afterwards, so any
     * callback the widget raises during the change reaches no listener and sends no request. The
     * row ends clickable whatever its state was before.
     */
    private void setCheckState(SuperTextView superTextView, boolean checkState) {
        superTextView.setRightCheckboxIsClickable(false);
        superTextView.setOnSuperTextViewClickListener(null);
        superTextView.setRightCheckboxIsClickable(true);
        superTextView.setCbChecked(checkState);
        superTextView.setOnSuperTextViewClickListener(this.onSuperTextViewClickListener);
    }

    /**
     * Turns a checkbox tap into one setHolderParam request, keyed by the view id.
     */
    class SuperTextViewCheckboxClickListener extends SuperTextView.OnSuperTextViewClickListener {
        SuperTextViewCheckboxClickListener() {
        }

        @Override
        public void onRightChoeckBoxClick(SuperTextView view) {
            int id = view.getId();
            // Param codes are 0 for the default (auto answer), 1 for call location (the initial
            // value is kept), 2 for power saving, 3 for shutdown location, 4 for refusing unknown
            // calls, 5 for the fall-off alarm and 6 for language. onApiResult matches codes 0 to 6
            // against the same views.
            int paramName = 1;
            // The language row is tested before the switch and gets code 6.
            if (id != R.id.watch_language_setting) {
                switch (id) {
                    case R.id.stvFallOffReminder:
                        paramName = 5;
                        break;
                    case R.id.stvRefuseUnkown:
                        paramName = 4;
                        break;
                    // Call location falls through with the initial value 1.
                    case R.id.stvReportCallLocation:
                        break;
                    case R.id.stvSavePower4Emergency:
                        paramName = 2;
                        break;
                    case R.id.stvShutdownReportLocation:
                        paramName = 3;
                        break;
                    // Any other id, including stvAutomaticAnswer, is sent as code 0.
                    default:
                        paramName = 0;
                        break;
                }
            } else {
                paramName = 6;
            }
            // The widget already shows the new state when this runs, so cbChecked is the requested
            // value.
            boolean cbChecked = view.getCbisChecked();
            // The Pair carries the state before the tap. Turning fall-off on sends code 5 with
            // true and Pair(5, false): a failure restores false, and a success stores !false,
            // which is true.
            SWHttpApi.setHolderParam(WatchSettingActivity.this, WatchSettingActivity.this.currentUser.getId(), WatchSettingActivity.this.mHolderId, paramName, cbChecked, new Pair<>(paramName, !cbChecked));
        }
    }

    /**
     * Frequencies 0 to 4 each map to their own label; any other value shows the same label as 1.
     */
    private String getLocationModeStr(HolderBean bean) {
        switch (bean.getFrequency()) {
            case 0:
                return getString(R.string.freq_model_save);
            case 1:
                return getString(R.string.freq_model_normal);
            case 2:
                return getString(R.string.freq_model_high);
            case 3:
                return getString(R.string.freq_model_track);
            case 4:
                return getString(R.string.freq_model_jsave);
            default:
                return getString(R.string.freq_model_normal);
        }
    }

    private String[] getSceneItems() {
        return getResources().getStringArray(R.array.scene_mode);
    }

    /**
     * Picks a zone and sends it to the server; the row is updated only when SET_TIME_ZONE
     * succeeds.
     */
    class TimeZoneDialog extends ChooseDialog {
        public TimeZoneDialog(Context context) {
            super(context, 3);
        }

        @Override
        protected void onResult(int id, String result, int position) {
            // Stored before the request so that the success branch of onApiResult can show and
            // save the chosen zone.
            WatchSettingActivity.this.mTimeZone = result;
            // Sends the holder and monitor ids from the bean rather than the current user.
            SWHttpApi.setTimeZone(WatchSettingActivity.this, WatchSettingActivity.this.mHolderBean.getHolderId(), WatchSettingActivity.this.mHolderBean.getMonitorId(), WatchSettingActivity.this.mTimeZone);
        }
    }

    /**
     * Returns the text after the first "(" up to but not including the last character: "Asia
     * (UTC+8)" becomes "UTC+8". Without a "(", begin is -1 and only the last character is dropped.
     * Null or empty input gives "".
     */
    private String splitTimeZone(String timeZone) {
        if (StringUtil.isEmpty(timeZone)) {
            return "";
        }
        int begin = timeZone.indexOf("(");
        int end = timeZone.length();
        return timeZone.substring(begin + 1, end - 1);
    }

    private void saveTimeZone(List<TimeZone> timeZoneList) {
        // Stored as JSON under "timeZoneList", the key readTimeZone reads.
        Hawk.put("timeZoneList", JsonUtil.toJson(timeZoneList));
    }

    /**
     * Returns null when nothing is stored or the stored text is empty.
     */
    private List<TimeZone> readTimeZone() {
        String str = Hawk.get("timeZoneList", null);
        if (!TextUtils.isEmpty(str)) {
            return (List) JsonUtil.toBean(str, new TypeToken<List<TimeZone>>() {
            }.getType());
        }
        return null;
    }

    /**
     * Both requests update mHolderSetting when it is loaded and update the row text in any case,
     * so the row shows the new state even for devices without a setting.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result but RESULT_OK leaves the rows unchanged.
        if (resultCode == RESULT_OK) {
            boolean checked = data.getBooleanExtra(EXTRA_BOOLEAN, false);
            // REQUEST_CLASS and REQUEST_SPECIAL are the codes passed to startActivityForResult in
            // onClick.
            if (requestCode == REQUEST_CLASS) {
                if (this.mHolderSetting != null) {
                    this.mHolderSetting.setClassTimeProtect(checked);
                }
                this.stvDisableInClass.setRightString(checked ? getString(R.string.opened) : getString(R.string.cloased));
            } else if (requestCode == REQUEST_SPECIAL) {
                if (this.mHolderSetting != null) {
                    this.mHolderSetting.setConcernTimeProtect(checked);
                }
                this.stvSpecialTime.setRightString(checked ? getString(R.string.opened) : getString(R.string.cloased));
            }
        }
    }

    /**
     * Only the rows listed here reach this handler; checkbox rows, including language, go through
     * SuperTextViewCheckboxClickListener instead.
     */
    @OnClick({R.id.stvDisableInClass, R.id.stvSpecialTime, R.id.stvTimezone, R.id.stvLocationMode, R.id.stvMotionReminder, R.id.stvSceneMode, R.id.restart_setting})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.restart_setting:
                // Restart and location mode receive both the holder and the user; the other
                // screens receive only the holder.
                Intent restartIntent = new Intent(view.getContext(), RemoteRestartActivity.class);
                restartIntent.putExtra("current_holder", this.mHolderBean);
                restartIntent.putExtra("current_user", this.currentUser);
                startActivity(restartIntent);
                return;
            case R.id.stvDisableInClass:
                // The class-time and special-time rows open the same screen, told apart by "type"
                // 0 or 1 and by their request codes.
                Intent intent = new Intent(this, WatchSetTimeRangeActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("current_holder", this.mHolderBean);
                startActivityForResult(intent, REQUEST_CLASS);
                return;
            case R.id.stvLocationMode:
                Intent locationIntent = new Intent(view.getContext(), LocationModeActivity.class);
                locationIntent.putExtra("current_holder", this.mHolderBean);
                locationIntent.putExtra("current_user", this.currentUser);
                startActivity(locationIntent);
                return;
            case R.id.stvMotionReminder:
                Intent remindIntent = new Intent(view.getContext(), SportRemindActivity.class);
                remindIntent.putExtra("current_holder", this.mHolderBean);
                startActivity(remindIntent);
                return;
            case R.id.stvSceneMode:
                Intent sceneIntent = new Intent(view.getContext(), SceneModeActivity.class);
                sceneIntent.putExtra("current_holder", this.mHolderBean);
                startActivity(sceneIntent);
                return;
            case R.id.stvSpecialTime:
                Intent specialTimeIntent = new Intent(this, WatchSetTimeRangeActivity.class);
                specialTimeIntent.putExtra("type", 1);
                specialTimeIntent.putExtra("current_holder", this.mHolderBean);
                startActivityForResult(specialTimeIntent, REQUEST_SPECIAL);
                return;
            case R.id.stvTimezone:
                // The list may still be null when nothing was cached and GET_TIMEZONE_LIST has not
                // yet succeeded.
                this.mTimeZoneDialog.show(this.mTimeZone, this.mTimeZoneList);
                return;
            default:
                return;
        }
    }

    /**
     * Only parameter writes, audio type writes and the parameter fetch show progress here;
     * SET_TIME_ZONE and GET_TIMEZONE_LIST show none.
     */
    @Override
    public void onStart(ApiEnum e, Object extra) {
        if (!isFinishing()) {
            switch (e) {
                case SET_DEVICE_PARAM:
                case SET_AUDIO_TYPE:
                case GET_DEVICE_PARAMS:
                    ProgressHUD.showProgress(this, R.string.sos_seting);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onApiResult(boolean requestSuccess, String resultMsg, ApiEnum e, ReturnBean<?> result, Object extra) {
        int answer;
        if (!isFinishing()) {
            // On failure, a parameter write restores the checkbox to the state before the tap,
            // using the same codes 0 to 6 that the listener assigned.
            if (!requestSuccess) {
                if (e == ApiEnum.SET_DEVICE_PARAM) {
                    Pair<Integer, Boolean> pair = (Pair) extra;
                    if (pair != null) {
                        switch (pair.first) {
                            case 0:
                                setCheckState(this.stvAutomaticAnswer, pair.second);
                                break;
                            case 1:
                                setCheckState(this.stvReportCallLocation, pair.second);
                                break;
                            case 2:
                                setCheckState(this.stvSavePower4Emergency, pair.second);
                                break;
                            case 3:
                                setCheckState(this.stvShutdownReportLocation, pair.second);
                                break;
                            case 4:
                                setCheckState(this.stvRefuseUnkown, pair.second);
                                break;
                            case 5:
                                setCheckState(this.stvFallOffReminder, pair.second);
                                break;
                            case 6:
                                setCheckState(this.stvLanguageSetting, pair.second);
                                break;
                        }
                    }
                }
                // A failed time zone list is silent, since it runs in the background and the
                // cached list is kept; every other failure closes progress with a failure message.
                if (e != ApiEnum.GET_TIMEZONE_LIST) {
                    ProgressHUD.dismissProgress(this, false, R.string.message_operation_failed);
                }
            } else {
                switch (e) {
                    // The checkbox already shows the new state, so success only records it: the
                    // new value is the negation of the Pair's old state.
                    case SET_DEVICE_PARAM:
                        ProgressHUD.dismissProgress(this);
                        Pair<Integer, Boolean> pair2 = (Pair) extra;
                        if (pair2 != null) {
                            switch (pair2.first) {
                                case 0:
                                    // With a setting loaded, only the setting is changed. Without
                                    // one, the bean stores answer 0 when the box was checked
                                    // before the tap and 1 when it was unchecked, then saves to
                                    // the database.
                                    if (this.mHolderSetting != null) {
                                        this.mHolderSetting.setAnswer(!pair2.second);
                                        return;
                                    }
                                    if (pair2.second) {
                                        answer = 0;
                                    } else {
                                        answer = 1;
                                    }
                                    this.mHolderBean.setAnswer(answer);
                                    DBAdapter.updateHolder(this, this.mHolderBean);
                                    return;
                                case 1:
                                    // Codes 1 to 6 are kept only on mHolderSetting; without a
                                    // setting, nothing is recorded.
                                    if (this.mHolderSetting != null) {
                                        this.mHolderSetting.setCallLocation(!pair2.second);
                                        return;
                                    }
                                    return;
                                case 2:
                                    if (this.mHolderSetting != null) {
                                        this.mHolderSetting.setElectricProtect(!pair2.second);
                                        return;
                                    }
                                    return;
                                case 3:
                                    if (this.mHolderSetting != null) {
                                        this.mHolderSetting.setPowerOffLocation(!pair2.second);
                                        return;
                                    }
                                    return;
                                case 4:
                                    if (this.mHolderSetting != null) {
                                        this.mHolderSetting.setRefusePhone(!pair2.second);
                                        return;
                                    }
                                    return;
                                case 5:
                                    if (this.mHolderSetting != null) {
                                        this.mHolderSetting.setDeviceOffAlarm(!pair2.second);
                                        return;
                                    }
                                    return;
                                case 6:
                                    if (this.mHolderSetting != null) {
                                        this.mHolderSetting.setAllowSetLang(!pair2.second);
                                    }
                                    return;
                                default:
                                    return;
                            }
                        } else {
                            return;
                        }
                    case SET_AUDIO_TYPE:
                        ProgressHUD.dismissProgress(this);
                        // Redraws the scene row from the bean's audio type as it stands, with the
                        // same 1-based indexing as initViewContent, and saves the bean.
                        this.stvSceneMode.setRightString(getSceneItems()[StringUtil.toInt(this.mHolderBean.getAduiotype(), 1) - 1]);
                        DBAdapter.updateHolder(this, this.mHolderBean);
                        return;
                    case GET_DEVICE_PARAMS:
                        // Stores the server values first, so the redraw that follows takes its
                        // state from them for every row.
                        this.mHolderSetting = (HolderSetting) result.getObject();
                        initViewContent();
                        ProgressHUD.dismissProgress(this);
                        return;
                    case SET_TIME_ZONE:
                        // Applies the zone picked in TimeZoneDialog to the row, the bean, the
                        // loaded setting and the database record.
                        this.stvTimezone.setRightString(splitTimeZone(this.mTimeZone));
                        this.mHolderBean.setTimeZone(this.mTimeZone);
                        if (this.mHolderSetting != null) {
                            this.mHolderSetting.setTimeZone(this.mTimeZone);
                        }
                        DBAdapter.updateHolder(this, this.mHolderBean);
                        ProgressHUD.dismissProgress(this);
                        return;
                    case GET_TIMEZONE_LIST:
                        List<TimeZone> timeZoneList = (List) result.getObject();
                        // A null result leaves the previous list and the cache untouched; a
                        // non-null list replaces both.
                        if (timeZoneList != null) {
                            this.mTimeZoneList = timeZoneList;
                            saveTimeZone(timeZoneList);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
