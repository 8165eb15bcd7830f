/*
 * Turns a cursor of stored chat messages into left and right message bubbles and plays voice
 * messages from them. The cursor is copied into chatList at construction and on refreshList, and
 * getView reads that list back to front, so the cursor's last row is shown at position 0. Each
 * bound row gets a ViewHolder that handles taps: retry and delete dialogs, the map detail screen,
 * and voice playback. Playback state is shared by all rows through mPlayer, mPlayState and
 * selectedViewHolder. playVoice prepares asynchronously, onPrepared starts the sound and the icon
 * animation, and onCompletion or stopPlayVoice resets everything; the proximity listener swaps
 * speaker and earpiece while a clip is playing.
 */
package com.brasavel.capsule.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lidroid.xutils.util.LogUtils;
import com.orhanobut.hawk.Hawk;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.ChatMsgBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.constants.DeviceType;
import com.brasavel.capsule.ui.map.PushMsgDetailMapActivity;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.GlideUtil;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.widget.CustomAlertDialog;
import com.brasavel.widget.imageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The adapter is itself the player's completion and prepared listener, the Runnable that animates
 * the voice icon and the proximity listener, so one instance serves every row, and
 * removeCallbacks(this) cancels the animation loop.
 */
public class ChatListAdapter extends BaseAdapter implements MediaPlayer.OnCompletionListener,
    Runnable, MediaPlayer.OnPreparedListener, SensorEventListener {

    /**
     * Used to inflate rows, get system services, build dialogs and start activities; refreshUser
     * can replace it.
     */
    private Context mContext;

    /**
     * mUserId and mFriendId are passed to AmrManager for every state update and delete, and
     * mFriendId must parse as a long when a location bubble is tapped.
     */
    private String mUserId;
    private String mFriendId;
    /**
     * Used only to build the file name of a re-uploaded voice message.
     */
    private String mMobile;

    /**
     * Its device type chooses the emoji and sticker tables, the default avatars, the list load in
     * the constructor and the isnew flag on retry.
     */
    private HolderBean mHolderbean;
    /**
     * Rebuilt in place by setChatList; each ViewHolder keeps an index into it, so state changes on
     * click are written to the element at that index.
     */
    private List<ChatMsgBean> chatList;

    /**
     * One player shared by all rows; release() nulls it and initPlayer creates it again on the
     * next playVoice.
     */
    private MediaPlayer mPlayer;
    /**
     * PLAYING from the moment a data source is set until stopPlayVoice or onCompletion sets IDLE;
     * stopPlayVoice and onSensorChanged act only in PLAYING.
     */
    private PlayerState mPlayState;
    /**
     * Bound to the main looper, so run() changes the icon on the UI thread.
     */
    private Handler mHandler;

    /**
     * The row whose voice clip is playing or preparing, or null when nothing plays; run() animates
     * its icon and a second tap on the same message stops playback.
     */
    private ViewHolder selectedViewHolder;

    /**
     * Pixel step derived from screen width and cached in Hawk, see calculateWightFactor.
     */
    private int mWightFactor;

    /**
     * Set from the factor in the constructor, then overwritten with 60 dp and 180 dp each time a
     * voice row is sized.
     */
    private int mMinViewWight, mMaxViewWight;

    private static final String WIGHT_FACTOR = "wight_factor";

    AudioManager audioManager; //听筒和扬声器切换
    /**
     * Last distance reported by the proximity sensor.
     */
    float f_proximiny;
    PowerManager myPowerManager;
    SensorManager _sensorManager; //距离感应
    Sensor mProximiny = null;//距离传感器
    /**
     * Proximity screen-off lock, acquired while a clip plays through the earpiece and released
     * when the sensor reads far or the listeners are removed.
     */
    PowerManager.WakeLock wakeLock;

    /**
     * Dereferenced without a check after a confirmed delete, so it must be set before any delete
     * dialog is confirmed.
     */
    private UpdateListListener updateListener;

    public  ChatListAdapter(Context context, String userId, String friendId,
        String mobile, Cursor values, HolderBean mHolderbean) {
        super();
        setChatList(values);
        this.mContext = context;
        this.mUserId = userId;
        this.mFriendId = friendId;
        this.mMobile = mobile;
        this.mHolderbean = mHolderbean;
        // Read before the bounds are derived; a factor of 12, for example, gives 240 and 660 px.
        mWightFactor = this.getWightFactor();
        mMinViewWight = mWightFactor * 20;
        mMaxViewWight = mWightFactor * 55;
        mHandler = new Handler(Looper.getMainLooper());
        mPlayState = PlayerState.IDLE;
        // Must follow the mContext assignment, since initPlayer asks the context for the audio,
        // sensor and power services.
        initPlayer();
        // The holder's device type decides which of the two AmrManager list loads is requested for
        // this friend.
        if (App.hasMsg(mHolderbean.getDevicetype())) {
            AmrManager.getManager(context).getChatMsgList(friendId);
        }else {
            AmrManager.getManager(context).getChatMsgList2(friendId);
        }
    }

    /**
     * Clears and refills the same list from the first row to the last; with an empty cursor
     * moveToFirst fails, isAfterLast is true at once and the list ends up empty. Every named
     * column must exist in the cursor, since each value is read by column name.
     */
    private void setChatList(Cursor values) {
        if (chatList == null) {
            chatList = new ArrayList<ChatMsgBean>();
        }
        chatList.clear();
        values.moveToFirst();
        while (!values.isAfterLast()) {
            int id = values.getInt(values.getColumnIndex("_id"));
            int direction = values.getInt(values.getColumnIndex("direction"));
            int state = values.getInt(values.getColumnIndex("state"));
            int length = values.getInt(values.getColumnIndex("length"));
            int type = values.getInt(values.getColumnIndex("type"));
            long time = values.getLong(values.getColumnIndex("time"));
            String path = values.getString(values.getColumnIndex("path"));
            String msgId = values.getString(values.getColumnIndex("msg_id"));
            String url = values.getString(values.getColumnIndex("url"));
            String msg = values.getString(values.getColumnIndex("msg"));

            double latitude = values.getDouble(values.getColumnIndex("latitude"));
            double longitude = values.getDouble(values.getColumnIndex("longitude"));
            long reportTime = values.getLong(values.getColumnIndex("reportTime"));
            String address = values.getString(values.getColumnIndex("address"));
            String title = values.getString(values.getColumnIndex("title"));
            String content = values.getString(values.getColumnIndex("content"));
            int target = values.getInt(values.getColumnIndex("target"));
            String contentUrl = values.getString(values.getColumnIndex("contentUrl"));

            ChatMsgBean.MessageDetail detail =new ChatMsgBean.MessageDetail();
            detail.setLatitude(latitude);
            detail.setLongitude(longitude);
            detail.setAddress(address);
            detail.setReportTime(reportTime);
            detail.setTitle(title);
            detail.setContent(content);
            // Only a stored 1 means true; 0 or any other number becomes false.
            detail.setTarget(((target == 1) ? true : false));
            detail.setUrl(contentUrl);

            ChatMsgBean chatMsgBean = new ChatMsgBean();
            chatMsgBean.setFrom(mUserId);
            chatMsgBean.setTo(mFriendId);
            chatMsgBean.setId(id);
            chatMsgBean.setDirection(direction);
            chatMsgBean.setState(state);
            chatMsgBean.setLength(length);
            chatMsgBean.setMsgType(type);
            chatMsgBean.setMsgTime(time);
            chatMsgBean.setPath(path);
            // An empty message id becomes 0; a non-numeric id makes Long.valueOf throw and stops
            // the whole rebuild.
            chatMsgBean.setMessageId(StringUtil.isEmpty(msgId) ? 0 : Long.valueOf(msgId));
            chatMsgBean.setUrl(url);
            chatMsgBean.setMsg(msg);
            chatMsgBean.setDetail(detail);

            chatList.add(chatMsgBean);
            // Without this step the loop would never reach isAfterLast.
            values.moveToNext();
        }
    }

    /**
     * Replaces the identity fields only; the list is not rebuilt and no redraw is requested, so
     * rows already on screen keep their old data until the next refresh.
     */
    public void refreshUser(Context ctx, String userId, String friendId, String mobile, HolderBean mHolderbean) {
        this.mContext = ctx;
        this.mUserId = userId;
        this.mFriendId = friendId;
        this.mMobile = mobile;
        this.mHolderbean = mHolderbean;
    }

    /**
     * Rebuilding before notifying makes the list redraw from the new cursor contents.
     */
    public void refreshList(Cursor cursor) {
        setChatList(cursor);
        notifyDataSetChanged();
    }

    /**
     * Inflates a fresh view on every call, so rows are never reused. Direction 0 gives the left
     * layout and 1 the right one; any other value leaves view null and setTag throws.
     */
    private View getItemView(ChatMsgBean chatMsgBean, int position) {
        View view = null;
        if (chatMsgBean.getDirection() == 0) {
            view = View.inflate(mContext, R.layout.listitem_chat_left, null);
        } else if (chatMsgBean.getDirection() == 1) {
            view = View.inflate(mContext, R.layout.listitem_chat_right, null);
        }
        ViewHolder tag = new ViewHolder(view, chatMsgBean, position);
        view.setTag(tag);
        return view;
    }

    /**
     * One type per direction, matching the values 0 and 1 that getItemViewType returns.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Returns the stored direction of the element at position; with an empty list it returns 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (chatList != null && !chatList.isEmpty()) {
            return chatList.get(position).getDirection();
        } else {
            return 0;
        }
    }

    @Override
    public int getCount() {
        if (chatList == null || chatList.isEmpty()) {
            return 0;
        } else {
            return chatList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reverses the position: with five messages, position 0 binds chatList index 4 and position 4
     * binds index 0. The holder is created with the reversed index, so clicks write back to the
     * right element.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        int index = chatList.size() - position -1;
        final ChatMsgBean chatMsgBean = chatList.get(index);
        View view = getItemView(chatMsgBean, index);
        final ViewHolder holder = (ViewHolder) view.getTag();

        // When the row being bound carries the message that is playing, the old holder's icon is
        // reset to level 1 and the selection moves to this new holder, so run() animates the view
        // that is now visible.
        if (selectedViewHolder != null && selectedViewHolder.data != null
            && selectedViewHolder.data.getMessageId().equals(chatMsgBean.getMessageId())) {
            selectedViewHolder.ivVoice.setImageLevel(1);
            selectedViewHolder = holder;
        }

        // Default incoming background; outgoing cases replace it.
        int resId = R.drawable.bg_item_chat_in;
        switch (chatMsgBean.getMsgType()) {
        // voice message
        case 1:
        case 3:
            holder.contentFrame.setBackgroundResource(chatMsgBean.getDirection() == 1 ?
                R.drawable.bg_item_chat_out : resId);
            holder.ivVoice.setImageResource(chatMsgBean.getDirection() ==1 ?
                R.drawable.image_level_chat_right
                : R.drawable.image_level_chat_left);

            // Sets the bubble width from the clip length in seconds, see resetMsgLayoutByLength.
            this.resetMsgLayoutByLength(holder.contentFrame, chatMsgBean.getLength());
            holder.tvAmrLength.setText(convertAmrLength(chatMsgBean.getLength()));
            // The duration label is shown only for states 2, 3 and 5 and hidden for every other
            // state.
            holder.tvAmrLength.setVisibility(
                (chatMsgBean.getState() == 3) ||
                    (chatMsgBean.getState() == 2) ||
                    (chatMsgBean.getState() == 5)
                    ? View.VISIBLE : View.GONE);
            // The unread flag exists only on incoming rows and is shown only in state 3; playVoice
            // clears it.
            if (chatMsgBean.getDirection() == 0) {
                holder.ivUnreadFalg.setVisibility(chatMsgBean.getState() == 3 ? View.VISIBLE : View.GONE);
            }
            holder.ivVoice.setVisibility(View.VISIBLE);
            holder.tvText.setVisibility(View.GONE);
            holder.ivExpre.setVisibility(View.GONE);
            holder.ivPic.setVisibility(View.GONE);
            break;
        // emoticon
        case 2:
            holder.contentFrame.setBackgroundResource(R.color.transparent);
            // The message text holds a 1-based number: "5" shows table entry 4. Non-numeric text
            // makes parseInt throw, and a number outside the table throws on the array read.
            int index1 = Integer.parseInt(chatMsgBean.getMsg()) - 1;
            holder.tvAmrLength.setVisibility(View.GONE);
            holder.ivVoice.setVisibility(View.GONE);
            holder.tvText.setVisibility(View.GONE);
            holder.ivPic.setVisibility(View.GONE);
            holder.ivExpre.setVisibility(View.VISIBLE);
            // K15 devices use their own table; every other device uses sticker_1_list.
            if (DeviceType.DEVICE_TYPE_K15.equals(mHolderbean.getDevicetype())) {
                holder.ivExpre.setImageResource(ChatDatabase.k15_emoji_list[index1]);
            } else {
                holder.ivExpre.setImageResource(ChatDatabase.sticker_1_list[index1]);
            }
            break;
        // plain text and notifications (20)
        case 0:
        case 11:
        case 12:
        case 13:
        case 20:
        case 21:
        case 28:
            // Type 20 takes the incoming background even on an outgoing row.
            holder.contentFrame.setBackgroundResource(chatMsgBean.getDirection() == 1 && chatMsgBean.getMsgType() != 20 ?
                R.drawable.bg_item_chat_out : resId);
            holder.contentFrame.setPadding(0, 0, 0, 0);
            if (chatMsgBean.getMsgType() == 20) {
                String tips = chatMsgBean.getMsg();
                String tipsTitle = chatMsgBean.getDetail().getTitle();
                String tipsContent = chatMsgBean.getDetail().getContent();
                holder.tvAmrLength.setVisibility(View.GONE);
                holder.ivVoice.setVisibility(View.GONE);
                holder.tvText.setVisibility(View.VISIBLE);
                holder.ivPic.setVisibility(View.GONE);
                holder.ivExpre.setVisibility(View.GONE);
                // Title and content both present gives "title\ncontent"; only content present
                // gives the content; otherwise the raw message text is shown.
                if (StringUtil.isEmpty(tipsTitle) || StringUtil.isEmpty(tipsContent)) {
                    if (!StringUtil.isEmpty(tipsContent)) {
                        holder.tvText.setText(tipsContent);
                    } else {
                        holder.tvText.setText(tips);
                    }
                } else {
                    holder.tvText.setText(tipsTitle + "\n" + tipsContent);
                }
            } else {
                holder.tvAmrLength.setVisibility(View.GONE);
                holder.ivVoice.setVisibility(View.GONE);
                holder.tvText.setVisibility(View.VISIBLE);
                holder.ivExpre.setVisibility(View.GONE);
                holder.ivPic.setVisibility(View.GONE);
                holder.tvText.setText(chatMsgBean.getMsg());
            }
            break;
        // SOS, out of safe zone, power off
        case 4:
        case 8:
        case 10:
            // These alert types get a red bubble with white text, whatever the direction.
            holder.contentFrame.setBackgroundResource(R.drawable.bg_item_chat_in_red);
            holder.tvAmrLength.setVisibility(View.GONE);
            holder.ivVoice.setVisibility(View.GONE);
            holder.tvText.setVisibility(View.VISIBLE);
            holder.tvText.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.ivPic.setVisibility(View.GONE);
            holder.ivExpre.setVisibility(View.GONE);
            // A stored address is shown at once; without one the coordinates are geocoded off the
            // UI thread and the text fills in later.
            if (!StringUtil.isEmpty(chatMsgBean.getDetail().getAddress())) {
                holder.tvText.setText(spannableString(chatMsgBean.getMsgType(), chatMsgBean.getDetail().getAddress()), TextView.BufferType.SPANNABLE);
            } else {
                getWatchLocation(mContext, chatMsgBean.getMsgType(),
                    holder.tvText,
                    chatMsgBean.getDetail().getLatitude(),
                    chatMsgBean.getDetail().getLongitude());
            }
            break;
        // picture
        case 6:
            holder.contentFrame.setBackgroundResource(R.color.transparent);
            holder.tvAmrLength.setVisibility(View.GONE);
            holder.ivVoice.setVisibility(View.GONE);
            holder.tvText.setVisibility(View.GONE);
            holder.ivExpre.setVisibility(View.GONE);
            holder.ivPic.setVisibility(View.VISIBLE);
            // Loads the local path as a bitmap through Glide and shows the failure drawable if
            // loading fails.
            GlideUtil.loadImageAsBitmap(mContext,
                chatMsgBean.getPath(),
                holder.ivPic,
                R.drawable.icon_image_load_failed,
                new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        holder.ivPic.setImageBitmap(resource);
                    }
            });

            break;
        // sticker
        case 5:
            holder.contentFrame.setBackgroundResource(R.color.transparent);
            // Sticker codes start at 201, so "203" selects entry 2 of the chosen table.
            int index2 = Integer.parseInt(chatMsgBean.getMsg()) - 201;
            holder.tvAmrLength.setVisibility(View.GONE);
            holder.ivVoice.setVisibility(View.GONE);
            holder.tvText.setVisibility(View.GONE);
            holder.ivPic.setVisibility(View.GONE);
            holder.ivExpre.setVisibility(View.VISIBLE);
            // K15 and K11 devices have their own tables; all other devices use sticker_2_list.
            if (DeviceType.DEVICE_TYPE_K15.equals(mHolderbean.getDevicetype())) {
                holder.ivExpre.setImageResource(ChatDatabase.k15_emoji_list[index2]);
            } else if (DeviceType.DEVICE_TYPE_K11.equals(mHolderbean.getDevicetype())) {
                holder.ivExpre.setImageResource(ChatDatabase.k11_sticker[index2]);
            } else {
                holder.ivExpre.setImageResource(ChatDatabase.sticker_2_list[index2]);
            }
            break;
        // text with inline emoji codes
        case 7:
            holder.contentFrame.setBackgroundResource(R.color.transparent);
            holder.tvAmrLength.setVisibility(View.GONE);
            holder.ivVoice.setVisibility(View.GONE);
            holder.tvText.setVisibility(View.VISIBLE);
            holder.ivExpre.setVisibility(View.GONE);
            holder.ivPic.setVisibility(View.GONE);
            // Emoji codes in the text are replaced by images, see spannableString(String).
            holder.tvText.setText(spannableString(chatMsgBean.getMsg()), TextView.BufferType.SPANNABLE);
            break;
        }
        // Outgoing rows show the signed-in user's avatar; the fallback image depends on whether
        // the holder is a K7 device, and avatar_2_def is used when no holder is set.
        if (chatMsgBean.getDirection() == 1) {
            int avatarResId = R.drawable.avatar_2_def;
            if (mHolderbean != null) {
                avatarResId = App.isBabyK7(mHolderbean.getDevicetype()) ?
                    R.drawable.avatar_2_def : R.drawable.avatar_1_def;
            }
            GlideUtil.showImage(mContext, App.getUser(mContext).getAvatar(), holder.ivAvatar, avatarResId);
            // State 5 hides both indicators, 4 shows the progress spinner and 6 the failed flag;
            // any other state leaves both as the layout inflated them.
            switch (chatMsgBean.getState()) {
            case 5:
                holder.ivFailedFlag.setVisibility(View.GONE);
                holder.mProgress.setVisibility(View.GONE);
                break;
            case 4:
                holder.ivFailedFlag.setVisibility(View.GONE);
                holder.mProgress.setVisibility(View.VISIBLE);
                break;
            case 6:
                holder.ivFailedFlag.setVisibility(View.VISIBLE);
                holder.mProgress.setVisibility(View.GONE);
                break;
            }
        } else {
            // Incoming rows show the holder's avatar; the fallback is avatar_2_def for K7 devices
            // or without a holder, otherwise a boy or girl image.
            int avatarResId = R.drawable.avatar_2_def;
            if (mHolderbean != null) {
                avatarResId = App.isBabyK7(mHolderbean.getDevicetype()) ? avatarResId :
                    (mHolderbean.isBoy() ? R.drawable.avatar_1_holder_boy : R.drawable.avatar_1_holder_girl);
            }
            GlideUtil.showImage(
                mContext,
                mHolderbean != null ? mHolderbean.getFullAvatar() : "",
                holder.ivAvatar,
                avatarResId);
            // States 2 and 3 hide both indicators, 0 shows the spinner and 1 the failed flag.
            switch (chatMsgBean.getState()) {
            case 2:
            case 3:
                holder.ivFailedFlag.setVisibility(View.GONE);
                holder.mProgress.setVisibility(View.GONE);
                break;
            case 0:
                holder.ivFailedFlag.setVisibility(View.GONE);
                holder.mProgress.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.ivFailedFlag.setVisibility(View.VISIBLE);
                holder.mProgress.setVisibility(View.GONE);
                break;
            }
        }

        boolean showTime = false;
        // The element at index + 1 is the row shown just above this one; the last list element has
        // no such neighbour, so its time shows only through the id check.
        if (index + 1 < chatList.size()) {
            long firstTime = chatList.get(index + 1).getMsgTime();
            showTime = isShowTime(chatMsgBean.getMsgTime(), firstTime);
        }

        // A row with id 1 always shows its time, whatever the gap.
        if (chatMsgBean.getId() == 1 || showTime) {
            holder.tvMsgTime.setVisibility(View.VISIBLE);
            holder.tvMsgTime.setText(CommonUtils.formatDate(mContext, chatMsgBean.getMsgTime()));
        } else {
            holder.tvMsgTime.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Stops first so listeners, the wake lock and the icon are reset before the player is freed; a
     * later playVoice creates a new player through initPlayer.
     */
    public void release() {
        stopPlayVoice();
        if (mPlayer != null) {
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Resetting here lets the same player take the next data source, and removing the callbacks
     * ends the icon loop. unRegisterListener then restores normal audio mode and the speaker and
     * lets go of the wake lock.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mPlayState = PlayerState.IDLE;
        mp.reset();
        mHandler.removeCallbacks(this);
        if (selectedViewHolder != null) {
            selectedViewHolder.ivVoice.setImageLevel(1);
            selectedViewHolder = null;
        }
        unRegisterListener();
    }

    /**
     * Starting before posting matters, because run() reposts itself only while the player reports
     * isPlaying.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        mHandler.post(this);
    }

    /**
     * Alternates the icon between levels 1 and 2: level 1 becomes 2, and 2 becomes 3, which is
     * folded back to 1. Reposts every 300 ms while the clip plays and stops once the player is
     * stopped or finished.
     */
    @Override
    public void run() {
        if (selectedViewHolder != null) {
            int level = selectedViewHolder.ivVoice.getDrawable().getLevel() + 1;
            level = level > 2 ? 1 : level;
            selectedViewHolder.ivVoice.setImageLevel(level);
        }
        if (mPlayer != null && mPlayer.isPlaying()) {
            mHandler.postDelayed(this, 300);
        }
    }

    /**
     * One per inflated row; keeps the bound message and its chatList index and handles taps and
     * long presses on the row's views.
     */
    class ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        final ChatMsgBean data;
        final int position;

        final RelativeLayout contentFrame;
        final TextView tvMsgTime;
        final CircleImageView ivAvatar;

        final TextView tvText;
        final ImageView ivVoice;
        final ImageView ivExpre;
        final ImageView ivPic;
        final ProgressBar mProgress;
        final TextView tvAmrLength;
        final ImageView ivFailedFlag;
        final ImageView ivUnreadFalg;

        /**
         * Only the spinner, the failed flag and the content frame receive taps; the long press on
         * the content frame opens the delete dialog.
         */
        public ViewHolder(View view, ChatMsgBean chatMsgBean, int position) {
            this.data = chatMsgBean;
            this.position = position;
            contentFrame = (RelativeLayout) view.findViewById(R.id.msgContent);
            tvMsgTime = (TextView) view.findViewById(R.id.item_chat_tv_time);
            ivAvatar = (CircleImageView) view.findViewById(R.id.item_chat_img_head);

            tvText = (TextView) view.findViewById(R.id.tv_chat_message_text);
            ivVoice = (ImageView) view.findViewById(R.id.item_chat_img_voice);
            ivExpre = (ImageView) view.findViewById(R.id.item_chat_img_expre);
            ivPic = (ImageView) view.findViewById(R.id.item_chat_pic);
            mProgress = (ProgressBar) view.findViewById(R.id.item_chat_progress);
            tvAmrLength = (TextView) view.findViewById(R.id.item_chat_tv_amr_length);
            ivFailedFlag = (ImageView) view.findViewById(R.id.item_chat_fail);
            ivUnreadFalg = (ImageView) view.findViewById(R.id.ivUnreadFlag);

            mProgress.setOnClickListener(this);
            ivFailedFlag.setOnClickListener(this);
            contentFrame.setOnClickListener(this);
            contentFrame.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Views are told apart by id, because one handler serves all three clickable views.
            switch (v.getId()) {
                case R.id.item_chat_progress:
                    // Tapping the spinner in state 0 marks the message 1 by message id; in state 4
                    // it marks it 6 by row id. Both write to the database and the in-memory list
                    // before redrawing.
                    if (data.getState() == 0) {
                        AmrManager.getManager(mContext).updateMessageStateById(mUserId, mFriendId,
                                data.getMessageId(), 1);
                        chatList.get(position).setState(1);
                        notifyDataSetChanged();
                    }else if (data.getState() == 4) {
                        AmrManager.getManager(mContext).updateMessageStateById(mUserId, mFriendId,
                                data.getId(), 6);
                        chatList.get(position).setState(6);
                        notifyDataSetChanged();
                    }
                    break;
                case R.id.item_chat_fail:
                    // Incoming messages get the download retry text, outgoing ones the send retry
                    // text; both go through redo.
                    if (this.data.getDirection() == 0) {
                        redo(v, R.string.dialog_download_title,
                                R.string.dialog_download_message, data);
                    } else {
                        redo(v, R.string.dialog_send_title, R.string.dialog_send_message,
                                data);
                    }
                    break;
                case R.id.msgContent:
                    switch (data.getMsgType()) {
                    case 1:
                    case 3:
                        // Voice rows that are still in state 0 or 4 only change state, exactly as
                        // a tap on the spinner does, and do not play.
                        if (data.getState() == 0) {
                            AmrManager.getManager(mContext).updateMessageStateById(mUserId, mFriendId,
                                    data.getMessageId(), 1);
                            chatList.get(position).setState(1);
                            notifyDataSetChanged();
                        } else if (data.getState() == 4) {
                            AmrManager.getManager(mContext).updateMessageStateById(mUserId, mFriendId,
                                    data.getId(), 6);
                            chatList.get(position).setState(6);
                            notifyDataSetChanged();
                        } else {
                            // Tapping the clip that is selected stops it and does not restart it;
                            // tapping another clip stops the current one and then starts the new
                            // one.
                            boolean startPlay = true;
                            if (selectedViewHolder != null && selectedViewHolder.data.getMessageId().equals(data.getMessageId())) {
                                startPlay = false;
                            }
                            if (mPlayer != null && mPlayer.isPlaying()) {
                                stopPlayVoice();
                            }
                            if (startPlay) {
                                selectedViewHolder = this;
                                playVoice();
                            }
                        }
                        break;
                    case 6:
                        // Opens the picture from its local path in a full-screen dialog.
                        new ViewLagerImage(mContext, R.style.Dialog_Fullscreen, data.getPath()).show();
                        break;
                    case 4:
                    case 8:
                    case 10:
                        // Builds the data for the map screen; type 4 is sent as 14, type 10 as 26
                        // and type 8 as 12. The report time is formatted with the same helper used
                        // for message times.
                        PushMessageData messageData = new PushMessageData();
                        messageData.setHolderId(Long.parseLong(mFriendId));
                        messageData.setLatitude(data.getDetail().getLatitude() + "");
                        messageData.setLongitude(data.getDetail().getLongitude() + "");
                        messageData.setAddress(data.getDetail().getAddress());
                        messageData.setDate(CommonUtils.formatDate(mContext, data.getDetail().getReportTime()));
                        if (data.getMsgType() == 4) {
                            messageData.setType(14);
                        } else {
                             if (data.getMsgType() == 10) {
                                 messageData.setType(26);
                             } else {
                                messageData.setType(12);
                             }
                        }

                        Intent intent = new Intent(mContext, PushMsgDetailMapActivity.class);
                        intent.putExtra("messagedata", messageData);
                        mContext.startActivity(intent);
                        break;
                    }
                    break;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            showDeleteDialog();
            // Returning true consumes the event, so the click listener does not also run when the
            // finger lifts.
            return true;
        }

        /**
         * On confirm, the message is deleted by its timestamp. Only on success is the local file
         * removed and the listener called; chatList itself is not changed here, so the listener is
         * what must reload the list.
         */
        private void showDeleteDialog() {
            CustomAlertDialog dialog = new CustomAlertDialog(ChatListAdapter.this.mContext) {
                @Override
                public void onRightBtnClick() {
                    AmrManager amrManager = AmrManager.getManager(ChatListAdapter.this.mContext);
                    if (amrManager.deleteMessage(mUserId, mFriendId, data.getMsgTime())) {
                        deleteFile(data.getPath());
                        updateListener.onUpdateList();
                        notifyDataSetChanged();
                        Toast.makeText(ChatListAdapter.this.mContext, R.string.sccg, Toast.LENGTH_SHORT).show();
                    }
                }

            };
            dialog.setCusTitle(R.string.confirm_Delete).setLeftBtnText(R.string.cancel)
                .setRightBtnText(R.string.sos_number_delete);
            dialog.show();
        }

        /**
         * Returns false for an empty path or a missing file, otherwise the result of File.delete.
         */
        private boolean deleteFile(String path) {
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            File file = new File(path);
            if (file.exists()) {
                return file.delete();
            }
            return false;
        }

        /**
         * The retry dialog. On confirm, K8C and K8W devices pass isnew as true to the upload
         * calls. Incoming messages drop any pending download for their URL before downloading
         * again, so the same URL is not queued twice.
         */
        private void redo(final View v, int title, int tips, final ChatMsgBean chatMsgBean) {
            CustomAlertDialog dialog = new CustomAlertDialog(ChatListAdapter.this.mContext) {
                @Override
                public void onRightBtnClick() {
                    boolean isnew;
                    if (DeviceType.DEVICE_TYPE_K8C.equals(mHolderbean.getDevicetype()) || DeviceType.DEVICE_TYPE_K8W.equals(mHolderbean.getDevicetype())) {
                        isnew = true;
                    } else {
                        isnew = false;
                    }
                    if (chatMsgBean.getDirection() == 0) {
                        AmrManager.getManager(ChatListAdapter.this.mContext).removeDownloadTask(chatMsgBean.getUrl());
                        AmrManager.getManager(ChatListAdapter.this.mContext).download(chatMsgBean);
                    } else {
                        // Types 0, 2, 5 and 7 are re-sent as expression or text uploads; every
                        // other outgoing type is re-sent as a voice file.
                        if (chatMsgBean.getMsgType() == 5 ||
                                chatMsgBean.getMsgType() == 7 ||
                                chatMsgBean.getMsgType() == 2 ||
                                chatMsgBean.getMsgType() == 0) {
                            AmrManager.getManager(ChatListAdapter.this.mContext).uploadExpre(chatMsgBean, isnew, true);
                        } else {
                            // The file name is the mobile number, an underscore, the message time
                            // as yyMMddHHmmss and ".amr"; it is written into the message before
                            // the upload.
                            String amrFileName = mMobile + "_"
                                    + CommonUtils.time2Date(data.getMsgTime(), "yyMMddHHmmss") + ".amr";
                            chatMsgBean.setMsg(amrFileName);
                            AmrManager.getManager(ChatListAdapter.this.mContext).uploadAmr(chatMsgBean, isnew, true);
                        }
                    }
                    // The spinner is shown and the tapped failed flag hidden at once, before the
                    // download or upload reports back.
                    mProgress.setVisibility(View.VISIBLE);
                    v.setVisibility(View.GONE);
                }
            };
            dialog.setCusTitle(title).setLeftBtnText(R.string.cancel).setRightBtnText(tips);
            dialog.show();
        }
    }

    enum PlayerState {
        IDLE,
        PLAYING,
        ERROR
    }

    /**
     * Each field is created only when it is still null, so playVoice can call this on every play
     * and after release() has nulled the player.
     */
    private void initPlayer() {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnPreparedListener(this);
        }
        //初始化 audioManager
        if (audioManager == null) {
            audioManager = (AudioManager) mContext.getSystemService(mContext.AUDIO_SERVICE);
        }
        //初始化 距离感应
        if (_sensorManager == null) {
            _sensorManager =
                (SensorManager) mContext.getSystemService(android.content.Context.SENSOR_SERVICE);
        }
        if (mProximiny == null) {
            mProximiny = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
        if (myPowerManager == null) {
            myPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        }
        if (wakeLock == null) {
            wakeLock = myPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                "myFirstFone:app");
        }

    }

    /**
     * Integer division drops partial minutes: a gap of 119999 ms becomes 1 minute and returns
     * false, 120000 ms becomes 2 and returns true. A negative gap returns false.
     */
    private boolean isShowTime(long sendTimeOne, long sendTimeTwo) {
        long gap = sendTimeOne - sendTimeTwo;
        gap = gap / 1000;
        gap = gap / 60;
        return gap >= 2;// 相差两分钟及以上则显示时间，小于两分钟则不显示
    }

    /**
     * Lengths above 60 seconds split into minutes and seconds, so 75 gives "1′15″"; exactly 60
     * stays "60″".
     */
    private String convertAmrLength(int length) {
        if (length > 60) {
            return String.format("%s′%s″", length / 60, length % 60);
        }
        return String.format("%s″", length);
    }

    /**
     * Width in dp is 60 + (length − 3) × 10, then clamped to 60..180 dp: 8 seconds gives 110 dp, 3
     * seconds or less gives 60 dp and 15 seconds or more 180 dp. Height is fixed at 50 dp.
     */
    private void resetMsgLayoutByLength(View v, int length) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
        int distance = (length - 3) * 10;
        int calibration =  60;
        int width = calibration + distance ;
        width = CommonUtils.dip2px(mContext, width);
        mMinViewWight = CommonUtils.dip2px(mContext, 60);
        mMaxViewWight = CommonUtils.dip2px(mContext, 180);
        if (width < mMinViewWight) {
            layoutParams.width = mMinViewWight;
        } else if (width > mMaxViewWight) {
            layoutParams.width = mMaxViewWight;
        } else {
            layoutParams.width = width;
        }
        layoutParams.height = CommonUtils.dip2px(mContext, 50);
        v.setLayoutParams(layoutParams);
    }

    /**
     * Sets a fixed 100 by 100 dp square.
     */
    private void resetMsgLayoutByLength(View v) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
        layoutParams.width = CommonUtils.dip2px(mContext, 100);
        layoutParams.height = CommonUtils.dip2px(mContext, 100);
        v.setLayoutParams(layoutParams);
    }

    /**
     * A stored 0 means not computed yet; if the calculation itself returns 0 it is computed again
     * on every construction.
     */
    private int getWightFactor() {
        int factor = Hawk.get(WIGHT_FACTOR, 0);
        if (factor == 0) {
            factor = calculateWightFactor();
            Hawk.put(WIGHT_FACTOR, factor);
        }
        return factor;
    }

    /**
     * Screen width minus 35 dp and 70 dp, split into 60 steps: a 1080 px screen at density 3 gives
     * (1080 − 105 − 210) / 60 = 12.
     */
    private int calculateWightFactor() {
        int screenWidth = ScreenUtils.getScreenWidth(mContext);
        int dp5_dist = ScreenUtils.dpToPxInt(mContext, 35);
        int dp5_1_wight = ScreenUtils.dpToPxInt(mContext, 70);
        return (screenWidth - dp5_dist - dp5_1_wight) / 60 ;
    }


    /**
     * Called after a message has been deleted from storage.
     */
    public interface UpdateListListener {
        public void onUpdateList();
    }
    public void setUpdateListListener(UpdateListListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * Needs a selected holder with a non-empty path. The sensor listener is registered before
     * preparing, so the first proximity reading can already route the sound.
     */
    private void playVoice() {
        if (selectedViewHolder != null && selectedViewHolder.data != null &&
            !"".equals(selectedViewHolder.data.getPath())) {
            initPlayer();
            registerListener();
            mPlayer.reset();
            try {
                // An incoming clip that still shows its unread flag is marked state 2 in the
                // database and in the list, the flag is hidden and a broadcast is sent.
                if (selectedViewHolder.data.getDirection() == 0 && selectedViewHolder.ivUnreadFalg.getVisibility() == View.VISIBLE) {
                    AmrManager.getManager(mContext).updateMessageStateById(mUserId, mFriendId,
                            selectedViewHolder.data.getMessageId(), 2);
                    chatList.get(selectedViewHolder.position).setState(2);
                    selectedViewHolder.ivUnreadFalg.setVisibility(View.GONE);
                    mContext.sendBroadcast(new Intent("action_tab_new").addCategory("com.brasavel.wherecom"));
                }
                // PLAYING is set once the source is set, before preparation, so stopPlayVoice and
                // onSensorChanged treat a player that is still preparing as playing.
                mPlayer.setDataSource(selectedViewHolder.data.getPath());
                mPlayState = PlayerState.PLAYING;
                mPlayer.prepareAsync();
            } catch (IOException e) {
                // Clearing the selection first means stopPlayVoice does not reset any icon; it
                // still removes the listeners and cancels the animation.
                LogUtils.e("play error:" + e.getMessage());
                selectedViewHolder = null;
                stopPlayVoice();
            }
        }
    }

    /*
     * 重新播放音频
     * 光电感应改变了音频的播放模式或者音频的播放模式改变 都需要重新播放
     * 因为耳机/扬声器的播放模式只和开始音频播放时有关
     * 音频播放是stop 再 reset 清空音频内容
     * */
    private void rePlayVoice() {
        // Keeps mPlayState at PLAYING and the same selection; the icon loop is cancelled here and
        // started again by onPrepared once the new preparation finishes.
        if (selectedViewHolder != null &&
            !"".equals(selectedViewHolder.data.getPath())) {
            mHandler.removeCallbacks(this);
            mPlayer.stop();
            mPlayer.reset();
            try {
                mPlayer.setDataSource(selectedViewHolder.data.getPath());
                mPlayer.prepareAsync();
            } catch (IOException e) {
                LogUtils.e("play error:" + e.getMessage());
                stopPlayVoice();
            }
        }
    }

    /**
     * Listeners and the icon loop are always removed; the player is stopped and the icon reset
     * only when a clip is PLAYING.
     */
    public void stopPlayVoice() {
        unRegisterListener();
        mHandler.removeCallbacks(this);
        if (mPlayer != null && mPlayState == PlayerState.PLAYING) {
            mPlayer.stop();
            mPlayer.reset();
            mPlayState = PlayerState.IDLE;
            if (selectedViewHolder != null) {
                selectedViewHolder.ivVoice.setImageLevel(1);
                selectedViewHolder = null;
            }
        }
    }

    /**
     * Restores normal mode with the speaker on, stops sensor updates and lets go of the wake lock.
     */
    public void unRegisterListener() {
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
        }
        if (_sensorManager != null) {
            _sensorManager.unregisterListener(this);
        }
        if (wakeLock != null) {
            // With counting off, a single release drops the lock however many times acquire ran.
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
        }
    }

    /**
     * Registered with the default proximity sensor; unRegisterListener removes it.
     */
    public void registerListener() {
        if (_sensorManager != null) {
            _sensorManager.registerListener(this, mProximiny, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Readings arrive only while registered, and each reading is acted on only while a clip is
     * PLAYING.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onSensorChanged(SensorEvent event) {
        f_proximiny = event.values[0];
        if (mPlayer != null && mPlayState == PlayerState.PLAYING) {
            // A reading at or above the sensor's maximum range counts as far: the speaker is used
            // and the lock released.
            if (f_proximiny >= mProximiny.getMaximumRange()) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(true);
                LogUtils.e("扬声器播放");
                if (wakeLock.isHeld()) {
                    wakeLock.setReferenceCounted(false);
                    wakeLock.release();
                }

            } else {
                // Near readings switch to the earpiece, restart the clip from the start and hold
                // the lock, which turns the screen off.
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setSpeakerphoneOn(false);
                LogUtils.e("听筒播放");
                rePlayVoice();
                if (!wakeLock.isHeld()) {
                    wakeLock.acquire();
                }
            }
        }
    }

    /**
     * Replaces three-digit emoji codes followed by a comma with emoji images.
     */
    private CharSequence spannableString(String name) {
        // The trailing comma lets the last code match: "101,102" becomes "101,102,".
        if (!name.endsWith(",")) {
            name += ",";
        }
        SpannableString spannableString = new SpannableString(name);
        // Each match is three digits and a comma, and the whole match, comma included, is covered
        // by one image span.
        Pattern p = Pattern.compile("[0-9]{3},");
        Matcher m = p.matcher(name);
        while (m.find()) {
            int index = Integer.valueOf(m.group().replace(",", "")).intValue();
            // Codes start at 101, so "105," selects entry 4; codes outside the table or entries
            // below 0 are skipped and their text stays visible.
            index -= 101;
            if (DeviceType.DEVICE_TYPE_K11.equals(mHolderbean.getDevicetype())) {
                if (index <= -1 || index >= ChatDatabase.k11_emoji.length)
                    continue;
                int emoji = ChatDatabase.k11_emoji[index];
                if (emoji < 0 )
                    continue;
                Drawable drawable = mContext.getResources().getDrawable(emoji);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                spannableString.setSpan(new VerticalImageSpan(drawable), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                if (index <= -1 || index >= ChatDatabase.emoji_list.length)
                    continue;
                int emoji = ChatDatabase.emoji_list[index];
                if (emoji < 0 )
                    continue;
                Drawable drawable = mContext.getResources().getDrawable(emoji);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                spannableString.setSpan(new VerticalImageSpan(drawable), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * Types 10, 8 and 4 get an icon in front of the text; for every other type the text is
     * returned unchanged.
     */
    private CharSequence spannableString(int msgType, String msg) {
        int picShow = 0;
        switch (msgType) {
        case 10:
            picShow = R.drawable.chat_power_off;
            break;
        case 8:
            picShow = R.drawable.chat_out_safe_zone;
            break;
        case 4:
            picShow = R.drawable.chat_sos;
            break;
        }
        if (picShow == 0) {
            return msg;
        }
        // The added space is the character the 30 dp icon span replaces, so the address text stays
        // whole.
        msg = " " + msg;
        SpannableString spanString = new SpannableString(msg);
        Drawable drawable = mContext.getResources().getDrawable(picShow);
        drawable.setBounds(0, 0, CommonUtils.dip2px(mContext, 30),
            CommonUtils.dip2px(mContext, 30));
        spanString.setSpan(new VerticalImageSpan(drawable), 0, 1,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * Geocodes on a new thread and writes the result to the given view on the main thread; with a
     * null context it returns and leaves the text as it was.
     */
    public void getWatchLocation(final Context context, final int msgType, final TextView view, final double latitude, final double longitude) {
        if (context == null) {
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        // A one-element array lets the lambda fill in the result from inside the thread.
        final String[] holder = new String[]{""};
        new Thread(() -> {
            try {
                Geocoder gc = new Geocoder(context);
                List<Address> addList = gc.getFromLocation(latitude,
                    longitude, 1);
                if (addList != null && !addList.isEmpty()) {
                    Address address = addList.get(0);
                    String adressTitle = "";
                    // Joins every address line of the first result with newlines; if there is no
                    // result the text stays empty, and only the icon is shown.
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        adressTitle += i == 0 ? address.getAddressLine(i)
                            : "\n" + address.getAddressLine(i);
                    }
                    holder[0] = adressTitle;
                }
                handler.post(() -> {
                    String address = holder[0];
                    view.setText(spannableString(msgType, address), TextView.BufferType.SPANNABLE);
                });
            } catch (Exception e) {
                // Any failure in geocoding shows the loading text with the message icon in place
                // of an address.
                handler.post(() -> {
                    view.setText(spannableString(msgType, context.getString(R.string.adress_loading)), TextView.BufferType.SPANNABLE);
                });
            }
        }).start();

    }
}
