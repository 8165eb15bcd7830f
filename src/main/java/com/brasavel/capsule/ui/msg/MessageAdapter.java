/*
 * Feeds the push message list from a copy of the latest messages, sorted so later times come
 * first, and binds each row through a recycled view holder. It also handles taps on the list: a
 * photo message opens the photo screen, and other messages open the map screen when they have
 * coordinates. Recordings play through one MediaPlayer at a time. mPlayingUrl marks the row that
 * shows a pause icon, and every change to it redraws the list through notifyDataSetChanged, which
 * also tells the optional data-set listener.
 */
package com.brasavel.capsule.ui.msg;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.ui.map.PushMsgDetailMapActivity;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Push message list of the current holder, newest first. A row shows the message type, time, text
 * and address. Tapping a row opens its photo, or else its position on the map; a message with a
 * recording shows a play button that toggles playback of that recording.
 */
public class MessageAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, MediaPlayer.OnCompletionListener {

    /** The cmd of a photo the watch took (R.string.message_type_pic_uploaded); its url is the picture. */
    private static final int PHOTO = 52;

    private Context mContext;
    private LayoutInflater mInflater;
    /** The fragment's handler: message 0 makes it redraw the list. */
    private Handler mHandler;
    /**
     * Replaced by updateList rather than edited in place; it starts empty so that getCount works
     * before the first update.
     */
    private List<PushMessageData> mList = new ArrayList<>();
    /**
     * The current holder. It gives the photo screen its imei and name, and it supplies a missing
     * holder id before the map opens.
     */
    private HolderBean mHolder;
    private AdapterDataSetChangedListener mListener;

    /**
     * The only player; a new one is made for each recording and released when playback stops.
     */
    private MediaPlayer mPlayer;
    /** Recording url now playing, or null. */
    private String mPlayingUrl;

    public interface AdapterDataSetChangedListener {
        void dataSetChanged();
    }

    public MessageAdapter(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        mInflater = LayoutInflater.from(context);
    }

    public void setAdapterDataSetChangedListener(AdapterDataSetChangedListener listener) {
        mListener = listener;
    }

    /**
     * Copies the list, so the caller may clear its own list before the next update, and sorts it
     * newest first.
     */
    public void updateList(List<PushMessageData> list, HolderBean holder) {
        mList = new ArrayList<>();
        if (list != null) {
            mList.addAll(list);
        }
        // Times are compared as text with b before a, which reverses the natural order so the
        // later time comes first.
        Collections.sort(mList, new Comparator<PushMessageData>() {
            @Override
            public int compare(PushMessageData a, PushMessageData b) {
                return String.valueOf(timeOf(b)).compareTo(String.valueOf(timeOf(a)));
            }
        });
        mHolder = holder;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Every redraw, including a change of play icon, also reaches the listener.
        super.notifyDataSetChanged();
        if (mListener != null) {
            mListener.dataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public PushMessageData getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when the list is sorted again.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: their views are looked up once and kept in the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.msg_list_item, parent, false);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_msg_title);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_msg_time);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_msg_content);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_msg_address);
            holder.ivVoice = (ImageView) convertView.findViewById(R.id.iv_msg_voice);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PushMessageData data = getItem(position);
        holder.tvTitle.setText(getTitleRes(data.getType()));
        holder.tvTime.setText(timeOf(data));
        setTextOrHide(holder.tvContent, data.getMsg());
        setTextOrHide(holder.tvAddress, data.getAddress());
        final String url = data.getTapeurl();
        // For a photo the url is the picture, so there is no play button. The listener is cleared
        // so that a recycled row cannot play an old recording.
        if (StringUtil.isEmpty(url) || data.getType() == PHOTO) {
            holder.ivVoice.setVisibility(View.GONE);
            holder.ivVoice.setOnClickListener(null);
        } else {
            holder.ivVoice.setVisibility(View.VISIBLE);
            // The row holding the playing url gets the pause icon, and every other row gets the
            // play icon.
            holder.ivVoice.setImageResource(url.equals(mPlayingUrl)
                    ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
            holder.ivVoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePlay(url);
                }
            });
        }
        return convertView;
    }

    /** "yyyy-MM-dd HH:mm:ss", so the text sorts as the time. */
    private static String timeOf(PushMessageData data) {
        // date is preferred, and datatime is used when date is empty.
        return StringUtil.isEmpty(data.getDate()) ? data.getDatatime() : data.getDate();
    }

    private void setTextOrHide(TextView view, String text) {
        view.setVisibility(StringUtil.isEmpty(text) ? View.GONE : View.VISIBLE);
        // The text is set even when the view is hidden, so a recycled row never keeps its old
        // text.
        view.setText(text);
    }

    /** Row title by push cmd (see PushMessageData.isSaveMsg). */
    private int getTitleRes(int type) {
        // Unknown cmds fall back to the generic message title.
        switch (type) {
            case 12:
                return R.string.message_track_locaiton;
            case 13:
                return R.string.message_record;
            case 14:
                return R.string.message_type_sos;
            case 15:
                return R.string.message_type_fence;
            case 17:
                return R.string.message_type_elect;
            case 20:
                return R.string.notification_static_switch;
            case 24:
                return R.string.set_frag_motor_pattern;
            case 25:
                return R.string.call_location_title;
            case 26:
                return R.string.power_off_location_title;
            case PHOTO:
                return R.string.message_type_pic_uploaded;
            default:
                return R.string.Message;
        }
    }

    /**
     * Tapping the recording that is playing stops it; any other one stops the current and starts
     * the new one.
     */
    private void togglePlay(String url) {
        // Decided before stopPlay and resetCurrentPlayFlag clear mPlayingUrl. With A playing,
        // tapping A gives false and only stops it; tapping B stops A and starts B.
        boolean start = !url.equals(mPlayingUrl);
        stopPlay();
        resetCurrentPlayFlag();
        if (start) {
            mPlayer = new MediaPlayer();
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback begins only once the asynchronous preparation has finished.
                    mp.start();
                }
            });
            try {
                mPlayer.setDataSource(url);
                mPlayer.prepareAsync();
                // Set only after the source has been accepted, so a failed start leaves every row
                // showing play.
                mPlayingUrl = url;
            } catch (Exception e) {
                LogUtils.e("play error:" + e.getMessage());
                stopPlay();
            }
        }
        // Redraws so that the icons match the new playing state.
        notifyDataSetChanged();
    }

    /** Also called after a playback error, since no error listener is set. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlay();
        resetCurrentPlayFlag();
        // Goes through the fragment's handler, which redraws the list so the finished row shows
        // play again.
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Releases and drops the player but keeps mPlayingUrl; callers pair it with
     * resetCurrentPlayFlag, as togglePlay and onCompletion do.
     */
    public void stopPlay() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Clearing the flag does not redraw on its own; the icons change on the next redraw.
     */
    public void resetCurrentPlayFlag() {
        mPlayingUrl = null;
    }

    /**
     * Opens the message's position on the map. The list may have header views, so the item is
     * taken from the parent.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof PushMessageData)) {
            return;
        }
        PushMessageData data = (PushMessageData) item;
        // A photo with a url opens the picture screen, and the holder's name is preferred over the
        // sender name stored in the message.
        if (data.getType() == PHOTO && !StringUtil.isEmpty(data.getTapeurl())) {
            Intent intent = new Intent(mContext, PhotoViewActivity.class);
            intent.putExtra("url", data.getTapeurl());
            intent.putExtra("date", timeOf(data));
            intent.putExtra("imei", mHolder != null ? mHolder.getImei() : null);
            intent.putExtra("nickname", mHolder != null ? mHolder.getHolderName() : data.getName());
            mContext.startActivity(intent);
            return;
        }
        // Coordinates are text. Empty, unparsable or zero values all read as 0, and a zero in
        // either one gives a hint instead of opening the map.
        if (StringUtil.toDouble(data.getLatitude(), 0) == 0
                || StringUtil.toDouble(data.getLongitude(), 0) == 0) {
            ToastUtil.show(mContext, R.string.coordinate_info);
            return;
        }
        // Listed messages may come without a holder id; the map screen looks the holder up by it.
        if (data.getHolderId() == 0 && mHolder != null) {
            // This changes the message object held in mList as well, so the item keeps the id
            // afterwards.
            data.setHolderId(mHolder.getHolderId());
        }
        Intent intent = new Intent(mContext, PushMsgDetailMapActivity.class);
        // The whole message goes to the map screen under the fragment's extra key.
        intent.putExtra(MessageFrag.EXTRA_MESSAGE_DATA, data);
        mContext.startActivity(intent);
    }

    /** Messages cannot be deleted one by one; the event is left to the list. */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    /**
     * Holds the row views found once for each inflated row.
     */
    private static class ViewHolder {
        TextView tvTitle;
        TextView tvTime;
        TextView tvContent;
        TextView tvAddress;
        ImageView ivVoice;
    }
}
