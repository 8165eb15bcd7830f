/*
 * Loads a holder's SOS numbers from the server into numbers and shows them through NumberAdapter.
 * After every change it reloads the whole list instead of editing it locally. Admins get an add
 * button, tap-to-edit and a swipe menu with move-up and delete, and each of these ends in a server
 * call whose success leads to loadNumbers again. Non-admins get only the list. Layout and title
 * come from overridable methods, so a subclass can reuse the same list logic.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.SOSNumberBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.CommonUtils;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.swipemenulistview.SwipeMenu;
import com.brasavel.widget.swipemenulistview.SwipeMenuCreator;
import com.brasavel.widget.swipemenulistview.SwipeMenuItem;
import com.brasavel.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The watch's family (SOS) numbers, in the order the watch calls them (opened with current_holder
 * and current_user). An admin adds and edits them on AddFamilyNumberActivity, and swipes a row to
 * move it up or delete it; others get a read-only list.
 */
public class FamilyNumberActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.sosListView)
	private SwipeMenuListView mListView;
	@ViewInject(R.id.sosNoData)
	private View noDataLayout;
	protected HolderBean currentHolder;
	protected User currentUser;
	private List<SOSNumberBean> numbers = new ArrayList<SOSNumberBean>();
	private NumberAdapter mAdapter;
	/**
	 * Request codes told apart in onActivityResult; both lead to a reload on RESULT_OK.
	 */
	private final int REQUEST_CODE_ADD = 1024, REQUEST_CODE_EDIT = 2048;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentUser = (User) getIntent().getSerializableExtra("current_user");
		currentHolder = (HolderBean) getIntent().getSerializableExtra("current_holder");
		// A missing user sends the app back to login, and a missing holder just closes the screen;
		// both happen before any view is set.
		if (currentUser == null) {
			App.exitToLogin(this);
			return;
		}
		if (currentHolder == null) {
			finish();
			return;
		}
		// Only admins get the add image in the title bar, with this activity as its click
		// listener.
		if (currentHolder.isAdmin())
			setContentViewWithRightImg(getLayoutId(), getTitleId(), R.drawable.bg_add_security_zone, this, true);
		else
			setContentView(getLayoutId(), getTitleId(), true);
		ViewUtils.inject(this);
		mAdapter = new NumberAdapter();
		mListView.setAdapter(mAdapter);
		// The swipe menu and row taps are set only for admins, so other users can neither edit nor
		// reorder.
		if (currentHolder.isAdmin()) {
			mListView.setMenuCreator(new SwipeMenuCreator() {
				@Override
				public void create(SwipeMenu menu) {
					menu.addRightMenuItem(menuItem(R.string.sos_number_up, Color.rgb(0x99, 0x99, 0x99)));
					menu.addRightMenuItem(menuItem(R.string.sos_number_delete, Color.rgb(0xF9, 0x3F, 0x25)));
				}
			});
			mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(int position, boolean isLeftSide, SwipeMenu menu, SwipeMenuItem item) {
					// The clicked item is told apart by its title text, so the two titles must
					// stay different strings.
					if (item.getTitle().equals(getString(R.string.sos_number_delete))) {
						SWHttpApi.delSOSNumber(FamilyNumberActivity.this, currentHolder.getHolderId(),
								numbers.get(position).getMobile());
					} else if (position > 0) {
						List<SOSNumberBean> sorted = new ArrayList<SOSNumberBean>(numbers);
						sorted.add(position - 1, sorted.remove(position));
						StringBuilder mobiles = new StringBuilder();
						for (SOSNumberBean number : sorted) {
							mobiles.append(mobiles.length() == 0 ? "" : ",").append(number.getMobile());
						}
						SWHttpApi.setSOSNumberIndex(FamilyNumberActivity.this, currentHolder.getHolderId(),
								mobiles.toString());
					} else {
						return false;
					}
					// The progress stays until the delete or reorder result in onApiResult
					// dismisses it.
					ProgressHUD.showProgress(FamilyNumberActivity.this, R.string.loading);
					return false;
				}
			});
			mListView.setOnItemClickListener(this);
		}
		loadNumbers();
	}

	/** The combined screen of type 8 shows this list in its own layout. */
	protected int getLayoutId() {
		return R.layout.act_family_number;
	}

	protected int getTitleId() {
		return R.string.sos_set;
	}

	private SwipeMenuItem menuItem(int title, int color) {
		// Each swipe button is 90 dp wide, with a white size-20 title on its colored background.
		SwipeMenuItem item = new SwipeMenuItem(getApplicationContext());
		item.setBackground(new ColorDrawable(color));
		item.setWidth(CommonUtils.dip2px(this, 90));
		item.setTitle(title);
		item.setTitleSize(20);
		item.setTitleColor(Color.WHITE);
		return item;
	}

	private void loadNumbers() {
		SWHttpApi.getSOSNumberList(this, currentHolder.getHolderId());
	}

	@Override
	public void onClick(View v) {
		// The add screen sends the number itself (ADD_SOSNUMBER) and returns RESULT_OK.
		startActivityForResult(new Intent(this, AddFamilyNumberActivity.class), REQUEST_CODE_ADD);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, AddFamilyNumberActivity.class);
		// The edit screen gets the row's current name and number to prefill.
		intent.putExtra("name", numbers.get(position).getName());
		intent.putExtra("phonenumber", numbers.get(position).getMobile());
		startActivityForResult(intent, REQUEST_CODE_EDIT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list reloads only after a successful add or edit; cancelling leaves it as it is.
		if (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_CODE_ADD || requestCode == REQUEST_CODE_EDIT)) {
			loadNumbers();
		}
	}

	@Override
	public void onApiResult(boolean result, String msg, ApiEnum type, ReturnBean<?> responseBean, Object returnObj) {
		if (isFinishing())
			return;
		switch (type) {
		case GET_SOSNUMBERLIST:
			if (result) {
				// The list is replaced by the server's object. getCount tolerates a null object,
				// reports zero and so shows the no-data view.
				numbers = (List<SOSNumberBean>) responseBean.getObject();
				mAdapter.notifyDataSetChanged();
			}
			break;
		case DEL_SOSNUMBER:
		case SET_SOSNUMBERINDEX:
			// The list is loaded again after each change.
			if (result) {
				ProgressHUD.dismissProgress(this);
				loadNumbers();
			} else {
				ProgressHUD.dismissProgress(this, false, msg);
			}
			break;
		default:
			break;
		}
	}

	class NumberAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return numbers != null ? numbers.size() : 0;
		}

		@Override
		public SOSNumberBean getItem(int position) {
			return numbers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(FamilyNumberActivity.this).inflate(
						R.layout.listitem_follow_member, parent, false);
				// Rows reuse the member layout, so its avatar, admin badge and action icons are
				// hidden once when the row is inflated, and recycled rows keep them hidden.
				for (int id : new int[] { R.id.user_head_image, R.id.tv_admin, R.id.iv_location_icon,
						R.id.iv_chat_icon, R.id.iv_call_icon }) {
					convertView.findViewById(id).setVisibility(View.GONE);
				}
			}
			((TextView) convertView.findViewById(R.id.item_name)).setText(getItem(position).getName());
			((TextView) convertView.findViewById(R.id.item_phone)).setText(getItem(position).getMobile());
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Every refresh also toggles the no-data view, so it tracks the list after each load.
			noDataLayout.setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
		}
	}
}
