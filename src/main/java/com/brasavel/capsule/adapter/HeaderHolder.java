/*
 * Looks up the title and value text views once, when the holder is created, so binding code sets
 * their text through these two fields instead of searching the item view on every bind.
 */
package com.brasavel.capsule.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasavel.capsule.R;

/**
 * Section header holder (layout hotel_title_item): the section title and its current value.
 */
public class HeaderHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public TextView openView;

    public HeaderHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        openView = (TextView) itemView.findViewById(R.id.tv_open);
    }
}
