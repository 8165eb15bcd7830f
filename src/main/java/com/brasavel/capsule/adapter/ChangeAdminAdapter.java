/*
 * Shows a list of FollowersNumberBean entries in a RecyclerView, one row per entry with an avatar,
 * nickname, phone text and an admin label. The adapter itself is the click listener on every row
 * and forwards a click to an optional OnItemClickListener with only the clicked row view, so the
 * caller has to work out the position. The list reference is shared with the caller, and addList
 * swaps it and then rebinds every row.
 */
package com.brasavel.capsule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.FollowersNumberBean;
import com.brasavel.utils.GlideUtil;

import java.util.List;

@SuppressWarnings("deprecation")
public class ChangeAdminAdapter extends RecyclerView.Adapter<ChangeAdminAdapter.RemoteViewHolder> implements View.OnClickListener {
    private Context mContext;
    private OnItemClickListener mItemClickListener;
    /**
     * Read directly on every bind. It is not copied, so changes the caller makes show up after the
     * next notify.
     */
    private List<FollowersNumberBean> list;

    public ChangeAdminAdapter(Context context,List<FollowersNumberBean> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public RemoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.change_admin_item_layout,null);
        // The same adapter instance handles clicks for all rows, so onClick gets no position, only
        // the row view.
        view.setOnClickListener(this);
        return new RemoteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RemoteViewHolder holder, int position) {
        FollowersNumberBean mItem = list.get(position);
        // A null avatar sets the default image directly, which also clears an image left behind by
        // a recycled row. Otherwise GlideUtil loads the avatar with avatar_2_def as the
        // placeholder.
        if( null != mItem.getAvatar()){
            GlideUtil.showImage(mContext, mItem.getAvatar(), holder.item_HeadImage, R.drawable.avatar_2_def);
        } else {
            holder.item_HeadImage.setImageResource(R.drawable.avatar_2_def);
        }
        holder.item_TvName.setText(mItem.getNickName());
        // Each '$' in the mobile value is shown as '@'. getMobile is dereferenced, so it must not
        // return null.
        holder.item_TVPhone.setText(mItem.getMobile().replace("$", "@"));
        if("1".equals(mItem.getIsAdmin())){
            holder.item_TVchangManagmnet.setVisibility(View.VISIBLE);
            holder.item_TVchangManagmnet.setText(mContext.getText(R.string.follow_member_admin));
        }else{
            // Only the exact string "1" counts as admin. INVISIBLE keeps the label's space, so
            // non-admin rows keep the same layout.
            holder.item_TVchangManagmnet.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of throwing.
        return this.list == null ? 0 : this.list.size();
    }

    public class RemoteViewHolder extends RecyclerView.ViewHolder {
        private final ImageView item_HeadImage;
        private final TextView item_TvName;
        private final TextView item_TVPhone;
        private final TextView item_TVchangManagmnet;
        public RemoteViewHolder(View itemView) {
            super(itemView);
            item_HeadImage = (ImageView) itemView.findViewById(R.id.user_head_image);
            item_TvName = (TextView) itemView.findViewById(R.id.item_name);
            item_TVPhone = (TextView) itemView.findViewById(R.id.item_phone);
            item_TVchangManagmnet = (TextView) itemView.findViewById(R.id.family_member_item_arrow);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks that happen before setItemClickListener is called are dropped.
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(view);
        }
    }

    public interface OnItemClickListener{
        void onItemClick(View view);
    }

    public void setItemClickListener(OnItemClickListener mClickListener) {
        this.mItemClickListener = mClickListener;
    }

    /**
     * The previous list is cleared in place before the new one is taken, so any other holder of
     * that old list sees it emptied; the same list handed back is kept. Passing null leaves the
     * adapter showing zero rows.
     */
    public void addList(List<FollowersNumberBean> list) {
        if (this.list != null && this.list != list) {
            this.list.clear();
        }
        this.list = list;
        notifyDataSetChanged();
    }

}
