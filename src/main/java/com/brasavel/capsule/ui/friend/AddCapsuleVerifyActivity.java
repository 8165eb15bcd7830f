/*
 * Second binding step: it takes the verification code the user typed, sends a bind request, and on
 * success opens the system SMS app with a message for the device's phone number. Values come from
 * the intent extras that AddNextActivity puts, under the same key strings. A ContentObserver on
 * the SMS provider is registered in onCreate and unregistered in onDestroy. After a successful
 * bind, the next change under that URI opens SetCapsuleInfoActivity with the bound holder id and
 * finishes. The customer-service text starts a phone call instead.
 */
package com.brasavel.capsule.ui.friend;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.utils.Utility;
import com.brasavel.widget.ProgressHUD;

public class AddCapsuleVerifyActivity extends BaseActivity {

	public static final String EXTRA_HOLDER_ID = "holderId";
	public static final String EXTRA_DEVICE_TYPE = "deviceType";
	public static final String CUSTOMER_PHONE_NUMBER = "4001234567";
	@ViewInject(R.id.ActVerify_CustomerPhone)
	private TextView cusPhoneTV;
	@ViewInject(R.id.et_verify_code)
	private EditText etVerifyCode;
	private String imei;
	private String capsulePhone;
	private int deviceType = 1;
	@ViewInject(R.id.iv_image_type)
	private ImageView iv_image_type;
	private String  channelSms= "0";
	private ContentObserver mContentObserver;
	/**
	 * Set only after the bind succeeds and the SMS app is opened. The observer clears it before
	 * navigating, so a burst of provider changes opens one screen only.
	 */
	private boolean waitingForSms;
	// 绑定接口返回的设备ID
	private long boundHolderId;
	private String randomCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_add_capsule_verify, R.string.verifing, true);
		ViewUtils.inject(this);
		cusPhoneTV.setText(Html.fromHtml(getString(R.string.customer_service_phone)));
		// The keys "phone", "imei", "deviceType" and "channelSms" are the values of
		// AddNextActivity's EXTRA_ constants.
		capsulePhone = getIntent().getExtras().getString("phone");
		imei = getIntent().getExtras().getString("imei");
		deviceType = getIntent().getExtras().getInt("deviceType");
		channelSms = getIntent().getExtras().getString("channelSms");
		// Device type 2 gets one confirmation picture; any other value, including a missing extra
		// read as 0, gets the other.
		if (deviceType == 2) {
			iv_image_type.setImageResource(R.drawable.confirm_code_icon);
		}else{
			iv_image_type.setImageResource(R.drawable.confirm_code_jn_icon);
		}
		registerContentObserver();

	}
	@Override
	protected void onDestroy() {
	    super.onDestroy();
		if (mContentObserver != null) {
			getContentResolver().unregisterContentObserver(mContentObserver);
		}
	}
	@OnClick({R.id.ActVerify_CommitBtn, R.id.ActVerify_CustomerPhone})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ActVerify_CommitBtn:
				boundDevice();
				break;
			case R.id.ActVerify_CustomerPhone:
				Utility.makeCall(this, CUSTOMER_PHONE_NUMBER);
				break;
		}
	}
	private void sendMsg(){
		String typedCode = etVerifyCode.getText().toString().trim();
		// The SMS is comma-separated: the trimmed typed code, a fixed tag, then the signed-in
		// user's mobile. Code "5821" gives "5821,u_sms_verifi," followed by that mobile.
		String smsBody = typedCode+",u_sms_verifi,"+App.getUser(this).getMobile();
		CommonUtils.sendSmsBySystemApp(this, capsulePhone,smsBody ,channelSms,"绑定");
	}


	private void boundDevice() {
		String code =etVerifyCode.getText().toString();
		// Checks run in order: typed code, then device phone, then signed-in user. Each failure
		// stops before any request.
		if (StringUtil.isEmpty(code)){
			ToastUtil.show(this, getResources().getString(R.string.forgot_password_second_step_title));
			return;
		}
		if (StringUtil.isEmpty(capsulePhone)) {
			ToastUtil.show(this, getResources().getString(R.string.add_new_device_no_phone_number));
			return;
		}
		// A fresh random code is made on every commit and sent with the bind request.
		randomCode = CommonUtils.getRandomCode();
		User user = App.getUser(this);
		// A missing user or id 0 sends the user back to login instead of binding.
		if ((user == null) || (user.getId() == 0)) {
			App.exitToLogin(this);
			return;
		}
		int id = user.getId();
	if (imei != null) {
		SWHttpApi.boundDevice(this, "" + id, imei,etVerifyCode.getText().toString(),randomCode,capsulePhone);
         ProgressHUD.showProgress(this, R.string.verifing);
	}


	}
	@Override
	public void onApiResult(boolean isScuess, String what, ApiEnum apiEnum, ReturnBean<?> bean, Object obj) {
			if (isScuess){
				ProgressHUD.dismissProgress(this);
				// Only the bind call is made here, so a success is taken as the bind result
				// without checking api.
				boundHolderId = StringUtil.toLong(bean.getObject(),0L);
				sendMsg();
            waitingForSms = true;
			}else{
				if (bean != null) {
					// These two result codes show the same message. Any other failing bean shows
					// its server message, and a null bean shows the generic bind failure.
					if ("40001".equals(bean.getCode())) {
						ProgressHUD.dismissProgress(this,false,R.string.mobile_customised_version_tips);
					}else if ("40005".equals(bean.getCode())) {
						ProgressHUD.dismissProgress(this,false,R.string.mobile_customised_version_tips);
					}else{
						ProgressHUD.dismissProgress(this,false,bean.getMessage());
					}

				}else{
					ProgressHUD.dismissProgress(this,false, R.string.bound_failure);
				}
			}
	}
	private void registerContentObserver() {
		Uri SMS_INBOX = Uri.parse("content://sms/");
		// The Handler is created on the UI thread in onCreate, so onChange runs there.
		// notifyForDescendants is true, so any change below the SMS URI counts, not only a new
		// inbox message.
		mContentObserver = new ContentObserver(new Handler()) {
			@SuppressLint("NewApi")
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				super.onChange(selfChange, uri);
				if (waitingForSms){
					waitingForSms = false;
					Intent intent = new Intent(AddCapsuleVerifyActivity.this, SetCapsuleInfoActivity.class);
					intent.putExtra(EXTRA_HOLDER_ID, StringUtil.toLong(boundHolderId,0L));
					intent.putExtra(EXTRA_DEVICE_TYPE, deviceType);
					startActivity(intent);
					finish();
				}
			}
		};
		getContentResolver().registerContentObserver(SMS_INBOX, true,
				mContentObserver);
	}
	
	
}
