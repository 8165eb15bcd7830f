// Stand-in for Agora RTC's RtcEngine: no media engine, camera or Agora server here. It records what
// it is asked (video, channel, mute, speaker, canvases) and reports its own side to the
// IRtcEngineEventHandler it was created with, on its own thread as the SDK does: joining a channel
// (onJoinChannelSuccess) and leaving it (onLeaveChannel). What the other side does (join, video,
// leave) is driven through that same handler (getEventHandler()).
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RtcEngine {

    private static final ExecutorService EVENTS = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "rtc-stand-in-events");
        t.setDaemon(true);
        return t;
    });
    private static int nextUid = 1000;

    private final IRtcEngineEventHandler handler;
    private boolean videoEnabled;
    private String channel;
    private int uid;
    private VideoCanvas localCanvas;
    private VideoCanvas remoteCanvas;
    private boolean previewing;
    private boolean audioMuted;
    private boolean speakerphone;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        // Context and appId are unused here, while the Agora SDK uses the App ID to identify the
        // project.
        return new RtcEngine(handler);
    }

    /** A plain view to put where the video would be drawn. */
    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /** The handler the app gave: the other side of a call is driven through it. */
    public IRtcEngineEventHandler getEventHandler() {
        return handler;
    }

    public void destroy() {
        // Only drops the channel here and posts no leave event, while the Agora SDK's destroy
        // releases the whole engine.
        channel = null;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int disableVideo() {
        videoEnabled = false;
        return 0;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        // The configuration is ignored and 0 returned here, while the Agora SDK applies it to the
        // encoder.
        return 0;
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    /** uid 0 lets the engine pick one; the join is reported on the engine's thread. */
    public synchronized int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        if (channelName == null || channelName.isEmpty()) {
            return -2;
        }
        channel = channelName;
        // uid 0 takes the next number from a counter starting at 1000 and shared by every engine,
        // not the SDK's own assignment.
        this.uid = uid != 0 ? uid : nextUid++;
        final int joined = this.uid;
        EVENTS.execute(() -> handler.onJoinChannelSuccess(channelName, joined, 0));
        return 0;
    }

    public synchronized int leaveChannel() {
        if (channel != null) {
            channel = null;
            remoteCanvas = null;
            EVENTS.execute(() -> handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats()));
        }
        return 0;
    }

    /** The channel joined now, or null. */
    public synchronized String getChannel() {
        return channel;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        remoteCanvas = canvas;
        return 0;
    }

    public VideoCanvas getLocalCanvas() {
        return localCanvas;
    }

    public VideoCanvas getRemoteCanvas() {
        return remoteCanvas;
    }

    public int startPreview() {
        previewing = true;
        return 0;
    }

    public int stopPreview() {
        previewing = false;
        return 0;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public int stopAudioRecording() {
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        audioMuted = muted;
        return 0;
    }

    public boolean isLocalAudioMuted() {
        return audioMuted;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphone;
    }
}
