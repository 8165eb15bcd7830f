/*
 * Turns JPush broadcasts into app behaviour. Only a custom message that carries extras is
 * processed: it is parsed into a PushPacket, the holder id and display name are resolved, and the
 * cmd code then picks the actions. Those actions post notifications that reopen MainTabActivity,
 * send refresh broadcasts under the "com.brasavel.wherecom" category, open SOS dialog screens,
 * fetch chat messages and mark tabs as new. Holders known locally whose device type fails
 * App.hasMsg take one cmd table, and every other case takes a second table that can also store the
 * packet in the database. The SOS sound follows a do-not-disturb window and a forced-ring setting,
 * both read from AppSetDB.
 */
package com.brasavel.capsule.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.util.LogUtils;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.database.AppSetDB;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.capsule.ui.SOSDialogActivity;
import com.brasavel.capsule.ui.SOSDialogNoAddressActivity;
import com.brasavel.capsule.ui.chat.AmrManager;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.FileLogger;
import com.brasavel.utils.PushPacket;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.Utility;

import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

    private static final String TAG = "PushReceiver";
    /**
     * Base for notification ids. createNotifyId adds the holder id and the cmd to it, so holder
     * 1000 with cmd 14 gets id 1024. The local variables named notifyId in the notifyToStartMain
     * overloads hide this field.
     */
    public static int notifyId = 10;
    /**
     * Fetched once per receiver instance in onReceive and kept for later calls.
     */
    private NotificationManager nm;

    /**
     * 处理推送消息，根据 cmd 分发通知、广播与界面跳转
     *
     * @param context
     * @param bundle
     */
    private void handleNotifyMessage(Context context, Bundle bundle) {
        // 0 is the fallback given to StringUtil.toInt for a missing "cmd". Every switch below
        // treats 0 as an unlisted code.
        PushPacket pp = PushPacket.fromBundle(bundle);
        int cmd = StringUtil.toInt(pp.getProperty("cmd"), 0);
        FileLogger.e("推送cmd:" + cmd + ",data:" + pp);
        // The holder comes from "holderId", or from "from" when that yields 0. If both yield 0,
        // the lookup below runs with id 0.
        long holderId = StringUtil.toLong(pp.getProperty("holderId"), 0);
        if (holderId == 0) {
            holderId = StringUtil.toLong(pp.getProperty("from"), 0);
        }
        // May be null. A null holder sends the packet to the else branch below.
        HolderBean holder = DBAdapter.getHolderById(context, holderId);
        String name = pp.getProperty("name");
        // The packet's own "name" wins. The stored holder name is used only when that property is
        // empty.
        if (TextUtils.isEmpty(name) && holder != null) {
            name = holder.getHolderName();
        }
        // Holders found locally whose device type fails App.hasMsg take this table. Unknown
        // holders and the other device types take the else branch.
        if (holder != null && !App.hasMsg(holder.getDevicetype())) {
            LogUtils.e("智能设备推送消息处理");
            // The packet's own notice title and content are used only by the default (chat) case
            // below.
            String title = pp.getNoticeTitle();
            String content = pp.getNoticeContent();
            // Codes 19, 29 and 35 only refresh the device list here and post no notification.
            switch (cmd) {
                case 19:
                case 29:
                case 35:

                    sendBroadcast2RefreshDeviceList(context);

                    break;

                case 12:
                    //推送主动取位置状态
                    notifyToStartMain(context, 0, getNotifyTitle(context, cmd), getNotifyContent(context, cmd, name), holderId);
                    Intent intent = new Intent();
                    intent.addCategory("com.brasavel.wherecom");
                    intent.setAction("refresh_position");
                    // Receivers of "refresh_position" get the resolved holder bean, which is never
                    // null on this branch.
                    intent.putExtra("current_holder", holder);
                    context.sendBroadcast(intent);
                    break;
                case 14:
                    Intent intent1 = new Intent().addCategory("com.brasavel.wherecom").setAction("refresh_position");
                    intent1.putExtra("current_holder", holder);
                    context.sendBroadcast(intent1);
                    // For these devices an SOS shows no notification. It plays the sound and opens
                    // the no-address SOS dialog.
                    playVoice(context);
                    Intent intent3 = new Intent(context, SOSDialogNoAddressActivity.class);
                    // A receiver context is not an activity, so the start needs
                    // FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP drops any activities stacked above an
                    // existing dialog.
                    intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent3.putExtra("holderId", holderId);
                    context.startActivity(intent3);
                    AmrManager.getManager(context).getChatMsgList2(String.valueOf(holderId));
                    break;
                // Any other code is handled as a chat message. It is posted with cmd 2, so it
                // shares the notification id 12 + holderId with the cmd 2 path of the else branch.
                default:  //微聊
                    AmrManager.getManager(context).getChatMsgList2(String.valueOf(holderId));
                    notifyToStartMain(context, 2, title, content, holderId);
                    MainTabActivity mainTabActivity = App.getActivity(MainTabActivity.class);
                    // The chat tab is marked new unless MainTabActivity is open with its chat
                    // fragment showing this same holder. The short-circuit order keeps the null
                    // checks ahead of the calls that follow them.
                    if (mainTabActivity == null || mainTabActivity.getmCurrentHolder() == null || !mainTabActivity.isChatFragmentVisibale() || mainTabActivity.getmCurrentHolder().getHolderId() != holderId)
                        NotificationCenter.setTabNew(context, NotificationCenter.TYPE_CHAT, true, holderId);
                    break;
            }
        } else {
            // Chat (cmd 2) notifies, marks the tab and fetches messages, then returns early. It
            // never reaches the isSaveMsg check at the end.
            if (cmd == 2) {
                notifyToStartMain(context, cmd, holderId, name);
                MainTabActivity mainTabActivity = App.getActivity(MainTabActivity.class);
                if (mainTabActivity == null || mainTabActivity.getmCurrentHolder() == null || !mainTabActivity.isChatFragmentVisibale() || mainTabActivity.getmCurrentHolder().getHolderId() != holderId)
                    NotificationCenter.setTabNew(context, NotificationCenter.TYPE_CHAT, true, holderId);
                AmrManager.getManager(context).getChatMsgList(String.valueOf(holderId));
                return;
            }
            // Computed once for the switch. For a cmd that getNotifyContent does not list, this is
            // just the name.
            String content = getNotifyContent(context, cmd, name);
            switch (cmd) {
                case 1:
                    // Code 1 shows the packet's raw "msg" property as the text.
                    notifyToStartMain(context, cmd, pp.getProperty("msg"), holderId);
                    break;

                case 4:
                    // The text is the format of message_apply_attention_you, filled with the
                    // applicant's "frmobile" and the name.
                    notifyToStartMain(context, cmd,
                            String.format(context.getString(R.string.message_apply_attention_you),
                                    pp.getProperty("frmobile"), name), holderId);
                    break;

                case 5:
                    notifyToStartMain(context, cmd, content, holderId);
                    sendBroadcast2RefreshDeviceList(context);
                    break;

                // Unlike the smart-device path, this posts with the real cmd 12, so the id is 22 +
                // holderId. The holder sent in the broadcast may be null here.
                case 12: //推送主动取位置状态
                    notifyToStartMain(context, cmd, content, holderId);
                    Intent intent1 = new Intent();
                    intent1.addCategory("com.brasavel.wherecom");
                    intent1.setAction("refresh_position");
                    intent1.putExtra("current_holder", holder);
                    context.sendBroadcast(intent1);
                    break;
                case 13:
                    notifyToStartMain(context, cmd, content, holderId);
                    // Code 13 asks listeners to reload recordings. The broadcast carries no
                    // extras.
                    context.sendBroadcast(new Intent("refresh_record").addCategory("com.brasavel.wherecom"));
                    break;
                // The position refresh goes out first. handleSos then plays the sound and opens
                // the full SOS dialog with the address fields.
                case 14:
                    Intent intent3 = new Intent();
                    intent3.addCategory("com.brasavel.wherecom");
                    intent3.setAction("refresh_position");
                    intent3.putExtra("current_holder", holder);
                    context.sendBroadcast(intent3);
                    handleSos(context, pp, holderId);
                    break;

                case 15: //电子围栏
                    // A fence alarm plays the SOS sound under the same do-not-disturb rules as SOS
                    // itself.
                    playVoice(context);
                    notifyToStartMain(context, cmd, content,
                            holderId);
                    break;

                case 17: //低电
                case 52:
                case 53:
                    notifyToStartMain(context, cmd, content,
                            holderId);
                    break;

                case 19:
                    // The -1 holder id gives the id 10 - 1 + 19 = 28 for every holder, so each new
                    // notification of this kind replaces the previous one.
                    notifyToStartMain(context, cmd,
                            content, -1L);

                    sendBroadcast2RefreshDeviceList(context);
                    break;

                case 20:
                case 24:
                    // Codes 20 and 24 show the address as the text. getNotifyTitle lists neither,
                    // so they get the default title.
                    notifyToStartMain(context, cmd,
                            pp.getProperty("address"), holderId);
                    break;

                case 22:
                    FileLogger.e("收到推送：管理员同意关注," + cmd);
                    notifyToStartMain(context, cmd,
                            content, holderId);
                    sendBroadcast2RefreshDeviceList(context);
                    break;

                case 21:
                case 23:
                case 26:
                    notifyToStartMain(context, cmd, content,
                            holderId);
                    break;

                case 25:
                case 27:
                    notifyToStartMain(context, cmd,
                            pp.getProperty("msg"), holderId);
                    break;
                // Unlisted codes post nothing, but may still be stored by the check below.
                default:
                    break;
            }
            // PushMessageData.isSaveMsg decides which codes enter the message list. Each stored
            // packet also flags the message tab for this holder.
            if (PushMessageData.isSaveMsg(cmd)) {
                savePushPacket(context, cmd, pp, holderId);
                NotificationCenter.setTabNew(context, NotificationCenter.TYPE_MSG, true, holderId);
            }
        }
    }

    /**
     * Both branches send the same REFRESH_DEVICE_LIST broadcast. When Utility reports that
     * MainTabActivity is not the running activity, that activity is first brought forward with
     * NEW_TASK, CLEAR_TOP and SINGLE_TOP.
     */
    private void sendBroadcast2RefreshDeviceList(Context context) {
        String name = Utility.getRunningActivityName(context);
        if (MainTabActivity.class.getName().equals(name)) {
            Intent broIntent = new Intent("com.brasavel.capsule.REFRESH_DEVICE_LIST");
            broIntent.addCategory("com.brasavel.wherecom");
            context.sendBroadcast(broIntent);
        } else {
            Intent intent1 = new Intent(context, MainTabActivity.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(intent1);
            Intent broIntent = new Intent("com.brasavel.capsule.REFRESH_DEVICE_LIST");
            broIntent.addCategory("com.brasavel.wherecom");
            context.sendBroadcast(broIntent);
        }
    }

    /**
     * Posts a notification whose title comes from getNotifyTitle(cmd) and whose text is the given
     * msg. Tapping it opens MainTabActivity with the "holderId" and "cmd" extras.
     */
    private void notifyToStartMain(Context context, int cmd, String msg, long holderId) {
        Intent action = new Intent(context, MainTabActivity.class);
        action.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // setFlags replaces the whole flag set, so the intent leaves here with SINGLE_TOP only.
        // showNotification then adds CLEAR_TOP.
        action.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        action.putExtra("holderId", holderId);
        action.putExtra("cmd", cmd);
        int notifyId = createNotifyId(holderId, cmd);
        showNotification(context, notifyId, getNotifyTitle(context, cmd), msg, 0, action);
    }

    /**
     * Same as the overload above, but the caller supplies the title. The id still comes from the
     * holder and cmd given here.
     */
    private void notifyToStartMain(Context context, int cmd, String notifyTitle, String msg, long holderId) {
        Intent action = new Intent(context, MainTabActivity.class);
        action.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        action.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        action.putExtra("holderId", holderId);
        action.putExtra("cmd", cmd);
        int notifyId = createNotifyId(holderId, cmd);
        showNotification(context, notifyId, notifyTitle, msg, 0, action);
    }

    /**
     * Builds both the title and the text from the cmd. It is used for chat, where cmd 2 selects
     * voice_chat and the chat_message_notice text filled with the name.
     */
    private void notifyToStartMain(Context context, int cmd, long holderId, String name) {
        Intent action = new Intent(context, MainTabActivity.class);
        action.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        action.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        action.putExtra("holderId", holderId);
        action.putExtra("cmd", cmd);
        int notifyId = createNotifyId(holderId, cmd);
        showNotification(context, notifyId, getNotifyTitle(context, cmd), getNotifyContent(context, cmd, name), 0, action);
    }

    /**
     * The sum is computed as a long and narrowed to int. A holder and cmd pair always maps to the
     * same id, so a newer alert replaces the older one. Pairs with equal sums share an id: holder
     * 5 with cmd 14 and holder 14 with cmd 5 both give 29.
     */
    private int createNotifyId(long holderId, int cmd) {
        return (int) (notifyId + holderId + cmd);
    }

    /**
     * 播放SOS语音
     *
     * @param context
     */
    private static void playVoice(Context context) {
        // Nothing plays inside the do-not-disturb window. Outside it, forced ring raises a silent
        // music stream and plays; otherwise the sound plays only when CommonUtils reports the
        // phone as not muted.
        if (isNotPlayVoice(context))
            return;
        if (isVoice(context)) {
            LogUtils.d("静音播放SOS通知音");
            setVoice(context);
            playSOS(context);
        } else {
            LogUtils.d("播放SOS通知音");
            boolean mute = CommonUtils.isPhoneMute(context);
            if (!mute)
                playSOS(context);
        }
    }

    /**
     * Packs the SOS packet into a PushMessageData of type 14 and opens SOSDialogActivity with it
     * under the "messagedata" key. "datatime" fills both the datatime and the date fields.
     */
    private static void handleSos(Context context, PushPacket pp, long holderId) {
        playVoice(context);
        Intent intent = new Intent(context, SOSDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bd = new Bundle();
        PushMessageData message = new PushMessageData();
        message.setType(14);
        message.setName(pp.getProperty("name"));
        // The message body is the packet's data payload, not a named property.
        message.setMsg(pp.getData());
        message.setAddress(pp.getProperty("address"));
        message.setDatatime(pp.getProperty("datatime"));
        message.setDate(pp.getProperty("datatime"));
        message.setLatitude(pp.getProperty("latitude"));
        message.setMessageId(StringUtil.toLong(pp.getProperty("logMessageId"), 0));
        message.setLongitude(pp.getProperty("longitude"));
        // The holder id as handleNotifyMessage resolved it, from "holderId" or else "from".
        message.setHolderId(holderId);
        bd.putSerializable("messagedata", message);
        intent.putExtras(bd);
        context.startActivity(intent);
    }

    /**
     * text becomes the title and address the body. The notification id doubles as the
     * PendingIntent request code.
     */
    private static void showNotification(Context context, int notifyId, String text, String address, int iconId, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The notification id is the request code, and the newest extras replace those of a pending
        // intent left for the same id. FLAG_ONE_SHOT lets the pending intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // One channel id from resources serves every notification.
        String channelId = context.getString(R.string.default_notification_channel_id);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder =

                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.drawable.logo_notification)
                        .setContentTitle(text)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setContentText(address)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setLights(Color.RED, 1, 1)
                        .setOnlyAlertOnce(true)
                        .setSound(sound)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created on each call with the current notification's title as its
            // user-visible name.
            NotificationChannel channel = new NotificationChannel(channelId, text,
                    NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(notifyId, builder.build());
    }


    /**
     * 保存推送数据
     *
     * @param context
     * @param type    数据的类型
     * @param pp      推送过来的数据
     * @param holderId the holder as handleNotifyMessage resolved it
     */
    private static void savePushPacket(Context context, int type, PushPacket pp, long holderId) {
        // Builds a read-flag-0, push-flag-1 record from the packet under the resolved holder id.
        PushMessageData data = new PushMessageData();
        data.setAddress(pp.getProperty("address"));
        String date = pp.getProperty("datatime");
        // A packet without "datatime" is stamped with the current local time in yyyy-MM-dd
        // HH:mm:ss.
        if (TextUtils.isEmpty(date)) {
            date = StringUtil.getFormatDate(System.currentTimeMillis(),
                    "yyyy-MM-dd HH:mm:ss");
        }
        data.setDate(date);
        data.setLatitude(pp.getProperty("latitude"));
        data.setLongitude(pp.getProperty("longitude"));
        data.setName(pp.getProperty("name"));
        data.setSim(pp.getProperty("sim"));
        data.setAdminMobile(pp.getProperty("frmobile"));
        data.setMemberMobile(pp.getProperty("tomobile"));
        data.setHolderId(holderId);
        data.setMessageId(StringUtil.toLong(
                pp.getProperty("logMessageId"), 0));
        data.setTapeurl(pp.getProperty("tapeurl"));
        data.setFullTapUrl(pp.getProperty("fullTtapUrl"));
        data.setIspush(1);
        data.setIsRead(0);
        data.setType(type);
        data.setMsg(pp.getData());
        // DBAdapter.isHasPushMessage is asked first, so a record it reports as existing is not
        // saved twice.
        if (!DBAdapter.isHasPushMessage(context, data)) {
            DBAdapter.savePushData(context, data);
        }
    }

    /**
     * Returns true when the sound must stay off. The disturb time is read as "start-end", each
     * part in hour:minute form.
     */
    private static boolean isNotPlayVoice(Context context) {
        boolean disturb = AppSetDB.isAppDisturb(context);
        if (disturb) {
            Calendar calendar = Calendar.getInstance();
            // Only HOUR_OF_DAY and MINUTE are read from this calendar, so the added day does not
            // enter the comparison.
            calendar.add(Calendar.DATE, 1);
            String disturb_time = AppSetDB.getDisturbTime(context);
            String[] disturb_times = disturb_time.split("-");
            // A value that does not split into exactly two parts lets the sound play.
            if (disturb_times.length != 2)
                return false;
            int[] disturb_t_start = createTimeArray(disturb_times[0]);
            int[] disturb_t_end = createTimeArray(disturb_times[1]);
            if (disturb_t_start == null || disturb_t_end == null)
                return false;
            // Equal start and end, such as 08:00-08:00, keep the sound off all day.
            if (intEquals(disturb_t_start, disturb_t_end))
                return true;
            int[] now_time = new int[]{calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)};

            // start >= end means the window crosses midnight. For 22:00-07:00, 23:10 is silent
            // because it is >= 22:00, and 06:30 is silent because 07:00 >= 06:30.
            if (compareTimeArray(disturb_t_start, disturb_t_end)) {
                return compareTimeArray(now_time, disturb_t_start) || compareTimeArray(disturb_t_end, now_time);
            } else {
                // For a same-day window such as 12:00-14:00, both bounds must hold. 13:00 is
                // silent and 15:00 is not, and both ends count as inside.
                return compareTimeArray(now_time, disturb_t_start) && compareTimeArray(disturb_t_end, now_time);
            }
        } else
            return false;
    }

    /**
     * Element-wise equality of two int arrays. isNotPlayVoice checks both for null before calling.
     */
    public static boolean intEquals(int[] arr1, int[] arr2) {
        if (arr1 == arr2)
            return true;
        if (arr1.length != arr2.length)
            return false;
        for (int idx = 0; idx < arr1.length; idx++) {
            if (arr1[idx] != arr2[idx])
                return false;
        }
        return true;
    }

    /**
     * Parses "hour:minute" into {hour, minute}. It returns null unless there are exactly two
     * parts, and a part that does not parse becomes 0 through the StringUtil.toInt fallback.
     */
    public static int[] createTimeArray(String data) {
        String[] data_dis = data.split(":");
        if (data_dis.length != 2)
            return null;
        int[] data_t = new int[2];
        // One leading zero is removed before parsing, so "07" gives 7 and "00" gives "0", which is
        // 0.
        if (data_dis[0].startsWith("0")) {
            data_t[0] = StringUtil.toInt(data_dis[0].substring(1,
                    data_dis[0].length()), 0);
        } else {
            data_t[0] = StringUtil.toInt(data_dis[0], 0);
        }
        if (data_dis[1].startsWith("0")) {
            data_t[1] = StringUtil.toInt(data_dis[1].substring(1,
                    data_dis[1].length()), 0);
        } else {
            data_t[1] = StringUtil.toInt(data_dis[1], 0);
        }
        return data_t;
    }

    /**
     * 判断前一个时间是否大于或等于后一个时间
     *
     * @param first_time
     * @param end_time
     * @return
     */
    public static boolean compareTimeArray(int[] first_time, int[] end_time) {
        // Either array null yields false. Otherwise [22,0] vs [7,0] gives true, and [7,0] vs [7,0]
        // also gives true because equal times count.
        if (first_time == null || end_time == null)
            return false;
        if (first_time[0] > end_time[0] || (first_time[0] == end_time[0] && first_time[1] >= end_time[1])) {
            return true;
        } else
            return false;
    }

    /**
     * The forced-ring setting from AppSetDB. When it is on, the SOS sound plays even on a silent
     * music stream.
     */
    private static boolean isVoice(Context context) {
        return AppSetDB.isForeRing(context);
    }

    private static void setVoice(Context context) {
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max_ring = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current_ring = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        LogUtils.d("当前声音：" + current_ring + "最大声音：" + max_ring);
        // Volume is raised to its maximum only when the music stream, which playSOS plays on, is at
        // zero.
        if (current_ring == 0) {
            // Flag 0 changes the volume without showing the system volume panel.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max_ring, 0);
        }
    }

    /**
     * Each call starts its own thread and SoundPool of up to 10 streams on the music stream, and
     * loads R.raw.sos into it.
     */
    private static void playSOS(Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SoundPool mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
                mSoundPool.load(context, R.raw.sos, 1);
                try {
                    // SoundPool loads in the background. The half-second pause gives the load time
                    // to finish before play.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Full volume on both channels, priority 1, loop 5 so the sound repeats after its
                // first play, at normal rate 1f.
                mSoundPool.play(1, 1, 1, 1, 5, 1f);
            }
        }).start();
    }

    /**
     * Removes '-', whitespace and ':' and compares the digits as longs, both ends inclusive:
     * "12:30" between "08:00" and "18:00" gives 1230, 800 and 1800, which is true. All three must
     * share one layout, and any other character makes Long.valueOf throw NumberFormatException.
     */
    public static boolean between(String value, String start, String end) {
        long valueLong = Long.valueOf(value.replaceAll("[-\\s:]", "")).longValue();
        long startLong = Long.valueOf(start.replaceAll("[-\\s:]", "")).longValue();
        long endLong = Long.valueOf(end.replaceAll("[-\\s:]", "")).longValue();
        return valueLong >= startLong && endLong >= valueLong;
    }

    /**
     * Clears every notification this app has posted, including the per-holder alerts posted above.
     */
    public static void cancelAll(Context context) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    /**
     * Codes not listed keep the notification_move_switch title, as codes 1, 19, 20, 21 and 22 do.
     */
    private static String getNotifyTitle(Context context, int cmd) {
        String title = context.getString(R.string.notification_move_switch);
        switch (cmd) {
            case 12:
                title = context.getString(R.string.message_track_locaiton);
                break;
            case 15:
                title = context.getString(R.string.message_type_fence);
                break;
            case 14:
                title = context.getString(R.string.message_type_sos);
                break;
            case 13:
                title = context.getString(R.string.message_record);
                break;
            case 4:
                title = context.getString(R.string.message_type_apply_attention);
                break;
            case 5:
                title = context.getString(R.string.invite_focused);
                break;
            case 52:
                title = context.getString(R.string.message_type_pic_uploaded);
                break;
            case 53:
                title = context.getString(R.string.message_type_fallen_off);
                break;
            case 17:
                title = context.getString(R.string.message_type_elect);
                break;
            case 2:
                title = context.getString(R.string.voice_chat);
                break;
        }
        return title;
    }

    // 未列出的 cmd 直接使用传入的 name 作为内容
    private static String getNotifyContent(Context context, int cmd, String name) {
        // Most cases fill a format string with the name. Codes 15, 21, 22, 23 and 25 use fixed
        // strings that ignore it.
        String content = name;
        switch (cmd) {
            case 12:
                content = String.format(context.getString(R.string.message_location), name);
                break;
            case 15:
                content = context.getString(R.string.message_dence);
                break;
            case 14:
                content = String.format(context.getString(R.string.message_send_sos), name);
                break;
            case 13:
                content = String.format(context.getString(R.string.message_record_message), name);
                break;
            case 5:
                content = String.format(context.getString(R.string.message_apply_you), name);
                break;
            case 22:
                content = context.getResources().getString(R.string.message_admin_agree);
                break;
            case 23:
                content = context.getResources().getString(R.string.message_admin_refuse);
                break;
            case 21:
                content = context.getResources().getString(R.string.message_phone_money);
                break;
            case 17:
                content = String.format(context.getString(R.string.message_electricity_shortage), name);
                break;
            case 19:
                content = String.format(context.getString(R.string.message_frie_attention), name);
                break;
            case 53:
                content = String.format(context.getString(R.string.message_fall_off), name);
                break;
            case 52:
                content = String.format(context.getString(R.string.message_pic_upload), name);
                break;
            case 26:
                content = String.format(context.getString(R.string.message_no_power), name);
                break;
            case 25:
                content = context.getResources().getString(R.string.message_call_location);
                break;
            case 2:
                content = String.format(context.getString(R.string.chat_message_notice), name);
                break;
        }
        return content;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The manager is cached on the receiver instance after the first broadcast.
        if (nm == null) {
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Bundle bundle = intent.getExtras();

        // Only the custom message is handled: the notification and opened broadcasts of the same
        // push carry the same extras. The action checks below only log.
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()) && bundle.get(JPushInterface.EXTRA_EXTRA) != null)
            handleNotifyMessage(context, bundle);
        // This chain only writes log lines. All processing happened in the call above.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            Log.i(TAG, "JPush用户注册成功");
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.i(TAG, "接受到推送下来的自定义消息");
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.i(TAG, "接受到推送下来的通知");
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.i(TAG, "用户点击打开了通知");
        } else {
            Log.i(TAG, "Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Reads the notification title, alert text and extras from a JPush notification bundle and
     * logs each one.
     */
    private void receivingNotification(Context context, Bundle bundle) {
        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        Log.i(TAG, " title : " + title);
        String message = bundle.getString(JPushInterface.EXTRA_ALERT);
        Log.i(TAG, "message : " + message);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        Log.i(TAG, "extras : " + extras);
    }

    private void openNotification(Context context, Bundle bundle) {
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        try {
            // Extras that are not valid JSON are logged and end the method. The value read for
            // "myKey" is not kept.
            JSONObject extrasJson = new JSONObject(extras);
            extrasJson.optString("myKey");
        } catch (Exception e) {
            Log.i(TAG, "Unexpected: extras is not a valid json", e);
            return;
        }

    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Each key is read with the type JPush uses for it: notification id as int, connection
        // change as boolean, and everything else as a string.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // Empty extras are skipped with a log line. Otherwise the JSON is expanded so each
                // of its keys gets its own output line.
                if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }
                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();
                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Get message extra JSON error!");
                }
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
}
