/*
 * Shows three sound modes and saves the chosen one for the holder passed in the intent. Modes are
 * numbered 1 to 3 in audioType and in the bean, while tvList and ivList are indexed 0 to 2, so
 * onCreate subtracts one before highlighting. Clicking a row sets audioType and moves the
 * highlight. Save writes the mode into the bean and sends SWHttpApi.setAudioType. On success the
 * bean is stored in the local database and the screen closes.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.brasavel.utils.StringUtil;
import com.brasavel.widget.ProgressHUD;

import java.util.ArrayList;

/**
 * 情景模式
 * 
 */
public class SceneModeActivity extends BaseActivity implements
		BaseApi.Callback, View.OnClickListener {
	private HolderBean holderBean;
	/**
	 * Holds 1, 2 or 3 for the three rows in their on-screen order; this is the value that save
	 * sends.
	 */
	private int audioType = 1;// 默认普通模式
	@ViewInject(R.id.tv_general)
	private TextView tvGeneral;
	@ViewInject(R.id.tv_vibration)
	private TextView tvVibration;
	@ViewInject(R.id.tv_mute)
	private TextView tvMute;
	@ViewInject(R.id.iv_general)
	private ImageView ivGeneral;
	@ViewInject(R.id.iv_mute)
	private ImageView ivMute;
	@ViewInject(R.id.iv_vibration)
	private ImageView ivVibration;

	/**
	 * tvList and ivList pair by index, label and check mark, and setViewSelect relies on both
	 * keeping the same order.
	 */
	private ArrayList<TextView> tvList;
	private ArrayList<ImageView> ivList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithRightText(R.layout.act_scene_mode,
				R.string.mydetail_activity_scene_mode, R.string.save, this,
				true);
		ViewUtils.inject(this);
		initData();
		// initData must run first, because it loads holderBean. A stored "2" gives audioType 2 and
		// highlights index 1. Text that cannot be parsed falls back to 1, the value passed to
		// StringUtil.toInt.
		int audiotype = StringUtil.toInt(holderBean.getAduiotype(), 1);
		audioType = audiotype;
		setViewState(audiotype - 1);
	}

	private void initData() {
		holderBean = (HolderBean) getIntent().getSerializableExtra(
				"current_holder");
		tvGeneral.setText(getSceneItems()[0]);
		tvVibration.setText(getSceneItems()[1]);
		tvMute.setText(getSceneItems()[2]);
		tvList = new ArrayList<TextView>();
		tvList.add(tvGeneral);
		tvList.add(tvVibration);
		tvList.add(tvMute);
		ivList = new ArrayList<ImageView>();
		ivList.add(ivGeneral);
		ivList.add(ivVibration);
		ivList.add(ivMute);
	}

	/**
	 * Only the row matching v gets the main colour and a visible mark; every other row is reset,
	 * so exactly one row appears selected.
	 */
	private void setViewSelect(View v) {
		for (int i = 0; i < tvList.size(); i++) {
			if (v.equals(tvList.get(i))) {
				tvList.get(i).setTextColor(
						getResources().getColor(R.color.main_color));
				ivList.get(i).setVisibility(View.VISIBLE);
			} else {
				tvList.get(i).setTextColor(
						getResources().getColor(R.color.main_text_color));
				ivList.get(i).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 根据序号（从0开始）选中对应项
	 */
	private void setViewState(int audiotype) {
		// Values outside 0 to 2 select nothing and leave the rows as inflated.
		switch (audiotype) {
		case 0:
			setViewSelect(tvGeneral);
			break;
		case 1:
			setViewSelect(tvVibration);
			break;
		case 2:
			setViewSelect(tvMute);
			break;
		default:
			break;
		}
	}

	@Override
	public void onApiResult(boolean success, String message, ApiEnum api,
			ReturnBean<?> returnObj, Object extra) {
		// A failed save dismisses the progress with a generic message and leaves the screen open
		// with the choice intact.
		if (!success) {
			switch (api) {
			case SET_AUDIO_TYPE:
				ProgressHUD.dismissProgress(this, false,
						R.string.progress_dialog_msg_failed_default);
				break;
			default:
				break;
			}
		} else {
			switch (api) {
			case SET_AUDIO_TYPE:
				// The bean already carries the new mode from the save click, so the database gets
				// the value that was sent.
				DBAdapter.updateHolder(this, holderBean);
				ProgressHUD.dismissProgress(this);
				finish();
				break;
			default:
				break;

			}
		}
	}

	private String[] getSceneItems() {
		return getResources().getStringArray(R.array.scene_mode);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The annotation binds only the three rows; the save button reaches this method through the
	 * listener passed to setContentViewWithRightText.
	 */
	@OnClick({ R.id.ll_general, R.id.ll_vibration, R.id.ll_mute })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_abs_btn_right:
			// The mode is stored in the bean first and then read back for the request, so both
			// hold the same text: 3 becomes "3".
			holderBean.setAduiotype(audioType + "");
			SWHttpApi.setAudioType(this, holderBean.getHolderId() + "", holderBean.getAduiotype());
			ProgressHUD.showProgress(this, R.string.submiting);
			break;
		case R.id.ll_general:
			audioType = 1;
			setViewSelect(tvGeneral);
			break;
		case R.id.ll_vibration:
			audioType = 2;
			setViewSelect(tvVibration);
			break;
		case R.id.ll_mute:
			audioType = 3;
			setViewSelect(tvMute);
			break;

		default:
			break;
		}
	}

}
