/*
 * Lets the user add a monitored device by scanning a code with the camera, and can also wait for a
 * device to show up on the account. When the extra canGoBack is false, the screen polls the holder
 * list every 10 s while it is in the foreground. It opens the main screen as soon as the processed
 * list is non-empty, and back then exits to login. A scan result that passes the IMEI or bind-code
 * check is handed to AddNextActivity.
 */
package com.brasavel.capsule.ui.friend;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.zxing.client.android.CaptureActivity2;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.StringUtil;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class AddCapsuleActivity extends BaseActivity implements
		Runnable {
	/**
	 * Intent extra key, read with a default of true; false turns on polling and sends back presses
	 * to login.
	 */
	public static String EXTRA_CAN_GO_BACK = "canGoBack";

	private boolean canGoBack;

	@ViewInject(R.id.ActCapsule_AddBtn)
	private View mAddBtn;
	private User mUser;

	/**
	 * Set in onResume and cleared in onPause; both run and onApiResult act only while it is true,
	 * so nothing polls or navigates while the screen is hidden.
	 */
	private boolean isRusume;
	private static final int CAMERA_PERMISSION = 110;
	private static final int SCAN_REQUEST_CODE = 100;
    private static final int RC_CAMERA_PERM = 123;//请求码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		canGoBack = getIntent().getBooleanExtra(EXTRA_CAN_GO_BACK, true);
		setContentView(R.layout.act_add_capsule, R.string.add_monitor, canGoBack);
		ViewUtils.inject(this);
		mUser = App.getUser(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isRusume = true;
		if (!canGoBack) {
			// Starts the loop at once. onPause removes the queued pass, so each resume starts a
			// fresh loop.
			run();
		}
	}

	@OnClick(R.id.ActCapsule_AddBtn)
	public void onClick(View v) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				cameraTask();
			}else{
			 startScanActivity();
			}
	}

	@Override
	public void onBackPressed() {
		if (canGoBack) {
			super.onBackPressed();
		} else {
			// With canGoBack false there is no earlier screen to return to, so back leaves for
			// login.
			App.exitToLogin(this);
		}
	}

	@Override
	public void run() {
		// Each pass requests the holder list and then reposts itself on the add button's handler
		// 10 * 1000 = 10000 ms later. A null user stops the loop without a request.
		if ((mUser != null) && isRusume) {
			SWHttpApi.getHolderList(this, mUser.getId());
			// getHolderList
			mAddBtn.postDelayed(this, 10 * 1000);
		}
	}

	@Override
	public void onApiResult(boolean isSucess, String what, ApiEnum api, ReturnBean<?> bean, Object obj) {
		if (isSucess && isRusume) {
			// Navigation needs at least one processed holder; a null or empty list leaves the
			// screen and its polling running.
			List<HolderBean> beans = App.processHolderList(this, (List<HolderBean>) bean.getObject());
			if ((beans != null) && (beans.size() > 0)) {
				App.startMain(this, true);
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		mAddBtn.removeCallbacks(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		isRusume = false;
		// run reposts itself, so the queued pass is removed here as well as in onDestroy.
		mAddBtn.removeCallbacks(this);
		super.onPause();
	}

	private void startScanActivity(){
	  Intent intent = new Intent(this, CaptureActivity2.class);
      intent.putExtra("use_defualt_isbn_activity", true);
      startActivityForResult(intent, SCAN_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case SCAN_REQUEST_CODE:
					// The scanner returns its text under "CaptureIsbn". Only a value that still
					// passes isIMEIOrBindCode after getCode opens AddNextActivity and finishes
					// this screen; any other result leaves it open with no message.
					String result = data.getStringExtra("CaptureIsbn");
					if (!TextUtils.isEmpty(result)) {
						String imei = getCode(result);
						if (StringUtil.isIMEIOrBindCode(imei)) {
							Intent intent = new Intent(this, AddNextActivity.class);
							intent.putExtra(AddNextActivity.EXTRA_IMEI, imei);
							startActivity(intent);
							finish();
						}
					}
					break;
			}
		}
	}

	/**
	 * Lowercases the text and keeps everything after the first "code=". Example: "X?Code=AB12"
	 * becomes "x?code=ab12", "code=" starts at 2, so the cut starts at 7 and gives "ab12". Text
	 * without "code=" comes back whole, but lowercased.
	 */
	public String getCode(String imei) {
		String lowerCase = imei.toLowerCase();
		if (lowerCase.contains("code=")) {
			return lowerCase.substring(lowerCase.indexOf("code=")+5, lowerCase.length());
		}
		return lowerCase;
	}


	/**
	 * Used on API 23 and up: with the camera permission it opens the scanner, otherwise it asks
	 * under RC_CAMERA_PERM with a rationale string.
	 */
	@AfterPermissionGranted(RC_CAMERA_PERM)
	public void cameraTask() {
		if (hasCameraPermission())
			startScanActivity();
		else
			EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera),
					RC_CAMERA_PERM, Manifest.permission.CAMERA);
	}
		/**
		 * 检查是否获得相机权限
		 */
		private boolean hasCameraPermission() {
			return EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA);
		}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		// cameraTask, run again by @AfterPermissionGranted, opens the scanner.
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {

	}
}
