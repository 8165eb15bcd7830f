/*
 * Form for adding or editing one family contact name and number for the current holder, optionally
 * filled from a contact chosen in the system picker. The intent's "phonenumber" extra decides the
 * mode: empty means add via SWHttpApi.addSOSNumber, otherwise edit via SWHttpApi.editorSOSAdmin
 * with the old number. onActivityResult reads the picked contact through two content-resolver
 * queries into the two fields. The request answers in onApiResult, which closes the screen with
 * RESULT_OK on code "1" and otherwise dismisses the progress HUD with an error text.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ProgressHUD;

public class AddFamilyNumberActivity extends BaseActivity implements BaseApi.Callback, View.OnClickListener {

	@ViewInject(R.id.et_name)
	private EditText et_name;// 姓名
	@ViewInject(R.id.et_phone)
	private EditText et_phone;// 电话号码
	/**
	 * Holds the number passed for editing; a non-empty value switches saving to the edit request
	 * and is sent as the number to replace.
	 */
	private String oldMobile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentViewWithRightText(
				R.layout.act_add_emergency_contact,
				R.string.set_add_number,
				R.string.set_sos_by_phone,
				this, true);

		ViewUtils.inject(this);

		Bundle extras = getIntent().getExtras();
		if (null != extras) {
			oldMobile = extras.getString("phonenumber");
			et_name.setText(extras.getString("name"));
			et_phone.setText(extras.getString("phonenumber"));
		}

	}

	@Override
	@OnClick(R.id.btn_ok)
	public void onClick(View v) {
		switch (v.getId()) {
		// 从通讯录选取号码
		case R.id.act_abs_btn_right:
			// Asks a picker for a single phone entry; a failure to start it, such as no app able
			// to handle the intent, is only printed.
			Intent pickContact = new Intent(Intent.ACTION_GET_CONTENT);
			pickContact.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			try {
				startActivityForResult(pickContact, PhoneRequestCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_ok:
			// 没有旧号码时为新增，否则为修改
			if (oldMobile == null || oldMobile.equals("")) {
				if (et_name.getText().toString().equals("")) {
					ToastUtil.show(AddFamilyNumberActivity.this, R.string.add_sos_input_name);
					return;
				}
				if (et_phone.getText().toString().equals("")) {
					ToastUtil.show(AddFamilyNumberActivity.this, R.string.add_sos_input_number);
					return;
				}
				// With no current holder stored, nothing is sent and no progress HUD appears.
				HolderBean holder = DBAdapter.getCurrentHolder(AddFamilyNumberActivity.this);
				if (null != holder) {
					ProgressHUD.showProgress(AddFamilyNumberActivity.this, R.string.loading);
					SWHttpApi.addSOSNumber(
							this,
							"" + holder.getHolderId(), et_name.getText().toString(),
							replaceStringByIndex(et_phone.getText().toString()));
				}

			} else {
				if (et_name.getText().toString().equals("")) {
					ToastUtil.show(AddFamilyNumberActivity.this, R.string.add_sos_input_name);
					return;
				}
				if (et_phone.getText().toString().equals("")) {
					ToastUtil.show(AddFamilyNumberActivity.this, R.string.add_sos_input_number);
					return;
				}
				HolderBean holder = DBAdapter.getCurrentHolder(AddFamilyNumberActivity.this);
				if (null != holder) {
					ProgressHUD.showProgress(AddFamilyNumberActivity.this, getString(R.string.security_update_editor) + "...");
					SWHttpApi.editorSOSAdmin(
							this,
							"" + holder.getHolderId(), et_name.getText().toString().trim(), oldMobile,
							et_phone.getText().toString());
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PhoneRequestCode:
				if (data == null) {
					return;
				}

				Uri contactData = data.getData();
				Cursor cursor = null;
				String numberPhone = null;
				String name = null;
				String contactId = null;
				try {
					// First query reads the display name and _ID from the returned row; the _ID is
					// matched against Phone._ID in the second query to get the number.
					cursor = getContentResolver().query(contactData, null, null, null, null);
					if (cursor.moveToFirst()) {
						name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
						contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				// No row means no id to look up, so both fields stay as they were.
				if (contactId == null) {
					return;
				}

				cursor = null;
				try {
					cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
							ContactsContract.CommonDataKinds.Phone._ID + " = ?", new String[] { contactId }, null);

					if (cursor.moveToNext()) {
						numberPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}

				if (numberPhone != null) {
					// Separators are removed before display, e.g. "12-34 56" becomes "123456".
					et_phone.setText(numberPhone.replace("-", "").replace(" ", ""));
				}

				if (name != null) {
					et_name.setText(name);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Keeps the first character as is, so a leading "+" survives, and turns each later character
	 * that CommonUtils.isNumeric rejects into "p", e.g. "+12 34" gives "+12p34"; null input gives
	 * "".
	 */
	private String replaceStringByIndex(String inputString) {
		if (inputString == null) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < inputString.length(); i++) {
			if (i == 0) {
				builder.append(inputString.substring(i, i + 1));
			} else {
				String tempS = inputString.substring(i, i + 1);
				if (!CommonUtils.isNumeric(tempS)) {
					builder.append("p");
				} else {
					builder.append(tempS);
				}
			}
		}
		return builder.toString();
	}

	@Override
	public void onApiResult(boolean success, String message, ApiEnum api, ReturnBean<?> bean, Object tag) {

		// A null bean means no parsed response and shows the generic request failure.
		if (null != bean) {
			if (api == ApiEnum.EDITOR_SOS_ADMIN)// 修改SOS号码
			{
				// On success the HUD is not dismissed here; the activity finishes and returns its
				// original intent with RESULT_OK.
				if ("1".equals(bean.getCode())) {
					setResult(Activity.RESULT_OK, getIntent());
					finish();
				} else {
					ProgressHUD.dismissProgress(AddFamilyNumberActivity.this, false, R.string.message_operation_failed);
				}
			} else {
				// Add responses have three outcomes: "1" closes the screen, "40004" shows a fixed
				// message, any other code shows the server's message.
				if ("1".equals(bean.getCode())) {
					setResult(Activity.RESULT_OK, getIntent());
					finish();
				} else if ("40004".equals(bean.getCode())) {
					// 定制版设备只能添加移动号码
					ProgressHUD.dismissProgress(AddFamilyNumberActivity.this, false, "您的设备属于定制版，只能添加移动号码作为亲情号");
				} else {
					ProgressHUD.dismissProgress(AddFamilyNumberActivity.this, false, bean.getMessage());
				}
			}
		} else {
			ProgressHUD.dismissProgress(AddFamilyNumberActivity.this, false, R.string.request_failure);
		}
	}

	/**
	 * Request code shared by startActivityForResult and the switch in onActivityResult.
	 */
	public static final int PhoneRequestCode = 1;
}
