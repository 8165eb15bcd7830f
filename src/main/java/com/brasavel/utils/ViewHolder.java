package com.brasavel.utils;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder for CommonRecyclerAdapter rows: finds child views once and caches them by id.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<View>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T getView(int id) {
        View v = views.get(id);
        if (v == null) {
            v = itemView.findViewById(id);
            views.put(id, v);
        }
        return (T) v;
    }

    public void setText(int id, CharSequence text) {
        TextView tv = getView(id);
        tv.setText(text);
    }

    public void setImagetSrc(int id, int resId) {
        ImageView iv = getView(id);
        iv.setImageResource(resId);
    }

    public void setViewVisibility(int id, int visibility) {
        getView(id).setVisibility(visibility);
    }

    /** Tags the row view; click listeners receive it as the clicked view's tag. */
    public void setTag(Object tag) {
        itemView.setTag(tag);
    }

    /**
     * Listens for clicks on the whole row. null removes the listener and leaves the row not
     * clickable (setOnClickListener itself would turn clickable back on).
     */
    public void setItemOnClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
        if (listener == null) {
            itemView.setClickable(false);
        }
    }
}
