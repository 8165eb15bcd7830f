/*
 * Turns a push data map into notifications, broadcasts that refresh other screens, an SOS alarm
 * sound and screen, stored message records, and incoming or cancelled call handling.
 * handleNotifyMessage is the public entry point: it reads the cmd, the holder and the title and
 * body, then picks one of two dispatch tables by the holder's device type, and each case calls the
 * private helpers below. Every notification is posted through showNotification, and most take
 * their id from createNotifyId, so a later push for the same holder and cmd replaces the earlier
 * one. Call state is shared through static setters on App and the RtmManager and RingModelManager
 * singletons.
 */
package com.brasavel.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.lidroid.xutils.util.LogUtils;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.database.AppSetDB;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.push.NotificationCenter;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.capsule.ui.SOSDialogActivity;
import com.brasavel.capsule.ui.SOSDialogNoAddressActivity;
import com.brasavel.capsule.ui.chat.AmrManager;
import com.brasavel.capsule.ui.map.PushMsgDetailMapActivity;
import com.brasavel.capsule.ui.video.RtmManager;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.FileLogger;
import com.brasavel.utils.RingModelManager;
import com.brasavel.utils.ScreenManager;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.Utility;

import java.util.Calendar;
import java.util.Map;

import org.json.JSONObject;

public class FCMPushUtil {

    private static final String TAG = "FCMPushUtil";

    private NotificationManager nm;

    /**
     * Base value that createNotifyId adds to holderId and cmd; it is public and mutable, so
     * changing it shifts every notification id made after the change.
     */
    public static int notifyId = 0x00a;

    public static void handleNotifyMessage(final Context context, Map<String, String> data) {
        // cmd and holderId are read with 0 as the default; a holderId of 0 sends the lookup to
        // from_key instead.
        int cmd = StringUtil.toInt(data.get("cmd"), 0);
        long holderId = StringUtil.toLong(data.get("holderId"), 0);
        if (holderId == 0) {
            holderId = StringUtil.toLong(data.get("from_key"), 0);
        }
        // May be null when no stored holder matches; the branch below treats that the same as a
        // device type for which App.hasMsg is true.
        HolderBean currentHolder = DBAdapter.getHolderById(context, holderId);

        String msg = null;
        String title = null;
        // The notification entry is itself a JSON string holding body and title. If the entry is
        // absent, both stay null; if either key is missing or the JSON is malformed, both get the
        // same fixed text, even if the body was already read.
        try {
            String notification = data.get("notification");
            if (notification != null) {
                JSONObject obj = new JSONObject(notification);
                msg = obj.getString("body");
                title = obj.getString("title");
            }
        } catch (Exception e) {
            e.printStackTrace();
            title = "myFirstFone";
            msg = "myFirstFone";
        }
        // Two dispatch tables: this one for unknown holders or device types that App.hasMsg
        // accepts, and the else branch for the rest. In the else branch currentHolder is never
        // null, which the getImei calls in cases 50, 51 and 56 depend on.
        if (currentHolder == null || App.hasMsg(currentHolder.getDevicetype())) {
            if (cmd == 2) {
                chatNotifyToStartMain(context, cmd, holderId, msg, title);

                MainTabActivity mainTabActivity = App.getActivity(MainTabActivity.class);
                // The chat badge is set unless the chat screen is visible for this same holder, so
                // a message the user is already viewing adds no badge.
                if (mainTabActivity == null || mainTabActivity.getmCurrentHolder() == null || !mainTabActivity.isChatFragmentVisibale()
                        || mainTabActivity.getmCurrentHolder().getHolderId() != holderId) {
                    NotificationCenter.setTabNew(context, NotificationCenter.TYPE_CHAT, true, holderId);
                }
                AmrManager.getManager(context).getChatMsgList(String.valueOf(holderId));
            } else if (cmd == 1) {
                notifyToStartMain(context, cmd, title, msg, holderId);
            } else if (cmd == 17) {
                notifyToStartMain(context, cmd, title, msg, holderId);
            } else if (cmd == 4) {
                notifyToStartMain(context, cmd, title, msg, holderId);
            } else if (cmd == 5) {
                notifyToStartMain(context, cmd, title, msg, holderId);
                sendBroadcast2RefreshDeviceList(context);
            } else if (cmd == 28) {
                refreshList(context);
                notifyToStartMain(context, cmd, title, msg, holderId);
            } else if (cmd == 52) {
                notifyToStartMain(context, cmd, title, msg, holderId);
            } else if (cmd == 53) {
                notifyToStartMain(context, cmd, title, msg, holderId);
            } else {
                switch (cmd) {
                    case 12:
                        notifyToStartMain(context, cmd, title, msg, holderId);
                        // Same refresh_position broadcast as case 14 and the else branch, carrying
                        // the resolved holder, which may be null in this branch.
                        Intent intent1 = new Intent();
                        intent1.addCategory("com.brasavel.wherecom");
                        intent1.setAction("refresh_position");
                        intent1.putExtra("current_holder", currentHolder);
                        context.sendBroadcast(intent1);
                        break;
                    case 13:
                        notifyToStartMain(context, cmd, title, msg, holderId);
                        context.sendBroadcast(new Intent("refresh_record").addCategory("com.brasavel.wherecom"));
                        break;
                    case 14:
                        // The position refresh goes out before handleSos plays the alarm and opens
                        // the SOS screen or notification.
                        Intent i = new Intent();
                        i.addCategory("com.brasavel.wherecom");
                        i.setAction("refresh_position");
                        i.putExtra("current_holder", currentHolder);
                        context.sendBroadcast(i);
                        handleSos(context, data, holderId, cmd, title, msg);
                        break;
                    case 15:
                        playVoice(context);
                        notifyToStartMain(context, cmd, title, msg, holderId);
                        break;
                    case 19:
                        // Posted with holderId -1, so the id is 10 - 1 + 19 = 28 whichever holder
                        // sent it, and the opened screen receives holderId -1.
                        notifyToStartMain(context, cmd, title, msg, -1L);
                        sendBroadcast2RefreshDeviceList(context);
                        break;
                    case 20:
                    case 21:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                        notifyToStartMain(context, cmd, title, msg, holderId);
                        break;
                    case 22:
                        FileLogger.e("收到推送：管理员同意关注," + cmd);
                        notifyToStartMain(context, cmd, title, msg, holderId);
                        sendBroadcast2RefreshDeviceList(context);
                        break;
                }
            }
            // Chat (cmd 2) is never stored here. Any other cmd that PushMessageData.isSaveMsg
            // accepts is saved and sets the message tab badge, including cmds that no case above
            // handled.
            if (cmd != 2 && PushMessageData.isSaveMsg(cmd)) {
                savePushPacket(context, cmd, data, msg, holderId);
                NotificationCenter.setTabNew(context, NotificationCenter.TYPE_MSG, true, holderId);
            }
        } else {
            LogUtils.e("智能设备推送消息处理");

            switch (cmd) {
                case 12:
                    // Posted with cmd 0, so the notification id is 10 + holderId and the opened
                    // screen receives cmd 0 rather than 12.
                    notifyToStartMain(context, 0, title, msg, holderId);
                    Intent positionIntent = new Intent();
                    positionIntent.addCategory("com.brasavel.wherecom");
                    positionIntent.setAction("refresh_position");
                    positionIntent.putExtra("current_holder", currentHolder);
                    context.sendBroadcast(positionIntent);
                    break;
                case 14:
                    Intent intent = new Intent();
                    intent.addCategory("com.brasavel.wherecom");
                    intent.setAction("refresh_position");
                    intent.putExtra("current_holder", currentHolder);
                    context.sendBroadcast(intent);
                    playVoice(context);
                    // Up to Android 9 the SOS screen is started directly. On later versions, which
                    // restrict starting activities from the background, a notification with id 0
                    // and cmd 2 is posted instead, and tapping it opens the main screen.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        Intent i = new Intent(context, SOSDialogNoAddressActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("holderId", holderId);
                        context.startActivity(i);
                    } else {
                        Intent i = new Intent(context, MainTabActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("holderId", holderId);
                        i.putExtra("cmd", 2);
                        showNotification(context,0,title,msg,0,i);
                    }
                    AmrManager.getManager(context).getChatMsgList2(String.valueOf(holderId));
                    break;
                case 19:
                case 29:
                case 35:
                    sendBroadcast2RefreshDeviceList(context);
                    break;
                case 28:
                    refreshList(context);
                    notifyToStartMain(context, cmd, title, msg, holderId);
                    break;
                case 50:
                    // Only case 50 starts a call; call type 0 is passed and the channel comes from
                    // the payload.
                    StartInComingActivity(0, context, data.get("channel"), currentHolder.getImei(), title, msg);
                    break;
                case 51:
                    // Sets the flag that NotificationClickReceiver checks, so a later tap on the
                    // call notification no longer opens IncomingActivity; case 56 differs only in
                    // passing type 1, which broadcasts cancel_voice.
                    App.setCancelCall(true);
                    CancelVideo(context, 0, data.get("channel"), currentHolder.getImei());
                    break;
                case 56:
                    App.setCancelCall(true);
                    CancelVideo(context, 1, data.get("channel"), currentHolder.getImei());
                    break;
                default:
                    // Any other cmd is handled as chat: the chat list is fetched and a
                    // notification is posted with cmd 2. The badge is then set unless the chat
                    // screen shows this same holder, in which case the method returns early.
                    AmrManager.getManager(context).getChatMsgList2(String.valueOf(holderId));
                    notifyToStartMain(context, 2, title, msg, holderId);
                    MainTabActivity mainTabActivity = App.getActivity(MainTabActivity.class);
                    if (mainTabActivity != null && mainTabActivity.getmCurrentHolder() != null && mainTabActivity.isChatFragmentVisibale()) {
                        if (mainTabActivity.getmCurrentHolder().getHolderId() == holderId) {
                            return;
                        } else {
                            NotificationCenter.setTabNew(context, NotificationCenter.TYPE_CHAT, true, holderId);
                        }
                    } else {
                        NotificationCenter.setTabNew(context, NotificationCenter.TYPE_CHAT, true, holderId);
                    }
                    break;
            }
        }
    }

    private static void sendBroadcast2RefreshDeviceList(Context context) {
        // When MainTabActivity is the running activity, the broadcast alone is sent; otherwise the
        // activity is first brought forward with CLEAR_TOP and SINGLE_TOP, then the same broadcast
        // follows.
        if (MainTabActivity.class.getName().equals(Utility.getRunningActivityName(context))) {
            context.sendBroadcast(new Intent("com.brasavel.capsule.REFRESH_DEVICE_LIST").addCategory("com.brasavel.wherecom"));
        } else {
            Intent intent = new Intent(context, MainTabActivity.class);
            // FLAG_ACTIVITY_NEW_TASK must stay, because the activity is started from a
            // non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(intent);
            context.sendBroadcast(new Intent("com.brasavel.capsule.REFRESH_DEVICE_LIST").addCategory("com.brasavel.wherecom"));
        }
    }

    /**
     * Posts a notification whose tap opens MainTabActivity; because of the id from createNotifyId,
     * a new push for the same holder and cmd replaces the previous one.
     */
    private static void notifyToStartMain(Context context, int cmd, String title, String msg, long holderId) {
        Intent intent = new Intent(context, MainTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        // After setFlags the intent holds SINGLE_TOP, and showNotification adds CLEAR_TOP;
        // holderId and cmd travel as extras for MainTabActivity to read.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("holderId", holderId);

        intent.putExtra("cmd", cmd);

        int id = createNotifyId(holderId, cmd);
        showNotification(context, id, title, msg, 0, intent);
    }

    /**
     * Same steps as notifyToStartMain, with the title and body arguments in the other order.
     */
    private static void chatNotifyToStartMain(Context context, int cmd, long holderId, String msg, String title) {
        Intent intent = new Intent(context, MainTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("holderId", holderId);

        intent.putExtra("cmd", cmd);

        int id = createNotifyId(holderId, cmd);
        showNotification(context, id, title, msg, 0, intent);
    }

    private static void refreshList(Context context) {
        // Unlike sendBroadcast2RefreshDeviceList, the broadcast carries no category, so any
        // receiver whose filter matches the action receives it, whether or not that filter lists
        // categories.
        if (MainTabActivity.class.getName().equals(Utility.getRunningActivityName(context))) {
            context.sendBroadcast(new Intent("com.brasavel.capsule.REFRESH_DEVICE_LIST"));
        } else {
            Intent intent = new Intent(context, MainTabActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(intent);
            context.sendBroadcast(new Intent("com.brasavel.capsule.REFRESH_DEVICE_LIST"));
        }
    }

    /**
     * Sums the base, holder and cmd and casts the result to int: holder 500 with cmd 14 gives 10 +
     * 500 + 14 = 524.
     */
    private static int createNotifyId(long holderId, int cmd) {
        return (int) (FCMPushUtil.notifyId + holderId + cmd);
    }

    /**
     * Nothing plays inside the do-not-disturb window. Otherwise, with isVoice on, a zero music
     * volume is raised to maximum and the alarm plays; with it off, the alarm plays only if the
     * phone is not muted.
     */
    private static void playVoice(Context context) {
        if (!isNotPlayVoice(context)) {
            if (isVoice(context)) {
                LogUtils.d("静音播放SOS通知音");
                setVoice(context);
                playSOS(context);
            } else {
                LogUtils.d("播放SOS通知音");
                if (!CommonUtils.isPhoneMute(context)) {
                    playSOS(context);
                }
            }
        }
    }

    /**
     * Plays the alarm first, then packs the payload into a PushMessageData of type 14; the
     * datatime and date fields both receive the payload's datatime.
     */
    private static void handleSos(Context context, Map<String, String> data, long holderId, int cmd, String title, String msg) {
        playVoice(context);
        Bundle bundle = new Bundle();
        PushMessageData messageData = new PushMessageData();
        messageData.setType(14);
        messageData.setName(data.get("name"));
        messageData.setMsg(msg);

        messageData.setAddress(data.get("address"));
        messageData.setDatatime(data.get("datatime"));
        messageData.setDate(data.get("datatime"));
        messageData.setLatitude(data.get("latitude"));
        messageData.setMessageId(StringUtil.toLong(data.get("logMessageId"), 0));
        messageData.setLongitude(data.get("longitude"));

        messageData.setHolderId(holderId);
        bundle.putSerializable("messagedata", messageData);
        // Android 9 and below open the SOS dialog directly with the data bundle.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            Intent i = new Intent(context, SOSDialogActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtras(bundle);
            context.startActivity(i);
        } else {
            // Missing coordinates become "0"; the values are scaled by 1E6 and truncated, so
            // 31.2345678 gives 31234567. A non-numeric value makes parseDouble throw.
            String latStr = TextUtils.isEmpty(data.get("latitude")) ? "0" : data.get("latitude");
            String lonStr = TextUtils.isEmpty(data.get("longitude")) ? "0" : data.get("longitude");
            int lat = (int) (Double.parseDouble(latStr) * 1E6);
            int longi = (int) (Double.parseDouble(lonStr) * 1E6);
            // If either coordinate is zero, there is no map: the notification opens the message
            // list, where the SOS is saved.
            if (lat != 0 && longi != 0) {
                // The map screen is started, and a notification holding the same intent is also
                // posted, so tapping it reopens the map.
                Intent i = new Intent(context, PushMsgDetailMapActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtras(bundle);
                context.startActivity(i);
                int id = createNotifyId(holderId, cmd);
                showNotification(context, id, title, msg, 0, i);
            } else {
                notifyToStartMain(context, cmd, title, msg, holderId);
            }
        }
    }

    private static void showNotification(Context context, int notifyid, String title, String msg, int when, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The notification id is the request code, and the newest extras replace those of a
        // PendingIntent left for the same id. FLAG_ONE_SHOT lets the PendingIntent fire only once.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notifyid, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // On Android 8 and above a notification shows only on an existing channel, so
        // createNotificationChannel runs before each notify, with this resource id and the title
        // as the channel's name.
        String NOTIFICATION_CHANNEL_ID = context.getString(R.string.default_notification_channel_id);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Priority, lights, sound and defaults here apply on versions before Android 8; from then
        // on the channel's IMPORTANCE_HIGH governs alerting. Auto-cancel removes the notification
        // when it is tapped.
        builder.setSmallIcon(R.drawable.logo_notification)
                .setContentTitle(title)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentText(msg)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setLights(Color.RED, 1, 1)
                .setOnlyAlertOnce(false)
                .setSound(defaultSoundUri)
                .setDefaults(Notification.DEFAULT_ALL).setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, title, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify(notifyid, builder.build());
    }

    @SuppressWarnings("deprecation")
    private static void savePushPacket(Context context, int type, Map<String, String> data, String msg, long holderId) {
        PushMessageData messageData = new PushMessageData();
        if (!StringUtil.isEmpty(data.get("address"))) {
            messageData.setAddress(data.get("address"));
        }
        String datatime = data.get("datatime");
        // Without a datatime, the record is stamped with the current time in yyyy-MM-dd HH:mm:ss
        // form.
        if (TextUtils.isEmpty(datatime)) {
            messageData.setDate(StringUtil.getFormatDate(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss"));
        } else {
            messageData.setDate(datatime);
        }
        messageData.setLatitude(data.get("latitude"));
        messageData.setLongitude(data.get("longitude"));
        messageData.setName(data.get("name"));
        messageData.setSim(data.get("sim"));
        messageData.setAdminMobile(data.get("frmobile"));
        messageData.setMemberMobile(data.get("tomobile"));
        // The holder as handleNotifyMessage resolved it, from holderId or else from_key.
        messageData.setHolderId(holderId);
        messageData.setMessageId(StringUtil.toLong(data.get("logMessageId"), 0));
        messageData.setTapeurl(data.get("tapeurl"));
        messageData.setFullTapUrl(data.get("fullTtapUrl"));
        messageData.setIspush(1);
        messageData.setIsRead(0);
        messageData.setType(type);
        messageData.setMsg(msg);

        if (!DBAdapter.isHasPushMessage(context, messageData)) {
            DBAdapter.savePushData(context, messageData);
        }
    }

    /**
     * True only when do-not-disturb is on and the current hour and minute fall in the stored
     * start-end window, written as HH:mm-HH:mm. A value that does not split into two valid HH:mm
     * parts counts as not silent, and equal start and end times silence the whole day.
     */
    private static boolean isNotPlayVoice(Context context) {
        boolean isDisturb = AppSetDB.isAppDisturb(context);
        if (isDisturb) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            String disturbTime = AppSetDB.getDisturbTime(context);
            String[] times = disturbTime.split("-");
            if (times.length != 2) {
                return false;
            }
            int[] startTimeArray = createTimeArray(times[0]);
            int[] endTimeArray = createTimeArray(times[1]);
            if (startTimeArray == null || endTimeArray == null) {
                return false;
            }
            if (intEquals(startTimeArray, endTimeArray)) {
                return true;
            } else {
                int[] nowTimesArray = { calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE) };
                // 开始时间不早于结束时间时，免打扰时段跨过零点
                boolean isStartBigger = compareTimeArray(startTimeArray, endTimeArray);
                // For the midnight-crossing window 22:00-07:00, 23:30 passes the start check and
                // 06:00 passes the end check, so both are silent. For 09:00-17:00, 12:00 must pass
                // both checks. Both ends are inclusive.
                if (isStartBigger) {
                    return compareTimeArray(nowTimesArray, startTimeArray) || compareTimeArray(endTimeArray, nowTimesArray);
                } else {
                    return compareTimeArray(nowTimesArray, startTimeArray) && compareTimeArray(endTimeArray, nowTimesArray);
                }
            }
        }
        return false;
    }

    /**
     * Compares two arrays of equal length element by element; the same reference counts as equal.
     */
    public static boolean intEquals(int[] a, int[] a2) {
        if (a == a2) return true;
        if (a.length != a2.length) return false;
        for (int i = 0; i < a.length; i++) {
            if (a[i] != a2[i]) return false;
        }
        return true;
    }

    /**
     * Splits on ':' and drops one leading zero from each part before parsing, so "08:05" gives [8,
     * 5] and "00:00" gives [0, 0]. A string that does not split into exactly two parts yields
     * null.
     */
    public static int[] createTimeArray(String time) {
        String[] times = time.split(":");
        if (times.length != 2) return null;
        int[] mTime = new int[2];
        if (times[0].startsWith("0")) {
            mTime[0] = StringUtil.toInt(times[0].substring(1, times[0].length()), 0);
        } else {
            mTime[0] = StringUtil.toInt(times[0], 0);
        }
        if (times[1].startsWith("0")) {
            mTime[1] = StringUtil.toInt(times[1].substring(1, times[1].length()), 0);
        } else {
            mTime[1] = StringUtil.toInt(times[1], 0);
        }
        return mTime;
    }

    /**
     * True when time1 is at or after time2, comparing the hour first and then the minute: [9, 30]
     * against [9, 30] is true, and against [9, 31] is false. A null array gives false.
     */
    public static boolean compareTimeArray(int[] time1, int[] time2) {
        return (time1 != null && time2 != null) && (time1[0] > time2[0] || (time1[0] == time2[0] && time1[1] >= time2[1]));
    }

    private static boolean isVoice(Context context) {
        return AppSetDB.isForeRing(context);
    }

    /**
     * This acts only when the music volume is zero, and raises it to its maximum. STREAM_MUSIC is
     * the stream playSOS plays on.
     */
    private static void setVoice(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        LogUtils.d("当前声音：" + volume + "最大声音：" + maxVolume);
        if (volume == 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
        }
    }

    private static void playSOS(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on its own thread because of the 500 ms wait: SoundPool.load is
                // asynchronous, and play needs a loaded sample. The first sample loaded into a new
                // pool gets id 1, which play uses; loop 5 repeats the sample five times after the
                // first play, for six plays at full volume.
                SoundPool sp = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
                sp.load(context, R.raw.sos, 1);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sp.play(1, 1, 1, 1, 5, 1);
            }
        }).start();
    }

    /**
     * Removes dashes, whitespace and colons and compares the remaining digits as numbers, so
     * strings in one shared yyyy-MM-dd HH:mm:ss layout order like their times; both ends are
     * inclusive. Any other leftover character makes Long.valueOf throw.
     */
    public static boolean between(String now, String start, String end) {
        long nowLong = Long.valueOf(now.replaceAll("[-\\s:]", ""));
        long startLong = Long.valueOf(start.replaceAll("[-\\s:]", ""));
        long endLong = Long.valueOf(end.replaceAll("[-\\s:]", ""));
        return nowLong >= startLong && endLong >= nowLong;
    }

    /**
     * Broadcasts cancel_video for type 0 and cancel_voice otherwise, with the channel and imei. It
     * then stops the ring and vibration, releases the screen, and clears App's push channel, peer
     * and video-call flag.
     */
    private static void CancelVideo(Context context, int type, String channelText, String imeiText) {
        Intent intent = new Intent();
        if (type == 0) {
            intent.setAction("cancel_video");
        } else {
            intent.setAction("cancel_voice");
        }
        intent.putExtra("channel", channelText);
        intent.putExtra("imei", imeiText);
        context.sendBroadcast(intent);
        RingModelManager.getInstance().stopRingtone();
        RingModelManager.getInstance().stopViberate();
        ScreenManager.releaseScreen();
        App.setAppPushChannelId(null);
        App.setAppPushPeerId(null);
        App.setHaveVideoCall(false);
    }

    /**
     * Does nothing without a channel or while a video call is in progress. Otherwise it clears the
     * cancel flag, wakes the screen, records whether it is on, gives RtmManager the title,
     * content, context and call type, and logs in with the user's mobile, the channel and the
     * imei. In the background, the ring and vibration are stopped before music starts.
     */
    private static void StartInComingActivity(int type, Context context, String channel, String imei, String title, String content) {
        if (!TextUtils.isEmpty(channel) && !App.isVideoing()) {
            App.setCancelCall(false);
            ScreenManager.lightUpScreen(context);
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn = pm.isScreenOn();
            App.setIsScreenOn(isScreenOn);
            RtmManager.getInstance().setVideoTitle(title);
            RtmManager.getInstance().setVideoContent(content);
            RtmManager.getInstance().setVideoContext(context);
            RtmManager.getInstance().setCallType(type);
            RtmManager.getInstance().login(App.getUser(context).getMobile(), channel, imei);
            if (App.appRunBackGround) {
                RingModelManager.getInstance().stopRingtone();
                RingModelManager.getInstance().stopViberate();
                RingModelManager.getInstance().starPlayMusic(context);
            }
        }
    }
}
