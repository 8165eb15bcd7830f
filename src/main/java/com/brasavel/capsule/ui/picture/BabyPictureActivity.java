/*
 * Loads the current holder's photo list for the logged-in user once on create, and shows one row
 * per day from mDays through DayAdapter. Each row is a grid of thumbnails plus a "more" link. Both
 * network answers arrive in onApiResult: the list answer replaces mDays wholesale, and a day
 * answer swaps just the matching day in place, so the adapter always redraws from mDays. Tapping a
 * thumbnail passes its url and date, with the holder's imei and name, to PhotoViewActivity.
 */
package com.brasavel.capsule.ui.picture;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.BabyPictureBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.msg.PhotoViewActivity;
import com.brasavel.utils.GlideUtil;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos that the current watch took (remote photo), by day, latest day first. Each day shows
 * the photos the list brought; "more" fetches the rest of that day. A photo opens full size.
 */
public class BabyPictureActivity extends BaseActivity {

    /**
     * Days in the order the server returned them; the adapter reads them and only onApiResult
     * rewrites them.
     */
    private final List<BabyPictureBean> mDays = new ArrayList<>();
    private HolderBean mHolder;
    private User mUser;
    private DayAdapter mAdapter;
    private TextView mNoPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_baby_picture, R.string.baby_picture, true);
        mHolder = DBAdapter.getCurrentHolder(this);
        mUser = App.getUser(this);
        mNoPicture = (TextView) findViewById(R.id.tv_no_picture);
        mAdapter = new DayAdapter();
        ((ListView) findViewById(R.id.lv_baby_picture)).setAdapter(mAdapter);
        // Without a holder or a user no request is sent, so the list stays empty and code never
        // changes the no-picture text.
        if (mHolder != null && mUser != null) {
            SWHttpApi.getBabyPictureList(this, mUser.getId(), mHolder.getHolderId());
        }
    }

    @Override
    public void onApiResult(boolean success, String msg, ApiEnum apiInt, ReturnBean<?> rb, Object tag) {
        // A failure shows the server's message, or a generic network error when that is empty, and
        // leaves the current days on screen.
        if (!success) {
            ToastUtil.show(this, StringUtil.isEmpty(msg) ? getString(R.string.unknown_network_error) : msg);
            return;
        }
        switch (apiInt) {
            case GET_BABY_PICTURE_LIST:
                // The list is cleared before filling, so repeating the list call never doubles the
                // days. A null object leaves the list empty and shows the no-picture text.
                mDays.clear();
                if (rb.getObject() != null) {
                    mDays.addAll((List<BabyPictureBean>) rb.getObject());
                }
                mNoPicture.setVisibility(mDays.isEmpty() ? View.VISIBLE : View.GONE);
                mAdapter.notifyDataSetChanged();
                break;
            case GET_BABY_DAY_MORE_PICTURE:
                BabyPictureBean day = (BabyPictureBean) rb.getObject();
                // The tag carries the day string the "more" request was sent for. Each entry whose
                // day equals it is replaced by the returned day, which holds that day's full
                // picture set and total. A null day changes nothing.
                for (int i = 0; day != null && i < mDays.size(); i++) {
                    if (mDays.get(i).getDay().equals(tag)) {
                        mDays.set(i, day);
                    }
                }
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    private void openPicture(BabyPictureBean.Picture picture) {
        Intent intent = new Intent(this, PhotoViewActivity.class);
        intent.putExtra("url", picture.getUrl());
        intent.putExtra("date", picture.getDate());
        intent.putExtra("imei", mHolder.getImei());
        intent.putExtra("nickname", mHolder.getHolderName());
        startActivity(intent);
    }

    private class DayAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mDays.size();
        }

        @Override
        public BabyPictureBean getItem(int position) {
            return mDays.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_baby_picture, parent, false);
            }
            final BabyPictureBean day = getItem(position);
            ((TextView) convertView.findViewById(R.id.tv_picture_day)).setText(day.getDay());
            GridLayout grid = (GridLayout) convertView.findViewById(R.id.gl_pictures);
            // Rows are recycled, so the grid is emptied before the day's pictures are added;
            // otherwise a reused row would keep the previous day's thumbnails.
            grid.removeAllViews();
            // Each thumbnail is a fixed 80 dp square, converted to pixels for the screen's
            // density.
            int size = ScreenUtils.dpToPxInt(BabyPictureActivity.this, 80f);
            // A day with no picture list is drawn as an empty grid instead of failing in the loop.
            List<BabyPictureBean.Picture> pictures = day.getPictures() == null
                    ? new ArrayList<BabyPictureBean.Picture>() : day.getPictures();
            for (final BabyPictureBean.Picture picture : pictures) {
                ImageView image = new ImageView(BabyPictureActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                GlideUtil.showImage(BabyPictureActivity.this, picture.getUrl(), image, R.drawable.icon_image_load_failed);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPicture(picture);
                    }
                });
                grid.addView(image, new ViewGroup.LayoutParams(size, size));
            }
            TextView more = (TextView) convertView.findViewById(R.id.tv_picture_more);
            // "More" shows only while the day has more photos than were brought. With a total of
            // 12 and 9 shown it formats the text with 3, and once the day answer brings all 12 it
            // hides.
            more.setVisibility(day.getTotal() > pictures.size() ? View.VISIBLE : View.GONE);
            more.setText(getString(R.string.baby_picture_more, day.getTotal() - pictures.size()));
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for the rest of this day; the day string comes back as the result's
                    // tag, so onApiResult can find which row to replace.
                    SWHttpApi.getBabyDayMorePicture(BabyPictureActivity.this, mUser.getId(), mHolder.getHolderId(), day.getDay());
                }
            });
            return convertView;
        }
    }
}
