/*
 * Wraps the Agora signalling client in one shared object used for call invitations and channel
 * membership without capturing audio or video. getInstance creates the object once, and init
 * registers it as the client's callback. The public methods pass login, channel and invitation
 * requests straight to the client. The client's answers come back through the ICallBack methods.
 * Each one is logged, and most are forwarded to the single registered SignalCallback as an integer
 * event code followed by values. An incoming invitation is handled here: it is refused while App
 * reports an active video or voice call, and otherwise IncomingActivity is started.
 */
package com.brasavel.capsule.ui.video;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brasavel.capsule.base.App;

import io.agora.AgoraAPIOnlySignal;
import io.agora.IAgoraAPI;

/**
 * 信令管理器,用于通知通道的管理
 * 介绍：主要处理不用采集音视频的状态切换，如邀请、发起、加入。
 */
public class SignalManager implements IAgoraAPI.ICallBack {

    /**
     * Shared instance set by getInstance; it keeps the Context passed on the first call.
     */
    private static SignalManager instance;//本类的实例

    // 信令
    private AgoraAPIOnlySignal signal;//信令
    private Context context;//上下文
    /**
     * Log tag used by log() for every message from this class.
     */
    private String TAG = SignalManager.class.getSimpleName();
    // 信令回调
    private SignalCallback callback;

    /**
     * init runs inside the constructor, so signal is already set and the callback registered when
     * getInstance hands out the new object.
     */
    private SignalManager(Context context) {
        this.context = context;
        init();
    }

    /**
     * Lazily creates the instance under the class lock; the context argument of every later call
     * is ignored.
     */
    public static SignalManager getInstance(Context context) {
        //双重检验锁
        if (instance == null) {
            synchronized (SignalManager.class) {
                if (instance == null) {
                    instance = new SignalManager(context);
                }
            }
        }
        return instance;
    }

    private void init() {
        // The same app id literal is passed again in login.
        signal = AgoraAPIOnlySignal.getInstance(context, "YOUR_AGORA_APP_ID");
        // After this call every ICallBack method below receives the events of this signal client.
        signal.callbackSet(this);//添加回调
    }

    public AgoraAPIOnlySignal getSignal() {
        return signal;
    }

    /**
     * Only one listener is kept, so a second call replaces the first; passing null stops
     * forwarding, because every forwarding callback checks for null.
     */
    public void addSignalListener(SignalCallback callback) {
        this.callback = callback;
    }

    /**
     * 登录
     */
    public void login(String account) {
        // The outcome arrives in onLoginSuccess or onLoginFailed, and both forward event 1.
        signal.login("YOUR_AGORA_APP_ID", account, null, 0, null);
    }

    /**
     * 登出
     */
    public void logout() {
        if (signal != null) {
            signal.logout();
        }
    }

    public boolean isOnline() {
        // The client reports status as an int, and only the value 1 counts as online here.
        return signal.isOnline() == 1;
    }

    /**
     * 创建者:加入频道
     */
    public void joinChannelAsCreator(String channelKey) {
        // 加入频道
        signal.channelJoin(channelKey);
    }

    /**
     * 被邀请者:加入频道
     */
    public void joinChannelAsInvitee(String channelKey) {
        // 加入频道
        signal.channelJoin(channelKey);
    }

    /**
     * 离开频道
     */
    public void leaveChannel(String channel, String account) {
        // Leaves the channel first, then ends the invitation sent to account, so both the
        // membership and the pending call are closed.
        signal.channelLeave(channel);
        signal.channelInviteEnd(channel, account, 0);
    }

    //邀请
    public void inviteUser(String channel, String account) {
        // Answers to the invitation come back through the onInvite callbacks, which forward events
        // 9, 3, 4 or 10.
        signal.channelInviteUser(channel, account, 0);

    }

    //查询人数
    public void queryUserNum(String channel) {
        // The count is reported in onChannelQueryUserNumResult as event 8.
        signal.channelQueryUserNum(channel);
    }

    /**
     * Event 1 with values (true, uid, fd); the listener reads the boolean to tell this from a
     * failed login.
     */
    @Override
    public void onLoginSuccess(int uid, int i) {
        log("登陆成功：uid = " + uid + ", fd = " + i);
        if (callback != null) {
            callback.onSignalEvent(1, true, uid, i);
        }
    }

    /**
     * Event 1 with values (false, ecode), one value fewer than on success, so listeners must check
     * the boolean before reading further values.
     */
    @Override
    public void onLoginFailed(int ecode) {
        log("登录失败：ecode = " + ecode);
        if (callback != null) {
            callback.onSignalEvent(1, false, ecode);
        }
    }

    /**
     * Event 12 carries no values, so the listener receives an empty values array.
     */
    @Override
    public void onLogout(int ecode) {
        log("登出：ecode = " + ecode);
        if (callback != null) {
            callback.onSignalEvent(12);
        }
    }

    /**
     * Event 2 with (true, channelKey); a failed join uses the same code with false.
     */
    @Override
    public void onChannelJoined(String channelKey) {
        log("加入频道成功：房间号 = " + channelKey);
        if (callback != null) {
            callback.onSignalEvent(2, true, channelKey);
        }
    }

    /**
     * Event 2 with (false, channelKey, ecode).
     */
    @Override
    public void onChannelJoinFailed(String channelKey, int ecode) {
        log("加入channel失败：channelID = " + channelKey + ", ecode = " + ecode);
        if (callback != null) {
            callback.onSignalEvent(2, false, channelKey, ecode);
        }
    }

    /**
     * Invitations are not forwarded to the listener; this method decides between refusing them and
     * showing the incoming-call screen.
     */
    @Override
    public void onInviteReceived(String channelID, String account, int uid, String extra) {
        log("收到邀请：channelID = " + channelID + ", account = " + account + ", uid = " + uid);

        // A second call is refused while a video call is in progress; App holds the call state.
        if (App.isInVideoCalls()) {
            log("收到视频邀请,正在视频通话中.");
            signal.channelInviteRefuse(channelID, account, uid, extra);
        } else if (App.isInVoiceCalls()) {
            // Refused in the same way while a voice call is in progress.
            log("收到视频邀请,正在普通通话中.");
            signal.channelInviteRefuse(channelID, account, uid, extra);
        } else {
            // The extras channel, invitee and inviteeID carry the inviter's channel, account and
            // uid to IncomingActivity.
            Intent intent = new Intent();
            intent.setClass(context, IncomingActivity.class);
            intent.putExtra("channel", channelID);
            intent.putExtra("invitee", account);
            intent.putExtra("inviteeID", uid);
            // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a Context
            // that is not an Activity, such as an application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Event 5 with (account, uid).
     */
    @Override
    public void onChannelUserJoined(String account, int uid) {
        log("频道内有用户加入：account = " + account + ", uid = " + uid);
        if (callback != null) {
            callback.onSignalEvent(5, account, uid);
        }
    }

    /**
     * Event 6 with (account, uid).
     */
    @Override
    public void onChannelUserLeaved(String account, int uid) {
        log("频道内有用户离开：account = " + account + ", uid = " + uid);
        if (callback != null) {
            callback.onSignalEvent(6, account, uid);
        }
    }

    /**
     * Event 9 with (channelID, account, uid); the invited peer has received the invitation.
     */
    @Override
    public void onInviteReceivedByPeer(String channelID, String account, int uid) {
        log("onInviteReceivedByPeer：Invitation received by " + account + "：" + uid);
        if (callback != null) {
            callback.onSignalEvent(9, channelID, account, uid);
        }
    }

    /**
     * Event 3 with (channelID, account, uid); extra is not forwarded.
     */
    @Override
    public void onInviteAcceptedByPeer(String channelID, String account, int uid, String extra) {
        log("onInviteAcceptedByPeer：channelID = " + channelID + ", account = " + account + ", uid = " + uid);

        if (callback != null) {
            callback.onSignalEvent(3, channelID, account, uid);
        }
    }

    /**
     * Event 4 with (channelID, account, uid).
     */
    @Override
    public void onInviteRefusedByPeer(String channelID, String account, int uid, String extra) {
        log("onInviteRefusedByPeer：channelID = " + channelID + ", account = " + account + ", uid = " + uid);
        if (callback != null) {
            callback.onSignalEvent(4, channelID, account, uid);
        }
    }

    /**
     * Event 7, the same code that onInviteEndByMyself uses, so the listener cannot tell which side
     * ended the invitation.
     */
    @Override
    public void onInviteEndByPeer(String channelID, String account, int uid, String extra) {
        log("onInviteEndByPeer：channelID = " + channelID + ", account = " + account + ", uid = " + uid);
        if (callback != null) {
            callback.onSignalEvent(7, channelID, account, uid);
        }
    }

    /**
     * Event 7 with the same values as an end by the peer.
     */
    @Override
    public void onInviteEndByMyself(String channelID, String account, int uid) {
        log("onInviteEndByMyself：channelID = " + channelID + ", account = " + account + ", uid = " + uid);
        if (callback != null) {
            callback.onSignalEvent(7, channelID, account, uid);
        }
    }

    /**
     * Only logs the list; nothing reaches the listener.
     */
    @Override
    public void onChannelUserList(String[] accounts, int[] uids) {
        log("Channel user list：");
        // Pairs accounts and uids by index, so uids must be at least as long as accounts.
        for (int i = 0; i < accounts.length; i++) {
            log(accounts[i] + "：" + uids[i]);
        }
    }

    /**
     * Channel messages are logged only, not forwarded.
     */
    @Override
    public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {
        log("onMessageChannelReceive：channelID = " + channelID + ", account = " + account + ", uid = " + uid + ", msg = " + msg);
    }

    /**
     * Event 11 with (channelID, ecode).
     */
    @Override
    public void onChannelLeaved(String channelID, int ecode) {
        log("onChannelLeaved：channelID = " + channelID + ", ecode = " + ecode);
        if (callback != null) {
            callback.onSignalEvent(11, channelID, ecode);
        }
    }

    /**
     * Event 8 with (channelID, ecode, num).
     */
    @Override
    public void onChannelQueryUserNumResult(String channelID, int ecode, int num) {
        log("onChannelQueryUserNumResult：channelID = " + channelID + ", ecode = " + ecode + ", num = " + num);
        if (callback != null) {
            callback.onSignalEvent(8, channelID, ecode, num);
        }
    }

    /**
     * Event 10 with (channelID, account, uid, ecode); extra is only logged.
     */
    @Override
    public void onInviteFailed(String channelID, String account, int uid, int ecode, String extra) {
        log("邀请失败：channelID = " + channelID + ", account = " + account + ", uid = " + uid + ", ecode = " + ecode + ", s(未知参数) = " + extra);
        if (callback != null) {
            callback.onSignalEvent(10, channelID, account, uid, ecode);
        }
    }

    /**
     * The message and attribute callbacks from here to onDbg are logged only.
     */
    @Override
    public void onMessageSendError(String messageID, int ecode) {
        log("onMessageSendError：messageID = " + messageID + ", ecode = " + ecode);
    }

    @Override
    public void onMessageSendSuccess(String messageID) {
        log("onMessageSendSuccess：messageID = " + messageID);
    }

    @Override
    public void onMessageAppReceived(String msg) {
        log("onMessageAppReceived：msg = " + msg);
    }

    @Override
    public void onMessageInstantReceive(String account, int uid, String msg) {
        log("onMessageInstantReceive：account = " + account + ", uid = " + uid + ", msg = " + msg);
    }

    @Override
    public void onInvokeRet(String name, int ofu, String reason, String resp) {
        log("onInvokeRet：name = " + name + ", ofu = " + ofu + ", reason = " + reason + ", resp = " + resp);
    }

    @Override
    public void onMsg(String from, String t, String msg) {
        log("onMsg：from = " + from + ", t = " + t + ", msg = " + msg);
    }

    @Override
    public void onUserAttrResult(String account, String name, String value) {
        log("获取用户属性成功：account = " + account + ", name = " + name + ", value = " + value);
    }

    @Override
    public void onUserAttrAllResult(String account, String value) {
        log("获取用户信息成功：account = " + account + ", value = " + value);
    }

    @Override
    public void onQueryUserStatusResult(String name, String s1) {
        log("onQueryUserStatusResult：name = " + name + ", s1 = " + s1);
    }

    @Override
    public void onDbg(String name, String s1) {
        log("onDbg：name = " + name + ", s1 = " + s1);
    }

    /**
     * The callbacks from here to the end of the interface methods do nothing; their events are
     * neither logged nor forwarded.
     */
    @Override
    public void onBCCall_result(String s, String s1, String s2) {

    }

    @Override
    public void onError(String s, int i, String s1) {

    }

    @Override
    public void onInviteMsg(String s, String s1, int i, String s2, String s3, String s4) {

    }

    @Override
    public void onLog(String s) {

    }

    @Override
    public void onMessageSendProgress(String s, String s1, String s2, String s3) {

    }

    @Override
    public void onChannelAttrUpdated(String s, String s1, String s2, String s3) {

    }


    @Override
    public void onReconnecting(int i) {

    }

    @Override
    public void onReconnected(int i) {

    }

    /**
     * The event code comes first; the number and types of the values depend on the code, as set by
     * the forwarding callbacks above.
     */
    interface SignalCallback {
        void onSignalEvent(int event, Object... values);
    }

    /**
     * Every message is written at error level under TAG.
     */
    private void log(String msg) {
        Log.e(TAG, msg);
    }
}
