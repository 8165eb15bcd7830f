/*
 * Drives the chat input's emoji panel: a fixed grid of 20 cells where positions 0–17 are emoji
 * images, 18 is delete and 19 is send. Clicking an emoji appends its numeric code plus a comma to
 * the shared EditText, with the code shown as a small image. Delete removes the last image span or
 * one character. Send turns the text into a message passed to AmrManager.uploadExpre. The page
 * field and the holder's device type choose the drawable table and the code offsets, so one
 * position maps to different emojis on K11 pages 1 and 2, and the IME send action follows the send
 * button's plain-text branch.
 */
package com.brasavel.capsule.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.ChatMsgBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.constants.DeviceType;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.EmojiFilter;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;

import java.util.Locale;

public class EmojiGridAdapter extends RecyclerView.Adapter<EmojiGridAdapter.ViewHolder>
        implements  TextView.OnEditorActionListener{
    private Context context;
    private static final int TYPE_IV = 0;
    private static final int TYPE_DEL = 1;
    private static final int TYPE_BT = 2;

    private EmojiAdapterOnItemClickListener onItemClickListener;
    private User currentUser;
    private HolderBean currentHolder;

    private EditText inputText;
    private LayoutInflater mInflater;
    int page;

    /**
     * Set once from the holder's device type: androidK11 selects the k11_emoji table with page
     * offsets; androidDeviceFlag, true for K8C or K8W, is passed to uploadExpre for non-K11
     * devices.
     */
    boolean androidK11;
    boolean androidDeviceFlag;

    public void setOnItemClickListener(
            EmojiAdapterOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public EmojiGridAdapter(Context context, User currentUser, HolderBean currentHolder, EditText inputText,int page) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.currentUser = currentUser;
        this.currentHolder = currentHolder;
        this.inputText = inputText;
        this.page = page;

        androidK11 = DeviceType.DEVICE_TYPE_K11.equals(currentHolder.getDevicetype());
        androidDeviceFlag = DeviceType.DEVICE_TYPE_K8C.equals(currentHolder.getDevicetype()) || DeviceType.DEVICE_TYPE_K8W.equals(currentHolder.getDevicetype());
    }

    /**
     * Text code for an emoji cell: position 0 gives "101", position 17 gives "118", anything
     * outside 0–17 gives an empty string. Page plays no part here; page offsets are added only
     * when sending.
     */
    public String getItem(int i) {
        if (i >= 0 && i < 18) {
            return String.format(Locale.getDefault(), "1%02d", i + 1);
        }
        return "";
    }

    @Override
    public EmojiGridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Emoji and delete cells share one layout and both look up ivExpre; only the send cell
        // uses the button layout and btSend.
        if (viewType == TYPE_IV) {
            View view = LayoutInflater.from(context).inflate(R.layout.chat_expression_item, null);
            return new ViewHolder(view,0);
        }else if(viewType == TYPE_DEL) {
            View view = LayoutInflater.from(context).inflate(R.layout.chat_expression_item, null);
            return new ViewHolder(view,0);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.grid_bt_send_emoji, null);
            return new ViewHolder(view,2);
        }
    }

    @Override
    public void onBindViewHolder(final EmojiGridAdapter.ViewHolder holder, final int position) {
        // Every image cell is sized to 40dp square; the send cell keeps its layout's own size.
        android.widget.LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(
                CommonUtils.dip2px(context, 40), CommonUtils.dip2px(context, 40));
        if (getItemViewType(position) == TYPE_IV) {
            final ImageView ivExpre = ((ImageView) holder.itemView);
            ivExpre.setLayoutParams(cellParams);
            ivExpre.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ivExpre.setImageResource((int) getItemId(position));
            ivExpre.setPadding(5, 5, 5, 5);
            ivExpre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks go through mOnItemClickListener with the position bound here, and it
                    // decides by view type what to do.
                    mOnItemClickListener.onItemClick(ivExpre, position);
                }
            });
        } else if (getItemViewType(position) == TYPE_DEL) {
            final ImageView ivExpre = ((ImageView) holder.itemView);
            ivExpre.setLayoutParams(cellParams);
            ivExpre.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ivExpre.setImageResource(R.drawable.btn_chat_delete);
            ivExpre.setPadding(5, 5, 5, 5);
            ivExpre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(ivExpre, position);
                }
            });
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    @Override
    public long getItemId(int i){
        if (i < 18){
            if(androidK11){
                if(page == 1)
                    return ChatDatabase.k11_emoji[i+18];
                else if(page == 2)
                    return ChatDatabase.k11_emoji[i+36];
                else
                    return ChatDatabase.k11_emoji[i];
            }else{
                return ChatDatabase.emoji_list[i];
            }
        } else
            return i;
    }

    /**
     * Dispatcher for all cell clicks, branching on view type; it reads and edits inputText
     * directly.
     */
    private OnItemClickLitener mOnItemClickListener = new OnItemClickLitener() {
        @Override
        public void onItemClick(View view, int position) {
            if (getItemViewType(position) == TYPE_DEL) {
                Spanned spanned = inputText.getEditableText();
                ImageSpan[] imageSpans = spanned.getSpans(0, spanned.length(), ImageSpan.class);
                // When images are present, the range of the last span getSpans returns is deleted,
                // removing its code and comma together; with no spans, one character before the
                // cursor is removed, and nothing when the cursor is at 0.
                if (imageSpans != null && imageSpans.length > 0) {
                    int spanStart = spanned.getSpanStart(imageSpans[imageSpans.length - 1]);
                    int spanEnd = spanned.getSpanEnd(imageSpans[imageSpans.length - 1]);
                    inputText.getText().delete(spanStart, spanEnd);
                } else {
                    int index = inputText.getSelectionStart();
                    if (index > 0)
                        inputText.getText().delete(index - 1, index);
                }
            } else if (getItemViewType(position) == TYPE_IV) {
                // Text that is not purely emoji codes is cleared first, so emoji codes are never
                // mixed with typed text.
                if (!EmojiFilter.isWherecomEmoji(StringUtil.replaceBlank(inputText.getText().toString()))) {
                    inputText.setText("");
                }
                Bitmap bitmap = null;
                // The decoded drawable follows the same choice as getItemId: non-K11 ignores page,
                // K11 adds 18 or 36.
                if(!DeviceType.DEVICE_TYPE_K11.equals(currentHolder.getDevicetype())){
                    bitmap = BitmapFactory.decodeResource(context.getResources(),
                            ChatDatabase.emoji_list[position]);
                }else{
                    if(page == 1)
                        bitmap = BitmapFactory.decodeResource(context.getResources(),
                                ChatDatabase.k11_emoji[position+18]);
                    else if(page == 2)
                        bitmap = BitmapFactory.decodeResource(context.getResources(),
                                ChatDatabase.k11_emoji[position+36]);
                    else
                        bitmap = BitmapFactory.decodeResource(context.getResources(),
                                ChatDatabase.k11_emoji[position]);
                }
                // bitmap缩放
                if (bitmap != null) {
                    int rawHeight = bitmap.getHeight();
                    int rawWidth = bitmap.getWidth();
                    // Both sides are scaled to 25dp independently, so a non-square image is
                    // stretched; for a 72x72 image where 25dp is 50px, both factors are 50/72,
                    // about 0.69.
                    int newHeight = CommonUtils.dip2px(context, 25.0f);
                    int newWidth = CommonUtils.dip2px(context, 25.0f);
                    // 计算缩放因子
                    float heightScale = ((float)newHeight) / rawHeight;
                    float widthScale = ((float)newWidth) / rawWidth;
                    // 新建立矩阵
                    Matrix matrix = new Matrix();
                    matrix.postScale(widthScale, heightScale);
                    // 对图片进行拉伸或者缩小
                    Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeight,
                            matrix, true);
                    ImageSpan imageSpan = new ImageSpan(context, newBitmap);
                    // For position 4 the appended text is "105,"; the span over 0–4 covers all
                    // four characters, so the comma sits under the image but stays in the text
                    // that is later sent.
                    SpannableString spannableString = new SpannableString(getItem(position)+",");
                    spannableString.setSpan(imageSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    inputText.append(spannableString);
                }
            } else if (getItemViewType(position) == TYPE_BT) {
                String content = inputText.getText().toString();
                String withoutBlanks = StringUtil.replaceBlank(inputText.getText()
                        .toString());
                if (!StringUtil.isEmpty(withoutBlanks)) {
                    // Pure emoji content has its trailing comma stripped, e.g. "101,105," becomes
                    // "101,105", and goes out as message type 7.
                    if (EmojiFilter.isWherecomEmoji(withoutBlanks)) {

                        content=content.substring(0, content.lastIndexOf(","));
                        if(DeviceType.DEVICE_TYPE_K11.equals(currentHolder.getDevicetype())){
                            // On K11 page 1 each code is raised by 18, and on page 2 by 36, to
                            // match the k11_emoji index used for the image: "101,105" becomes
                            // "119,123," with a trailing comma, because substring spans the whole
                            // builder. Content shorter than 3 characters is left unchanged.
                            if(page == 1){
                                if(content.length() >= 3){
                                    String[] parts = content.split(",");
                                    int[] codes = new int[parts.length];
                                    StringBuilder strBuilder = new StringBuilder();
                                    for(int i=0;i<parts.length;i++){
                                        codes[i] = Integer.parseInt(parts[i])+18;
                                    }
                                    for(int i:codes){
                                        strBuilder.append(i+",");
                                    }
                                    content = strBuilder.toString().substring(0,strBuilder.length());
                                }
                            }else if(page == 2){
                                if(content.length() >= 3){
                                    String[] parts = content.split(",");
                                    int[] codes = new int[parts.length];
                                    StringBuilder strBuilder = new StringBuilder();
                                    for(int i=0;i<parts.length;i++){
                                        codes[i] = Integer.parseInt(parts[i])+36;
                                    }
                                    for(int i:codes){
                                        strBuilder.append(i+",");
                                    }
                                    content = strBuilder.toString().substring(0,strBuilder.length());
                                }
                            }
                        }
                        sendMsg(content, 7);
                    } else if (EmojiFilter.containsEmoji(content)) {
                        ToastUtil.show(context, R.string.chatContainsEmoji);
                    } else {
                        inputText.setText("");
                        sendMsg(content, 0);
                    }
                }
                // The input is cleared and the listener notified after every send click, including
                // empty or rejected content.
                inputText.setText("");
                if (onItemClickListener != null)
                    onItemClickListener.onEmojiItemClick();
            }
        }
    };

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Same plain-text rule as the send button, without the emoji-code path; empty text sends
        // nothing.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            String content = inputText.getText().toString();
            if (StringUtil.isEmpty(content)) {
            } else if(EmojiFilter.containsEmoji(content)){
                ToastUtil.show(context, R.string.chatContainsEmoji);
            }else {
                inputText.setText("");
                sendMsg(content, 0);
            }
            if (onItemClickListener != null)
                onItemClickListener.onEmojiItemClick();
        }
        // Returns true for every action id, so the editor action is consumed even when it is not
        // send.
        return true;
    }

    /**
     * Builds a message stamped with the current time, from the current user's id to the holder's
     * id. K11 always passes true as uploadExpre's second argument; other devices pass
     * androidDeviceFlag.
     */
    private void sendMsg(String content, int msg_type) {
        long time = System.currentTimeMillis();
        ChatMsgBean chatMessage = new ChatMsgBean();
        chatMessage.setMsgTime(time);
        chatMessage.setMsg(content);
        chatMessage.setMsgType(msg_type);
        chatMessage.setFrom(String.valueOf(currentUser.getId()));
        chatMessage.setTo(String.valueOf(currentHolder.getHolderId()));
        if (DeviceType.DEVICE_TYPE_K11.equals(currentHolder.getDevicetype())){
            AmrManager.getManager(context).uploadExpre(chatMessage, true, false);
        }else{
            AmrManager.getManager(context).uploadExpre(chatMessage, androidDeviceFlag, false);
        }
    }

    public interface EmojiAdapterOnItemClickListener {
        void onEmojiItemClick();
    }

    @Override
    public int getItemCount() {
        // 18 emoji cells plus delete and send, the split getItemViewType relies on.
        return 20;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < 18)
            return TYPE_IV;
        else if (position == 18)
            return TYPE_DEL;
        else
            return TYPE_BT;
    }

    /**
     * This itemView field hides RecyclerView.ViewHolder.itemView and holds the inner ImageView or
     * send button, which is what onBindViewHolder casts and attaches clicks to.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        View itemView;
        public ViewHolder(View itemView,int type) {
            super(itemView);
            if (type == 0) {
                this.itemView = itemView.findViewById(R.id.ivExpre);
            } else {
                this.itemView = itemView.findViewById(R.id.btSend);
            }
        }
    }

    public interface OnItemClickLitener{
        void onItemClick(View view, int position);
    }
}
