/*
 * Manages a watch's alarms on the server and mirrors them in mAlarms, which the ClockAdapter rows
 * draw from. Loading, saving, status switches and deletes each go through SWHttpApi. They are
 * applied to mAlarms only when onApiResult reports success, using the alarm passed back as the tag
 * to find the entry by id. The editor dialog never touches the listed alarm and builds a fresh
 * copy for saving. A week is a seven-character string of '1' and '0', one character per entry of
 * week_days_short.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.AlarmId;
import com.brasavel.capsule.bean.AlarmInfoBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.widget.ConfirmDialog;
import com.brasavel.widget.MessageDialog;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.wheel.ArrayWheelAdapter;
import com.brasavel.widget.wheel.WheelView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The watch's alarm clocks: a tap edits one, the title button adds one, the switch turns one on or
 * off and a long press deletes one.
 */
public class ClockListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Whole-week patterns that daysText names with a single word; WEEKDAYS is also the pattern a
     * new alarm starts with.
     */
    private static final String EVERY_DAY = "1111111";
    private static final String WEEKDAYS = "0111110";
    private static final String WEEKEND = "1000001";

    @ViewInject(R.id.clock_list)
    private ListView mListView;

    private final List<AlarmInfoBean> mAlarms = new ArrayList<AlarmInfoBean>();
    private ClockAdapter mAdapter;
    private long mHolderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithRightText(R.layout.act_clock_list, R.string.clock_setting, R.string.clock_add, this, true);
        ViewUtils.inject(this);
        // The holder must come in the intent; without it the screen closes before any view is
        // wired or any request is sent.
        HolderBean holder = (HolderBean) getIntent().getSerializableExtra("current_holder");
        if (holder == null) {
            finish();
            return;
        }
        mHolderId = holder.getHolderId();
        mAdapter = new ClockAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showEditor(mAlarms.get(position));
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Confirming sends the delete, and the row leaves mAlarms only when the delete
                // result comes back.
                new ConfirmDialog(ClockListActivity.this, R.string.clock_delete_confirm, R.string.sos_number_delete) {
                    @Override
                    public void onConfirm() {
                        dismiss();
                        SWHttpApi.deleteHolderAlarm(ClockListActivity.this, mHolderId, mAlarms.get(position));
                    }
                }.show();
                return true;
            }
        });
        // The first result in onApiResult dismisses this progress.
        ProgressHUD.showProgress(this, R.string.loading);
        SWHttpApi.getHolderAlarms(this, mHolderId);
    }

    /** The title button adds an alarm. */
    @Override
    public void onClick(View v) {
        // A new alarm starts at 07:00 on the WEEKDAYS days, switched on. No id is set here, and it
        // joins the list only after the server answers a create.
        AlarmInfoBean alarm = new AlarmInfoBean();
        alarm.setTime("07:00");
        alarm.setWeek(WEEKDAYS);
        alarm.setStatus(true);
        showEditor(alarm);
    }

    /** Hour and minute wheels, a toggle a day and the label; OK saves a copy of the alarm. */
    private void showEditor(final AlarmInfoBean alarm) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_clock_edit, null);
        final WheelView hour = (WheelView) view.findViewById(R.id.clock_edit_hour);
        final WheelView minute = (WheelView) view.findViewById(R.id.clock_edit_minute);
        hour.setAdapter(new ArrayWheelAdapter<String>(numbers(24)));
        minute.setAdapter(new ArrayWheelAdapter<String>(numbers(60)));
        hour.setCyclic(true);
        minute.setCyclic(true);
        // The time must be "HH:MM": "07:30" gives hour index 7 and minute index 30. Because
        // numbers lists "00" to "23" and "00" to "59", each wheel index equals the value it shows.
        hour.setCurrentItem(Integer.parseInt(alarm.getTime().substring(0, 2)));
        minute.setCurrentItem(Integer.parseInt(alarm.getTime().substring(3, 5)));
        final LinearLayout days = (LinearLayout) view.findViewById(R.id.clock_edit_days);
        String[] names = getResources().getStringArray(R.array.week_days_short);
        for (int i = 0; i < 7; i++) {
            ToggleButton day = new ToggleButton(this);
            day.setTextOn(names[i]);
            day.setTextOff(names[i]);
            day.setTextSize(11);
            // The week string needs at least seven characters; character i sets the toggle for the
            // i-th short day name.
            day.setChecked(alarm.getWeek().charAt(i) == '1');
            days.addView(day, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        final EditText label = (EditText) view.findViewById(R.id.clock_edit_label);
        label.setText(alarm.getLabel());
        final MessageDialog dialog = new MessageDialog(this, R.style.dw_dialog, view);
        view.findViewById(R.id.clock_edit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.clock_edit_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the week from the toggles in order; the middle five checked gives
                // "0111110".
                StringBuilder week = new StringBuilder();
                for (int i = 0; i < 7; i++) {
                    week.append(((ToggleButton) days.getChildAt(i)).isChecked() ? '1' : '0');
                }
                // The copy keeps the id and on/off status but takes the time, days and trimmed
                // label from the dialog. The listed alarm therefore stays as it was until the
                // server accepts the save.
                AlarmInfoBean edited = new AlarmInfoBean();
                edited.setAlarmId(alarm.getAlarmId());
                edited.setStatus(alarm.isStatus());
                // Wheel indices map back to padded text, so 7 and 5 give "07:05".
                edited.setTime(String.format(Locale.US, "%02d:%02d", hour.getCurrentItem(), minute.getCurrentItem()));
                edited.setWeek(week.toString());
                edited.setLabel(label.getText().toString().trim());
                dialog.dismiss();
                ProgressHUD.showProgress(ClockListActivity.this, R.string.saving);
                SWHttpApi.saveHolderAlarm(ClockListActivity.this, mHolderId, edited);
            }
        });
        dialog.show();
    }

    /**
     * Zero-padded two-digit labels from 0 to count-1, formatted with Locale.US so the digits are
     * always ASCII.
     */
    private static String[] numbers(int count) {
        String[] items = new String[count];
        for (int i = 0; i < count; i++) {
            items[i] = String.format(Locale.US, "%02d", i);
        }
        return items;
    }

    @Override
    public void onApiResult(boolean success, String msg, ApiEnum method, ReturnBean<?> ret, Object tag) {
        // Results that arrive while the screen is closing are dropped.
        if (isFinishing()) {
            return;
        }
        if (!success) {
            ProgressHUD.dismissProgress(this, false, msg);
            // A switch that the watch did not take goes back.
            mAdapter.notifyDataSetChanged();
            return;
        }
        ProgressHUD.dismissProgress(this);
        // The tag is the alarm sent with the request. The cast is harmless when the list call
        // carries none, because that case never reads it.
        AlarmInfoBean alarm = (AlarmInfoBean) tag;
        switch (method) {
            case HOLDERALARM_GET:
                mAlarms.clear();
                // The load replaces the list wholesale.
                mAlarms.addAll((List<AlarmInfoBean>) ret.getObject());
                break;
            case HOLDERALARM_CREATE:
                // A create answer brings the new id, which is set on the sent copy before it joins
                // the list, so later updates and deletes can find it by id.
                alarm.setAlarmId(((AlarmId) ret.getObject()).getAlarmId());
                mAlarms.add(alarm);
                break;
            case HOLDERALARM_UPDATE:
                // Updates and status changes find their entry by comparing ids through indexOf.
                mAlarms.set(indexOf(alarm.getAlarmId()), alarm);
                break;
            case HOLDERALARM_UPDATESTATUS:
                // Only the status is copied, since the status request carries just the id and the
                // status.
                mAlarms.get(indexOf(alarm.getAlarmId())).setStatus(alarm.isStatus());
                break;
            case HOLDERALARM_DELETE:
                mAlarms.remove(indexOf(alarm.getAlarmId()));
                break;
            default:
                break;
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A linear search by alarm id that returns -1 when nothing matches.
     */
    private int indexOf(long alarmId) {
        for (int i = 0; i < mAlarms.size(); i++) {
            if (mAlarms.get(i).getAlarmId() == alarmId) {
                return i;
            }
        }
        return -1;
    }

    /** Every day, weekdays, weekends, or the days' short names. */
    private String daysText(String week) {
        // These are exact matches only: "1000001" shows the weekend word, but "1000000" falls
        // through and lists the single day's name.
        if (EVERY_DAY.equals(week)) {
            return getString(R.string.clock_everyday);
        } else if (WEEKDAYS.equals(week)) {
            return getString(R.string.clock_weekday);
        } else if (WEEKEND.equals(week)) {
            return getString(R.string.clock_weekend);
        }
        String[] names = getResources().getStringArray(R.array.week_days_short);
        StringBuilder text = new StringBuilder();
        // The loop stops at seven characters or the string's end, and a null week yields an empty
        // string. "0101000" gives the names at positions 1 and 3 joined by a space.
        for (int i = 0; i < 7 && week != null && i < week.length(); i++) {
            if (week.charAt(i) == '1') {
                text.append(text.length() > 0 ? " " : "").append(names[i]);
            }
        }
        return text.toString();
    }

    private class ClockAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAlarms.size();
        }

        @Override
        public AlarmInfoBean getItem(int position) {
            return mAlarms.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are alarm ids, not positions.
            return mAlarms.get(position).getAlarmId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ClockListActivity.this).inflate(R.layout.listitem_clock, parent, false);
            }
            final AlarmInfoBean alarm = getItem(position);
            ((TextView) convertView.findViewById(R.id.clock_item_time)).setText(alarm.getTime());
            // A non-empty label is shown before the days, separated by two spaces.
            String label = alarm.getLabel() == null || alarm.getLabel().isEmpty() ? "" : alarm.getLabel() + "  ";
            ((TextView) convertView.findViewById(R.id.clock_item_days)).setText(label + daysText(alarm.getWeek()));
            Switch on = (Switch) convertView.findViewById(R.id.clock_item_switch);
            // The old listener is removed before setChecked, so binding a recycled row does not
            // send a status change for the alarm it now shows.
            on.setOnCheckedChangeListener(null);
            on.setChecked(alarm.isStatus());
            on.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    // Only the id and new status are sent. The switch already shows the new state;
                    // if the request fails, onApiResult redraws it from mAlarms, which still holds
                    // the old status.
                    AlarmInfoBean changed = new AlarmInfoBean();
                    changed.setAlarmId(alarm.getAlarmId());
                    changed.setStatus(isChecked);
                    SWHttpApi.updateHolderAlarmStatus(ClockListActivity.this, mHolderId, changed);
                }
            });
            return convertView;
        }
    }
}
