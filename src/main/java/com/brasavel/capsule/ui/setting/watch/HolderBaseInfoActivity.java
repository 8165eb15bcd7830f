/*
 * Android screen that shows one watch holder's profile (name, phone, avatar, sex, birthday,
 * height, weight, grade, relation) and lets an admin edit and upload it. The holder passed in the
 * intent fills the views at once, then the server detail is fetched; on return it is merged into
 * the local database row and the views are redrawn. Pickers, the date window, text watchers, the
 * photo hook and the relation screen each update holderDetailBean or the visible text and set
 * isChanged. Save copies the visible values back into holderDetailBean and uploads it; on success
 * the database is updated, a refresh broadcast is sent and the screen closes.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.PictureActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderDetailBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.constants.Extras;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.capsule.ui.friend.AddCapsuleActivity;
import com.brasavel.utils.EditTextUtils;
import com.brasavel.utils.FileLogger;
import com.brasavel.utils.GlideUtil;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ChooseDialog;
import com.brasavel.widget.DateWindow;
import com.brasavel.widget.ProgressHUD;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the API callback, as the click listener handed to the title's save button, and as the
 * text watcher on both the name and phone fields.
 */
public class HolderBaseInfoActivity extends PictureActivity implements
		BaseApi.Callback, View.OnClickListener, TextWatcher {
	@ViewInject(R.id.birthday)
	private TextView tv_birthday;

	@ViewInject(R.id.tv_height)
	private TextView tv_height;

	@ViewInject(R.id.tv_weight)
	private TextView tv_weight;

	@ViewInject(R.id.tv_sex)
	private TextView tv_Sex;

	@ViewInject(R.id.phone_number)
	private EditText etPhoneNumber;

	@ViewInject(R.id.name)
	private EditText ed_name;

	@ViewInject(R.id.ll_weight)
	private LinearLayout ll_weight;

	@ViewInject(R.id.ll_height)
	private LinearLayout ll_height;

	@ViewInject(R.id.ll_grade)
	private LinearLayout ll_grade;

	@ViewInject(R.id.tv_grade)
	private TextView tv_grade;

	@ViewInject(R.id.layout_content)
	private LinearLayout layoutContent;

	@ViewInject(R.id.ll_relationship)
	private LinearLayout ll_relationship;

	@ViewInject(R.id.tv_relation)
	private TextView tv_relation;

	@ViewInject(R.id.avatar)
	private ImageView avatarView;

	@ViewInject(R.id.layout_man)
	private View layoutMan;

	@ViewInject(R.id.layout_femail)
	private View layoutFemail;

	@ViewInject(R.id.ic_avatar)
	private ImageView ic_avatar;

	@ViewInject(R.id.ic_name)
	private ImageView ic_name;

	@ViewInject(R.id.icBirthday)
	private View icBirthday;

	@ViewInject(R.id.icGrade)
	private View icGrade;

	@ViewInject(R.id.icHeight)
	private View icHeight;

	@ViewInject(R.id.icSex)
	private View icSex;

	@ViewInject(R.id.icWeight)
	private View icWeight;

	@ViewInject(R.id.ic_relationship)
	private ImageView ic_relationship;

	/**
	 * Keys that onSaveInstanceState uses to store the two ids and the photo path.
	 */
	public final static String SAVE_INSTANCE_HOLDERID = "instance_holder_id";
	public final static String SAVE_INSTANCE_IMAGE_PATH = "save_instance_image_path";
	public final static String SAVE_INSTANCE_MONITORID = "instance_monitor_id";

	/**
	 * Request codes matched in onActivityResult; results that are not RESULT_OK are dropped before
	 * any code is checked.
	 */
	public static final int REQUEST_CHOOSE_SEX = 0x0b;
	public static final int REQUEST_RELATION = 0x7d1;
	public static final int REQUEST_QR = 0x7d2;

	public static final String EXTRA_HOLDER_DETAIL_IMEI = "extra_imei";
	public static final String EXTRA_HOLDER_DETAIL_HOLDERID = "extra_holder_id";
	public static final String EXTRA_HOLDER_DETAIL_MONITORID = "extra_monitor_id";
	/**
	 * Extras put on the intent that opens RelationActivity.
	 */
	public static final String EXTRA_HOLDERDETAIL_BEAN = "holder_detailbean";
	public static final String EXTRA_HOLDERBEAN = "holderbean";

	/**
	 * Picker selection derived from the sex text: 0 for maleUnit, 1 for femaleUnit, -1 for
	 * anything else.
	 */
	private int sexInt;

	/**
	 * Set by every edit path; save does nothing while it is false, and onResume only reloads the
	 * phone while it is false.
	 */
	private boolean isChanged;

	private HolderBean currentHolder = null;
	/**
	 * Null until GET_HOLDER_DETAIL succeeds; isAdmin() reads it, so the admin pickers stay inert
	 * until it loads, and save writes into it.
	 */
	private HolderDetailBean holderDetailBean;
	private DateWindow dateWin;// 日期控件

	/**
	 * Height and weight are shown as the number followed by the hint, and save strips the hint
	 * again, so "120" is displayed as "120" plus heightHint and saved as "120".
	 */
	private String maleUnit;
	private String femaleUnit;
	private String heightHint;
	private String weightHint;

	/**
	 * A value of 0 in either id stops getHolderDetail from sending a request.
	 */
	private long monitorId;
	private long holderId;

	/**
	 * Null unless a photo was taken; save passes it as the avatar as it stands.
	 */
	private String mCurrentPhotoPath;

	private String deviceType;

	/**
	 * Replaced by a new dialog each time a picker row is tapped.
	 */
	private MyChooseDialog myChooseDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_holder_settings,
				R.string.detail_jbxx, true);
		ViewUtils.inject(this);
		// initData must run first, because initView reads deviceType and currentHolder, and
		// getHolderDetail needs monitorId and holderId. Without a holder initData closes the screen.
		initData();
		if (currentHolder == null) {
			return;
		}
		initView();
		getHolderDetail();
	}

	private void initView() {
		switchParticularDeviceType(deviceType);
		switchToParticularPerssion(deviceType, currentHolder.getIsAdmin());

		etPhoneNumber.addTextChangedListener(this);

		// The window only opens when isAdmin() is true, which requires holderDetailBean, so
		// setBirthday below has a bean to write to.
		dateWin = new DateWindow(this, DateWindow.BIRTHDAY_YEAR_VALUE);
		dateWin.setDataListener(new DateWindow.DataListener() {
			@Override
			public void setData(final String data) {
				if (!TextUtils.isEmpty(data)) {
					// 日期不能大于今天
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyy-MM-dd");
					try {
						// The parsed date is midnight of the chosen day in the default time zone,
						// so today passes and only later days are rejected; if parsing fails the
						// trace is printed and the date is still accepted.
						if (dateFormat.parse(data).getTime() > System
								.currentTimeMillis()) {
							ToastUtil.show(HolderBaseInfoActivity.this,
									R.string.birthday_after_today);
							return;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					holderDetailBean.setBirthday(data);
					tv_birthday.setText(data);
					isChanged = true;
				}
			}
		});
		// Must come after dateWin is created, because showCacheViewText calls dateWin.setDate.
		showCacheViewText(currentHolder);
	}

	private void initData() {
		currentHolder = (HolderBean) getIntent().getSerializableExtra(
				"current_holder");
		if (currentHolder == null) {
			finish();
			return;
		}
		setPhoneText(currentHolder.getSim());
		maleUnit = getResources().getString(R.string.add_capsule_m);
		femaleUnit = getResources().getString(R.string.add_capsule_w);
		heightHint = getResources().getString(R.string.hight_hint);
		weightHint = getResources().getString(R.string.weight_hint);
		monitorId = currentHolder.getMonitorId();
		holderId = currentHolder.getHolderId();
		deviceType = currentHolder.getDevicetype();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A number typed before leaving (for a photo, say) is kept.
		if (!isChanged) {
			setPhoneText(currentHolder.getSim());
		}
		EditTextUtils.limitInput(ed_name, 16);
	}

	/**
	 * 显示控件数据
	 * 
	 * @param holderBean
	 *            ：被监护人详情类
	 */
	private void showCacheViewText(HolderBean holderBean) {
		if (holderBean == null) {
			return;
		}

		setSexText(holderBean.getSex());

		int defHead;
		if (App.isBabyK7(holderBean.getDevicetype())) {
			defHead = R.drawable.avatar_2_def;
		} else {

			if (holderBean.getSex() == null)
				defHead = R.drawable.avatar_1_def;
			else if (holderBean.isBoy())
				defHead = R.drawable.avatar_1_holder_boy;
			else
				defHead = R.drawable.avatar_1_holder_girl;
		}

		// holderBean is already known to be non-null here, so this always takes getFullAvatar.
		String avatarUrl = holderBean != null ? holderBean.getFullAvatar() : "";
		GlideUtil.showImage(this, avatarUrl, avatarView, defHead);

		setHeightText(holderBean.getHeight());

		setWeightText(holderBean.getWeight());

		setNameText(holderBean.getHolderName());

		setGradeText(holderBean.getGrade());

		setBirthDayText(holderBean.getBirthday());
		dateWin.setDate(holderBean.getBirthday());

		setRelationshipText(holderBean.getRelation());
	}

	private void showViewText(HolderDetailBean holderDetailBean) {

		setSexText(holderDetailBean.getGender());

		holderDetailBean.showHeadOnImageView(this, avatarView);

		setHeightText(holderDetailBean.getHeight());

		setWeightText(holderDetailBean.getWeight());

		setNameText(holderDetailBean.getName());

		setGradeText(holderDetailBean.getGrade());

		setBirthDayText(holderDetailBean.getBirthday());
		dateWin.setDate(holderDetailBean.getBirthday());

		setRelationshipText(holderDetailBean.getRelation());
	}

	/**
	 * Admin is read from currentHolder here, whereas the click handlers read it from
	 * holderDetailBean. Admins get the save button (mode 3) and an editable name; others get an
	 * empty title button and no arrows. The phone is editable only for an admin on a Gen2 device
	 * and never on other device types.
	 */
	private void switchToParticularPerssion(String deviceType, int isAdmin) {
		if (isAdmin == 1) {
			setTitleRightMode(3,
					R.string.save, this);
		} else {
			setTitleRightMode(0, 0, null);
			hideArrowSymbol();
		}
		ed_name.setEnabled(isAdmin == 1);
		ed_name.setClickable(isAdmin == 1);

		if (App.isGen2(deviceType)) {
			etPhoneNumber.setEnabled(isAdmin == 1);
			etPhoneNumber.setClickable(isAdmin == 1);
		} else {
			etPhoneNumber.setEnabled(false);
			etPhoneNumber.setClickable(false);
		}
	}

	private void hideArrowSymbol() {
		ic_avatar.setVisibility(View.INVISIBLE);
		ic_name.setVisibility(View.INVISIBLE);
		icBirthday.setVisibility(View.INVISIBLE);
		icGrade.setVisibility(View.INVISIBLE);
		icHeight.setVisibility(View.INVISIBLE);
		icSex.setVisibility(View.INVISIBLE);
		icWeight.setVisibility(View.INVISIBLE);
	}

	/**
	 * The watcher is detached while the text is set so filling the field does not mark the form as
	 * changed; removing before adding keeps exactly one registration even when nothing is set.
	 */
	private void setNameText(String name) {
		if (!TextUtils.isEmpty(name)) {
			ed_name.removeTextChangedListener(this);
			ed_name.setText(name);
			ed_name.addTextChangedListener(this);
		} else {
			ed_name.removeTextChangedListener(this);
			ed_name.addTextChangedListener(this);
		}
	}

	/**
	 * Every setter below except setNameText treats a value equal to this text the same as an empty
	 * one.
	 */
	private String nullValue = "null";

	private void setPhoneText(String phone) {
		if (!StringUtil.isValid(phone) || nullValue.equals(phone)) {
			this.etPhoneNumber.removeTextChangedListener(this);
			this.etPhoneNumber.addTextChangedListener(this);
		} else {
			this.etPhoneNumber.removeTextChangedListener(this);
			this.etPhoneNumber.setText(phone);
			this.etPhoneNumber.addTextChangedListener(this);
		}
	}

	private void setHeightText(String height) {
		if (StringUtil.isValid(height) && !nullValue.equals(height)) {
			tv_height.setText(height + heightHint);
		}
	}

	private void setWeightText(String weight) {
		if (StringUtil.isValid(weight) && !nullValue.equals(weight)) {
			tv_weight.setText(weight + weightHint);
		}
	}

	/**
	 * A pure digit string is an index into the grade array, for example "2" shows the third entry;
	 * an out-of-range index leaves the text as it was, and any other non-empty text is shown
	 * unchanged.
	 */
	private void setGradeText(String grade) {
		if (StringUtil.isValid(grade) && !nullValue.equals(grade)) {
			String reg = "[\\d]+";
			Pattern p = Pattern.compile(reg);
			Matcher match = p.matcher(grade);
			String[] array = getResources().getStringArray(
					R.array.add_capsule_grade);
			if (match.matches()) {
				int grade_int = Integer.valueOf(grade);
				if (grade_int >= 0 && grade_int < array.length) {
					tv_grade.setText(array[grade_int]);
				}
			} else {
				if (!TextUtils.isEmpty(grade)) {
					tv_grade.setText(grade);
				} else {
					tv_grade.setText(array[0]);
				}
			}
		}
	}

	/**
	 * Only "male" and "woman" map to the localized units; every other value, including empty,
	 * blanks the field.
	 */
	private void setSexText(String sex) {
		if (StringUtil.isValid(sex) && !nullValue.equals(sex)) {
			if ("male".equals(sex)) {
				tv_Sex.setText(maleUnit);
			} else if ("woman".equals(sex)) {
				tv_Sex.setText(femaleUnit);
			} else {
				tv_Sex.setText("");
			}
		} else {
			tv_Sex.setText("");
		}
	}

	private void setBirthDayText(String birthday) {
		if (StringUtil.isValid(birthday) && !nullValue.equals(birthday)) {
			tv_birthday.setText(birthday);
		}
	}

	/**
	 * Numeric relations are indexes into the relation array; other text is shown unchanged.
	 */
	private void setRelationshipText(String relation) {
		if (StringUtil.isValid(relation) && !nullValue.equals(relation)) {
			String reg = "[\\d]+";
			Pattern p = Pattern.compile(reg);
			Matcher match = p.matcher(relation);
			if (match.matches()) {// 正则表达式 <==>是数字
				setIndexRelationshipText(Integer.valueOf(relation));
			} else {// 正则表达式<==>不是数字
				tv_relation.setText(relation);
			}
		}
	}

	private void setIndexRelationshipText(int relation) {
		String[] array = getResources()
				.getStringArray(R.array.add_capsule_relation);
		if (relation >= 0 && relation < array.length) {
			tv_relation.setText(array[relation]);
		}
	}

	private int getRelationshipIndex(String relationText) {
		String[] array = getResources()
				.getStringArray(R.array.add_capsule_relation);
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(relationText)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Gate for every picker; false while the detail has not loaded, regardless of the intent
	 * holder's flag.
	 */
	private boolean isAdmin() {
		return null != holderDetailBean && holderDetailBean.isAdmin();
	}

	@Override
	protected void onDestroy() {
		// Dismisses the date popup if it is still showing before the window goes away.
		if (dateWin != null && dateWin.isShowing()) {
			dateWin.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * The relation row is not gated by isAdmin(); instead the admin flag is passed as need_save to
	 * RelationActivity.
	 */
	@OnClick({ R.id.ll_grade, R.id.birthday_button, R.id.layout_Sex,
			R.id.name_button, R.id.ll_height, R.id.ll_weight,
			R.id.ll_relationship, R.id.ll_avatar, R.id.name_button })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.birthday_button:
			if (isAdmin()) {
				dateWin.show(holderDetailBean.getBirthday());
			}
			break;
		case R.id.layout_Sex:
			if (isAdmin()) {
				// The current choice is read back from the displayed text, so a field showing
				// femaleUnit gives 1, which the dialog receives as its current selection after it
				// is shown.
				if (maleUnit.equals(tv_Sex.getText().toString())) {
					sexInt = 0;
				} else if (femaleUnit.equals(tv_Sex.getText().toString())) {
					sexInt = 1;
				} else {
					sexInt = -1;
				}
				// sex chooser
				myChooseDialog = new MyChooseDialog(this, 5);
				myChooseDialog.show();
				myChooseDialog.setCurrent(sexInt);
			}
			break;
		case R.id.ll_avatar:
			if (isAdmin()) {
				showPopupMenu();
			}
			break;
		case R.id.name_button:
			// Puts the cursor before the last character, so "Anna" (length 4) gets selection 3; an
			// empty field is left untouched.
			if (ed_name.getText().length() > 0) {
				ed_name.setSelection(ed_name.getText().length() - 1);
			}
			break;
		case R.id.ll_weight:
			if (isAdmin()) {
				// weight chooser
				myChooseDialog = new MyChooseDialog(this, 2);
				myChooseDialog.show();
				// The dialog gets the displayed text including weightHint, not the bare number.
				myChooseDialog.setWeightCurrent(tv_weight.getText().toString());
			}
			break;
		case R.id.ll_grade:
			if (isAdmin()) {
				// grade chooser
				myChooseDialog = new MyChooseDialog(this, 4);
				myChooseDialog.show();
				myChooseDialog.setGradeCurrent(tv_grade.getText().toString());
			}
			break;
		case R.id.ll_height:
			if (isAdmin()) {
				// height chooser
				myChooseDialog = new MyChooseDialog(this, 1);
				myChooseDialog.show();
				myChooseDialog.setCurrent(tv_height.getText().toString());
			}
			break;
		case R.id.ll_relationship:
			Intent intent = new Intent(HolderBaseInfoActivity.this,
					RelationActivity.class);
			intent.putExtra(EXTRA_HOLDERDETAIL_BEAN, holderDetailBean);
			intent.putExtra(EXTRA_HOLDERBEAN, currentHolder);
			intent.putExtra("need_save", currentHolder != null
					&& currentHolder.getIsAdmin() == 1);
			// Passes the relation from currentHolder, which onActivityResult keeps in sync with
			// the last pick.
			intent.putExtra("relation", currentHolder.getRelation());
			startActivityForResult(intent, REQUEST_RELATION);
			break;
		// The save button is not in the @OnClick list; it reaches here through the listener passed
		// to setTitleRightMode. Nothing is sent unless a field changed and the detail has loaded,
		// and an empty phone is reported before an empty name.
		case R.id.act_abs_btn_right:
			if (!isChanged || holderDetailBean == null) {
				return;
			}
			if (StringUtil.isEmpty(etPhoneNumber.getText().toString())) {
				ToastUtil.show(HolderBaseInfoActivity.this,
						R.string.set_capsuleinfo_sim_hint,
						Toast.LENGTH_LONG);
				return;
			} else {
				if (StringUtil.isEmpty(ed_name.getText().toString())) {
					ToastUtil.show(HolderBaseInfoActivity.this,
							R.string.name_null_value_remide,
							Toast.LENGTH_LONG);
					return;
				}
			}
			save();
			break;
		}
	}

	/**
	 * 拍完照后的回调
	 * 
	 * @param path
	 *            图片存放的绝对路径
	 */
	@Override
	public void handleTakePicture(String path) {
		// Only stores the path and previews it; the file is uploaded later through save.
		this.mCurrentPhotoPath = path;
		GlideUtil.showImage(this, path, avatarView,
				R.drawable.head_iamge_bg);
		isChanged = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CHOOSE_SEX:
			if (data == null) {
				return;
			}
			// Values other than 0 or 1 leave the text and gender untouched but still mark the form
			// as changed.
			sexInt = data.getIntExtra("sex_result", -1);
			if (sexInt == 0) {
				tv_Sex.setText(maleUnit);
				holderDetailBean.setGender("male");
			} else if (sexInt == 1) {
				tv_Sex.setText(femaleUnit);
				holderDetailBean.setGender("woman");
			}
			isChanged = true;
			break;
		case REQUEST_RELATION:
			if (data == null) {
				return;
			}
			// A missing extra gives -1, which is stored as "-1" while the label stays unchanged; a
			// result of 2 stores "2" in both beans and shows the third relation entry.
			int relation = data.getIntExtra("relation", -1);
			currentHolder.setRelation(String.valueOf(relation));
			if (holderDetailBean != null) {
				holderDetailBean.setRelation(currentHolder.getRelation());
			}
			String[] array = getResources().getStringArray(
					R.array.add_capsule_relation);
			if (relation >= 0 && relation < array.length) {
				tv_relation.setText(array[relation]);
			}
			isChanged = true;
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 处理软键盘的隐藏
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard so it does not stay open over the next screen.
		imm.hideSoftInputFromWindow(getWindow().getDecorView()
				.getWindowToken(), 0);
	}

	/**
	 * 保存数据
	 */
	private void save() {
		// Fields edited only on screen (birthday, name, height, weight, phone) are copied from the
		// views here; sex, grade and relation were already written into holderDetailBean by their
		// pickers. The reply arrives in onApiResult as UPDATE_HOLDER_INFO.
		String birthday = tv_birthday.getText().toString();
		String nickName = ed_name.getText().toString().trim();

		holderDetailBean.setBirthday(birthday);
		holderDetailBean.setName(nickName);
		holderDetailBean.setHeight(tv_height.getText().toString()
				.replace(heightHint, ""));
		holderDetailBean.setWeight(tv_weight.getText().toString()
				.replace(weightHint, ""));

		holderDetailBean.setMonitorId(monitorId);
		holderDetailBean.setAvatar(mCurrentPhotoPath);
		holderDetailBean.setSim(etPhoneNumber.getText().toString());

		FileLogger.e("path:" + mCurrentPhotoPath);
		SWHttpApi.updateHolderDetail(this, holderDetailBean);
	}

	/**
	 * Candy devices hide height, weight, grade, relation and the divider; Gen1 shows height,
	 * weight and relation; all other types show height and weight without relation. Outside Candy,
	 * grade visibility is left to the layout.
	 */
	private void switchParticularDeviceType(String deviceType) {
		if (App.isCandy(deviceType)) {
			ll_height.setVisibility(View.GONE);
			ll_weight.setVisibility(View.GONE);
			ll_grade.setVisibility(View.GONE);
			ll_relationship.setVisibility(View.GONE);
			findViewById(R.id.holder_detail_line).setVisibility(View.GONE);
		} else if (App.isGen1(deviceType)) {
			ll_height.setVisibility(View.VISIBLE);
			ll_weight.setVisibility(View.VISIBLE);
			ll_relationship.setVisibility(View.VISIBLE);
		} else {
			ll_height.setVisibility(View.VISIBLE);
			ll_weight.setVisibility(View.VISIBLE);
			ll_relationship.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(SAVE_INSTANCE_MONITORID, this.monitorId);
		outState.putLong(SAVE_INSTANCE_HOLDERID, this.holderId);
		outState.putString(SAVE_INSTANCE_IMAGE_PATH, this.mCurrentPhotoPath);
	}

	private void getHolderDetail() {
		// If either id is 0, no request is sent, so the views keep the intent values and
		// holderDetailBean stays null.
		if (holderId == 0 || monitorId == 0) {
			return;
		}
		SWHttpApi.getHolderDetail(this, monitorId, holderId);
	}

	@Override
	public void onStart(ApiEnum api, Object data) {
		// An update shows "processing"; every other call shows "loading".
		switch (api) {
		case UPDATE_HOLDER_INFO:
			ProgressHUD.showProgress(this, R.string.processing);
			break;

		default:
			ProgressHUD.showProgress(this, R.string.loading);
			break;
		}
	}

	@Override
	public void onApiResult(boolean result, String errormsg, ApiEnum api,
			ReturnBean<?> returnBean, Object data) {
		// On failure only the progress is dismissed with a message; no bean, view or database
		// state changes.
		if (!result) {
			switch (api) {
			case UPDATE_HOLDER_INFO:
				ProgressHUD.dismissProgress(this, false, getResources()
						.getString(R.string.submit_failure));
				break;

			default:
				ProgressHUD.dismissProgress(this, false,
						R.string.progress_dialog_msg_failed_default);
				break;
			}
			return;
		}

		ProgressHUD.dismissProgress(this);

		switch (api) {
		case GET_HOLDER_DETAIL:
			// The detail is merged into the stored HolderBean, and that merged holder is what gets
			// redrawn. If no row exists for the id, the intent holder is redrawn unchanged, but
			// holderDetailBean is still set, which enables editing.
			holderDetailBean = (HolderDetailBean) returnBean.getObject();
			if (holderDetailBean == null) {
				return;
			}
			HolderBean holder = DBAdapter.getHolderById(this,
					holderDetailBean.getHolderId());

			if (holder != null) {
				holderDetailBean.copyTo(holder);
				currentHolder = holder;
				DBAdapter.updateHolder(this, holder);
			}
			if (!isFinishing()) {
				showCacheViewText(currentHolder);
			}
			break;
		case UPDATE_HOLDER_INFO:
			// The server reply carries the new full avatar URL; deviceType is put back on the bean
			// before copyTo so the stored holder keeps its type.
			String fullAvatar = (String) returnBean.getObject();
			if (holderDetailBean == null) {
				return;
			}
			holderDetailBean.setDeviceType(deviceType);
			holderDetailBean.copyTo(currentHolder);
			if (!TextUtils.isEmpty(fullAvatar)) {
				currentHolder.setFullAvatar(fullAvatar);
			}

			DBAdapter.updateHolder(this, currentHolder);
			// The main screen's tabs and watch menu reload the holder from the database.
			sendBroadcast(new Intent(Extras.ACTION_REFRESH_HOLDER).setPackage(getPackageName()));
			ToastUtil.show(this, getResources()
					.getString(R.string.submit_succeed));
			finish();
			break;

		// Removes the database's current holder, clears all local data once no holders are left,
		// then asks for the holder list to decide where to go next.
		case UNBOUND_DEVICE:
			DBAdapter.delHolder(this, DBAdapter.getCurrentHolder(this));
			if (DBAdapter.getHolders(HolderBaseInfoActivity.this).size() == 0) {
				DBAdapter.delAllData(this);
			}
			SWHttpApi.getHolderList(this, App.getUser(this)
					.getId());
			break;
		case CANCEL_FOLLOW:
			DBAdapter.delHolder(this, DBAdapter.getCurrentHolder(this));
			if (DBAdapter.getHolders(HolderBaseInfoActivity.this).size() == 0) {
				DBAdapter.delAllData(this);
			}
			SWHttpApi.getHolderList(this, App.getUser(this)
					.getId());
			Toast.makeText(this,
					getResources().getString(R.string.cancel_succeed),
					Toast.LENGTH_SHORT).show();
			break;
		case GET_HOLDER_LIST:
			// An empty list opens AddCapsuleActivity with no way back; otherwise the main tabs are
			// opened. Both use CLEAR_TOP, and this screen finishes in either case.
			List<?> objectList = (List<?>) returnBean.getObject();
			if (objectList.size() == 0) {
				Intent intent = new Intent(HolderBaseInfoActivity.this,
						AddCapsuleActivity.class);
				intent.putExtra(AddCapsuleActivity.EXTRA_CAN_GO_BACK, false);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				Intent intent = new Intent(HolderBaseInfoActivity.this,
						MainTabActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			finish();
			break;
		}

	}

	/**
	 * Writes each pick back to the screen. Grade stores the picked position as its index string
	 * and sex stores "male" or "woman"; height and weight only change the text, which save parses
	 * later.
	 */
	class MyChooseDialog extends ChooseDialog {

		public MyChooseDialog(Context context, int kind) {
			super(context, kind);
		}

		@Override
		protected void onResult(int kind, String text, int position) {
			switch (kind) {
			case 4: // grade
				tv_grade.setText(text);
				holderDetailBean.setGrade(String.valueOf(position));
				isChanged = true;
				break;
			case 5: // sex
				tv_Sex.setText(text);
				if (maleUnit.equals(text)) {
					holderDetailBean.setGender("male");
				} else if (femaleUnit.equals(text)) {
					holderDetailBean.setGender("woman");
				} else {
					// Text matching neither unit is also stored as "male".
					holderDetailBean.setGender("male");
				}
				isChanged = true;
				break;
			case 2: // weight
				// The picker text carries a unit suffix, so "30 kg" becomes "30" before weightHint
				// is appended.
				text = text.replace(" kg", "");
				tv_weight.setText(text + weightHint);
				isChanged = true;
				break;
			case 1: // height
				text = text.replace(" cm", "");
				tv_height.setText(text + heightHint);
				isChanged = true;
				break;
			}
		};
	};

	/**
	 * Fires for both the name and phone fields; programmatic fills avoid it by detaching the
	 * watcher first.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		isChanged = true;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
