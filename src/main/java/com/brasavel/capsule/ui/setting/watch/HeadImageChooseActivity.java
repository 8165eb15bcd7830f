/*
 * Shows a grid of head images with labels and returns the user's pick to the calling activity.
 * onCreate reads the current choice and an icon-set flag from the launching intent, then installs
 * one adapter as both data source and click listener. getView picks its icons by device type and
 * draws a red border on the cell that matches the current choice. A click turns the grid position
 * into an image code, returns it as the result and finishes.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderDetailBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.widget.imageview.CircleImageView;

public class HeadImageChooseActivity extends BaseActivity {

	/**
	 * Holds an image code, not a grid position: code 0 is position 6, and code n from 1 to 6 is
	 * position n-1.
	 */
	private int current = -1;
	@ViewInject(R.id.lv_relationlist)
	private GridView relationLV;
	private RelationAdapater relationAdapater;
	private HolderBean holderBean;
	private HolderDetailBean holderDetailBean;
	private Intent intent;
	private boolean isBabyweiK7 = false;

	/**
	 * Indexed by grid position when the device type is "42", so it needs at least as many entries
	 * as the head_image_choose array.
	 */
	public static final int[] HEAD_ICONS_K15 = { R.drawable.k15_father,
			R.drawable.k15_mother, R.drawable.k15_grandfather,
			R.drawable.k15_grandmother, R.drawable.k15_boy, R.drawable.k15_girl,
			R.drawable.k15_default };

	/**
	 * Not final, so onCreate can swap in the second set before the adapter first reads it.
	 */
	public int[] HEAD_ICONS = new int[] { R.drawable.avatar_1_1,
			R.drawable.avatar_1_2, R.drawable.avatar_1_3, R.drawable.avatar_1_4,
			R.drawable.avatar_1_holder_boy, R.drawable.avatar_1_holder_girl,
			R.drawable.avatar_1_def, };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_relation, R.string.member_choose_head_iamge,
				true);
		ViewUtils.inject(this);
		intent = getIntent();
		// Must be loaded before the adapter is set, because getView reads its device type.
		holderBean = DBAdapter.getCurrentHolder(this);
		// Defaults to 0 when the extra is absent, which highlights the last cell.
		current = intent.getIntExtra("HeadImage", 0);
		isBabyweiK7 = intent.getBooleanExtra("isBabyweiK7",false);
		// Runs before setAdapter, so the first drawn cells already use the chosen set.
		if(isBabyweiK7){
			
			 HEAD_ICONS = new int[] { R.drawable.avatar_2_1,
					R.drawable.avatar_2_2, R.drawable.avatar_2_3, R.drawable.avatar_2_4,
					R.drawable.avatar_2_holder_boy, R.drawable.avatar_2_holder_girl,
					R.drawable.avatar_2_def, };
		}
		relationLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		relationAdapater = new RelationAdapater();
		relationLV.setAdapter(relationAdapater);
		relationLV.setOnItemClickListener(relationAdapater);
	}

	private class RelationAdapater extends BaseAdapter implements
			OnItemClickListener {

		@Override
		public int getCount() {
			// The label array sets the cell count, and both icon arrays have seven entries, so a
			// longer label array would overrun them in getView.
			return getResources().getStringArray(R.array.head_image_choose).length;
		}

		@Override
		public String getItem(int position) {
			return getResources().getStringArray(R.array.head_image_choose)[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Reuses a recycled cell's holder and only inflates and looks up views for new cells.
			if (convertView == null) {
				convertView = LayoutInflater.from(HeadImageChooseActivity.this)
						.inflate(R.layout.griditem_relation, null);
				holder = new ViewHolder();
				holder.iconIV = (CircleImageView) convertView
						.findViewById(R.id.iv_icon);
				holder.relationTV = (CheckedTextView) convertView
						.findViewById(R.id.tv_relation);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.relationTV.setText(getItem(position));

			if(holderBean.getDevicetype().equals("42")){
				holder.iconIV.setImageResource(HEAD_ICONS_K15[position]);
			} else {
				holder.iconIV.setImageResource(HEAD_ICONS[position]);
			}
			
			// image 0 is the default avatar, shown in the last grid cell
			if (current == 0 && position == 6) {
				holder.iconIV.setBorderColor(Color.RED);
			} else {
				// Inverse of the onItemClick mapping, so current 3 highlights position 2.
				holder.iconIV.setBorderColor(current == position + 1 ? Color.RED
						: Color.TRANSPARENT);
			}
			
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index,
				long id) {
			// Position 6 gives code 0, and position 2 gives code 3.
			if (index == 6) {
				current = 0;
			} else {
				current = index + 1;
			}
			Intent intent = new Intent();
			intent.putExtra("back_image", current);

			// The caller tells this result apart by HEAD_IAMGE_RESULT_CODE and reads the choice
			// from "back_image".
			setResult(AddAndSetMemberActivity.HEAD_IAMGE_RESULT_CODE, intent);
			finish();
		}

	}

	private class ViewHolder {

		CircleImageView iconIV;
		CheckedTextView relationTV;

	}

}
