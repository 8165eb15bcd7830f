/*
 * Holds the four views of one badge item row, which HotelEntityAdapter fills through these public
 * fields.
 */
package com.brasavel.capsule.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasavel.capsule.R;

public class DescHolder extends RecyclerView.ViewHolder {

    public TextView icoDescription, cityName;
    public ImageView descView;
    public LinearLayout descriptionRelative;
    public DescHolder(View itemView) {
        super(itemView);
        initView();
    }


    /**
     * Looked up once per holder so that binding reuses the references. The ids must exist in the
     * inflated item layout, or the fields stay null.
     */
    private void initView() {
        descView = (ImageView) itemView.findViewById(R.id.tv_desc);
        cityName = (TextView) itemView.findViewById(R.id.city_name);
        icoDescription = (TextView) itemView.findViewById(R.id.ico_description);
        descriptionRelative = (LinearLayout) itemView.findViewById(R.id.description_relative);
    }

}
