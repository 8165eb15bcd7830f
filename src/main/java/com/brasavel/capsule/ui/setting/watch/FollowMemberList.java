/*
 * Keeps the current member list in members, which each GET_FOLLOW_MEMBER result replaces whole,
 * and shows it with an admin label or a request or invitation tag. Every action dialog ends in an
 * SWHttpApi call and a progress HUD. The matching result in onApiResult dismisses the HUD and, for
 * changes, calls load() again, so the list is never edited locally. The owning screen must forward
 * its API results, or the HUD stays up and the list stays empty.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderMembersDto;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.GlideUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.CustomAlertDialog;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.swipemenulistview.SwipeMenu;
import com.brasavel.widget.swipemenulistview.SwipeMenuCreator;
import com.brasavel.widget.swipemenulistview.SwipeMenuItem;
import com.brasavel.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The followers of a watch and the requests to follow it (GET_FOLLOW_MEMBER), on the list of
 * FollowMember4Gen1Activity and, for type 8, FollowMemberAndFamilyNumberActivity; the screen hands
 * its API results on to onApiResult. The admin invites, lets a request in or turns it down, and
 * swipes a follower away; a follower can stop following; an invited account takes up or turns
 * down its invitation. The list loads again after each change.
 */
class FollowMemberList extends BaseAdapter implements AdapterView.OnItemClickListener {

	private final BaseActivity act;
	private final SwipeMenuListView listView;
	private final View noDataLayout;
	private final HolderBean holder;
	private final User user;
	/**
	 * Starts empty rather than null so getCount works before the first load. It becomes null if a
	 * result carries no object, which getCount allows for.
	 */
	private List<HolderMembersDto> members = new ArrayList<HolderMembersDto>();

	FollowMemberList(BaseActivity act, SwipeMenuListView listView, View noDataLayout, HolderBean holder, User user) {
		this.act = act;
		this.listView = listView;
		this.noDataLayout = noDataLayout;
		this.holder = holder;
		this.user = user;
		// Registering as adapter and click listener here means the caller only has to construct
		// the object.
		listView.setAdapter(this);
		listView.setOnItemClickListener(this);
		if (holder.isAdmin()) {
			// Only view type 1 (followers and invitations but the admin) can be swiped away.
			listView.setMenuCreator(new SwipeMenuCreator() {
				@Override
				public void create(SwipeMenu menu) {
					// Menus are built per view type, matching getItemViewType: type 0, the admin's
					// row, gets no delete item.
					if (menu.getViewType() == 1) {
						SwipeMenuItem deleteItem = new SwipeMenuItem(FollowMemberList.this.act.getApplicationContext());
						deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
						// 90 dp, turned into pixels for the screen's density.
						deleteItem.setWidth(CommonUtils.dip2px(FollowMemberList.this.act, 90));
						deleteItem.setTitle(R.string.sos_number_delete);
						deleteItem.setTitleSize(20);
						deleteItem.setTitleColor(Color.WHITE);
						menu.addRightMenuItem(deleteItem);
					}
				}
			});
			listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(int position, boolean isLeftSide, SwipeMenu menu, SwipeMenuItem item) {
					// Deleting a follower goes through the same answer path as the replies to
					// requests, so its result also reloads the list.
					answer(ApiEnum.DEL_ATTENTION, getItem(position));
					return false;
				}
			});
		}
		load();
	}

	void load() {
		// The reply arrives in onApiResult as GET_FOLLOW_MEMBER. No progress is shown for it.
		SWHttpApi.getFollowMember(act, holder.getHolderId());
	}

	/** Asks the admin for the account (an email) to invite. */
	void invite() {
		final EditText email = new EditText(act);
		email.setHint(R.string.add_member_email_hint);
		email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		new AlertDialog.Builder(act).setTitle(R.string.invite_focused).setView(email)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = email.getText().toString().trim();
						// An invalid address only shows a toast. The dialog still closes, because
						// AlertDialog buttons dismiss it, so the admin must open it again.
						if (!CommonUtils.isEmail(name)) {
							ToastUtil.show(act, R.string.register_first_step_false_number);
							return;
						}
						// The progress HUD goes up after the request and is dismissed by the
						// INVITE_FOLLOW result.
						SWHttpApi.inviteFollow(act, holder.getHolderId(), user.getId(), CommonUtils.respaceAtoJ(name));
						ProgressHUD.showProgress(act, R.string.loading);
					}
				}).show();
	}

	private void answer(ApiEnum api, HolderMembersDto member) {
		// The ApiEnum picks the action (accept, refuse or delete) for the one member id. All of
		// them end in the same reload branch of onApiResult.
		SWHttpApi.answerFollow(act, api, holder.getHolderId(), user.getId(), member.getMemberId());
		ProgressHUD.showProgress(act, R.string.loading);
	}

	/** A dialog whose right button sends yes and whose left one sends no (none: just closes). */
	private void ask(String title, int yesText, final ApiEnum yes, int noText, final ApiEnum no,
			final HolderMembersDto member) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act).setTitle(title)
				.setPositiveButton(yesText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stopping to follow names no member, since the account leaves on its own
						// behalf with its user id.
						if (yes == ApiEnum.CANCEL_FOLLOW) {
							SWHttpApi.cancelFollow(act, holder.getHolderId(), user.getId());
							ProgressHUD.showProgress(act, R.string.loading);
						} else {
							answer(yes, member);
						}
					}
				});
		builder.setNegativeButton(noText, no == null ? null : new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				answer(no, member);
			}
		});
		builder.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HolderMembersDto member = getItem(position);
		// own marks the row of the signed-in account.
		boolean own = member.getMemberId() == user.getId();
		// The checks run in order: an admin answering a request, then the account answering its
		// own invitation, then a non-admin follower leaving. Any other tap, such as the admin on
		// its own row, does nothing.
		if (holder.isAdmin() && member.getStatus() == HolderMembersDto.STATUS_REQUEST) {
			ask(act.getString(R.string.message_apply_attention_you, member.getNickName(), holder.getHolderName()),
					R.string.follow_accept, ApiEnum.PASS_APPLY, R.string.follow_refuse, ApiEnum.AGREE_REFUSE, member);
		} else if (own && member.getStatus() == HolderMembersDto.STATUS_INVITED) {
			ask(act.getString(R.string.invite_focused), R.string.follow_accept, ApiEnum.AGREE_APPLY,
					R.string.follow_refuse, ApiEnum.AGREE_REFUSE, member);
		} else if (own && !holder.isAdmin()) {
			// The cancel button passes null, so it only closes the dialog.
			ask(act.getString(R.string.follow_cancel), R.string.ok, ApiEnum.CANCEL_FOLLOW, R.string.cancel, null, member);
		}
	}

	/** Handles the results of the calls above; false for the screen's own calls. */
	boolean onApiResult(boolean result, String msg, ApiEnum type, ReturnBean<?> responseBean) {
		// Returning true tells the screen the result was consumed, even when the call failed.
		switch (type) {
		case GET_FOLLOW_MEMBER:
			if (result) {
				// On failure the old list stays on screen.
				members = (List<HolderMembersDto>) responseBean.getObject();
				notifyDataSetChanged();
			}
			return true;
		case CANCEL_FOLLOW:
			// The watch is no longer this account's: it leaves the watch list.
			if (result) {
				ProgressHUD.dismissProgress(act);
				DBAdapter.delHolder(act, holder);
				act.finish();
				return true;
			}
			// On failure the screen stays open and shows the server's message.
			ProgressHUD.dismissProgress(act, false, msg);
			return true;
		case INVITE_FOLLOW:
		case AGREE_APPLY:
		case PASS_APPLY:
		case AGREE_REFUSE:
		case DEL_ATTENTION:
			if (result) {
				ProgressHUD.dismissProgress(act);
				// Every successful change reloads from the server instead of editing members.
				load();
			} else {
				ProgressHUD.dismissProgress(act, false, msg);
			}
			return true;
		default:
			return false;
		}
	}

	@Override
	public int getCount() {
		// A null list from the server counts as empty, which also shows the no-data layout.
		return members != null ? members.size() : 0;
	}

	@Override
	public HolderMembersDto getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The admin's row is type 0 and every other row is type 1. The swipe menu creator relies
		// on these numbers, and getViewTypeCount must stay at 2.
		return getItem(position).isAdmin() ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(act).inflate(R.layout.listitem_follow_member, parent, false);
			// The location, chat and call icons are hidden only when a row is inflated. Recycled
			// rows are hidden already, and nothing shows these icons again.
			for (int id : new int[] { R.id.iv_location_icon, R.id.iv_chat_icon, R.id.iv_call_icon }) {
				convertView.findViewById(id).setVisibility(View.GONE);
			}
		}
		HolderMembersDto member = getItem(position);
		((TextView) convertView.findViewById(R.id.item_name)).setText(member.getNickName());
		((TextView) convertView.findViewById(R.id.item_phone)).setText(CommonUtils.respaceJtoA(member.getMobile()));
		GlideUtil.showImage(act, member.getAvatar(), (ImageView) convertView.findViewById(R.id.user_head_image),
				R.drawable.avatar_1_def);
		// The label tells the admin, a request to follow and an invitation apart.
		TextView label = (TextView) convertView.findViewById(R.id.tv_admin);
		// The admin label wins over any status. A member with neither status gets 0, which hides
		// the label. Visibility is set every time because rows are reused.
		int text = member.isAdmin() ? R.string.follow_member_admin
				: member.getStatus() == HolderMembersDto.STATUS_REQUEST ? R.string.message_type_apply_attention
				: member.getStatus() == HolderMembersDto.STATUS_INVITED ? R.string.invite_focused : 0;
		label.setVisibility(text == 0 ? View.GONE : View.VISIBLE);
		if (text != 0) {
			label.setText(text);
		}
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Runs on every data change, so the empty-state view follows each reload.
		noDataLayout.setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
	}
}
