/*
 * Shows and edits app-wide settings held in AppSetDB: the do-not-disturb switch, its hour range
 * and forced ring, plus a log-out button. The two switches write straight through one shared
 * listener. The range is chosen on two hour wheels in a dialog and saved as "start-end".
 * showDisturbTime then reads it back from AppSetDB to redraw the row.
 */
package com.brasavel.capsule.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.database.AppSetDB;
import com.brasavel.widget.LocationFrequenyDialog;
import com.brasavel.widget.textview.SuperTextView;
import com.brasavel.widget.wheel.ArrayWheelAdapter;
import com.brasavel.widget.wheel.WheelView;

/**
 * The app's own settings, kept in AppSetDB for the push receivers: do-not-disturb on or off and its
 * hours ("start-end"), and forced ring; and log out.
 */
public class SystemSettingsActivity extends BaseActivity {
    /** The hours the quiet time can start or end at. */
    private static final String[] HOURS = {"00:00", "01:00", "02:00", "03:00", "04:00", "05:00", "06:00",
            "07:00", "08:00", "09:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00",
            "18:00", "19:00", "20:00", "21:00", "22:00", "23:00"};

    /**
     * These fields are filled by ViewUtils.inject in onCreate, so they are null before that call.
     */
    @ViewInject(R.id.stvDisturb)
    private SuperTextView stvDisturb;
    @ViewInject(R.id.stvDisturbTime)
    private SuperTextView stvDisturbTime;
    @ViewInject(R.id.stvForcedRing)
    private SuperTextView stvForcedRing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_system_settings, R.string.system_setting, true);
        ViewUtils.inject(this);

        // Both check boxes start from the flags stored in AppSetDB.
        stvDisturb.setCbChecked(AppSetDB.isAppDisturb(this));
        stvForcedRing.setCbChecked(AppSetDB.isForeRing(this));
        showDisturbTime();
        // One listener serves both rows, and any view other than stvDisturb is taken as forced
        // ring, so a third row wired to it would write the forced-ring flag.
        SuperTextView.OnSuperTextViewClickListener listener = new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onRightChoeckBoxClick(SuperTextView view) {
                if (view == stvDisturb) {
                    AppSetDB.setAppDisturb(SystemSettingsActivity.this, view.getCbisChecked());
                } else {
                    AppSetDB.setForeRing(SystemSettingsActivity.this, view.getCbisChecked());
                }
            }
        };
        stvDisturb.setOnSuperTextViewClickListener(listener);
        stvForcedRing.setOnSuperTextViewClickListener(listener);
    }

    @OnClick({R.id.stvDisturbTime, R.id.btnLogout})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stvDisturbTime:
                showTimeDialog();
                break;
            case R.id.btnLogout:
                App.exitToLogin(this);
                break;
            default:
                break;
        }
    }

    /** A range whose start is after its end runs into the next day. */
    private void showDisturbTime() {
        // Stored hours are zero-padded "HH:MM", so a plain string comparison orders them like
        // times. "22:00-07:00" compares "22:00" above "07:00" and is shown through
        // set_disturb_time1 as an overnight range, while "08:00-12:00" is shown as stored. A value
        // without exactly one dash is shown unchanged.
        String[] times = AppSetDB.getDisturbTime(this).split("-");
        if (times.length == 2 && times[0].compareTo(times[1]) > 0) {
            stvDisturbTime.setRightString(getString(R.string.set_disturb_time1, times[0], times[1]));
        } else {
            stvDisturbTime.setRightString(AppSetDB.getDisturbTime(this));
        }
    }

    private void showTimeDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_add_dtime, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.disturb_time);
        final WheelView start = (WheelView) view.findViewById(R.id.start_time);
        final WheelView end = (WheelView) view.findViewById(R.id.end_time);
        final LocationFrequenyDialog dialog = new LocationFrequenyDialog(this, R.style.dw_dialog, view);
        // Each wheel starts on the stored hour. If the stored value does not split into two parts,
        // or a part is not one of HOURS, that wheel keeps its default position.
        String[] times = AppSetDB.getDisturbTime(this).split("-");
        for (WheelView wheel : new WheelView[]{start, end}) {
            wheel.setVisibleItems(5);
            wheel.setAdapter(new ArrayWheelAdapter<String>(HOURS));
            // The start wheel takes the first part and the end wheel the second.
            String time = times.length == 2 ? times[wheel == start ? 0 : 1] : "";
            for (int i = 0; i < HOURS.length; i++) {
                if (HOURS[i].equals(time)) {
                    wheel.setCurrentItem(i);
                }
            }
        }
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving dismisses the dialog, stores the two wheel hours joined by a dash
                // (indices 22 and 7 give "22:00-07:00") and refreshes the row text from the stored
                // value.
                dialog.dismiss();
                AppSetDB.setDisturbTime(SystemSettingsActivity.this,
                        HOURS[start.getCurrentItem()] + "-" + HOURS[end.getCurrentItem()]);
                showDisturbTime();
            }
        });
        dialog.show();
    }
}
