/*
 * Wraps one RTM signalling client that logs in, joins channels, sends and answers call
 * invitations, and turns SDK callbacks into numbered events for a single AgoraCallBack listener.
 * Login retries go through login(boolean), which logs in again after error 9 for up to five
 * attempts in all; onSuccess, and error codes 0 or 8, stop the guard timer and report event 1. An
 * incoming invitation is kept in mRemoteInvitation. It then either opens IncomingActivity through
 * a message on a background HandlerThread, or, when the app is in the background on Android 10 and
 * later, raises a full-screen notification and starts a 60-tick countdown. The countdown, the
 * handler and the cancel callback share mTask, mTimer and message 0, and each of them stops the
 * others.
 */
package com.brasavel.capsule.ui.video;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.lidroid.xutils.util.LogUtils;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.fcm.NotificationClickReceiver;
import com.brasavel.utils.RingModelManager;
import com.brasavel.utils.ScreenManager;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmAttribute;
import io.agora.rtm.RtmCallEventListener;
import io.agora.rtm.RtmCallManager;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements four SDK listener interfaces itself. The same instance passed to createInstance,
 * login and createChannel therefore receives client, login-result, channel and call events through
 * the methods below.
 */
public class RtmManager extends AgoraManager implements RtmClientListener, ResultCallback<Void>,
        RtmChannelListener,RtmCallEventListener {

    /**
     * Delay in milliseconds (10 000) of the guard timer that login(true) schedules; once that
     * timer is done, onFailure no longer retries on error 9.
     */
    private static final int LOGIN_TIME_PROTECTED = 10 * 1000;
    private RtmClient mRtmClient;
    private RtmCallManager mRtmCallManager;
    private LocalInvitation mLocalInvitation;
    private RemoteInvitation mRemoteInvitation;
    private RtmChannel mRtmChannel;
    private String currentAccount;
    private String mPushChannel;
    private String mPushPeer;

    private ScheduledThreadPoolExecutor timerExecutor;
    private ScheduledFuture timerFuture;
    /**
     * Attempt number. The public login resets it to 1 and reLogin increments it before each retry,
     * so login(boolean) calls the SDK for counts 2 to 5 and gives up at 6. That is at most five
     * SDK logins per public call: the first one plus four retries.
     */
    private int loginCount = 1;

    private int mRtmConnectionState; //rtm链接状态
    private int flag = 0;

    /**
     * Sent as the TYPE extra to IncomingActivity and to the notification; it stays -100 until
     * setCallType is called.
     */
    private int callType = -100;
    /**
     * mTask and mTimer form the countdown for a background incoming call.
     * onRemoteInvitationReceived creates them, and the handler, CallTime itself and
     * onRemoteInvitationCanceled cancel them.
     */
    private TimerTask mTask;
    private Timer mTimer;
    private String videoTitle;
    private String videoContent;
    /**
     * Last message queued on mHandler; what 0 carries the RemoteInvitation whose incoming screen
     * should open.
     */
    private Message mMsg;
    private Handler mHandler;
    /**
     * Set to false when logout starts and changed only by the SDK's logout callback, so reading it
     * later gives the latest outcome.
     */
    public boolean isLogOutRtm = false;

    /**
     * Runs once right away and then every second for a background incoming call. After the direct
     * first run takes the count from 60 to 59, the scheduled ticks reach 0 about 59 s after the
     * invitation arrived.
     */
    private class CallTime extends TimerTask {

        //倒计时时长
        int videoCallWaitTime = 60;

        @Override
        public void run() {
            // While the count is 0 or more and the app is in the foreground, a tick queues a launch
            // of the incoming-call screen 2 s later unless one is already queued. The handler
            // cancels this timer when it acts, so bringing the app forward ends the countdown early.
            if (--videoCallWaitTime >= 0 && !App.appRunBackGround && !mHandler.hasMessages(0))
            {
                mMsg = mHandler.obtainMessage(0);
                mMsg.obj = mRemoteInvitation;
                mHandler.sendMessageDelayed(mMsg, 2000);
            }
            // At 0 the call is flagged cancelled, both timer objects stop, and ringing, vibration
            // and the screen hold end. The tick that reaches 0 still passes the check above (0 >=
            // 0), so a foreground app can still get one more queued launch.
            if (videoCallWaitTime <= 0)
            {
                App.setCancelCall(true);
                mTask.cancel();
                mTimer.cancel();
                RingModelManager.getInstance().stopRingtone();
                ScreenManager.releaseScreen();
                RingModelManager.getInstance().stopViberate();
            }
        }
    }

    /**
     * Private because the single instance comes from Holder. It starts a dedicated HandlerThread
     * so that incoming-call launches run on that looper rather than on the caller's thread, then
     * creates the SDK client.
     */
    private RtmManager() {
        HandlerThread handlerThread = new HandlerThread("SignalManager");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Only message 0 is handled, and only while App.isVideoing is false, so an
                // invitation that arrives during a call opens no screen.
                if (msg.what == 0 && !App.isVideoing())
                {
                    RemoteInvitation invitation = (RemoteInvitation) msg.obj;
                    // The countdown stops before the screen opens, so CallTime can no longer time
                    // the call out or queue another launch.
                    if (mTask != null)
                    {
                        mTask.cancel();
                        mTask = null;

                    }
                    if (mTimer != null)
                    {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    // videoContext must already be set through setVideoContext. NEW_TASK lets
                    // startActivity work when that context is not an activity.
                    Intent videoCallInActivity = new Intent(videoContext, IncomingActivity.class);
                    videoCallInActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    videoCallInActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Ids missing from the invitation fall back to the channel and peer given to
                    // the public login; for example, a null channel id becomes mPushChannel.
                    videoCallInActivity.putExtra("channel", invitation.getChannelId() == null ? mPushChannel : invitation.getChannelId());
                    videoCallInActivity.putExtra("invitee", invitation.getCallerId() == null ? mPushPeer : invitation.getCallerId());
                    videoCallInActivity.putExtra("getPushTime", System.currentTimeMillis());
                    videoCallInActivity.putExtra("TYPE", callType);
                    videoContext.startActivity(videoCallInActivity);
                }
            }
        };
        initRtmClient();
    }

    public int getCallType() {
        return callType;
    }

    public TimerTask getTask() {
        return mTask;
    }

    public Timer getTimer() {
        return mTimer;
    }

    private String getVideoTitle() {
        return videoTitle;
    }

    public String getVideoContent() {
        return videoContent;
    }

    Context videoContext;

    /**
     * Must be set before an invitation arrives, because the handler, the ringtone start and the
     * notification all read it.
     */
    public void setVideoContext(Context videoContext) {
        this.videoContext = videoContext;
    }


    public Context getVideoContext() {
        return videoContext;
    }

    /**
     * Holder's static field is built on first access. The manager, its thread and its client are
     * therefore created once and lazily, and JVM class initialization keeps two threads from
     * building it twice.
     */
    public static RtmManager getInstance()
    {
        return Holder.instance;
    }

    @Override
    public RtmClient getRtmSignal()
    {
        if (mRtmClient == null)
        {
            initRtmClient();
        }
        return mRtmClient;
    }

    /**
     * 初始化信令
     */
    private void initRtmClient() {
        // An exception is only printed, so mRtmClient and mRtmCallManager keep their earlier
        // values; getRtmSignal is the path that tries again.
        try {
            mRtmClient = RtmClient.createInstance(App.appContext, "YOUR_AGORA_APP_ID", this);
            mRtmCallManager = mRtmClient.getRtmCallManager();
            // Registers this object for call-invitation events, which feed the onLocalInvitation
            // and onRemoteInvitation handlers below.
            mRtmCallManager.setEventListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public void setVideoContent(String videoContent) {
        this.videoContent = videoContent;
    }

    @Override
    public void setAgoraCallBackListener(AgoraManager.AgoraCallBack callBack) {
        this.callback = callBack;
    }

    @Override
    public void login(String account, String channel, String peer) {
        LogUtils.i("当前[" + account + "]正在登录，不需要重复操作");
        loginCount = 1;
        currentAccount = account;
        mPushChannel = channel;
        mPushPeer = peer;
        mRtmClient.login(null, account, this);
        App.setAppPushChannelId(null);
        App.setAppPushPeerId(null);
    }

    /**
     * Counts one more attempt before calling login(false), so the limit in login(boolean) sees it;
     * no new guard timer is scheduled on this path.
     */
    private void reLogin() {
        ++loginCount;
        login(false);
    }

    /**
     * Synchronized so the executor and future fields change under one lock when retries come from
     * SDK callback threads. It needs currentAccount from the public login and returns at once if
     * that is empty. With loginReq true it replaces the guard timer with a new 10 s one that only
     * logs a timeout.
     */
    private synchronized void login(boolean loginReq) {
        if (TextUtils.isEmpty(currentAccount)) {
            return;
        }
        // A single-thread executor is created on demand, because attempt 6 and a successful login
        // shut the previous one down.
        if (timerExecutor == null || timerExecutor.isShutdown()) {
            timerExecutor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
                private AtomicInteger count = new AtomicInteger(0);

                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r);
                    thread.setName("rtm-login-timer-" + count.addAndGet(1));
                    return thread;
                }
            });
            // With both policies false, shutdown drops queued delayed tasks, so a pending guard
            // timer never runs after shutdown.
            timerExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
            timerExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
        }
        if (loginReq) {
            if (timerFuture != null && !timerFuture.isCancelled()) {
                timerFuture.cancel(true);
            }
            // Draining the queue also removes earlier guard timers, leaving only the one scheduled
            // next.
            BlockingQueue<Runnable> tasks = timerExecutor.getQueue();
            if (tasks != null && !tasks.isEmpty()) {
                Runnable task = tasks.poll();
                while (task != null) {
                    timerExecutor.remove(task);
                    task = tasks.poll();
                }
            }
            timerFuture = timerExecutor.schedule(() -> {
                LogUtils.e("登录声网超时");
            }, LOGIN_TIME_PROTECTED, TimeUnit.MILLISECONDS);
        }
        // Attempts up to 5 go to the SDK. From 6 on no login is sent, and the timer and executor
        // are torn down so that retries end.
        if (loginCount <= 5)
        {
            mRtmClient.login(null, currentAccount, this);
        }
        if (loginCount > 5) {
            if (timerFuture != null && !timerFuture.isCancelled()) {
                timerFuture.cancel(true);
                timerFuture = null;
            }
            if (timerExecutor != null) {
                timerExecutor.shutdown();
                timerExecutor = null;
            }
        }
    }

    @Override
    public void joinChannelAsCreator(final String channel) {
        mRtmChannel = mRtmClient.createChannel(channel, this);
        mRtmChannel.join(new ResultCallback<Void>() {

            @Override
            public void onSuccess(Void aVoid) {
                if (callback != null)
                {
                    callback.onSignalEvent(2, true, channel, 0);
                }
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                if (callback != null)
                {
                    callback.onSignalEvent(2, false, channel, errorInfo.getErrorCode());
                }
            }
        });
    }

    @Override
    public void joinChannelAsInvitee(final String channel) {
        mRtmChannel = mRtmClient.createChannel(channel, this);
        mRtmChannel.join(new ResultCallback<Void>() {

            @Override
            public void onSuccess(Void aVoid) {
                if (callback != null)
                {
                    callback.onSignalEvent(2, true, channel);
                }
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                if (callback != null)
                {
                    if (errorInfo.getErrorCode() == 6)
                    {
                        callback.onSignalEvent(2, true, channel);
                        return;
                    }
                    callback.onSignalEvent(2, false, channel);
                }
            }
        });
    }

    @Override
    public void inviteUser(final String channel, final String peer) {
        mLocalInvitation = mRtmCallManager.createLocalInvitation(peer);
        mLocalInvitation.setChannelId(channel);
        mRtmCallManager.sendLocalInvitation(mLocalInvitation, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {

            }
        });
    }

    @Override
    public void leaveChannel(String channel, String peer) {
        //leave channel
        if (mRtmChannel != null) {
            mRtmChannel.leave(new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                }
            });
        }
        if (mLocalInvitation != null) {
            mRtmCallManager.cancelLocalInvitation(mLocalInvitation, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {

                }
            });
        }
        this.callback = null;
    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {
        mRtmConnectionState = state;
    }

    @Override
    public void onTokenExpired() {
        //这个回调暂时不用管
    }

    @Override
    public void onMessageReceived(RtmMessage message, String peerId) {
        //点对点消息回调，用不上些可以忽略这个回调
    }

    @Override
    public void onImageMessageReceivedFromPeer(RtmImageMessage rtmImageMessage, String peerId) {

    }

    @Override
    public void onFileMessageReceivedFromPeer(RtmFileMessage rtmFileMessage, String peerId) {

    }

    @Override
    public void onMediaUploadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long requestId) {

    }

    @Override
    public void onMediaDownloadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long requestId) {

    }

    @Override
    public void onPeersOnlineStatusChanged(Map<String, Integer> map) {

    }

    @Override
    public void onSuccess(Void aVoid) {
        // 登录成功回调
        if (timerFuture != null && !timerFuture.isDone()) {
            timerFuture.cancel(true);
        }
        if (timerExecutor != null && !timerExecutor.isShutdown()) {
            timerExecutor.shutdownNow();
        }
        if (callback != null)
        {
            callback.onSignalEvent(1, true, mPushChannel, mPushPeer);
        }
    }

    @Override
    public void onFailure(ErrorInfo errorInfo) {
        boolean loginReq = true;
        if (timerFuture != null && timerFuture.isDone()) {
            loginReq = false;
        }
        // 登录失败回调
        switch (errorInfo.getErrorCode())
        {
            // 这两种错误码按登录成功处理
            case 0:
            case 8:

                if (timerFuture != null && !timerFuture.isDone()) {
                    timerFuture.cancel(true);
                }
                if (timerExecutor != null && !timerExecutor.isShutdown()) {
                    timerExecutor.shutdownNow();
                }
                if (callback != null)
                {
                    callback.onSignalEvent(1, true, mPushChannel, mPushPeer);
                }
                break;

            // 保护计时未结束时重新登录
            case 9:
                if (loginReq) {
                    reLogin();
                }
                break;

        }
    }

    @Override
    public void onMessageReceived(RtmMessage message, RtmChannelMember member) {
        //频道内接收消息回调，用不上些可以忽略这个回调
    }

    @Override
    public void onImageMessageReceived(RtmImageMessage rtmImageMessage, RtmChannelMember rtmChannelMember) {
    }

    @Override
    public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember rtmChannelMember) {
    }

    @Override
    public void onMemberJoined(RtmChannelMember member) {
        //用户加入回调
    }

    /**
     * Any member leaving the joined channel is sent as event 11 with its channel id, whoever that
     * member is.
     */
    @Override
    public void onMemberLeft(RtmChannelMember member) {
        //用户离开回调
        if (callback != null)
            callback.onSignalEvent(11, member.getChannelId());
    }

    @Override
    public void onAttributesUpdated(List<RtmChannelAttribute> list) {

    }

    @Override
    public void onMemberCountUpdated(int memberCount) {

    }

    /**
     * The local-invitation callbacks map to events carrying channel, callee and state: 9 received
     * by the peer, 3 accepted, 4 refused, 7 cancelled and 10 failed, with the last also carrying
     * the SDK error code.
     */
    @Override
    public void onLocalInvitationReceivedByPeer(LocalInvitation localInvitation) {
        if (callback != null)
            callback.onSignalEvent(9,
                    localInvitation.getChannelId(),
                    localInvitation.getCalleeId(),
                    localInvitation.getState()
            );
    }

    @Override
    public void onLocalInvitationAccepted(LocalInvitation localInvitation, String response) {
        if (callback != null)
            callback.onSignalEvent(3,
                    localInvitation.getChannelId(),
                    localInvitation.getCalleeId(),
                    localInvitation.getState()
            );
    }

    @Override
    public void onLocalInvitationRefused(LocalInvitation localInvitation, String response) {
        if (callback != null)
            callback.onSignalEvent(4,
                    localInvitation.getChannelId(),
                    localInvitation.getCalleeId(),
                    localInvitation.getState()
            );
    }

    @Override
    public void onLocalInvitationCanceled(LocalInvitation localInvitation) {
        if (callback != null)
            callback.onSignalEvent(7,
                    localInvitation.getChannelId(),
                    localInvitation.getCalleeId(),
                    localInvitation.getState()
            );
    }

    @Override
    public void onLocalInvitationFailure(LocalInvitation localInvitation, int errorCode) {
        if (callback != null)
            callback.onSignalEvent(10,
                    localInvitation.getChannelId(),
                    localInvitation.getCalleeId(),
                    localInvitation.getState(), errorCode
            );
    }

    @Override
    public void onRemoteInvitationReceived(RemoteInvitation remoteInvitation) {
        mRemoteInvitation = remoteInvitation;
        // 先停止铃声，再重新播放
        if (!App.appRunBackGround)
        {
            RingModelManager.getInstance().stopRingtone();
            RingModelManager.getInstance().stopViberate();
            RingModelManager.getInstance().starPlayMusic(getVideoContext());
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && App.appRunBackGround)
        {
            showVideoNotification(getVideoContext(), getVideoTitle(), getVideoContent(), getCallType(), remoteInvitation);
            // A countdown left from an earlier invitation stops, so only this call's one runs.
            if (mTimer != null)
            {
                mTimer.cancel();
            }
            mTask = new CallTime();
            mTimer = new Timer();
            // The direct run makes the first tick immediate (60 to 59), and the timer then repeats
            // every second starting 1 s later.
            mTask.run();
            mTimer.schedule(mTask, 1000, 1000);
        }
        else
        {
            // The 500 ms delay leaves time for onRemoteInvitationCanceled to remove this message
            // before the screen opens.
            mMsg = mHandler.obtainMessage(0);
            mMsg.obj = remoteInvitation;
            mHandler.sendMessageDelayed(mMsg, 500);
        }
    }

    @Override
    public void onRemoteInvitationAccepted(RemoteInvitation remoteInvitation) {
        //不需要关注此回调
    }

    @Override
    public void onRemoteInvitationRefused(RemoteInvitation remoteInvitation) {
        //不需要关注此回调
    }

    @Override
    public void onRemoteInvitationCanceled(RemoteInvitation remoteInvitation) {
        App.setCancelCall(true);

        if (mTask != null)
        {
            mTask.cancel();
            mTask = null;

        }
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
        if (mHandler.hasMessages(0))
        {
            mHandler.removeMessages(0);
            RingModelManager.getInstance().stopViberate();
            RingModelManager.getInstance().stopRingtone();
        }
        if (callback != null)
            callback.onSignalEvent(7,
                    remoteInvitation.getChannelId(),
                    remoteInvitation.getCallerId(),
                    remoteInvitation.getState()
            );
    }

    @Override
    public void onRemoteInvitationFailure(RemoteInvitation remoteInvitation, int errorCode) {
        if (callback != null)
            callback.onSignalEvent(7,
                    remoteInvitation.getChannelId(),
                    remoteInvitation.getCallerId(),
                    remoteInvitation.getState()
            );
    }

    @Override
    public Object getSDKVersion() {
        if (mRtmClient != null)
        {
            return RtmClient.getSdkVersion();
        }
        return null;
    }

    /**
     * Logout reports back asynchronously, so the result is true only when this logout's success
     * has already arrived by the time it returns; a pending one reads as false.
     */
    @Override
    public boolean logout() {
        isLogOutRtm = false;
        mRtmClient.logout(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                isLogOutRtm = true;
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                isLogOutRtm = false;
            }
        });
        return isLogOutRtm;
    }

    @Override
    public void getUserAttributes(String peerId) {
        mRtmClient.getUserAttributes(peerId, new ResultCallback<List<RtmAttribute>>() {
            @Override
            public void onSuccess(List<RtmAttribute> rtmAttributes) {

            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {

            }
        });
    }

    @Override
    public void channelInviteAccept(String peerId, String channelId, int inviteId, String response) {
        mRtmCallManager.acceptRemoteInvitation(mRemoteInvitation, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {

            }
        });
    }

    @Override
    public void channelInviteRefuse(String peerId, String channelId, int inviteId, String response) {
        mRtmCallManager.refuseRemoteInvitation(mRemoteInvitation, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {

            }
        });
    }

    @Override
    public void release() {
        mRtmClient.release();
    }

    /**
     * Builds a high-priority notification whose tap and full-screen intent broadcast to
     * NotificationClickReceiver with the same channel, caller, time and TYPE extras the handler
     * uses. The request code is the current time in seconds, which keeps each PendingIntent
     * distinct. Android 12 and later require a mutability flag such as FLAG_IMMUTABLE.
     */
    private static void showVideoNotification(Context context, String title, String msg, int msgType, RemoteInvitation invitation) {
        Intent intent = new Intent(context, NotificationClickReceiver.class);
        int notifyId = (int) (System.currentTimeMillis() / 1000);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("channel", invitation.getChannelId());
        intent.putExtra("invitee", invitation.getCallerId());
        intent.putExtra("getPushTime", System.currentTimeMillis());
        intent.putExtra("TYPE", msgType);
        PendingIntent pIntent = PendingIntent.getBroadcast(context, notifyId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // A channel id taken from the current time in milliseconds means each call creates its own
        // channel. On Android 8 and later that channel is named after the title and has high
        // importance.
        String channelID = System.currentTimeMillis() + "";
        Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, channelID)
                .setSmallIcon(R.drawable.logo_notification)
                .setContentTitle(title)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentText(msg)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setLights(Color.RED, 1, 1)
                .setOnlyAlertOnce(false)
                .setFullScreenIntent(pIntent, true)
                .setSound(ringtone)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(pIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelID, title, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The fixed id 0 makes a new call notification replace the previous one instead of
        // stacking.
        notificationManager.notify(0, notification.build());

    }

    private enum RtmLoginState {
        LOGIN_STATE_LOGGED_OUT, LOGIN_STATE_LOGGING, LOGIN_STATE_LOGGED_IN
    }

    public enum CallType {
        INCOMING_VIDEO_CALL, INCOMING_VOIP_CALL, OUTGOING_VIDEO_CALL, OUTGOING_VOIP_CALL;
    }

    private static class Holder {
        private static RtmManager instance = new RtmManager();
    }

}
