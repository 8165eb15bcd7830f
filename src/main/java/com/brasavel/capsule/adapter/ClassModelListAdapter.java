/*
 * Lists class time entries in a ListView, with each row showing a time period, its repeat days as
 * text and a checkbox for the on/off status. Rows are reused through a ViewHolder stored in the
 * view tag. That holder is also the checkbox listener and records its row position on each bind.
 * Toggling a checkbox recolors the row, shows a progress HUD and sends the new status through
 * SWHttpApi.editClassModel. UpdataView swaps in a new list and rebinds.
 */
package com.brasavel.capsule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.ClassModelBean;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.setting.watch.ClassModelListActivity;
import com.brasavel.widget.ProgressHUD;

import java.util.List;

public class ClassModelListAdapter extends BaseAdapter {

	private Context mContext;
	private List<ClassModelBean> classList;
    private ClassModelBean mItemBean;
    /**
     * Passed unchanged as the first id argument of every editClassModel call.
     */
    private long holderId;
    private int checkBoxChangeFlag;

	public ClassModelListAdapter(Context context, List<ClassModelBean> list,long holderId) {
		this.mContext = context;
		this.classList = list;
        this.holderId = holderId;

        this.checkBoxChangeFlag = checkBoxChangeFlag;
	}

	@Override
	public int getCount() {
		return classList != null ? classList.size() : 0;
	}

	@Override
	public ClassModelBean getItem(int position) {
		// Returns null for an out-of-range position instead of throwing, unlike getView, which
		// indexes classList directly.
		return classList != null && position < classList.size() ? classList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder mViewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.class_model_listview_item, parent, false);
			mViewHolder = new ViewHolder(convertView);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Recorded on every bind so that the shared listener in a recycled holder edits the row it
		// currently shows.
		mViewHolder.position = position;
		ClassModelBean mItemBean = classList.get(position);
		mViewHolder.classTime.setText(mItemBean.getTimePeriod());
		mViewHolder.classWeek.setText(repeatExpression2text(mItemBean.repeatExpression));
        // The listener is detached while setChecked restores the stored status. Otherwise
        // rebinding a recycled row would fire onCheckedChanged and send an edit request nobody
        // asked for.
        mViewHolder.choseOpen.setOnCheckedChangeListener(null);
        mViewHolder.choseOpen.setChecked(mItemBean.isStatus());
        mViewHolder.choseOpen.setOnCheckedChangeListener(mViewHolder);
		// Uses the same white/gray_white choice as onCheckedChanged, so a row looks the same after
		// a toggle and after a rebind.
		if ( mItemBean.isStatus() ){
			mViewHolder.clock_icon.setImageResource(R.drawable.clock_open);
            mViewHolder.view.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		}else {
			mViewHolder.clock_icon.setImageResource(R.drawable.clock_close);
            mViewHolder.view.setBackgroundColor(mContext.getResources().getColor(R.color.gray_white));
		}
		return convertView;
	}

    public void UpdataView(List<ClassModelBean> list) {
        this.classList = list;
        notifyDataSetChanged();
    }

	class ViewHolder implements android.widget.CompoundButton.OnCheckedChangeListener{
		ImageView clock_icon;
		TextView classTime, classWeek;
		CheckBox choseOpen;
		int position;
        View view;

		ViewHolder(View v) {
			clock_icon = (ImageView) v.findViewById(R.id.item_icon);
			classTime = (TextView) v.findViewById(R.id.item_show_time);
			classWeek = (TextView) v.findViewById(R.id.item_week);
			choseOpen = (CheckBox) v.findViewById(R.id.item_chose_checkbox);
            choseOpen.setOnCheckedChangeListener(this);
            this.view = v;
		}

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // The row is recolored right away from isChecked, before any server reply. The stored
            // bean status stays unchanged until the list is replaced.
            view.setBackgroundColor(mContext.getResources().getColor(isChecked? R.color.white :R.color.gray_white));
            ProgressHUD.showProgress(mContext, R.string.now_loading);
			String str_time_period =classList.get(position).getTimePeriod();
			int classTimeId = classList.get(position).getClassTimeId();
			String repeatExpression =classList.get(position).getRepeatExpression();
			ProgressHUD.showProgress(mContext, R.string.loading);
				// The adapter's context must be a ClassModelListActivity, or this cast throws.
				// Time period and repeat expression are sent as stored, and only the status
				// changes.
				SWHttpApi.editClassModel((ClassModelListActivity) mContext, holderId, classTimeId, str_time_period,
                        repeatExpression, isChecked);
        }
    }

	/**
	 * Three exact patterns map to fixed strings. Any other pattern is rotated and each '1' picks
	 * the matching short day name, followed by a space. For example, "1010000" rotates to
	 * "0100001", giving week[1] + " " + week[6] + " ", with a trailing space.
	 */
	private String repeatExpression2text(String repeatExpression) {
		if ("0111110".equals(repeatExpression)) {
			return mContext.getResources().getString(R.string.clock_weekday);
		}
		if ("1111111".equals(repeatExpression)) {
			return mContext.getResources().getString(R.string.clock_everyday);
		}
		if ("1000001".equals(repeatExpression)) {
			return mContext.getResources().getString(R.string.clock_weekend);
		}
		String mondayFirst = getSubmiteRepeatTime(repeatExpression);
		// Index i of the rotated string selects entry i of this array, so the array needs at least
		// as many entries as the expression has characters.
		String[] week = mContext.getResources().getStringArray(R.array.wiky_week_days_short);
		StringBuffer text = new StringBuffer();
		char[] charArr = mondayFirst.toCharArray();
		for (int i = 0; i < charArr.length; i++) {
			if (charArr[i] == '1') {
				text.append(week[i] + " ");
			}
		}
		return text.toString();
	}

	/**
	 * Rotates the string left by one, moving the first character to the end: "0111110" becomes
	 * "1111100". The input must have at least two characters, or substring throws, and must not be
	 * null.
	 */
	private String getSubmiteRepeatTime(String repeatExpression) {

		String second = repeatExpression.substring(1, 2);
		String first = repeatExpression.substring(0, 1);
		String rest = repeatExpression.substring(2, repeatExpression.length());

		return second + rest + first;
	}
}
