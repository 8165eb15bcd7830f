/*
 * Walks the user through adding a device by its code, either typed or passed in from the scanner.
 * A 16-character code is bound at once through bindBabyW2. Other codes first ask the server
 * whether the device has an admin: if it does, a follow request is sent; if not, the screen
 * switches to asking for the device's SIM number. From that number the chain runs registration
 * code, then server URL, then an SMS to the device through the system app. The next change in the
 * SMS provider opens AddCapsuleVerifyActivity. onApiResult drives the chain, re-enabling the Next
 * button on every reply.
 */
package com.brasavel.capsule.ui.friend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.CandyBindBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.UrlBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ProgressHUD;

import java.util.List;

public class AddNextActivity extends BaseActivity {
	public static final String  EXTRA_IMEI = "imei";
	public static final String  EXTRA_PHONE = "phone";
	public static final String  EXTRA_DEVICE_TYPE = "deviceType";
	public static final String EXTRA_CHANNEL_SMS = "channelSms";

    /**
     * Input states: the device code (max 16 characters) or the device SIM number (max 20). mState
     * also decides what Next and back do.
     */
    public static final int STATE_IMEI = 0;
    public static final int STATE_PHONE = 1;
    private int deviceType;
    private int mState;
    private String imei;
    private String randomCode;
    
    @ViewInject(R.id.AddNext_Input)
    private EditText mEditText;
  
    @ViewInject(R.id.AddNext_Hint)
    private TextView hintTV;
    
    @ViewInject(R.id.AddNext_NextBtn)
    private Button addNextButton;
    
    private ContentObserver mContentObserver;
    private boolean waitingForSms;
    /**
     * Kept from the GET_URL reply; the observer reads its SMS channel when it opens the
     * verification screen.
     */
    private UrlBean mBean;
    
    private InputMethodManager mInputManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.act_add_next, R.string.add_monitor, true);
	ViewUtils.inject(this);
	setViewState(STATE_IMEI);
	mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	// The keyboard is requested 300 ms after creation rather than at once.
	mEditText.postDelayed(new Runnable() {

	    @Override
	    public void run() {
		mInputManager.showSoftInput(mEditText, 0);
	    }
	}, 300);
	imei = getIntent().getStringExtra(EXTRA_IMEI);
	// Registered for typed codes too: the SMS store change opens the verification screen.
	registerContentObserver();

	if (TextUtils.isEmpty(imei)) {
	    return;
	}

	// The 16-character length filter from setViewState also limits this text; the imei field keeps
	// the full value.
	mEditText.setText(imei);
	// A 16-character code skips the admin check and binds directly; the button stays disabled
	// until onApiResult answers.
	if(imei.length()==16){
	    SWHttpApi.bindBabyW2(this, App.getUser(this).getId(), imei);
	    addNextButton.setEnabled(false);
    }else{
    	if (!TextUtils.isEmpty(imei)) {
			checkAdmin(imei);
		}
    }

    }

    /**
     * Every switch clears the input and swaps hint, help text and length limit, so going back to
     * the code state drops a typed SIM number.
     */
    private void setViewState(int state) {
	mState = state;
	if (state == STATE_IMEI) {
	    mEditText.setHint(R.string.input_imei);
	    hintTV.setText(R.string.imei_location);
	    setMaxTextLength(16);
	} else {
	    mEditText.setHint(R.string.input_device_sim_number);
	    hintTV.setText(R.string.device_sim_to_internet);
	    setMaxTextLength(20);
	}

	mEditText.setText("");
    }

    private void setMaxTextLength(int maxLength) {
	InputFilter[] arrayOfFilter =  new InputFilter[] { 
            new InputFilter.LengthFilter(maxLength) 
        };
	mEditText.setFilters(arrayOfFilter);
    }

    @OnClick(R.id.AddNext_NextBtn)
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.AddNext_NextBtn:
	    if (mState == STATE_IMEI) {
	    	String inputImei = mEditText.getText().toString();
				// In the code state the input must pass the code check and must not already be a
				// holder in the local database before any request.
				if (!StringUtil.isIMEIOrBindCode(inputImei)) {
					ToastUtil.show(this, R.string.input_imei);
					return;
				}

			  if (isContainImei(inputImei)) {
				  ToastUtil.show(this, R.string.has_apply);
				  return;
			  }

	    	if ( mEditText.getText().toString().length() == 16) {
				SWHttpApi.bindBabyW2(this, App.getUser(this).getId(), mEditText.getText().toString());
				addNextButton.setEnabled(false);
			}else {
				checkAdmin(inputImei);
			}
	    } else {
		// In the phone state the text is the device SIM number; Next starts the registration-code
		// step.
		getCode();
	    }
	    break;
	}
    }
	/**
	 * Linear scan over the locally stored holders, with exact case-sensitive matching; holders
	 * without an imei are skipped.
	 */
	private boolean isContainImei(String imei) {
		List<HolderBean> holderBeens
			 = DBAdapter.getHolders(this);
		for (int i = 0; i < holderBeens.size(); i++) {
			if (holderBeens.get(i).getImei() != null && holderBeens.get(i).getImei().equals(imei)) {
				return true;
			}
		}
		return false;
	}
	private void checkAdmin(String imei) {
		ProgressHUD.showProgress(this,R.string.getting_infomation);
		SWHttpApi.hasAdmin(this,imei);
    	addNextButton.setEnabled(false);
		// Storing the code here makes later getCode, getUrl, sendSMS and the observer use it, not
		// whatever the field shows after the state switch.
		this.imei = imei;
	}
    
	  private void applyFollow(String imei) {
		   ProgressHUD.showProgress(this,R.string.submit);
	        SWHttpApi.applyFollow(this, App.getUser(this).getId() + "", imei.trim());
	      addNextButton.setEnabled(false); 
	    }
	private void getUrl() {
		if (!StringUtil.isEmpty(mEditText.getText().toString())) {
			 ProgressHUD.showProgress(this,R.string.submit);
			 SWHttpApi.getUrl(this, imei);
		      addNextButton.setEnabled(false);
		}else {
			ToastUtil.show(this, getResources().getString(R.string.add_new_device_no_phone_number));
		}
	}

	/**
	 * Needs a non-empty SIM number and a code stored earlier; the GET_REGIST_CODE reply then calls
	 * getUrl.
	 */
	private void getCode(){
    	if (!StringUtil.isEmpty(mEditText.getText().toString())) {
    		ProgressHUD.showProgress(this,R.string.get_random_code);
    		if (imei != null) {
    			SWHttpApi.getRegistCode(this, imei);
    			addNextButton.setEnabled(false);
			}
		}else {
			ToastUtil.show(this, getResources().getString(R.string.add_new_device_no_phone_number));
		}

	}


	//sendMessage

public void sendSMS(UrlBean urlBean){
	// Builds the device SMS from randomCode, the stored code and the URL reply, and sends it to
	// the typed SIM number. The last field is the server device type, or 1 when it is null or
	// empty: fields R, I, P, T, C give "R,u_sms_ip,I,P,T,C,apn,1".
	if (urlBean == null) {
		return;
	}
	String number = mEditText.getText().toString();
	String channel_sms = urlBean.getChannel_sms();
	if (!StringUtil.isEmpty(number)) {
		String smsBody;
		if (urlBean.getDevicetype()!=null && !urlBean.getDevicetype() .equals("")){
			smsBody =   randomCode+",u_sms_ip,"+ imei.trim()+","+urlBean.getIp()+","+urlBean.getPort()+","+urlBean.getChannel()+",apn,"+urlBean.getDevicetype();
		} else{
			smsBody =   randomCode+",u_sms_ip,"+ imei.trim()+","+urlBean.getIp()+","+urlBean.getPort()+","+urlBean.getChannel()+",apn,"+1;
		}
		CommonUtils.sendSmsBySystemApp(this, number,smsBody ,channel_sms,"验证码");
		try {
			// A type that is not a number, including empty or null, throws here and is caught, so
			// deviceType keeps its previous value.
			deviceType = Integer.parseInt(urlBean.getDevicetype());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
}

    @Override
    public void onBackPressed() {
	// Back in the phone state returns to the code state instead of leaving the screen.
	if (mState == STATE_IMEI) {
	    super.onBackPressed();
	} else {
	    setViewState(STATE_IMEI);
	}
    }

    @Override
    public void onStart(ApiEnum api, Object obj) {
	// Shown for the start of any request made through this activity.
	ProgressHUD.showProgress(this,R.string.submit);
    }

    @Override
    public void onApiResult(boolean isScuess, String msg, ApiEnum api,
	    ReturnBean<?> bean, Object obj) {
    String code =null;
    if (bean != null) {
		 code = bean.getCode();
	}
	// Every reply re-enables Next, whatever its API or result, since each request disabled it.
	addNextButton.setEnabled(true);
	switch (api) {
	    case APPLY_FOLLOW:
			// Code "1" shows success and then opens the main screen. "30002" shows the server
			// message, "40002" a fixed message, and anything else the generic failure.
			if ("1".equals(code)) {
				ProgressHUD.dismissProgress(this,true,R.string.apply_succeed, new ProgressHUD.OnProgressDismissListener() {

					@Override
					public void onProgressDismiss(ProgressHUD progressHUD) {
						App.startMain(AddNextActivity.this, true);
						finish();
					}
				});
			} else if ("30002".equals(code)) {
					ProgressHUD.dismissProgress(this);
					ToastUtil.show(this, bean.getMessage());
			}  else if ("40002".equals(code)) {
			   ProgressHUD.dismissProgress(this);
			   ToastUtil.show(this,"您的设备属于定制版，请使用移动号码申请关注");
		   }	else {
				ProgressHUD.dismissProgress(this);
				ToastUtil.show(this,getResources().getString(R.string.apply_failure));
			}
		
		break;
	case HAS_ADMIN:
		// Code "1" sends a follow request and "0" moves to the phone state. Anything else shows
		// msg.
		if (bean != null&&"1".equals(code)) {
			applyFollow(imei);
		}else if (bean != null&& "0".equals(code)) {
			setViewState(STATE_PHONE);
                   ProgressHUD.dismissProgress(this);
		} else {
			ProgressHUD.dismissProgress(this,false,msg);
		}
		break;
		case GET_REGIST_CODE:
			if (isScuess) {
				 // The reply object becomes the random code that leads the device SMS; getUrl is
				 // the next step.
				 randomCode = bean.getObject().toString();
				 getUrl();
			}else {
				ToastUtil.show(this,getResources().getString(R.string.get_failure));
			}
		ProgressHUD.dismissProgress(this);
		break;
		case GET_URL:
		ProgressHUD.dismissProgress(this);
			if (isScuess) {
				// The URL reply is kept for the observer before the SMS is sent. waitingForSms is
				// set only after a successful reply.
				mBean = (UrlBean) bean.getObject();
				sendSMS(mBean);
				waitingForSms = true;
			}

			break;
			case BIND_BABYWEI2:
				// bean is dereferenced on success; a failure with a null bean shows the
				// network-error message.
				LogUtils.e("result:"+bean);
				if (isScuess) {
					CandyBindBean candyBindBean = (CandyBindBean) bean.getObject();
					deviceType = candyBindBean.getDeviceType();
					// An admin result refreshes the device list by broadcast and opens device
					// setup with the new id; otherwise a success message leads to the main screen.
					if (candyBindBean.isAdmin()) {
						sendBroadcast(new Intent("com.brasavel.capsule.REFRESH_DEVICE_LIST").addCategory("com.brasavel.wherecom"));
						Intent intent = new Intent();
						intent.putExtra(AddCapsuleVerifyActivity.EXTRA_HOLDER_ID, candyBindBean.getId());
						intent.putExtra(AddCapsuleVerifyActivity.EXTRA_DEVICE_TYPE, deviceType);
						intent.setClass(AddNextActivity.this, SetCapsuleInfoActivity.class);
						startActivity(intent);
						finish();

					}else{
						ProgressHUD.dismissProgress(this,true,R.string.message_operation_success, new ProgressHUD.OnProgressDismissListener() {

							@Override
							public void onProgressDismiss(ProgressHUD progressHUD) {
								App.startMain(AddNextActivity.this, true);
								finish();

							}
						});
					}
				}else{
					if (bean != null) {
						ProgressHUD.dismissProgress(this,false,msg);

					}else{
						ProgressHUD.dismissProgress(this,false,R.string.unknown_network_error);
					}
				}
				break;
	}
    }

    @Override
    protected void onDestroy() {
	// 主动关闭键盘
		mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		super.onDestroy();
		if (mContentObserver != null) {
			getContentResolver().unregisterContentObserver(mContentObserver);
		}
    }
	private void registerContentObserver() {
		Uri SMS_INBOX = Uri.parse("content://sms/");
		mContentObserver = new ContentObserver(new Handler()) {
			@SuppressLint("NewApi")
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				super.onChange(selfChange, uri);
				// The flag is cleared first so one SMS step opens one verification screen. This
				// activity is not finished, so back from verification returns here in the phone
				// state.
				if (waitingForSms){
					waitingForSms = false;
					Intent intent = new Intent();
					intent.putExtra(EXTRA_IMEI, imei);
					intent.putExtra(EXTRA_PHONE, mEditText.getText().toString());
					intent.putExtra(EXTRA_DEVICE_TYPE, deviceType);
					intent.putExtra(EXTRA_CHANNEL_SMS, mBean.getChannel_sms());
					intent.setClass(AddNextActivity.this, AddCapsuleVerifyActivity.class);
					startActivity(intent);
				}
			}
		};
		getContentResolver().registerContentObserver(SMS_INBOX, true,
				mContentObserver);
	}
  
}
