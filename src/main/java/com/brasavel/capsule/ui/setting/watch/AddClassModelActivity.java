/*
 * Lets the user pick a daily time window and the weekdays it repeats on, for a new or an edited
 * class-mode entry, and hands the choice back to the calling screen. onCreate injects the views
 * and runs initData, which builds zero-padded hour and minute labels, fills four cyclic wheels
 * from the passed ClassModelBean or from the 08:30 to 20:30 defaults, and builds seven weekday
 * check boxes. The wheel listeners share four cached index fields and push the end time forward
 * whenever the start would reach or pass it. onCheckedChanged keeps the select-all button in step
 * with the boxes, and onClick either toggles every box or returns the period and repeat string
 * with RESULT_CODE.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.ClassModelBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.TimeRangeSetting;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.constants.Extras;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.utils.TimeUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.wheel.ArrayWheelAdapter;
import com.brasavel.widget.wheel.OnWheelChangedListener;
import com.brasavel.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

public class AddClassModelActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {

    /**
     * Intent key read in onCreate into mType; a caller that omits it gets TYPE_CLASS.
     */
    public static final String EXTRA_TYPE = "type";
    public static final int TYPE_CLASS = 0;
    public static final int TYPE_SPECIAL = 1;

    /**
     * Result code given to setResult when saving succeeds, together with the REPEAT_TIME and
     * TIME_PERIOD extras.
     */
    public static final int RESULT_CODE = 120;
    /**
     * Read from the "current_holder" extra; without it initData finishes the activity before any
     * wheel is set up.
     */
    private HolderBean currentHolder;
    /** 周选择的CheckBox */
    private List<CheckBox> mWeekChkList;
    /** 开始确认的小时Wheel */
    @ViewInject(R.id.start_hour)
    private WheelView mStartHour;
    /** 开始确认的分钟Wheel */
    @ViewInject(R.id.start_minute)
    private WheelView mStartMinute;
    /** 结束确认的小时Wheel */
    @ViewInject(R.id.end_hour)
    private WheelView mEndHour;
    /** 结束确认的分钟Wheel */
    @ViewInject(R.id.end_minute)
    private WheelView mEndMinute;
    /** 提示开关点击或者选中状态的list */
    private List<RadioButton> mGapModeList;
    /** 选中的开始的小时 */
    private int mCurrentSelectedStartHour;
    /** 选中的开始的分钟 */
    private int mCurrentSelectedStartMinute;
    /** 选中的结束的小时 */
    private int mCurrentSelectedEndHour;
    /** 选中的结束的分钟 */
    private int mCurrentSelectedEndMinute;
    /** 已选择重复时间的字符 */
    private char[] mRepeatExpression;
    /** 默认为false */
    private boolean selectedTrackMode = false;
    private boolean showHint = true;
    /** 重复时间的全选按钮 */
    @ViewInject(R.id.class_model_checkbox_all)
    private Button mSelectedAll;
    /** 24小时格式 */
    private String[] m24Hours;
    /** 分钟格式 */
    private String[] mMinutes;
    /** 开始的小时 */
    int mStartHourSelected = 0;
    /** 结束的小时 */
    int mEndHourSelected = 0;
    /** 开始的分钟 */
    int mStartSelectedMinute = 0;
    /** 结束的分钟 */
    int mEndSelectedMinute = 0;
    /** 修改时传入的数据，为空则为新增 */
    private ClassModelBean mClassModelBean;
    /** 监护箱的ID */
    private long mHolderId;
    /** 用户ID */
    private long mUserId;
    int selectedAllFlag = 0;
    private int checkNumber;
    private TimeRangeSetting mTimeRangeSetting;
    private int mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra falls back to TYPE_CLASS.
        mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_CLASS);

        setContentViewWithRightText(R.layout.add_class_model_activity,
                R.string.disbale_when_in_class,
                R.string.save,
                this,
                true);

        ViewUtils.inject(this);

        initData();
    }

    /** 初始化数据 */
    private void initData() {

        // The right-side view created by setContentViewWithRightText is hidden, so saving goes
        // only through the add_class_model_button handled in onClick.
        mRightView.setVisibility(View.GONE);

        // 得到当前监护箱对象
        currentHolder = (HolderBean) getIntent().getSerializableExtra("current_holder");
        // A null bean means a new entry with default times and no weekday checked; a non-null bean
        // pre-fills wheels and boxes.
        mClassModelBean = (ClassModelBean) getIntent().getSerializableExtra(Extras.CLASS_MODE_BEAN);
        User user = App.getUser(this);
        // Either missing leaves nothing to edit against, so the screen closes and returns early;
        // the fields below stay unset.
        if (user == null || currentHolder == null) {
            finish();
            return;
        }
        mUserId = user.getId();
        mHolderId = currentHolder.getHolderId();
        // Wheel index equals hour, so index 8 shows "08"; save reads these strings back by the
        // same index.
        m24Hours = new String[] {
                "00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16",
                "17", "18", "19", "20", "21", "22", "23"
        };
        mMinutes = new String[60];
        // Zero-pads to two digits, e.g. 5 becomes "05" and 45 stays "45", so labels match the
        // "HH:mm" text parsed from the bean.
        for (int i = 0; i < 60; i++) {
            if (i <= 9) {
                mMinutes[i] = "0" + i;
            } else {
                mMinutes[i] = "" + i;
            }
        }
        //这里是进行选时间某个选项的大小的范围
        int bigsize = ScreenUtils.getfontsize(this, 40);
        int smallsize = ScreenUtils.getfontsize(this, 35);

        mStartHour.setTextSize(bigsize, smallsize);
        mStartHour.setVisibleItems(5);
        mStartHour.setCyclic(true);
        mStartHour.setAdapter(new ArrayWheelAdapter<String>(m24Hours));

        if (mClassModelBean != null) {
            // Expects the period as "HH:mm-HH:mm": "08:30-20:45" splits into "08:30" and "20:45",
            // then each into hour and minute; text lacking "-" or ":" makes the array reads throw.
            String[] mResultTime = mClassModelBean.getTimePeriod().split("-");
            String[] mTimeStart = mResultTime[0].split(":");
            String mStartHou = mTimeStart[0];
            String mStartMin = mTimeStart[1];
            String[] mTimeEnd = mResultTime[1].split(":");
            String mEndHou = mTimeEnd[0];
            String mEndinMin = mTimeEnd[1];
            // Matches the two-digit text against the label arrays, so "08" gives index 8; unpadded
            // text such as "8" matches nothing and leaves the index at 0.
            for (int j = 0; j < m24Hours.length; j++) {
                if (mStartHou.equals(m24Hours[j])) {
                    mStartHourSelected = j;
                }
            }
            for (int j = 0; j < m24Hours.length; j++) {
                if (mEndHou.equals(m24Hours[j])) {
                    mEndHourSelected = j;
                }
            }
            for (int j = 0; j < mMinutes.length; j++) {
                if (mStartMin.equals(mMinutes[j])) {
                    mStartSelectedMinute = j;
                }
            }
            for (int j = 0; j < mMinutes.length; j++) {
                if (mEndinMin.equals(mMinutes[j])) {
                    mEndSelectedMinute = j;
                }
            }
            mStartHour.setCurrentItem(mStartHourSelected);
        } else {
            mStartHour.setCurrentItem(8);
        }

        // The listeners compare these cached indices rather than re-reading every wheel, so each
        // cache must be set once its wheel has its starting item.
        mCurrentSelectedStartHour = mStartHour.getCurrentItem();

        mStartHour.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mCurrentSelectedStartHour = mStartHour.getCurrentItem();
                // Example: end 20:30, start hour rolled to 21 gives end 21:31; equal hours also
                // move the end, even when the end minute was later.
                if (mCurrentSelectedStartHour >= mCurrentSelectedEndHour) {
                    mEndHour.setCurrentItem(mCurrentSelectedStartHour);
                    mEndMinute.setCurrentItem(mCurrentSelectedStartMinute + 1);
                }
            }
        });

        mStartMinute.setTextSize(bigsize, smallsize);
        mStartMinute.setVisibleItems(5);
        mStartMinute.setCyclic(true);
        mStartMinute.setAdapter(new ArrayWheelAdapter<String>(mMinutes));
        if (mClassModelBean == null) {
            mStartMinute.setCurrentItem(30);
        } else {
            mStartMinute.setCurrentItem(mStartSelectedMinute);
        }
        mCurrentSelectedStartMinute = mStartMinute.getCurrentItem();
        mStartMinute.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // With start 08:30 and end 20:45, turning the start minute to 31 leaves the end
                // alone; only a start at or after the end moves the end to one minute after it.
                mCurrentSelectedStartMinute = mStartMinute.getCurrentItem();
                // 开始时间不早于结束时间时，把结束时间调整为开始时间后一分钟
                if (mCurrentSelectedStartHour < mCurrentSelectedEndHour) {
                } else if (mCurrentSelectedStartHour == mCurrentSelectedEndHour
                        && mCurrentSelectedStartMinute < mCurrentSelectedEndMinute) {
                } else {
                    mEndHour.setCurrentItem(mCurrentSelectedStartHour);
                    mEndMinute.setCurrentItem(mCurrentSelectedStartMinute + 1);
                }
            }
        });

        mEndHour.setTextSize(bigsize, smallsize);
        mEndHour.setVisibleItems(5);
        mEndHour.setAdapter(new ArrayWheelAdapter<String>(m24Hours));

        if (mClassModelBean == null) {
            mEndHour.setCurrentItem(20);
        } else {
            mEndHour.setCurrentItem(mEndHourSelected);
        }
        mEndHour.setCyclic(true);

        // Until this line mCurrentSelectedEndHour is 0, so the start-hour listener added above
        // compares against 0 if it fires before the end wheels are set up.
        mCurrentSelectedEndHour = mEndHour.getCurrentItem();
        mEndHour.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mCurrentSelectedEndHour = mEndHour.getCurrentItem();
                // Example: start 08:30, end minute 10, end hour rolled to 07 gives end 08:31. An
                // end hour equal to the start also lands here and moves the end to one minute after
                // the start.
                if (mCurrentSelectedEndHour <= mCurrentSelectedStartHour) {
                    mEndHour.setCurrentItem(mCurrentSelectedStartHour);
                    mEndMinute.setCurrentItem(mCurrentSelectedStartMinute + 1);
                }
            }
        });

        mEndMinute.setTextSize(bigsize, smallsize);
        mEndMinute.setVisibleItems(5);
        mEndMinute.setCyclic(true);
        mEndMinute.setAdapter(new ArrayWheelAdapter<String>(mMinutes));

        if (mClassModelBean == null) {
            mEndMinute.setCurrentItem(30);
        } else {
            mEndMinute.setCurrentItem(mEndSelectedMinute);
        }

        mCurrentSelectedEndMinute = mEndMinute.getCurrentItem();
        mEndMinute.addChangingListener(new OnWheelChangedListener() { //监听结束的分钟 同一小时内结束分钟不大于开始分钟时，设置为开始分钟加1
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Only the same-hour case needs a fix here; across different hours the hour
                // listeners already keep the end after the start.
                mCurrentSelectedEndMinute = mEndMinute.getCurrentItem();
                // 开始时间不早于结束的时间时自动向后顺延一个min
                if (mCurrentSelectedEndHour == mCurrentSelectedStartHour
                        && mCurrentSelectedEndMinute <= mCurrentSelectedStartMinute) {
                    // Example: start 08:30 and end 08:20 gives end 08:31, and start 08:59 gives
                    // end 09:00.
                    if (mCurrentSelectedStartMinute == 59 && mCurrentSelectedStartHour < 23) {
                        mEndHour.setCurrentItem(mCurrentSelectedStartHour + 1);
                    } else {
                        mEndMinute.setCurrentItem(mCurrentSelectedStartMinute + 1);
                    }
                }
            }
        });

        // Filled in the weekday order of the class_model_checkbox0..6 views; both the pre-fill and
        // the saved repeat string follow this order.
        mWeekChkList = new ArrayList<CheckBox>();
        if (mClassModelBean != null) {
            // The stored expression is rotated one place left before use, e.g. "1000001" becomes
            // "0000011", so its characters line up with the boxes by index.
            mRepeatExpression = getSubmiteRepeatTime(mClassModelBean.getRepeatExpression()).toCharArray();
        }
        mSelectedAll.setText(getString(R.string.wiky_class_mode_all_time));
        String[] mWeeks = getResources().getStringArray(R.array.wiky_week_days_short);
        for (int i = 0; i < 7; i++) {

            // Views are looked up by generated resource names, e.g. i = 3 finds the id named
            // class_model_checkbox3.
            CheckBox mCheck = (CheckBox) findViewById(getResources().getIdentifier(
                    String.format("class_model_checkbox%d", i), "id", getPackageName()));

            mCheck.setText(mWeeks[i]);
            // The listener is attached before setChecked runs below, so onCheckedChanged fires
            // during this loop; its size-7 guard makes it do nothing until the list holds all
            // seven boxes.
            mCheck.setOnCheckedChangeListener(this);

            // The bean test comes first because mRepeatExpression is only built when a bean
            // exists.
            if (mClassModelBean != null && mRepeatExpression[i] == '1') {
                mCheck.setChecked(true);
                mCheck.setBackgroundResource(R.drawable.class_model_checkbox_selected);
            } else {
                mCheck.setChecked(false);
                mCheck.setBackgroundResource(R.drawable.class_model_checkbox_nomal);
            }
            mWeekChkList.add(mCheck);
        }
        // For the select-all button, selected = true means not every day is checked, so the next
        // click checks all; false means all seven are checked.
        mSelectedAll.setSelected(true);
        // Tests the unrotated expression; an all-ones string reads the same after rotation.
        if (mClassModelBean != null && mClassModelBean.getRepeatExpression().equals("1111111")) {
            mSelectedAll.setSelected(false);
            mSelectedAll.setBackgroundResource(R.drawable.class_model_checkbox_selected);
        } else {
            mSelectedAll.setSelected(true);
            mSelectedAll.setBackgroundResource(R.drawable.class_model_checkbox_nomal);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /** CheckBox的选择状态改变的时候 */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        // Repaints only the box whose state changed, found by identity among the seven.
        if (mWeekChkList != null && mWeekChkList.size() == 7) {
            for (int i = 0; i < 7; ++i) {
                if (mWeekChkList.get(i) == buttonView) {
                    if (checked) {
                        buttonView.setBackgroundResource(R.drawable.class_model_checkbox_selected);
                    } else {
                        buttonView.setBackgroundResource(R.drawable.class_model_checkbox_nomal);
                    }
                    break;
                }
            }
        }
        // Re-derives the select-all state after each change, e.g. unchecking one day of seven
        // flips the button back to selected = true.
        if (mWeekChkList != null && mWeekChkList.size() == 7) {
            if (mWeekChkList.get(0).isChecked() &&
                    mWeekChkList.get(1).isChecked() &&
                    mWeekChkList.get(2).isChecked() &&
                    mWeekChkList.get(3).isChecked() &&
                    mWeekChkList.get(4).isChecked() &&
                    mWeekChkList.get(5).isChecked() &&
                    mWeekChkList.get(6).isChecked()) {
                mSelectedAll.setSelected(false);
                mSelectedAll.setBackgroundResource(R.drawable.class_model_checkbox_selected);
            } else {
                mSelectedAll.setBackgroundResource(R.drawable.class_model_checkbox_nomal);
                mSelectedAll.setSelected(true);
            }
        }
    }

    @Override
    @OnClick({ R.id.add_class_model_button, R.id.class_model_checkbox_all })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_class_model_button:
                // Each wheel index picks its zero-padded label, giving e.g. "08" and "30".
                String startHour = m24Hours[mStartHour.getCurrentItem()];
                String startMinute = mMinutes[mStartMinute.getCurrentItem()];
                String endHour = m24Hours[mEndHour.getCurrentItem()];
                String endMinute = mMinutes[mEndMinute.getCurrentItem()];
                StringBuilder builder = new StringBuilder();
                // One character per box in list order, '1' when checked, e.g. only the first and
                // last boxes checked gives "1000001"; the string is sent without reversing the
                // rotation applied when loading.
                for (int i = 0; i < mWeekChkList.size(); i++) {
                    builder.append(mWeekChkList.get(i).isChecked() ? "1" : "0");
                }
                String mRepeatTime = builder.toString();

                if (mRepeatTime.equals("0000000")) {
                    com.brasavel.utils.ToastUtil
                            .show(AddClassModelActivity.this, R.string.at_least_one_repeat_period);
                }

                String timePeriodSelf = startHour + ":" + startMinute;
                String endTimePeriod = endHour + ":" + endMinute;
                // Both times are "HH:mm" strings; the result only closes the screen when
                // TimeUtil.compareTwoTime returns true for this start and end.
                boolean compareLarge = TimeUtil.compareTwoTime(timePeriodSelf, endTimePeriod);

                if (compareLarge && !mRepeatTime.equals("0000000")) {
                    // E.g. "08:30" and "20:30" give "08:30-20:30", the same layout initData parses
                    // on the next edit.
                    String mTimePeriod = timePeriodSelf + "-" + endTimePeriod;
                    Intent intent = new Intent();
                    intent.putExtra(Extras.REPEAT_TIME, mRepeatTime);
                    intent.putExtra(Extras.TIME_PERIOD, mTimePeriod);
                    setResult(RESULT_CODE, intent);
                    finish();
                }
                break;
            //全选重复时间
            case R.id.class_model_checkbox_all:
                // 点击后全部选中，再点击则全部取消
                if (mSelectedAll.isSelected()) {
                    mSelectedAll.setBackgroundResource(R.drawable.class_model_checkbox_selected);
                    mSelectedAll.setSelected(false);
                    // Each setChecked that changes a state fires onCheckedChanged, which repaints
                    // the box and re-syncs the select-all button after the loop sets it here.
                    for (int i = 0; i < 7; i++) {
                        mWeekChkList.get(i).setChecked(true);
                    }
                } else {
                    mSelectedAll.setBackgroundResource(R.drawable.class_model_checkbox_nomal);
                    mSelectedAll.setSelected(true);
                    for (int i = 0; i < 7; i++) {
                        mWeekChkList.get(i).setChecked(false);
                    }
                }
                break;
        }
    }

    /** 把重复时间字符串的第一位移到末尾 */
    private String getSubmiteRepeatTime(String repeatTime) {
        // Needs at least two characters or substring throws; chars 1..n-1 come first and char 0
        // last, e.g. "1000001" gives "0000011".
        String second = repeatTime.substring(1, 2);
        String first = repeatTime.substring(0, 1);
        String rest = repeatTime.substring(2, repeatTime.length());
        return second + rest + first;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {}
}
