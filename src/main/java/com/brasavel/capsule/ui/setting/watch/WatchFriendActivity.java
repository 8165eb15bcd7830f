/*
 * Lists the friends the server holds for the watch in the holder passed as current_holder. Tapping
 * a row sends the friend to AddAndSetMemberActivity for editing, and swiping offers a delete. A
 * returned edit or a delete goes to the server, and a successful result fetches the whole list
 * again, so the rows always follow the server. All server results come back through onApiResult,
 * and that method also replaces the friends list the adapter reads.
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
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.WatchFriendBean;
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
 * The watch's friends (opened with current_holder): tapping one renames it on
 * AddAndSetMemberActivity, swiping deletes it. The list loads again after each change.
 */
public class WatchFriendActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * These fields stay null until ViewUtils.inject runs in onCreate, which happens after
	 * setContentView.
	 */
	@ViewInject(R.id.listView)
	private SwipeMenuListView mListView;
	@ViewInject(R.id.noDataLayout)
	private View noDataLayout;
	@ViewInject(R.id.tvNoData)
	private TextView tvNoData;
	private HolderBean currentHolder;
	/**
	 * The server result replaces this list as a whole, and FriendAdapter reads the field directly,
	 * so each replacement must be followed by notifyDataSetChanged.
	 */
	private List<WatchFriendBean> friends = new ArrayList<WatchFriendBean>();
	private FriendAdapter mAdapter;
	/**
	 * Only results that carry this code are handled in onActivityResult.
	 */
	private final int REQUEST_CODE_EDIT_FRIEND = 2048;
	/**
	 * Each row's avatar is looked up here by the friend's photoFlag. onCreate may swap in another
	 * set for some device types before any row is drawn.
	 */
	private int[] HEAD_ICONS = { R.drawable.avatar_1_def, R.drawable.avatar_1_1, R.drawable.avatar_1_2,
			R.drawable.avatar_1_3, R.drawable.avatar_1_4, R.drawable.avatar_1_holder_boy,
			R.drawable.avatar_1_holder_girl };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentHolder = (HolderBean) getIntent().getSerializableExtra("current_holder");
		// Without a holder the activity closes before any layout or request is made, so no later
		// code has to handle a null holder.
		if (currentHolder == null) {
			finish();
			return;
		}
		setContentView(R.layout.act_setting_list, R.string.watch_friend, true);
		ViewUtils.inject(this);
		tvNoData.setText(R.string.no_cntacts);
		// The same avatar sets as AddAndSetMemberActivity, which edits the friend's photo flag.
		if ("18".equals(currentHolder.getDevicetype())) {
			// Device type "18" gets a second set of seven avatars, in the same slot order as the
			// default set.
			HEAD_ICONS = new int[] { R.drawable.avatar_2_def, R.drawable.avatar_2_1, R.drawable.avatar_2_2,
					R.drawable.avatar_2_3, R.drawable.avatar_2_4, R.drawable.avatar_2_holder_boy,
					R.drawable.avatar_2_holder_girl };
		} else if ("42".equals(currentHolder.getDevicetype())) {
			HEAD_ICONS = AddAndSetMemberActivity.HEAD_ICONS_K15;
		}
		mAdapter = new FriendAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				deleteItem.setWidth(CommonUtils.dip2px(WatchFriendActivity.this, 90));
				deleteItem.setTitle(R.string.sos_number_delete);
				deleteItem.setTitleSize(20);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addRightMenuItem(deleteItem);
			}
		});
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, boolean isLeftSide, SwipeMenu menu, SwipeMenuItem item) {
				// The position indexes friends, which matches the adapter order. The friend is
				// deleted by its mobile number, and the progress is dismissed in the
				// DETELE_WATCH_FRIEND case.
				SWHttpApi.deleteWatchFriend(WatchFriendActivity.this, currentHolder.getHolderId(),
						friends.get(position).getMobile());
				ProgressHUD.showProgress(WatchFriendActivity.this, R.string.zzsc);
				return false;
			}
		});
		mListView.setOnItemClickListener(this);
		loadFriends();
	}

	private void loadFriends() {
		SWHttpApi.getWatchFriendList(this, currentHolder.getHolderId());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, AddAndSetMemberActivity.class);
		// The friend travels serialized, and the edited bean comes back under the same
		// "holder_friend" key.
		intent.putExtra("holder_friend", friends.get(position));
		startActivityForResult(intent, REQUEST_CODE_EDIT_FRIEND);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled edit returns no data, so this check also keeps data from being read when it
		// is null.
		if (requestCode == REQUEST_CODE_EDIT_FRIEND && resultCode == Activity.RESULT_OK) {
			SWHttpApi.updateWatchFriend(this, currentHolder.getHolderId(),
					(WatchFriendBean) data.getSerializableExtra("holder_friend"));
			ProgressHUD.showProgress(this, R.string.loading);
		}
	}

	@Override
	public void onApiResult(boolean result, String msg, ApiEnum type, ReturnBean<?> responseBean, Object returnObj) {
		// Ignores results that arrive after the screen has started closing.
		if (isFinishing())
			return;
		switch (type) {
		case GET_WATCH_FRIEND_LIST:
			if (result) {
				// On failure the old list stays shown and no error appears.
				friends = (List<WatchFriendBean>) responseBean.getObject();
				mAdapter.notifyDataSetChanged();
			}
			break;
		case UPDATE_WATCH_FRIEND:
		case DETELE_WATCH_FRIEND:
			if (result) {
				// After a successful update or delete, the list is fetched again instead of being
				// changed locally.
				ProgressHUD.dismissProgress(this);
				loadFriends();
			} else {
				ProgressHUD.dismissProgress(this, false, msg);
			}
			break;
		default:
			break;
		}
	}

	class FriendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Guards against a null list, which can happen if the server object was null.
			return friends != null ? friends.size() : 0;
		}

		@Override
		public WatchFriendBean getItem(int position) {
			return friends.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The unused icons are hidden only when a row is inflated. Recycled rows keep them
			// hidden.
			if (convertView == null) {
				convertView = LayoutInflater.from(WatchFriendActivity.this).inflate(
						R.layout.listitem_follow_member, parent, false);
				for (int id : new int[] { R.id.tv_admin, R.id.iv_location_icon, R.id.iv_chat_icon,
						R.id.iv_call_icon }) {
					convertView.findViewById(id).setVisibility(View.GONE);
				}
			}
			WatchFriendBean friend = getItem(position);
			((TextView) convertView.findViewById(R.id.item_name)).setText(friend.getNick());
			((TextView) convertView.findViewById(R.id.item_phone)).setText(friend.getMobile());
			((ImageView) convertView.findViewById(R.id.user_head_image)).setImageResource(HEAD_ICONS[friend.getPhotoFlag()]);
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// The empty-list view is toggled on every refresh, so an empty result shows it and a
			// later non-empty result hides it again.
			noDataLayout.setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
		}
	}
}
