/*
 * Base RecyclerView adapter that inflates one layout for every row and wraps it in the project's
 * ViewHolder. Binding passes the row's item, position and view type to convert, which subclasses
 * implement.
 */
package com.brasavel.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter for one row layout: subclasses only fill a row in convert.
 */
public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected final Context mContext;
    protected final int mLayoutId;
    /**
     * The caller's list is kept by reference. Changes to it show after a notify call.
     */
    protected final List<T> mDatas;

    public CommonRecyclerAdapter(Context context, int layoutId, List<T> datas) {
        mContext = context;
        mLayoutId = layoutId;
        mDatas = datas;
    }

    /**
     * viewType is passed along so that one convert can vary rows even though a single layout is
     * inflated.
     */
    public abstract void convert(ViewHolder holder, T item, int position, int viewType);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        convert(holder, mDatas.get(position), position, getItemViewType(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mDatas == null ? 0 : mDatas.size();
    }
}
