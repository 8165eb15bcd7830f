/*
 * Shows a dialog-style screen with the text from the "message" extra and two buttons. Close
 * dismisses it; the other button opens WelcomeActivity and then dismisses this screen. onCreate
 * must set the layout, bind the views and attach the listeners before the text is filled in.
 */
package com.brasavel.capsule.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.ui.launch.WelcomeActivity;
import com.brasavel.utils.OreoFixUtil;

import java.util.List;

public class SystemDialogActivity extends Activity {
	private TextView tv_message;
	private Button btn_close;
	private Button btn_look;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// On API 26 only, and only when the theme is translucent or floating, OreoFixUtil adjusts
		// orientation before super.onCreate runs.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && OreoFixUtil.isTranslucentOrFloating(this)) {
			OreoFixUtil.fixOrientation(this);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_system_dialog);
		// Touches outside the dialog do not close it, so only the two buttons end it.
		setFinishOnTouchOutside(false);
		findViewID();
		setEvent();
		// With no extras, the layout's own text for tv_message stays unchanged.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String msg = bundle.getString("message");
			tv_message.setText(msg);
		}
		// 半透明黑色背景
		getWindow().getDecorView().setBackgroundColor(Color.argb(150, 0, 0, 0));
	}

	private void findViewID() {
		tv_message = (TextView) findViewById(R.id.tv_message);
		btn_close = (Button) findViewById(R.id.btn_close);
		btn_look = (Button) findViewById(R.id.btn_look);
	}

	private void setEvent() {
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_look.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The explicit class target opens WelcomeActivity inside this app; calling finish
				// afterwards removes the dialog from the back stack.
				intent.setClass(SystemDialogActivity.this, WelcomeActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	private boolean isRun() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo info : list) {
			if (info.topActivity.getPackageName().equals("com.brasavel.capsule")
				|| info.baseActivity.getPackageName().equals("com.brasavel.capsule")) {
				return true;
			}
		}
		return false;
	}

}
