/*
 * Keeps one shared Agora RtcEngine for the app and serves as that engine's event handler, turning
 * selected engine callbacks into numbered events for a single MediaCallback listener. Callers get
 * the object through getInstance, register a listener with setMediaListener, then call
 * joinChannel; leaveChannel ends the call and drops the listener. The engine is created lazily
 * with video enabled, and getRtcEngine builds it again after destoryRtcEngine or a failed
 * creation. Callbacks that arrive while no listener is set are dropped.
 */
package com.brasavel.capsule.ui.video;

import com.brasavel.capsule.base.App;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

public class MediaManager extends IRtcEngineEventHandler {

    private static MediaManager instance;
    private RtcEngine rtcEngine;
    private int facing = 0;

    /**
     * 媒体事件回调接口
     */
    public interface MediaCallback {
        /**
         * 回调方法
         *
         * @param eventType 事件类型
         * @param args      事件对应的参数
         */
        void onMediaEvent(int eventType, Object... args);
    }

    /**
     * The only listener, replaced by each setMediaListener call and cleared by leaveChannel, so
     * every forwarding callback checks it for null first.
     */
    private MediaCallback callback;

    private MediaManager() {
        initRtcEngine();
    }

    /**
     * Checks again inside the class lock so that concurrent first calls build only one manager;
     * building it also tries to create the engine.
     */
    public static MediaManager getInstance() {
        if (instance == null) {
            synchronized (MediaManager.class) {
                if (instance == null) {
                    instance = new MediaManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化音视频引擎
     */
    private synchronized void initRtcEngine() {
        if (rtcEngine == null) {
            synchronized (MediaManager.class) {
                if (rtcEngine == null) {
                    try {
                        // The manager passes itself as the handler, so the engine's callbacks
                        // below arrive on this object.
                        rtcEngine = RtcEngine.create(App.appContext, "YOUR_AGORA_APP_ID", this);
                        rtcEngine.enableVideo();
                    } catch (Exception ex) {
                        // If creating the engine or enabling video throws, the field goes back to
                        // null so the next getRtcEngine call tries again.
                        ex.printStackTrace();
                        rtcEngine = null;
                    }
                }
            }
        }
    }

    /**
     * The flag is inverted: 0 turns video on, and any other value, for example 1, turns it off.
     */
    public void enableVideo(int enable) {
        if (enable == 0) {
            getRtcEngine().enableVideo();
        } else {
            getRtcEngine().disableVideo();
        }
    }

    public void destoryRtcEngine() {
        if (rtcEngine != null) {
            // Setting the field to null after destroy lets getRtcEngine create a fresh engine on
            // its next use.
            rtcEngine.destroy();
            rtcEngine = null;
        }
    }

    private int getFacing() {
        return facing;
    }

    /**
     * 设置事件监听回调接口
     *
     * @param callback 回调接口
     */
    public void setMediaListener(MediaCallback callback) {
        this.callback = callback;
    }

    /**
     * 加入通话频道
     *
     * @param channelName 频道名
     */
    public void joinChannel(String channelName) {
        getRtcEngine().joinChannel(null, channelName, null, 0); // uid 0: 由SDK分配
    }

    /**
     * 离开通话频道
     */
    public void leaveChannel() {
        // Leaves, stops the local preview, then clears the listener, so later engine events reach
        // no one until setMediaListener is called again.
        getRtcEngine().leaveChannel();
        getRtcEngine().stopPreview();
        callback = null;
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        if (callback != null) {
            // Event 4 carries the remote uid and elapsed time; event 6 below carries the uid and
            // reason.
            callback.onMediaEvent(4, uid, elapsed);
        }
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        if (callback != null) {
            callback.onMediaEvent(6, uid, reason);
        }
    }

    @Override
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
        if (callback != null) {
            // States 1 and 2 become event 2 with the uid; every other state, including 0, becomes
            // event 7.
            if (state == 1 || state == 2) {
                callback.onMediaEvent(2, uid);
            } else {
                callback.onMediaEvent(7, uid);
            }
        }
    }

    @Override
    public void onError(int err) {
        if (callback != null) {
            // Error 17 is sent as event 4 with the code, the same number a joining user gets;
            // every other error goes out as event 5.
            if (err != 17) {
                callback.onMediaEvent(5, err);
            } else {
                callback.onMediaEvent(4, err);
            }
        }
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        if (callback != null) {
            // Event 1 carries true, the channel name, the assigned uid and the elapsed time.
            callback.onMediaEvent(1, true, channel, uid, elapsed);
        }
    }

    @Override
    public void onWarning(int warn) {
        if (callback == null) {
            return;
        }
        // Only warnings 104 and 106 are forwarded, both as event 5 with the code; all others are
        // ignored.
        switch (warn) {
            case 104:
                callback.onMediaEvent(5, warn);
                break;

            case 106:
                callback.onMediaEvent(5, warn);
                break;
        }
    }


    /**
     * These three overrides only call the base handler and notify no listener.
     */
    @Override
    public void onLocalVideoStateChanged(int localVideoState, int error) {
        super.onLocalVideoStateChanged(localVideoState, error);
    }

    @Override
    public void onRemoteAudioStats(RemoteAudioStats stats) {
        super.onRemoteAudioStats(stats);
    }

    @Override
    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
        super.onRemoteAudioStateChanged(uid, state, reason, elapsed);
    }

    @Override
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
        if (callback != null) {
            // Event 3 carries the first local frame's width, height and elapsed time.
            callback.onMediaEvent(3, width, height, elapsed);
        }
    }

    /**
     * From here to getRtcEngine the overrides have empty bodies, so these engine events are
     * discarded.
     */
    @Override
    public void onAudioRouteChanged(int routing) {

    }

    @Override

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {

    }

    @Override
    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {

    }

    @Override
    public void onLocalVideoStats(LocalVideoStats stats) {

    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {

    }

    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {

    }

    @Override
    public void onRtcStats(RtcStats stats) {

    }

    /**
     * Creates the engine on demand; it still returns null if creation throws.
     */
    public RtcEngine getRtcEngine() {
        if (rtcEngine == null) {
            initRtcEngine();
        }
        return rtcEngine;
    }
}
