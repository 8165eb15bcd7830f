/*
 * Loads one of the watch's time-range settings, selected by the "type" extra, and lets the user
 * change and save it. The server setting is copied into mAmSec, mPmSec, the switch and seven day
 * check boxes by showSetting. The pickers change only mAmSec and mPmSec, and the save button
 * writes everything back into mSetting before sending it. Results come in through onApiResult: a
 * load replaces mSetting and redraws the views, and a save closes the screen.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.TimeRangeSetting;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.TimeUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.TimeRangeDialog;
import com.brasavel.widget.textview.SuperTextView;

/**
 * The watch's time ranges: "type" 0 is class time (GET/SET_DISABLE_IN_CLASS), 1 care time
 * (GET/SET_CARE_TIME_RANGE). It edits a TimeRangeSetting: a morning and an afternoon range, the
 * days and the switch. The afternoon range travels in the 12-hour form and shows in the 24-hour
 * one. Saved, it returns RESULT_OK with the switch as WatchSettingActivity.EXTRA_BOOLEAN.
 */
public class WatchSetTimeRangeActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.cb_time_range_status)
    private CheckBox cbStatus;
    @ViewInject(R.id.stvAmSec)
    private SuperTextView stvAmSec;
    @ViewInject(R.id.stvPmSec)
    private SuperTextView stvPmSec;
    @ViewInject(R.id.time_range_days)
    private LinearLayout daysLayout;
    /**
     * Box i stands for entry i of week_days and for character i of the repeat expression.
     */
    private final CheckBox[] mDays = new CheckBox[7];
    /**
     * This starts empty so the views have something to show. A loaded setting replaces it, and the
     * member and holder ids are carried over.
     */
    private TimeRangeSetting mSetting = new TimeRangeSetting();
    private HolderBean mHolderBean;
    private int mType;
    /**
     * Both hold ranges as "start-end" text in the 24-hour form that the pickers and labels use.
     * Only mPmSec is converted when it is read and when it is saved.
     */
    private String mAmSec;
    private String mPmSec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User user = App.getUser(this);
        if (user == null) {
            App.exitToLogin(this);
            return;
        }
        mHolderBean = (HolderBean) getIntent().getSerializableExtra("current_holder");
        if (mHolderBean == null) {
            finish();
            return;
        }
        // A missing "type" extra means type 0.
        mType = getIntent().getIntExtra("type", 0);
        setContentViewWithRightText(R.layout.act_watch_time_range,
                mType == 0 ? R.string.disbale_when_in_class : R.string.focus_time, R.string.save, this, true);
        ViewUtils.inject(this);
        String[] days = getResources().getStringArray(R.array.week_days);
        for (int i = 0; i < 7; i++) {
            mDays[i] = new CheckBox(this);
            mDays[i].setText(days[i]);
            daysLayout.addView(mDays[i]);
        }
        mSetting.setMemberId(user.getId());
        mSetting.setHolderId(mHolderBean.getHolderId());
        // Shows the empty setting right away, so the views have defaults while the request runs.
        showSetting();
        ProgressHUD.showProgress(this, R.string.now_loading);
        SWHttpApi.getTimeRange(this, mType, user.getId(), mHolderBean.getHolderId());
    }

    private void showSetting() {
        mAmSec = mSetting.getAmSec();
        mPmSec = mSetting.convertTo24HourClock(mSetting.getPmSec());
        stvAmSec.setRightString(mAmSec);
        stvPmSec.setRightString(mPmSec);
        cbStatus.setChecked(mSetting.getStatus());
        String repeat = mSetting.getRepeatExpression();
        for (int i = 0; i < 7; i++) {
            // A day is checked only when its character is '1'. A null or short expression leaves
            // the remaining days unchecked. For example, "11" checks only the first two days.
            mDays[i].setChecked(repeat != null && repeat.length() > i && repeat.charAt(i) == '1');
        }
    }

    /** Half hours from the hour from to the hour to, e.g. "12:00" ... "24:00". */
    private static String[] halfHours(int from, int to) {
        // For halfHours(12, 24) this gives (24 - 12) * 2 + 1 = 25 items. i = 1 gives "12:30", and
        // i = 24 gives 12 + 12 = "24:00".
        String[] items = new String[(to - from) * 2 + 1];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.format("%02d:%s", from + i / 2, i % 2 == 0 ? "00" : "30");
        }
        return items;
    }

    /**
     * The right title button, registered with this listener in onCreate, also arrives here as
     * act_abs_btn_right.
     */
    @OnClick({R.id.stvAmSec, R.id.stvPmSec})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stvAmSec:
                new TimeRangeDialog(this, R.string.time_range_am, halfHours(0, 12)).show(mAmSec,
                        new TimeRangeDialog.OnTimeRangeChooseListener() {
                            @Override
                            public void onTimeRangeChoose(int startIndex, String startHour, int endIndex, String endHour) {
                                // A rejected range leaves the previous value and label as they
                                // were.
                                if (checkRange(startHour, endHour)) {
                                    mAmSec = startHour + "-" + endHour;
                                    stvAmSec.setRightString(mAmSec);
                                }
                            }
                        });
                break;
            case R.id.stvPmSec:
                new TimeRangeDialog(this, R.string.time_range_pm, halfHours(12, 24)).show(mPmSec,
                        new TimeRangeDialog.OnTimeRangeChooseListener() {
                            @Override
                            public void onTimeRangeChoose(int startIndex, String startHour, int endIndex, String endHour) {
                                if (checkRange(startHour, endHour)) {
                                    mPmSec = startHour + "-" + endHour;
                                    stvPmSec.setRightString(mPmSec);
                                }
                            }
                        });
                break;
            case R.id.act_abs_btn_right:
                StringBuilder repeat = new StringBuilder();
                for (CheckBox day : mDays) {
                    // Builds one character per day in box order. For example, the first five boxes
                    // checked gives "1111100".
                    repeat.append(day.isChecked() ? '1' : '0');
                }
                mSetting.setAmSec(mAmSec);
                // The afternoon range is converted back to the 12-hour form before sending, the
                // reverse of showSetting.
                mSetting.setPmSec(mSetting.convertTo12HourClock(mPmSec));
                mSetting.setRepeatExpression(repeat.toString());
                mSetting.setStatus(cbStatus.isChecked());
                ProgressHUD.showProgress(this, R.string.submiting);
                // mType chooses which of the two settings is saved.
                SWHttpApi.setTimeRange(this, mType, mSetting);
                break;
            default:
                break;
        }
    }

    /** A range must end after it starts. */
    private boolean checkRange(String start, String end) {
        if (TimeUtil.compareTwoTime(start, end)) {
            return true;
        }
        // A rejected range only shows a toast, and the caller keeps the old value.
        ToastUtil.show(this, getString(R.string.time_range_invalid));
        return false;
    }

    @Override
    public void onApiResult(boolean success, String msg, ApiEnum api, ReturnBean<?> rb, Object tag) {
        if (isFinishing()) {
            return;
        }
        if (!success) {
            // Every failure shows the same generic message. The server's msg is not shown.
            ProgressHUD.dismissProgress(this, false, R.string.message_operation_failed);
            return;
        }
        ProgressHUD.dismissProgress(this);
        switch (api) {
            case GET_DISABLE_IN_CLASS:
            case GET_CARE_TIME_RANGE:
                TimeRangeSetting setting = (TimeRangeSetting) rb.getObject();
                // A null setting keeps what is already shown.
                if (setting != null) {
                    // The ids are carried over so that the next save still names this member and
                    // holder.
                    setting.setMemberId(mSetting.getMemberId());
                    setting.setHolderId(mSetting.getHolderId());
                    mSetting = setting;
                    showSetting();
                }
                break;
            case SET_DISABLE_IN_CLASS:
            case SET_CARE_TIME_RANGE:
                // For a caller that started it for a result; others get none.
                setResult(RESULT_OK, new Intent().putExtra(WatchSettingActivity.EXTRA_BOOLEAN, mSetting.getStatus()));
                finish();
                break;
            default:
                break;
        }
    }
}
