/*
 * Builds a three-section achievement list from one StepRewardInfoBean: distance in one day, total
 * distance and total days. Each section has a header with its title and the current value from the
 * bean, followed by one item per badge. The fixed drawable arrays give the badges, and their
 * lengths set each section's item count (6, 9 and 9). An item shows the colored badge when its
 * position is at or below that section's position flag in the bean, and the gray version
 * otherwise. No section has a footer.
 */
package com.brasavel.capsule.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.StepRewardInfoBean;

public class HotelEntityAdapter extends SectionedRecyclerViewAdapter<HeaderHolder, DescHolder, RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private StepRewardInfoBean stepInfo;
    private SparseBooleanArray mBooleanMap;

    /**
     * Only triggers a full rebind, since all bound content comes from stepInfo and the fixed
     * arrays.
     */
    public void setData(int[] data) {
        notifyDataSetChanged();
    }

    public HotelEntityAdapter(Context ctx, StepRewardInfoBean stepInfo) {
        mContext = ctx;
        this.stepInfo = stepInfo;
        mInflater = LayoutInflater.from(ctx);
        mBooleanMap = new SparseBooleanArray();
    }

    @Override
    protected HeaderHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.hotel_title_item, parent, false);
        return new HeaderHolder(view);
    }

    /**
     * Colored badges for section 0, indexed by item position. The length of this array is the
     * section's item count.
     */
    int[] stepsInOneDay =
            {R.drawable.steps_in_one_day_10km, R.drawable.steps_in_one_day_20km, R.drawable.steps_in_one_day_30km, R.drawable.steps_in_one_day_40km,
                    R.drawable.steps_in_one_day_50km, R.drawable.steps_in_one_day_60km
            };

    /**
     * Gray badges paired by index with stepsInOneDay, so both arrays need the same length.
     */
    int[] stepsInOneDay_Gray =
            {R.drawable.steps_in_one_day_10km_gray, R.drawable.steps_in_one_day_20km_gray, R.drawable.steps_in_one_day_30km_gray, R.drawable.steps_in_one_day_40km_gray,
                    R.drawable.steps_in_one_day_50km_gray, R.drawable.steps_in_one_day_60km_gray
            };

    /**
     * Colored badges for section 1, where the length of 9 sets the item count. cityNames is
     * indexed by the same positions.
     */
    int[] totalDistance =
            {R.drawable.total_distance_4km, R.drawable.total_distance_25km, R.drawable.total_distance_42km, R.drawable.total_distance_150km, R.drawable.total_distance_1185km,
                    R.drawable.total_distance_2021km, R.drawable.total_distance_4184km, R.drawable.total_distance_6700km, R.drawable.total_distance_12742km
            };

    /**
     * Gray badges paired by index with totalDistance.
     */
    int[] totalDistance_Gray =
            {R.drawable.total_distance_4km_gray, R.drawable.total_distance_25km_gray, R.drawable.total_distance_42km_gray, R.drawable.total_distance_150km_gray, R.drawable.total_distance_1185km_gray,
                    R.drawable.total_distance_2021km_gray, R.drawable.total_distance_4184km_gray, R.drawable.total_distance_6700km_gray, R.drawable.total_distance_12742km_gray
            };

    /**
     * Colored badges for section 2, where the length of 9 sets the item count.
     */
    int[] totalDays =
            {R.drawable.total_days_3, R.drawable.total_days_5, R.drawable.total_days_7, R.drawable.total_days_14, R.drawable.total_days_21,
                    R.drawable.total_days_30, R.drawable.total_days_50, R.drawable.total_days_100, R.drawable.total_days_365
            };

    /**
     * Gray badges paired by index with totalDays.
     */
    int[] totalDays_Gray =
            {R.drawable.total_days_3_gray, R.drawable.total_days_5_gray, R.drawable.total_days_7_gray, R.drawable.total_days_14_gray, R.drawable.total_days_21_gray,
                    R.drawable.total_days_30_gray, R.drawable.total_days_50_gray, R.drawable.total_days_100_gray, R.drawable.total_days_365_gray
            };

    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {

        // Never reached through hasFooterInSection, which returns false for every section.
        return null;
    }

    @Override
    protected DescHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.hotel_desc_item, parent, false);
        return new DescHolder(view);
    }

    @Override
    protected void onBindSectionHeaderViewHolder(HeaderHolder holder, int section) {
        // These stay empty when stepInfo is null, so the headers then show an empty value. An
        // empty string never starts with "0.00", so the record_km_0 text is not used.
        String nowDisStr = "";
        String totalDisStr = "";
        String totalDayStr = "";

        if (stepInfo != null) {
            nowDisStr = String.format(mContext.getString(R.string.record_km), stepInfo.getNowDateDistance());
            totalDisStr = String.format(mContext.getString(R.string.record_km), stepInfo.getTotalDistance());
            totalDayStr = String.format(mContext.getString(R.string.record_day), stepInfo.getTotalDay());
        }

        switch (section) {
            case 0: {
                holder.titleView.setText(mContext.getText(R.string.steps_in_one_day));
                // A formatted daily distance of "0.00" is replaced by the record_km_0 text.
                if (nowDisStr.startsWith("0.00")) {
                    holder.openView.setText(R.string.record_km_0);
                } else {
                    holder.openView.setText(nowDisStr);
                }
                break;
            }
            case 1: {
                // Uses the same zero rule as section 0: a total distance formatted as "0.00…"
                // shows the record_km_0 text instead.
                if (totalDisStr.startsWith("0.00")) {
                    holder.titleView.setText(mContext.getText(R.string.total_distance));
                    holder.openView.setText(R.string.record_km_0);
                } else {
                    holder.titleView.setText(mContext.getText(R.string.total_distance));
                    holder.openView.setText(totalDisStr);
                }
                break;
            }
            case 2: {
                holder.titleView.setText(mContext.getText(R.string.total_days));
                // Days get no zero substitution, so a zero total shows as formatted by record_day.
                holder.openView.setText(totalDayStr);
                break;
            }
        }
    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section) {

    }

    @Override
    protected void onBindItemViewHolder(DescHolder holder, int section, int position) {
        // All four arrays are indexed by item position, so each needs at least as many entries as
        // its section's drawable array: 6 for section 0 and 9 for sections 1 and 2. These arrays
        // are reloaded on every bind.
        String[] stepsDescription = mContext.getResources().getStringArray(R.array.step_one_day);
        String[] totalDistanceDescription = mContext.getResources().getStringArray(R.array.total_distance);
        String[] totalDaysDescription = mContext.getResources().getStringArray(R.array.total_days);
        String[] cityNames = mContext.getResources().getStringArray(R.array.city_name);
        switch (section) {
            case 0: {
                holder.icoDescription.setText(stepsDescription[position]);
                holder.cityName.setVisibility(View.GONE);
                // For 6 badges, position 3 gets the left background, position 5 gets the right
                // one, and all others get plain bg_classes.
                if (position == stepsInOneDay.length - 3) {
                    holder.descriptionRelative.setBackground(mContext.getDrawable(R.drawable.bg_sports_achive_detial_descraption_left));
                } else if (position + 1 == stepsInOneDay.length) {
                    holder.descriptionRelative.setBackground(mContext.getDrawable(R.drawable.bg_sports_achive_detial_descraption_right));
                } else {
                    holder.descriptionRelative.setBackground(mContext.getDrawable(R.color.bg_classes));
                }

                // stepInfo is read without a null check here, so items need a non-null bean. With
                // a flag of 2, positions 0 to 2 are colored and positions 3 to 5 are gray.
                if (position > stepInfo.getNowDateDistancePositionFlag()) {
                    holder.descView.setImageResource(stepsInOneDay_Gray[position]);
                } else {
                    holder.descView.setImageResource(stepsInOneDay[position]);
                }

                break;
            }
            case 1: {
                holder.icoDescription.setText(totalDistanceDescription[position]);
                // recycled holders from other sections may have the city name hidden
                holder.cityName.setVisibility(View.VISIBLE);
                holder.cityName.setText(cityNames[position]);
                // For 9 badges, position 6 gets the left background and position 8 gets the right
                // one.
                if (position == totalDistance.length - 3) {
                    holder.descriptionRelative.setBackground(mContext.getDrawable(R.drawable.bg_sports_achive_detial_descraption_left));
                } else if (position + 1 == totalDistance.length) {
                    holder.descriptionRelative.setBackground(mContext.getDrawable(R.drawable.bg_sports_achive_detial_descraption_right));
                } else {
                    holder.descriptionRelative.setBackground(mContext.getDrawable(R.color.bg_classes));
                }

                // Position flag for total distance: positions above it show gray, and a flag of -1
                // makes every badge gray.
                if (position > stepInfo.getTotalDistancePositionFlag()) {
                    holder.descView.setImageResource(totalDistance_Gray[position]);
                } else {
                    holder.descView.setImageResource(totalDistance[position]);
                }
                break;
            }
            case 2: {
                holder.icoDescription.setText(totalDaysDescription[position]);
                // Hidden again because a holder recycled from section 1 may still have the city
                // name showing.
                holder.cityName.setVisibility(View.GONE);

                if (position == totalDays.length - 3) {
                    holder.descriptionRelative.setBackground(mContext.getDrawable(R.drawable.bg_sports_achive_detial_descraption_left));
                } else if (position + 1 == totalDays.length) {
                    holder.descriptionRelative.setBackground(mContext.getDrawable(R.drawable.bg_sports_achive_detial_descraption_right));
                } else {
                    holder.descriptionRelative.setBackground(mContext.getDrawable(R.color.bg_classes));
                }

                // Total days use their own flag with the same rule: a position greater than the
                // flag shows gray.
                if (position > stepInfo.getTotalDayPositionFlag()) {
                    holder.descView.setImageResource(totalDays_Gray[position]);
                } else {
                    holder.descView.setImageResource(totalDays[position]);
                }

                break;
            }
        }
    }

    @Override
    protected int getItemCountForSection(int section) {
        // Item counts come from the colored arrays, which ties each section's size to its badge
        // list.
        switch (section) {
            case 0: {
                return stepsInOneDay.length;
            }
            case 1: {
                return totalDistance.length;
            }
            case 2: {
                return totalDays.length;
            }
            default: {
                // Falls back to the total-distance count for any section number outside 0 to 2.
                return totalDistance.length;
            }
        }
    }

    @Override
    protected int getSectionCount() {
        // Must match the cases handled in the header and item switches, since a section number
        // above 2 would bind nothing there.
        return 3;
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        // No footer for any section, so onCreateSectionFooterViewHolder and
        // onBindSectionFooterViewHolder stay empty.
        return false;
    }
}
