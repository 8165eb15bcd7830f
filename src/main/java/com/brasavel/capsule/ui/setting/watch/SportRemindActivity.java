/*
 * Toggles two watch reminders for one holder: a movement reminder, and a stationary reminder with
 * a time window. The HolderBean is kept in step with the server. onCreate fills the boxes and the
 * window label from the HolderBean and builds the time picker dialog. Clicks send setMoveRemind or
 * setStaticOpen, and the picker's confirm button also sends setStaticOpen with the new window.
 * onApiResult stores the box state into the HolderBean and the local database on success, or puts
 * the box back on failure.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.widget.LocationFrequenyDialog;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.wheel.ArrayWheelAdapter;
import com.brasavel.widget.wheel.WheelView;

/**
 * 长时间静止和长时间走动开关
 */
public class SportRemindActivity extends BaseActivity{

  @ViewInject(R.id.ck_sport)
  private CheckBox sportCB;

  @ViewInject(R.id.di_staic_time)
  private View staticTimeDI;

  @ViewInject(R.id.ck_static)
  private CheckBox staticCB;

  @ViewInject(R.id.static_time_layout)
  private View staticTimeLayout;
  @ViewInject(R.id.tv_static_time)
  private TextView staticTimeTV;
  private HolderBean mHolderBean;

  private LocationFrequenyDialog dialog;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.act_sport_remind, R.string.set_frag_motor_pattern, true);
    ViewUtils.inject(this);
    // Without a holder, the layout stays with its defaults, read-only, and initDialog is not run.
    mHolderBean = (HolderBean) getIntent().getSerializableExtra("current_holder");
    if(mHolderBean == null) {
      sportCB.setEnabled(false);
      staticCB.setEnabled(false);
      return;
    }

    // Non-admin holders can see the settings but cannot change them.
    if(mHolderBean.getIsAdmin() != 1){
      sportCB.setEnabled(false);
      staticCB.setEnabled(false);
    }

    // The stored flags are the strings "true" or "false", as written by onApiResult through
    // String.valueOf.
    sportCB.setChecked("true".equals(mHolderBean.getIsMoveRemind())?true:false);
    staticCB.setChecked("true".equals(mHolderBean.getStaticOpen())?true:false);
    initDialog();
    String content;
    String start = mHolderBean.getStartHours();
    String end = mHolderBean.getEndHours();
    // A missing window, or one whose start equals its end, is shown as the whole day. When start
    // is after end, such as 22:00 and 06:00, between returns false and the set_disturb_time1
    // format is used instead of the plain "start-end".
    if (start == null || end == null || start.equals(end)) {
      staticTimeTV.setText("00:00-23:59");
    } else {
      if (between(start, end)) {
        content = start + "-" + end;
      } else {
        content = String.format(getString(R.string.set_disturb_time1), start, end);
      }
      staticTimeTV.setText(content);
    }

  }

  public boolean between(String startTime, String endTime) {
    // Strips dashes, spaces and colons and compares the results as numbers. "08:00" becomes 800
    // and "22:00" becomes 2200, so 08:00 to 22:00 gives true, 22:00 to 06:00 gives false, and
    // equal times give true. Both strings must reduce to digits or Long.valueOf throws.
    long lStart = Long.valueOf(startTime.replaceAll("[-\\s:]", ""));
    long lEnd = Long.valueOf(endTime.replaceAll("[-\\s:]", ""));
    if (lEnd < lStart) {
      return false;
    }
    return true;
  }

  @OnCompoundButtonCheckedChange(R.id.ck_static)
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    if(buttonView.getId() == R.id.ck_static){
      // The time row and its divider are shown only while the stationary reminder is on.
      staticTimeLayout.setVisibility(isChecked?View.VISIBLE:View.GONE);
      staticTimeDI.setVisibility(isChecked?View.VISIBLE:View.GONE);
    }
  }

  @OnClick({R.id.ck_sport,R.id.ck_static,R.id.static_time_layout})
  public void onClick(View v) {
    String bindTime = "1";
    switch (v.getId()) {
      case R.id.ck_sport:
        // The click arrives after the checkbox has already toggled, so isChecked is the new state
        // the user asked for; "1" turns the reminder on and "0" turns it off.
        if (!sportCB.isChecked()) {
          bindTime = "0";
        }
        ProgressHUD.showProgress(this,R.string.submit);
        SWHttpApi.setMoveRemind(this,mHolderBean.getHolderId(), bindTime);
        break;
      case R.id.ck_static:
        ProgressHUD.showProgress(this,R.string.submit);
        staticTimeLayout.setVisibility(staticCB.isChecked()?View.VISIBLE:View.GONE);
        // Missing bounds, including the literal string "null", default to the whole day, 00:00 to
        // 23:59. They are written into the holder before sending.
        if(mHolderBean.getStartHours() == null || "null".equals(mHolderBean.getStartHours()) || "".equals(mHolderBean.getStartHours())){
          mHolderBean.setStartHours("00:00");
        }
        if(mHolderBean.getEndHours() == null || "null".equals(mHolderBean.getEndHours()) || "".equals(mHolderBean.getEndHours())){
          mHolderBean.setEndHours("23:59");
        }
        SWHttpApi.setStaticOpen(this,mHolderBean.getHolderId(), staticCB.isChecked()?"1":"0", mHolderBean.getStartHours(),mHolderBean.getEndHours());
        break;
      case R.id.static_time_layout:
        dialog.show();
        break;
    }
  }


  /**
   * Picker choices are the 24 whole hours from 00:00 to 23:00; 23:59 is not among them.
   */
  private static final String[] HOURS = new String[] { "00:00", "01:00", "02:00", "03:00", "04:00", "05:00", "06:00", "07:00",
      "08:00", "09:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00",
      "19:00", "20:00", "21:00", "22:00", "23:00" };

  private void initDialog() {
    LayoutInflater inflater = getLayoutInflater();
    View mLocationFrequencyView = inflater.inflate(R.layout.dialog_add_dtime, null);
    TextView tv_title = (TextView) mLocationFrequencyView.findViewById(R.id.tv_title);
    final WheelView start_time = (WheelView) mLocationFrequencyView.findViewById(R.id.start_time);
    final WheelView end_time = (WheelView) mLocationFrequencyView.findViewById(R.id.end_time);
    Button btn_cancel = (Button) mLocationFrequencyView.findViewById(R.id.btn_cancel);
    Button btn_add = (Button) mLocationFrequencyView.findViewById(R.id.btn_add);
    dialog = new LocationFrequenyDialog(this, R.style.dw_dialog, mLocationFrequencyView);

    int wheelViewSize1 = ScreenUtils.getfontsize(SportRemindActivity.this, 40);
    int wheelViewSize2 = ScreenUtils.getfontsize(SportRemindActivity.this, 35);
    start_time.setTextSize(wheelViewSize1, wheelViewSize2);
    end_time.setTextSize(wheelViewSize1, wheelViewSize2);
    tv_title.setText(R.string.notification_static_time);
    start_time.setVisibleItems(5);
    start_time.setAdapter(new ArrayWheelAdapter<String>(HOURS));
    end_time.setVisibleItems(5);
    end_time.setAdapter(new ArrayWheelAdapter<String>(HOURS));

    String startTime = mHolderBean.getStartHours();
    String endTime = mHolderBean.getEndHours();
    if (startTime == null || endTime == null || startTime.equals("") || endTime.equals("")) {
      start_time.setCurrentItem(0);
      end_time.setCurrentItem(0);
    } else {
      // Sets each wheel to the entry equal to the stored time. A stored value that is not in
      // HOURS, such as 23:59, matches nothing, and this loop leaves that wheel unchanged.
      for (int i = 0; i < HOURS.length; i++) {
        if (startTime.equals(HOURS[i])) {
          start_time.setCurrentItem(i);
        }
        if (endTime.equals(HOURS[i])) {
          end_time.setCurrentItem(i);
        }
      }
    }
    btn_cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
      }
    });

    btn_add.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
        String content;
        // 相同的起止时间表示全天
        if (start_time.getCurrentItem() == end_time.getCurrentItem()) {
          mHolderBean.setStartHours("00:00");
          mHolderBean.setEndHours("23:59");
          content = "00:00-23:59";
        } else if (start_time.getCurrentItem() > end_time.getCurrentItem()) {
          // Reached when the start index is above the end index, for example start 22:00 (index
          // 22) and end 06:00 (index 6). Such a window crosses midnight and is shown with
          // set_disturb_time1.
          mHolderBean.setStartHours(start_time.getAdapter().getItem(start_time.getCurrentItem()));
          mHolderBean.setEndHours(end_time.getAdapter().getItem(end_time.getCurrentItem()));
          content = String.format(getString(R.string.set_disturb_time1), mHolderBean.getStartHours(),
              mHolderBean.getEndHours());
        } else {
          // Start before end, for example 08:00 (index 8) to 18:00 (index 18), uses the
          // notification_static_time1 format.
          mHolderBean.setStartHours(start_time.getAdapter().getItem(start_time.getCurrentItem()));
          mHolderBean.setEndHours(end_time.getAdapter().getItem(end_time.getCurrentItem()));
          content = String.format(getString(R.string.notification_static_time1), mHolderBean.getStartHours(),
              mHolderBean.getEndHours());
        }
        staticTimeTV.setText(content);
        // Confirming always sends the reminder as on ("1") with the chosen bounds, whatever the
        // checkbox shows.
        SWHttpApi.setStaticOpen(SportRemindActivity.this,
            mHolderBean.getHolderId(), "1",
            mHolderBean.getStartHours(),
            mHolderBean.getEndHours());
      }
    });
  }


  @Override
  public void onStart(ApiEnum api, Object extras) {
    ProgressHUD.showProgress(this,R.string.submit);
  }

  @Override
  public void onApiResult(boolean success, String statusDesc, ApiEnum api, ReturnBean<?> returnBean, Object extras) {
    if (!success) {
      ProgressHUD.dismissProgress(this, false, statusDesc);
      switch (api) {
        case SET_MOVE_REMIND:
          // A failed move-reminder call flips the box back, undoing the toggle the click already
          // made.
          sportCB.toggle();
          break;
        case SET_STATIC_OPEN:
          // Back to the last state the server took; a failed time range leaves the box as it is.
          staticCB.setChecked("true".equals(mHolderBean.getStaticOpen()));
          break;
      }
      return;
    }
    switch (api) {
      case SET_MOVE_REMIND:
        // On success, the box state is saved as "true" or "false" to the holder and the local
        // database, so the next time the screen opens it starts from that state.
        mHolderBean.setIsMoveRemind(String.valueOf(sportCB.isChecked()));
        DBAdapter.updateHolder(this, mHolderBean);
        ProgressHUD.dismissProgress(this,true,R.string.sos_set_succeed);
        break;
      case SET_STATIC_OPEN:
        mHolderBean.setStaticOpen(String.valueOf(staticCB.isChecked()));
        DBAdapter.updateHolder(this,mHolderBean);
        ProgressHUD.dismissProgress(this,true,R.string.sos_set_succeed);
        break;
      default:
        break;
    }
  }

}
