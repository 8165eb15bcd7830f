/*
 * Shows and manages the family members who follow one holder device, loaded, added, edited and
 * deleted through SWHttpApi. Each request shows a ProgressHUD, and its outcome comes back through
 * onApiResult, which updates the shared members list and refreshes FollowMemberAdapter. Only an
 * admin holder gets the add button, swipe-to-delete and row clicks that open the edit screen. Add
 * and edit run as child activities, and their returned member is sent to the server from
 * onActivityResult. A row click or swipe stores currentSelectedItem and currentSelectedPosition,
 * which the UPDATE and DELETE results later read.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderMembersForBaby2;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.GlideUtil;
import com.brasavel.widget.CustomAlertDialog;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.swipemenulistview.SwipeMenu;
import com.brasavel.widget.swipemenulistview.SwipeMenuCreator;
import com.brasavel.widget.swipemenulistview.SwipeMenuItem;
import com.brasavel.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class FollowMember4Gen2Activity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.listView)
	private SwipeMenuListView mListView;
	@ViewInject(R.id.noDataLayout)
	private View noDataLayout;
	@ViewInject(R.id.tvNoData)
	private TextView tvNoData;
	private FollowMember4Gen2Activity act;
	private User currentUser;
	/**
	 * holderId comes from the holder and memberId from the logged-in user; a memberId of 0 stops
	 * delete requests from being sent.
	 */
	private long holderId = 0, memberId = 0;
	private HolderBean currentHolder = null;
	private FollowMemberAdapter mAdapter = null;
	/**
	 * Starts empty so the list has no rows until the first GET result replaces it wholesale.
	 */
	private List<HolderMembersForBaby2> members = new ArrayList<HolderMembersForBaby2>();
	private CustomAlertDialog deleteDialog;
	private HolderMembersForBaby2 currentSelectedItem;
	private int currentSelectedPosition;
	private final int REQUEST_CODE_ADD_FAMILY_MEMBER = 1024,
			REQUEST_CODE_EDIT_FAMILY_MEMBER = 2048;
	/**
	 * Used instead of HEAD_ICONS when the device type is "42"; each member's photoFlag indexes
	 * these seven entries.
	 */
	public static final int[] HEAD_ICONS_K15 = { R.drawable.k15_default,
			R.drawable.k15_father, R.drawable.k15_mother,
			R.drawable.k15_grandfather, R.drawable.k15_grandmother,
			R.drawable.k15_boy, R.drawable.k15_girl };
	/**
	 * Not final because onCreate swaps in the avatar_2 set for K7 devices, keeping the same
	 * seven-slot order.
	 */
	public int[] HEAD_ICONS = { R.drawable.avatar_1_def,
			R.drawable.avatar_1_1, R.drawable.avatar_1_2,
			R.drawable.avatar_1_3, R.drawable.avatar_1_4,
			R.drawable.avatar_1_holder_boy, R.drawable.avatar_1_holder_girl };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		currentUser = (User) getIntent().getSerializableExtra("current_user");
		// A missing user sends the app to login and a missing holder closes the screen; both
		// return before any layout is set, so no other field is initialised.
		if (currentUser == null) {
			App.exitToLogin(act);
			return;
		}
		currentHolder = (HolderBean) getIntent().getSerializableExtra(
				"current_holder");
		if (currentHolder == null) {
			finish();
			return;
		}
		// Admins get a right-hand image button whose clicks arrive in onClick.
		if (currentHolder.isAdmin())
			setContentViewWithRightImg(R.layout.act_setting_list,
					R.string.family_members,
					R.drawable.bg_add_security_zone, this, true);
		else
			setContentView(R.layout.act_setting_list, R.string.family_members,
					true);
		// Injection must come after the content view is set, or the annotated views would not be
		// found.
		ViewUtils.inject(this);
		holderId = currentHolder.getHolderId();
		memberId = currentUser.getId();
		if (App.isBabyK7(currentHolder.getDevicetype())) {
			HEAD_ICONS = new int[] { R.drawable.avatar_2_def,
					R.drawable.avatar_2_1, R.drawable.avatar_2_2,
					R.drawable.avatar_2_3, R.drawable.avatar_2_4,
					R.drawable.avatar_2_holder_boy,
					R.drawable.avatar_2_holder_girl };
		}
		// Starts the load and its progress HUD; the list fills in when the GET result arrives in
		// onApiResult.
		getMemberList();
		initListView();
		tvNoData.setText(getString(R.string.no_cntacts));
	}

	private void initListView() {
		mAdapter = new FollowMemberAdapter();
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// View type 1 covers every row whose origin is not 1, so rows with origin 1 (shown
				// with the admin label) get no delete menu and cannot be swiped away.
				if (menu.getViewType() == 1) {
					SwipeMenuItem deleteItem = new SwipeMenuItem(
							getApplicationContext());
					deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
							0x3F, 0x25)));
					// 90 dp converted to pixels for the current screen density.
					deleteItem.setWidth(CommonUtils.dip2px(act, 90));
					deleteItem.setTitle(R.string.sos_number_delete);
					deleteItem.setTitleSize(20);
					deleteItem.setTitleColor(Color.WHITE);
					menu.addRightMenuItem(deleteItem);
				}
			}

		};
		mListView.setAdapter(mAdapter);
		// 设置是否支持侧滑删除
		if (currentHolder.isAdmin()) {
			mListView.setMenuCreator(creator);
			mListView
					.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(int position,
								boolean isLeftSide, SwipeMenu menu,
								SwipeMenuItem item) {
							// Swiping deletes at once, without a dialog. The DELETE result removes
							// the row by the familyNumberId it sent, so quick swipes each remove
							// their own row.
							currentSelectedItem = mAdapter.getItem(position);
							if (currentSelectedItem != null) {
								currentSelectedPosition = position;
								if (memberId != 0) {
									SWHttpApi
											.deleteFollowMemberForBaby2(
													act,
													currentSelectedItem
															.getFamilyNumberId());
								}
							}
							return false;
						}
					});
			// Registered only for admins, so other users cannot open the edit screen from a row.
			mListView.setOnItemClickListener(mAdapter);
		}

	}

	private void getMemberList() {
		SWHttpApi.getFollowMemberForBaby2(this, holderId);
		ProgressHUD.showProgress(this, R.string.member_list_getting);
	}

	private void showDeleteDialog() {
		if (deleteDialog == null) {

			deleteDialog = new CustomAlertDialog(this) {

				@Override
				public void onRightBtnClick() {
					if (memberId != 0) {
						SWHttpApi.deleteFollowMemberForBaby2(act,
								currentSelectedItem.getFamilyNumberId());
					}
					deleteDialog.dismiss();
					ProgressHUD.showProgress(act, R.string.zzsc);
				}
			};
			deleteDialog.setCusTitle(R.string.member_delete_nofity)
					.setMsg(R.string.member_delete_content)
					.setLeftBtnText(R.string.cancel)
					.setRightBtnText(R.string.ok);
		}
		deleteDialog.show();
	}

	/**
	 * Android devices first go to FollowerTypeActivity with the holder attached, while other
	 * devices open AddAndSetMemberActivity with no extras; both report back under the add request
	 * code.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_abs_btn_right:
			if (currentHolder != null
					&& App.isAndroidDevice(currentHolder.getDevicetype())) {
				Intent intent = new Intent(this, FollowerTypeActivity.class);
				intent.putExtra("current_holder", currentHolder);
				startActivityForResult(intent, REQUEST_CODE_ADD_FAMILY_MEMBER);
			} else {
				Intent intent = new Intent(this, AddAndSetMemberActivity.class);
				startActivityForResult(intent, REQUEST_CODE_ADD_FAMILY_MEMBER);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored; on success the edited or new member is read from the
		// "holder_family_member" extra.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_ADD_FAMILY_MEMBER:
				HolderMembersForBaby2 member = (HolderMembersForBaby2) data
						.getSerializableExtra("holder_family_member");
				SWHttpApi.addFollowMemberForBaby2(this, holderId, member);
				ProgressHUD.showProgress(this, R.string.loading);
				break;
			case REQUEST_CODE_EDIT_FAMILY_MEMBER:
				member = (HolderMembersForBaby2) data
						.getSerializableExtra("holder_family_member");
				// The update sends the logged-in user's id along with the holder id and the
				// returned member.
				SWHttpApi.updateFollowMemberForBaby2(this, holderId, memberId,
						member);
				ProgressHUD.showProgress(this, R.string.loading);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onApiResult(boolean result, String msg, ApiEnum type,
			ReturnBean<?> responseBean, Object returnObj) {

		// Results that arrive while the screen is closing are dropped.
		if (isFinishing() || currentHolder == null)
			return;
		if (result) {
			// The HUD is dismissed once for every successful result before the type is handled.
			ProgressHUD.dismissProgress(this);
			switch (type) {
			case GET_FOLLOW_MEMBER_FOR_BABY2:
				// The server list replaces the local one, and the adapter reads the new list
				// straight from the field.
				members = (List<HolderMembersForBaby2>) responseBean
						.getObject();
				mAdapter.notifyDataSetChanged();
				break;
			case ADD_FOLLOW_MEMBER_FOR_BABY2:
				// After an add, the whole list is fetched again instead of inserting the row
				// locally; this fetch shows no progress HUD.
				SWHttpApi.getFollowMemberForBaby2(this, holderId);
				break;
			case UPDATE_FOLLOW_MEMBER_FOR_BABY2:
				// Update relies on currentSelectedPosition, set by the last row click or swipe. If
				// the list changed in between, a different row is replaced.
				if (currentSelectedItem == null)
					return;
				members.set(currentSelectedPosition,
						(HolderMembersForBaby2) returnObj);
				mAdapter.notifyDataSetChanged();
				break;
			case DELETE_FOLLOW_MEMBER_FOR_BABY2:
				if (currentSelectedItem == null)
					return;
				// Walks backwards so removals do not shift unvisited indexes, and removes every
				// row with the matching id; for ids [5,7,5] and a result of 5, index 2 goes, 1
				// stays and 0 goes, leaving [7].
				for (int i = members.size() - 1; i >= 0; i--) {
					if (members.get(i).getFamilyNumberId() == (Long) returnObj) {
						members.remove(i);
					}
				}
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		} else {
			// On failure, a delete shows a fixed failure string, an add shows the server message,
			// and every other type shows a generic network error.
			if (type == ApiEnum.DELETE_FOLLOW_MEMBER_FOR_BABY2)
				ProgressHUD.dismissProgress(this, false, R.string.scsb);
			else if (type == ApiEnum.ADD_FOLLOW_MEMBER_FOR_BABY2)
				ProgressHUD.dismissProgress(this, false, msg);
			else
				ProgressHUD.dismissProgress(this, false,
						R.string.unknown_network_error);
		}
	}

	class FollowMemberAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		@Override
		public int getCount() {
			// Both getCount and getItem check for null and bounds, so click handlers get null for
			// a position past the end.
			return members != null ? members.size() : 0;
		}

		@Override
		public HolderMembersForBaby2 getItem(int position) {
			return members != null && position < members.size() ? members
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// A null item falls through to type 1, the swipe-deletable type.
			HolderMembersForBaby2 item = getItem(position);
			if (item != null && item.getOrigin() == 1)
				return 0;
			return 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// New rows look up their child views once and store them in the tag; recycled rows
			// reuse that holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(act).inflate(
						R.layout.listitem_follow_member, parent, false);
				vh = new ViewHolder();
				vh.name = (TextView) convertView.findViewById(R.id.item_name);
				vh.sign = (TextView) convertView.findViewById(R.id.item_phone);
				vh.admin = (TextView) convertView.findViewById(R.id.tv_admin);
				vh.head = (ImageView) convertView
						.findViewById(R.id.user_head_image);
				vh.location = (ImageView) convertView
						.findViewById(R.id.iv_location_icon);
				vh.chat = (ImageView) convertView
						.findViewById(R.id.iv_chat_icon);
				vh.call = (ImageView) convertView.findViewById(R.id.iv_call_icon);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			HolderMembersForBaby2 member = members.get(position);
			vh.name.setText(member.getName());
			// Type 1 members show their mobile number; every other type shows the email passed
			// through CommonUtils.respaceJtoA.
			vh.sign.setText(member.getType() == 1 ? member.getMobile():CommonUtils.respaceJtoA(member.getEmail()));
			if (member.getOrigin() == 1)
				vh.admin.setVisibility(View.VISIBLE);
			else
				vh.admin.setVisibility(View.GONE);

			// photoFlag picks the default icon from the array matching the device type, and it is
			// handed to GlideUtil together with the photo URL.
			if(currentHolder.getDevicetype().equals("42")){
				GlideUtil.showImage(act, member.getPhotoUrl(), vh.head,
						HEAD_ICONS_K15[member.getPhotoFlag()]);
			}else{
				GlideUtil.showImage(act, member.getPhotoUrl(), vh.head,
						HEAD_ICONS[member.getPhotoFlag()]);
			}

			vh.call.setVisibility(View.VISIBLE);

			// The location icon appears only for type 0 members.
			vh.location
					.setVisibility(member.getType() == 0 ? View.VISIBLE : View.GONE);

			// Chat shows only for type 0 members on a device type that App.hasChat accepts.
			if (currentHolder != null
					&& (member.getType() != 0 || !App.hasChat(currentHolder
							.getDevicetype())))
				vh.chat.setVisibility(View.GONE);
			else
				vh.chat.setVisibility(View.VISIBLE);
			return convertView;
		}

		class ViewHolder {
			public TextView name = null;
			public TextView admin;
			public ImageView head = null;
			public TextView sign = null;
			public ImageView chat;
			public ImageView location;
			public ImageView call;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			if (getCount() == 0) {
				noDataLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			} else {
				noDataLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Records the clicked row for the later UPDATE result, then opens the Android-device
			// editor (which also gets the holder) or the generic editor.
			currentSelectedItem = mAdapter.getItem(position);
			if (currentSelectedItem != null) {
				currentSelectedPosition = position;
				if (currentHolder != null
						&& App.isAndroidDevice(currentHolder
								.getDevicetype())) {
					Intent intent = new Intent(act,
							AddAndSetMember4AndroidDeviceActivity.class);
					intent.putExtra("holder_family_member", currentSelectedItem);
					intent.putExtra("current_holder", currentHolder);
					startActivityForResult(intent,
							REQUEST_CODE_EDIT_FAMILY_MEMBER);
				} else {
					Intent intent = new Intent(act,
							AddAndSetMemberActivity.class);
					intent.putExtra("holder_family_member", currentSelectedItem);
					startActivityForResult(intent,
							REQUEST_CODE_EDIT_FAMILY_MEMBER);
				}

			}

		}
	}

}
