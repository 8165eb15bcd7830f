/*
 * Lets the user pick a time range and a set of weekdays, then hands both back to the calling
 * screen. onCreate builds the layout and the TimeRangeDialog, reads the starting range and weekday
 * string from the Intent, and binds seven day checkboxes to that string. The checkbox listeners
 * edit a StringBuffer copy of the weekday string in place, and the range dialog overwrites
 * startHours and endHours. Nothing is returned until the right title button is pressed, which
 * packs the buffer and both hours into the result.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.widget.TimeRangeDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 安全区远时间最着设置activity
 */
public class SecurityZoneTimeSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	@ViewInject(R.id.zone_set_time_layout)
	private LinearLayout ll_set_time;
	@ViewInject(R.id.security_set_time)
	private TextView tv_set_time;
	/** 数据 **/
	private Intent intent;
	/**
	 * Holds the seven day checkboxes in weekday order, index 0 to 6, so onResume can label each
	 * one from the week_days array.
	 */
	private List<CheckBox> mWeekChkList;
	private String start_endHours;
	private String weekTime;
	/**
	 * Working copy of weekTime with one character per day, '1' selected and '0' not; it is only
	 * written back to weekTime on save.
	 */
	private StringBuffer sb;
	private String startHours;
	private String endHours;

	/**
	 * Choices offered by the range dialog: 25 whole-hour labels from 00:00 through 24:00.
	 */
	String[] hours = new String[] { "00:00", "01:00", "02:00", "03:00", "04:00", "05:00", "06:00", "07:00",
			"08:00", "09:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00",
			"19:00", "20:00", "21:00", "22:00", "23:00", "24:00" };
	private TimeRangeDialog mTimeRangeDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithRightText(R.layout.act_security_zone_setting_time_range, 0, R.string.save, this, true);
		ViewUtils.inject(this);
		mTimeRangeDialog = new TimeRangeDialog(this, R.string.security_zone_time, hours);
		/** 1、获取数据 **/
		getIntentData();
		/** 3、初始化星期七个ChkListbox **/
		initWeekChkList();
		/** 4、设置监听事件 **/
		ll_set_time.setOnClickListener(new MyClickListener());
	}

	/**
	 * 1、获取Intent传递过来的数据
	 */
	public void getIntentData() {
		/** 点击条目的时候，获取的值 **/
		intent = getIntent();
		weekTime = intent.getStringExtra("weekTime");

		startHours = intent.getStringExtra("startHours");
		endHours = intent.getStringExtra("endHours");
		// Joined as "start-end", so "08:00" and "18:00" give "08:00-18:00"; the dialog later
		// receives this string as its current selection.
		start_endHours = startHours + "-" + endHours;
		tv_set_time.setText(start_endHours);

	}

	/**
	 * 2、初始化星期
	 */
	public void initWeekChkList() {
		mWeekChkList = new ArrayList<CheckBox>();
		/** 把传过来的字符串转换为数组 **/
		char[] weekTimeList = weekTime.toCharArray();
		/** 为了CheckNox点击选中与取消的时候对字符串更改而准备的 **/
		sb = new StringBuffer(weekTime);

		for (int i = 0; i < 7; i++) {
			// Views are found by the composed ids security_set_rang_chk0 to
			// security_set_rang_chk6, so the layout must define all seven, and weekTime must have
			// at least seven characters.
			final CheckBox BoxChk = (CheckBox) findViewById(this.getResources().getIdentifier(String.format("security_set_rang_chk%d", i), "id", getPackageName()));
			/** 选中 **/
			if ('1' == weekTimeList[i]) {
				BoxChk.setChecked(true);
				BoxChk.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.icon_chosed),null);
			}
			final int finalI = i;
			BoxChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					Drawable drawable = null;
					if (isChecked) {
						drawable = getResources().getDrawable(R.drawable.icon_chosed);
						// Replaces the day's character in place: with "0000000" and index 1
						// checked, the buffer becomes "0100000". On uncheck, drawable stays null,
						// which clears the right-hand tick icon.
						sb.deleteCharAt(finalI);
						sb.insert(finalI, "1");
					} else {
						sb.deleteCharAt(finalI);
						sb.insert(finalI, "0");
					}

					buttonView.setCompoundDrawablesWithIntrinsicBounds(null,null,drawable,null);
				}
			});
			mWeekChkList.add(BoxChk);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		String[] weekArray = this.getResources().getStringArray(R.array.week_days);
		for (int i = 0; i < 7; i++) {
			mWeekChkList.get(i).setText(weekArray[i]);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.act_abs_btn_left: {
			finish();
		}
			break;
		case R.id.act_abs_btn_right: {
			// The edited buffer becomes the result only here; leaving through the left button
			// drops every day change. Result code 106 carries startHours, endHours and weekTime
			// back to the caller.
			weekTime = sb.toString();
			intent.putExtra("startHours", startHours);
			intent.putExtra("endHours", endHours);
			intent.putExtra("weekTime", weekTime);
			setResult(106, intent);
			finish();
		}
			break;
		}
	}

	public class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			mTimeRangeDialog.show(start_endHours, new TimeRangeDialog.OnTimeRangeChooseListener() {
				
				@Override
				public void onTimeRangeChoose(int startIndex, String startHour, int endIndex, String endHour) {
					// Stores the new bounds for the save result and refreshes the label, so the
					// next dialog opens on this choice.
					startHours = startHour;
					endHours = endHour;
					start_endHours = startHour + "-" + endHour;
					tv_set_time.setText(start_endHours);
					
				}
			});
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
	}
}
