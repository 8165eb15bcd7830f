/*
 * Supplies one page of sticker cells for a grid: pagerSize cells, with pagerIndex choosing which
 * slice of the device's sticker table is shown. getItemId picks the drawable and getItem the text
 * code from the same overall index. A click sends that code as a message through
 * AmrManager.uploadExpre, then notifies the listener. The holder's device type decides the table,
 * the code format and the message type.
 */
package com.brasavel.capsule.ui.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.ChatMsgBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.constants.DeviceType;
import com.brasavel.utils.CommonUtils;

import java.util.Locale;

public class StickerGridAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {
	private Context context;

	private StickerAdapterOnItemClickListener onItemClickListener;

	private User currentUser;
	private HolderBean currentHolder;

	int pagerIndex = 0;
	int pagerSize = 8;
	boolean androidDeviceFlag;

	public void setOnItemClickListener(
			StickerAdapterOnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * This constructor leaves androidDeviceFlag false and shows page 0 with 8 cells, so only the
	 * K15 check or the sticker_1_list branch applies.
	 */
	public StickerGridAdapter(Context context,User currentUser,HolderBean holder) {
		this.context = context;
		this.currentUser=currentUser;
		currentHolder=holder;
		pagerIndex=0;
		pagerSize = 8;
	}

	public StickerGridAdapter(Context context,User currentUser,HolderBean holder,int index,int size) {
		this.context = context;
		this.currentUser=currentUser;
		currentHolder=holder;
		pagerIndex=index;
		pagerSize = size;
		// The flag covers K8C, K8W and K11.
		androidDeviceFlag = DeviceType.DEVICE_TYPE_K8C.equals(holder.getDevicetype())
				|| DeviceType.DEVICE_TYPE_K8W.equals(holder.getDevicetype()) || DeviceType.DEVICE_TYPE_K11.equals(holder.getDevicetype());
	}

	@Override
	public int getCount() {
		return pagerSize;
	}

	@Override
	public String getItem(int position) {
		// The code is the overall index plus one: page 1, size 8, position 3 gives 12, sent as
		// "212" when flagged. K15 page 2 adds 12 more, so its position 0 gives "29".
		int code=position+pagerIndex*pagerSize+1;
		if(androidDeviceFlag){
			return String.format(Locale.getDefault(), "2%02d", code);
		}else if(DeviceType.DEVICE_TYPE_K15.equals(currentHolder.getDevicetype())){
			if(pagerIndex == 2){
				code+=12;
				return code+"";
			}else{
				return code+"";
			}
		}else{
			return code+"";
		}
	}
	@Override
	public long getItemId(int position) {
		// The table index is position plus pagerIndex times pagerSize, with the same extra 12 for
		// K15 page 2, so image and code stay in step.
		if (androidDeviceFlag) {
			if (DeviceType.DEVICE_TYPE_K11.equals(currentHolder.getDevicetype())) {
				return ChatDatabase.k11_sticker[position + pagerIndex * pagerSize];
			}
			return ChatDatabase.sticker_2_list[position + pagerIndex * pagerSize];
		}else{
			if(DeviceType.DEVICE_TYPE_K15.equals(currentHolder.getDevicetype())){
				if(pagerIndex == 2){
					return ChatDatabase.k15_emoji_list[position + pagerIndex * pagerSize + 12];
				}
				return ChatDatabase.k15_emoji_list[position + pagerIndex * pagerSize];
			}else{
				return ChatDatabase.sticker_1_list[position + pagerIndex * pagerSize];
			}
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call; convertView is not reused.
		View itemView = LayoutInflater.from(context).inflate(R.layout.chat_expression_item, null);
		((ImageView) itemView.findViewById(R.id.ivExpre)).setImageResource((int) getItemId(position));
		itemView.setMinimumHeight(CommonUtils.dip2px(context, 60));
		return itemView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		long time = System.currentTimeMillis();
		
		ChatMsgBean chatMessage = new ChatMsgBean();
		chatMessage.setMsgTime(time);
		chatMessage.setMsg(getItem(position).toString());
		// Flagged devices send type 5, others type 2.
		if(androidDeviceFlag){
			chatMessage.setMsgType(5);
		}else{
			chatMessage.setMsgType(2);
		}
		chatMessage.setFrom(String.valueOf(currentUser.getId()));

		chatMessage.setTo(String.valueOf(currentHolder.getHolderId()));
		AmrManager.getManager(context).uploadExpre(chatMessage, androidDeviceFlag,
				false);
		if (onItemClickListener != null) {
			onItemClickListener.onStickerItemClick();
		}
	}

	public interface StickerAdapterOnItemClickListener {
		void onStickerItemClick();
	}
}
