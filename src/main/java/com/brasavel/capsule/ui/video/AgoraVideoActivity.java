/*
 * Places an outgoing video or voice call from the phone to the holder loaded from the database,
 * using the Agora engine from MediaManager for media and the signaling manager for login and
 * invitations. onCreate builds a per-call channel name, configures the engine and, once camera and
 * microphone are granted, logs in. From there the signaling callbacks drive the sequence: for
 * video, an HTTP call request, then the signaling channel, the media channel and an invitation to
 * the peer. The media callbacks handle the answer, the first remote frame and hang-up. Callbacks
 * run on the UI thread, are filtered by channel name, and each failing step is retried a fixed
 * number of times before closing. Apart from the early exit when no holder is found, the screen
 * finishes only through exitActivity, which leaves both channels, detaches this screen from the
 * shared managers and stops every timer and handler post.
 */
package com.brasavel.capsule.ui.video;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.constants.DeviceType;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.GlideUtil;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.imageview.CircleImageView;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 声网实现
 */
public class AgoraVideoActivity extends BaseActivity implements View.OnClickListener,
        MediaManager.MediaCallback,
        AgoraManager.AgoraCallBack,
        EasyPermissions.PermissionCallbacks,
        EasyPermissions.RationaleCallbacks {
    private static final int ARRAY_PERM = 126;
    /**
     * Delays in milliseconds: the gap between an error message and closing, the wait after the
     * server accepts the call request before joining the signaling channel, and one step of the
     * dialing dots.
     */
    private static final int EXIT_DELAY = 2000;
    private static final int JOIN_DELAY = 2000;
    private static final int ANIM_DELAY = 500;

    /**
     * Result codes of the call-request response, compared with ReturnBean.getCode() in onApiResult
     * to pick the message shown and whether the screen closes at once or after EXIT_DELAY.
     */
    private static final String ALERT = "40107";
    private static final String CLASS_MODE = "40405";
    private static final String OFFLINE = "40406";

    @ViewInject(R.id.local_view)
    private FrameLayout local_video_view;
    @ViewInject(R.id.remote_view)
    private FrameLayout remote_video_view;
    @ViewInject(R.id.voice_call_watch_head)
    private CircleImageView voiceWatchHead;
    @ViewInject(R.id.log_text)
    private TextView logText;
    @ViewInject(R.id.video_time)
    private TextView time;
    @ViewInject(R.id.video_user_name)
    private TextView babyName;
    @ViewInject(R.id.video_end_call)
    private ImageView endBtn;
    @ViewInject(R.id.video_watch_top_head)
    private ImageView topHead;
    @ViewInject(R.id.video_watch_top_name)
    private TextView topName;
    @ViewInject(R.id.video_dial_dot)
    private TextView dot;
    @ViewInject(R.id.voice_mute_image)
    private ImageView voice_mute;
    @ViewInject(R.id.voice_speaker_image)
    private ImageView voice_speaker;
    @ViewInject(R.id.video_call_top_rel)
    private RelativeLayout videoCallTopRl;
    /**
     * Created once the call is answered and ticking every second; exitActivity cancels both and
     * sets them to null, so a repeated exit does nothing more.
     */
    private TimerTask task;
    private Timer mDowntimer;
    private String TAG = AgoraVideoActivity.class.getSimpleName();
    private RtcEngine rtcEngine;
    private String callTime;
    /**
     * Remaining seconds for the countdown shown to K11 devices: 180 gives a three-minute video
     * call and 600 a ten-minute voice call.
     */
    private int videoTimeCount = 180;
    private int voiceTimeCount = 600;
    /**
     * Elapsed seconds for devices other than K11, which count up with no limit.
     */
    private int mOtherVideoTimeStart = 0;
    /**
     * Start is set when the remote side answers and end when the call time is uploaded, so the
     * server receives the answered span and not the dialing time.
     */
    private long sTimeStamp = 0;
    private long eTimeStamp = 0;

    private AgoraManager agoraManager;
    private MediaManager mediaManager;

    /**
     * channel and peer come from the holder in initVideoData and account from the user; peerUid is
     * taken from the first decoded remote frame and reused if setting up the remote view must be
     * retried.
     */
    private String channel;
    private String peer;
    private String account;
    private int peerUid = -1;

    /**
     * Keeps login to a single call even though permission callbacks can reach hasAllPermission
     * more than once.
     */
    private boolean ALREADY_LOGGED_IN = false;
    /**
     * Set only by media event 4. It chooses between uploading the call time and a plain exit,
     * decides where the local preview is shown, and stops the 60 s timeout from closing the call.
     */
    private boolean isAnswer = false;
    private boolean isInvite = false;
    private boolean isFinish = false;
    private boolean isTimeEnd = false;
    private boolean isLogOn = false;
    private int mConversationType = 0;    //视频 语音标志
    private static final String[] PERMISSION_AGORA = {Manifest.permission.CAMERA, Manifest
            .permission.RECORD_AUDIO};

    /**
     * Only the first successful call request schedules the join. Requests sent again after an
     * invite failure then don't rejoin the signaling channel.
     */
    private boolean joinChannelAsCreatorFlag = false;

    /**
     * Registered for ACTION_SHUTDOWN in onCreate, so a shutdown ends the call through
     * exitActivity.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            exitActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_video_call_outgoing);
        // The screen stays on for the whole call; onDestroy clears the flag.
        getWindow().setFlags(WindowManager.LayoutParams
                .FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must run after setContentView, so the @ViewInject fields point at views of this layout
        // before babyName and the others are used below.
        ViewUtils.inject(this);
        // With swipe-back off, and back presses ignored below, the user can only leave through the
        // end-call button.
        mSwipeBackLayout.setEnableGesture(false);
        mContext = this;
        user = App.getUser(this);
        // A missing extra is read as holderId 0. Without a holder there is no call: the screen
        // closes, and onCreate returns before any receiver, timer or engine setup.
        holder = DBAdapter.getHolderById(mContext, getIntent().getLongExtra("holderId", 0));
        // A missing TYPE reads as 0, which takes the video path: local preview, the HTTP call
        // request and the video countdown. Any other value takes the voice path.
        mConversationType = getIntent().getIntExtra("TYPE", 0);
        if (holder == null) {
            finish();
            return;
        }
        // Marks a call as running for the rest of the app; exitActivity clears the mark.
        App.setIsVideoing(true);
        babyName.setText(holder.getHolderName());
        // A voice call has no camera image, so the holder's avatar fills that place, with the
        // default drawable when no avatar URL is set.
        if (mConversationType != 0) {
            voiceWatchHead.setVisibility(View.VISIBLE);
            GlideUtil.showImage(mContext, holder.getFullAvatar() == null ? "" : holder
                    .getFullAvatar(), voiceWatchHead, R.drawable.avatar_1_holder_boy);
        }
        // The log view stays hidden, and setLogText then writes its messages to Logcat only.
        setLog(false);
        startDialAnimation();
        // Must run before the login in hasAllPermission, which passes account, channel and peer.
        initVideoData();
        registerReceiver();
        // Calls still unanswered after 60 s are closed by hungUpRunnable.
        hungUpHandler.postDelayed(hungUpRunnable, 60000);
        agoraManager = RtmManager.getInstance();
        mediaManager = MediaManager.getInstance();
        // The listener is set before any login, so the login result of this call reaches
        // onSignalEvent.
        agoraManager.setAgoraCallBackListener(this);
        rtcEngine = mediaManager.getRtcEngine();
        // Asks for 240x240 video at 10 fps locked to portrait. The return code is only logged, and
        // setup continues either way.
        int code = rtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_240x240, VideoEncoderConfiguration.FRAME_RATE
                .FRAME_RATE_FPS_10, 0, VideoEncoderConfiguration.ORIENTATION_MODE
                .ORIENTATION_MODE_FIXED_PORTRAIT));
        if (code == io.agora.rtc.Constants.ERR_OK) {
            log("设置VideoProfile成功");
        } else {
            log("设置VideoProfile失败");
        }
        // The engine receives the call type, so the same setup serves video and voice.
        mediaManager.enableVideo(mConversationType);
        mediaManager.setMediaListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SHUTDOWN);
        registerReceiver(mReceiver, filter);
        // hasAllPermission, and with it the login, starts here: from Android 6 once the
        // permissions are granted, and below it at once, as install granted them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissionTask();
        } else {
            hasAllPermission();
        }
    }

    /**
     * Runs once camera and microphone are allowed. A video call starts its local preview first,
     * and then login begins the signaling chain that continues in onSignalEvent.
     */
    private void hasAllPermission() {
        if (mConversationType == 0) {
            showSelf();
        }
        if (!ALREADY_LOGGED_IN) {
            agoraManager.login(account, channel, peer);
        }
        ALREADY_LOGGED_IN = true;
    }

    private void startDialAnimation() {
        String dialText = getResources().getString(R.string.callDialing);
        time.setText(dialText);
        dialAnimHandler.post(dialAnimRunnable);
    }

    /**
     * Builds a channel name unique to this call from the holder's IMEI, an underscore and the
     * current milliseconds. isSameChannel uses it to drop callbacks from any other call. A null
     * user leaves account null.
     */
    private void initVideoData() {
        if (user != null) {
            account = user.getMobile();
        }
        if (holder != null) {
            channel = holder.getImei() + "_" + System.currentTimeMillis();
            peer = holder.getImei();
        }
    }

    /**
     * Follows wired headset plugging so audio switches between earpiece and speaker during the
     * call.
     */
    private void registerReceiver() {
        receiver = new HeadSetReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.HEADSET_PLUG");
        registerReceiver(receiver, filter);
    }

    /**
     * Sets both the flag read by setLogText and the view's visibility.
     */
    private void setLog(boolean visible) {
        isLogOn = visible;
        if (visible) {
            logText.setVisibility(View.VISIBLE);
        } else {
            logText.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the answered start and end times with the holder and user ids, then closes the call.
     * If holder or user is null, nothing is sent and the screen stays open.
     */
    private void uploadVideoCallTime() {
        eTimeStamp = System.currentTimeMillis();
        if (holder != null && user != null) {
            if (mConversationType == 0) {
                SWHttpApi.sendVideoCallTime(this, holder.getHolderId(), user.getId(), sTimeStamp, eTimeStamp);
            } else {
                SWHttpApi.sendVideoCallTime(this, holder.getHolderId(), user.getId(), sTimeStamp, eTimeStamp);
            }
            exitActivity();
        }
    }

    /**
     * Mute and speaker only toggle state. End call uploads the call time if answered, since
     * uploadVideoCallTime closes the call itself. The following exitActivity then has no timers or
     * posts left to stop, and finish is guarded by isFinishing.
     */
    @Override
    @OnClick({R.id.video_end_call, R.id.voice_mute_image, R.id.voice_speaker_image, 2131296779})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.voice_mute_image:
                onLocalAudioMuteClicked(v);
                break;
            case R.id.voice_speaker_image:
                onSwitchSpeakerphoneClicked(v);
                break;
            case R.id.video_end_call:
                if (isAnswer) {
                    uploadVideoCallTime();
                    exitActivity();
                } else {
                    exitActivity();
                }
                break;
        }
    }

    private SurfaceView localView;
    private SurfaceView remoteView;

    /**
     * Creates the local surface on first use only, sets the communication profile that once, and
     * reattaches the same surface on each later call. Before the answer the preview fills the
     * large remote container; after it, it moves to the local container.
     */
    private void showSelf() {
        // Preview is stopped while the surface is moved and restarted once it is bound again, so a
        // second call, after the first remote frame, rebinds cleanly.
        rtcEngine.stopPreview();
        if (localView == null) {
            rtcEngine.setChannelProfile(io.agora.rtc.Constants.CHANNEL_PROFILE_COMMUNICATION);
            localView = RtcEngine.CreateRendererView(getApplicationContext());
        }
        if (isAnswer) {
            local_video_view.removeView(localView);
            local_video_view.addView(localView, new FrameLayout.LayoutParams(FrameLayout
                    .LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            remote_video_view.removeView(localView);
            remote_video_view.addView(localView, new FrameLayout.LayoutParams(FrameLayout
                    .LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        rtcEngine.setupLocalVideo(new VideoCanvas(localView));
        rtcEngine.startPreview();
    }

    @Override
    public void onApiResult(boolean isSuccess, String msg, ApiEnum who, ReturnBean<?>
            returnBean, Object extra) {
        // Handles the HTTP results. SEND_VIDEO_REQUEST continues or ends the dialing, and
        // SEND_VIDEO_RECORD decides whether the screen may close.
        if (isSuccess) {
            switch (who) {
                case SEND_VIDEO_REQUEST:
                    setLogText("Acmecloud服务器已响应，3秒后加入信令频道");
                    // A request re-sent after an invite failure also lands here; the flag is set
                    // inside the delayed runnable, so only the first scheduled join runs.
                    if (!joinChannelAsCreatorFlag) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setLogText("APP开始加入信令频道...");
                                joinChannelAsCreatorFlag = true;
                                agoraManager.joinChannelAsCreator(channel);
                            }
                        }, JOIN_DELAY);
                    }
                    break;
                case SEND_VIDEO_RECORD:
                    // When isTimeEnd is set the screen closes now; otherwise isFinish records that
                    // the record request has completed.
                    if (isTimeEnd) {
                        exitActivity();
                    } else {
                        isFinish = true;
                    }
                    break;
            }
        } else {
            switch (who) {
                case SEND_VIDEO_REQUEST:
                    // A failed request with no response body is treated like an unknown code: the
                    // failure toast, then an immediate exit.
                    if (returnBean != null) {
                        switch (returnBean.getCode()) {
                            // ALERT shows the server's own message as a long toast and closes 2 s
                            // later. CLASS_MODE closes at once, and OFFLINE closes after 2 s.
                            case ALERT:
                                Toast.makeText(AgoraVideoActivity.this, returnBean.getMessage(),
                                        Toast.LENGTH_LONG).show();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        exitActivity();
                                    }
                                }, EXIT_DELAY);
                                break;
                            case CLASS_MODE:
                                Toast.makeText(AgoraVideoActivity.this, R.string.callInClassMode,
                                        Toast.LENGTH_SHORT).show();
                                exitActivity();
                                break;
                            case OFFLINE:
                                Toast.makeText(AgoraVideoActivity.this, R.string.callDeviceOffline,
                                        Toast
                                                .LENGTH_SHORT).show();
                                setLogText("对方不在线，即将退出");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        exitActivity();
                                    }
                                }, EXIT_DELAY);
                                break;
                            default:
                                Toast.makeText(AgoraVideoActivity.this, R.string.callSendRequestFail,
                                        Toast
                                                .LENGTH_SHORT).show();
                                exitActivity();
                                break;
                        }
                    } else {
                        Toast.makeText(AgoraVideoActivity.this, R.string.callSendRequestFail,
                                Toast.LENGTH_SHORT)
                                .show();
                        exitActivity();
                    }
                    break;
                case SEND_VIDEO_RECORD:
                    if (isTimeEnd) {
                        ProgressHUD.dismissProgress(AgoraVideoActivity.this);
                        exitActivity();
                    } else {
                        isFinish = true;
                    }
                    break;
            }
        }
    }

    /**
     * The manager may call from another thread, so the whole switch runs on the UI thread, where
     * views and the engine's render setup are handled.
     */
    @Override
    public void onMediaEvent(final int event, final Object... data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int uid = 0;
                boolean success = false;
                switch (event) {
                    case 4: // remote side answered the call
                        isAnswer = true;

                        // K11 devices get a countdown that ends the call at zero; others get an
                        // open count-up clock.
                        if (DeviceType.DEVICE_TYPE_K11.equals(holder.getDevicetype())) {
                            setK11Time();
                        } else {
                            setOtherDeviceTime();
                        }
                        sTimeStamp = System.currentTimeMillis();
                        // The dialing dots stop here, or at the latest when the call exits.
                        dialAnimHandler.removeCallbacks(dialAnimRunnable);
                        dot.setVisibility(View.GONE);
                        break;
                    case 2: // first remote video frame decoded
                        // The first remote frame takes the large container from the local preview.
                        // Below Android 8.0, showSelf runs before the remote surface is added;
                        // from 8.0 it runs after. A remote surface is made only once per screen.
                        remote_video_view.removeView(localView);
                        SurfaceView surfaceV = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (remoteView == null) {
                                surfaceV = RtcEngine.CreateRendererView(getApplicationContext());
                                remote_video_view.addView(surfaceV, new FrameLayout.LayoutParams(FrameLayout
                                        .LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                                remoteView = surfaceV;
                            }
                            showSelf();
                        } else {
                            showSelf();
                            if (remoteView == null) {
                                surfaceV = RtcEngine.CreateRendererView(getApplicationContext());
                                remote_video_view.addView(surfaceV, new FrameLayout.LayoutParams(FrameLayout
                                        .LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                                remoteView = surfaceV;
                            }
                        }
                        // The remote surface is bound to this uid with RENDER_MODE_HIDDEN, which
                        // fills the view and crops the excess.
                        peerUid = (Integer) data[0];
                        int ret = rtcEngine.setupRemoteVideo(new VideoCanvas(remoteView, VideoCanvas
                                .RENDER_MODE_HIDDEN, peerUid));
                        // A negative result is retried once, posted to run after the current UI
                        // message, and the surface is invalidated so it redraws.
                        if (ret < 0) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    rtcEngine.setupRemoteVideo(new VideoCanvas(remoteView,
                                            VideoCanvas.RENDER_MODE_HIDDEN, peerUid));
                                    remoteView.invalidate();
                                }
                            }, 0);
                        }
                        log("onFirstRemoteVideoDecoded " + Arrays.toString(data));
                        break;
                    case 1: { // media channel join result
                        final String channel = (String) data[1];
                        // Only the join result for this call's channel counts; joins of other
                        // channels are ignored.
                        if (isSameChannel(channel)) {
                            success = (boolean) data[0];
                            final String mediaChannel = (String) data[1];
                            if (success) {
                                setLogText("加入媒体频道成功，开始邀请手表[" + peer + "]加入频道[" + mediaChannel +
                                        "]");
                                // Once in the media channel the peer is invited, and audio goes to
                                // the earpiece if a wired headset is already plugged in, else to
                                // the speaker. HeadSetReceiver handles later changes.
                                agoraManager.getUserAttributes(peer);
                                agoraManager.inviteUser(mediaChannel, peer);
                                AudioManager audioManager = (AudioManager) getSystemService
                                        (Context.AUDIO_SERVICE);
                                if (audioManager.isWiredHeadsetOn()) {
                                    rtcEngine.setEnableSpeakerphone(false);
                                } else {
                                    rtcEngine.setEnableSpeakerphone(true);
                                }
                            } else {
                                // joinMediaCount starts at 1 and is raised just before each
                                // rejoin, 3 s after a failure. Failures at counts 1 to 4 rejoin,
                                // and a failure at count 5 closes after 2 s: five attempts in all.
                                if (joinMediaCount >= 5) {
                                    log("已尝试加入媒体频道5次，均失败。");
                                    setLogText("已尝试加入媒体频道5次，均失败。即将退出。");
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            exitActivity();
                                        }
                                    }, EXIT_DELAY);
                                } else {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            joinMediaCount++;
                                            setLogText("加入媒体频道失败，尝试第" + joinMediaCount +
                                                    "次加入媒体频道");
                                            mediaManager.joinChannel(channel);
                                        }
                                    }, 3000);
                                }
                            }
                        }
                        break;
                    }
                    // A remote user going offline ends the call without uploading the call time.
                    case 5: // remote side went offline
                        uid = (Integer) data[0];
                        exitActivity();
                        break;
                    case 6: // remote side hung up
                        Toast.makeText(AgoraVideoActivity.this, R.string.userHangUp,
                                Toast.LENGTH_SHORT).show();
                        exitActivity();
                        break;
                }
            }
        });
    }

    /**
     * Logs each signaling event, then handles it on the UI thread. Events carrying a channel name
     * are ignored unless it is this call's channel; a log line records the skip.
     */
    @Override
    public void onSignalEvent(final int event, final Object... data) {
        log("onSignalEvent：event = " + event + ", data = " + Arrays.toString(data));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean success = false; // 操作是否成功
                int ecode; // 错误代码
                switch (event) {
                    case 1: // 登录声网
                        // After login, only a video call sends the HTTP call request. Its success
                        // in onApiResult leads to the signaling join.
                        success = (boolean) data[0];
                        if (success) {
                            setLogText("登录声网成功，向手表发送视频通知");
                            if (mConversationType == 0) {
                                SWHttpApi.sendVideoRequest(AgoraVideoActivity.this, holder
                                        .getHolderId(), user.getId());
                            }
                        } else {
                            log("登陆失败");
                            // loginCount starts at 1 and rises before each retry, made 3 s after a
                            // failure. Retries follow failures at counts 1 to 4; a failure at
                            // count 5 resets the count to 1 and closes after 2 s.
                            if (loginCount >= 5) {
                                loginCount = 1;
                                log("已尝试登录5次，均失败。");
                                setLogText("已尝试登录5次，均失败。即将退出。");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        exitActivity();
                                    }
                                }, EXIT_DELAY);
                            } else {
                                loginCount++;
                                setLogText("登录声网失败，尝试第" + loginCount + "次登录声网");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        agoraManager.login(account, channel, peer);
                                    }
                                }, 3000);
                            }
                        }
                        break;
                    case 2: { // 加入信令频道
                        final String channel = (String) data[1];
                        if (isSameChannel(channel)) {
                            success = (boolean) data[0];
                            if (success) {
                                if (channel != null) {
                                    LogUtils.e("peer = " + peer);
                                    setLogText("加入信令频道成功，开始加入媒体频道...");
                                    // The signaling and media channels share one name, so the
                                    // media join result can be matched by the same check.
                                    mediaManager.joinChannel(channel);
                                } else {
                                    setLogText("加入信令频道成功，但频道ID为空，即将退出");
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            exitActivity();
                                        }
                                    }, EXIT_DELAY);
                                }
                            } else {
                                ecode = (int) data[2];
                                log("加入信令频道失败，ecode = " + ecode);
                                // Same bound as login, with a 1 s delay: joinSignalCount goes from
                                // 1 to 5 through four rejoins, and a fifth failure closes the
                                // screen.
                                if (joinSignalCount >= 5) {
                                    log("已尝试加入信令频道5次，均失败。");
                                    setLogText("已尝试加入信令频道5次，均失败。即将退出。");
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            exitActivity();
                                        }
                                    }, EXIT_DELAY);
                                } else {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            joinSignalCount++;
                                            setLogText("加入信令频道失败，尝试第" + joinSignalCount + "次加入信令频道");
                                            agoraManager.joinChannelAsCreator(channel);
                                        }
                                    }, 1000);
                                }
                            }
                        }
                        break;
                    }
                    case 10: { // 邀请失败
                        String channel = (String) data[0];
                        if (isSameChannel(channel)) {
                            // sendCount starts at 1, so two more call requests are sent, at counts
                            // 1 and 2; an invite failure at count 3 closes after 2 s. A voice call
                            // raises the count without sending anything.
                            if (sendCount < 3) {
                                sendCount++;
                                setLogText("邀请失败，尝试第" + sendCount + "次向手表发送视频通知");
                                if (mConversationType == 0) {
                                    SWHttpApi.sendVideoRequest(AgoraVideoActivity.this, holder
                                            .getHolderId(), user.getId());
                                }
                            } else {
                                log("已尝试邀请3次，均失败。");
                                setLogText("已尝试邀请3次，均失败。即将退出。");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        exitActivity();
                                    }
                                }, EXIT_DELAY);
                            }
                        } else {
                            setLogText("INVITE_FAIL：忽略状态，继续进行下一步");
                        }
                        break;
                    }
                    case 9: { // 手表已收到邀请
                        String channel = (String) data[0];
                        if (isSameChannel(channel)) {
                            // Set when the peer has received the invitation.
                            isInvite = true;
                            setLogText("视频电话已拨通！等待对方接听...");
                        } else {
                            setLogText("PEER_RECEIVED：忽略状态，继续进行下一步");
                        }
                        break;
                    }
                    case 3: { // 对方接听
                        String channel = (String) data[0];
                        if (isSameChannel(channel)) {
                            setLogText("对方已接听！");
                        } else {
                            setLogText("PEER_ACCEPT：忽略状态，继续进行下一步");
                        }
                        break;
                    }
                    // A rejection shows the busy message and closes 2 s later, without uploading
                    // the call time.
                    case 4: { // 对方拒绝
                        String channel = (String) data[0];
                        if (isSameChannel(channel)) {
                            setLogText("对方拒绝接听，即将退出。");
                            Toast.makeText(AgoraVideoActivity.this, R.string.callBusy,
                                    Toast.LENGTH_SHORT).show();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    exitActivity();
                                }
                            }, EXIT_DELAY);
                        } else {
                            setLogText("PEER_REJECT：忽略状态，继续进行下一步");
                        }
                        break;
                    }
                    case 7: { // 邀请结束
                        String channel = (String) data[0];
                        if (isSameChannel(channel)) {
                            exitActivity();
                        } else {
                            setLogText("INVITE_END：忽略状态，继续进行下一步");
                        }
                        break;
                    }
                    // Leaving this call's channel after an answer uploads the call time, which
                    // then closes the screen; before an answer it only closes.
                    case 11: { // 离开频道
                        String channel = (String) data[0];
                        if (isSameChannel(channel)) {
                            if (isAnswer) {
                                uploadVideoCallTime();
                            } else {
                                exitActivity();
                            }
                        } else {
                            setLogText("CHANNEL_LEAVE：忽略状态，继续进行下一步");
                        }
                        break;
                    }
                    case 12: // 连接断开
                        String message = (String) data[0];
                        break;
                    // No channel check here: any peer leave shows the hang-up message, and an
                    // answered call's time is uploaded first.
                    case 6: // 对方离开频道
                        Toast.makeText(AgoraVideoActivity.this, R.string.userHangUp,
                                Toast.LENGTH_SHORT)
                                .show();
                        if (isAnswer) {
                            uploadVideoCallTime();
                        } else {
                            exitActivity();
                        }
                        break;
                }

            }
        });

    }

    private Context mContext;
    private User user;
    private HolderBean holder;

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Shows the holder header for video or the mute and speaker buttons for voice. It then starts
     * a one-second countdown that reaches the views through the UI thread.
     */
    private void setK11Time() {
        if (mConversationType == 0) {
            videoCallTopRl.setVisibility(View.VISIBLE);
            topName.setText(holder.getHolderName());
            GlideUtil.showImage(mContext, holder.getFullAvatar() == null ? "" : holder
                    .getFullAvatar(), topHead, R.drawable.default_no_watch);
        } else {
            voice_mute.setVisibility(View.VISIBLE);
            voice_speaker.setVisibility(View.VISIBLE);
        }
        task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mConversationType == 0) {
                            // The counter drops before it is shown, so the first tick after 1 s
                            // shows 02:59 for video (179 % 3600 / 60 = 2, 179 % 60 = 59). The hour
                            // format is never reached, since the count only falls from 180 or 600.
                            videoTimeCount--;
                            if (videoTimeCount >= 60 * 60) {
                                callTime = String.format(Locale.CHINA, "%d:%02d:%02d", videoTimeCount / 3600,
                                        videoTimeCount % 3600 / 60, videoTimeCount % 60);
                            } else {
                                callTime = String.format(Locale.CHINA, "%02d:%02d", videoTimeCount % 3600 / 60,
                                        videoTimeCount % 60);
                            }
                            time.setText(callTime);
                            // A toast warns at 30 s left, and at 0 the call ends without uploading
                            // the call time.
                            if (videoTimeCount == 30) {
                                Toast.makeText(mContext, R.string.Arrive_Max_callTime, Toast.LENGTH_SHORT).show();
                            }
                            if (videoTimeCount == 0) {
                                exitActivity();
                            }
                        } else {
                            voiceTimeCount--;
                            if (voiceTimeCount >= 60 * 60) {
                                callTime = String.format(Locale.CHINA, "%d:%02d:%02d", voiceTimeCount / 3600,
                                        voiceTimeCount % 3600 / 60, voiceTimeCount % 60);
                            } else {
                                callTime = String.format(Locale.CHINA, "%02d:%02d", voiceTimeCount % 3600 / 60,
                                        voiceTimeCount % 60);
                            }
                            time.setText(callTime);
                            if (voiceTimeCount == 30) {
                                Toast.makeText(mContext, R.string.Arrive_Max_callTime, Toast.LENGTH_SHORT).show();
                            }
                            if (voiceTimeCount == 0) {
                                exitActivity();
                            }
                        }
                    }
                });
            }
        };
        mDowntimer = new Timer();
        mDowntimer.schedule(task, 1000, 1000);
    }

    /**
     * Same header and button handling as setK11Time, but the clock counts up from 0 with no limit.
     * Both call types use one counter and format.
     */
    private void setOtherDeviceTime() {
        if (mConversationType == 0) {
            videoCallTopRl.setVisibility(View.VISIBLE);
            topName.setText(holder.getHolderName());
            GlideUtil.showImage(mContext, holder.getFullAvatar() == null ? "" : holder
                    .getFullAvatar(), topHead, R.drawable.default_no_watch);
        } else {
            voice_mute.setVisibility(View.VISIBLE);
            voice_speaker.setVisibility(View.VISIBLE);
        }
        task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mConversationType == 0) {
                            mOtherVideoTimeStart++;
                            // From one hour on an hours field is added: 3661 shows as 1:01:01, and
                            // 125 as 02:05.
                            if (mOtherVideoTimeStart >= 60 * 60) {
                                callTime = String.format(Locale.CHINA, "%d:%02d:%02d", mOtherVideoTimeStart / 3600,
                                        mOtherVideoTimeStart % 3600 / 60, mOtherVideoTimeStart % 60);
                            } else {
                                callTime = String.format(Locale.CHINA, "%02d:%02d", mOtherVideoTimeStart % 3600 / 60,
                                        mOtherVideoTimeStart % 60);
                            }
                            time.setText(callTime);
                        } else {
                            mOtherVideoTimeStart++;
                            if (mOtherVideoTimeStart >= 60 * 60) {
                                callTime = String.format(Locale.CHINA, "%d:%02d:%02d", mOtherVideoTimeStart / 3600,
                                        mOtherVideoTimeStart % 3600 / 60, mOtherVideoTimeStart % 60);
                            } else {
                                callTime = String.format(Locale.CHINA, "%02d:%02d", mOtherVideoTimeStart % 3600 / 60,
                                        mOtherVideoTimeStart % 60);
                            }
                            time.setText(callTime);
                        }
                    }
                });
            }
        };
        mDowntimer = new Timer();
        mDowntimer.schedule(task, 1000, 1000);
    }

    /**
     * Logs the expected and received names. A null name never matches, so events without a channel
     * are treated as foreign.
     */
    private boolean isSameChannel(String channel) {
        log("应该的channel为：" + AgoraVideoActivity.this.channel);
        log("实际的channel为：" + channel);
        return channel != null && channel.equals(AgoraVideoActivity.this.channel);
    }

    /**
     * Shared exit for every path: it stops recording and preview, leaves the signaling and media
     * channels, removes this screen as listener of both managers, logs out and stops the clock,
     * the dots and the timeout. It can run more than once: the timers are nulled, and finish is
     * called only when the screen is not already finishing.
     */
    private void exitActivity() {
        rtcEngine.stopAudioRecording();
        rtcEngine.stopPreview();
        App.setIsVideoing(false);
        agoraManager.leaveChannel(channel, peer);
        agoraManager.setAgoraCallBackListener(null);
        agoraManager.logout();
        mediaManager.leaveChannel();
        mediaManager.setMediaListener(null);
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (mDowntimer != null) {
            mDowntimer.cancel();
            mDowntimer = null;
        }
        // The dialing dots and the unanswered-call timeout stop with the call, so neither runs on
        // for a finished screen or reaches the shared managers during a later call.
        dialAnimHandler.removeCallbacks(dialAnimRunnable);
        hungUpHandler.removeCallbacks(hungUpRunnable);
        // onDestroy calls this method too, when finish has already begun, so the guard keeps it
        // from calling finish again.
        if (!isFinishing()) {
            this.finish();
        }
    }

    /**
     * Tears down what onCreate set up for a call: the headset receiver, a final exitActivity, then
     * the shutdown receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Without a holder onCreate registered no receiver and set up no call to clean up.
        if (holder == null)
            return;
        unregisterReceiver(receiver);
        exitActivity();
        unregisterReceiver(mReceiver);
    }

    private HeadSetReceiver receiver;

    @Override
    public void onBackPressed() {
        // back is disabled during a call
    }

    /**
     * The standard headset broadcast gives state 1 when a wired headset is plugged in and 0 when
     * it is removed. Plugged routes audio to the earpiece, and unplugged or any other value to the
     * speaker.
     */
    private class HeadSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", 0);
                switch (state) {
                    case 0:
                        rtcEngine.setEnableSpeakerphone(true);
                        break;
                    case 1:
                        rtcEngine.setEnableSpeakerphone(false);
                        break;
                    default:
                        rtcEngine.setEnableSpeakerphone(true);
                        break;
                }
            }
        }
    }

    /**
     * Cycles index through 0 to 3 every ANIM_DELAY, showing no dot, then one, two and three dots,
     * and reposts itself until exitActivity or the answer removes it.
     */
    int index = 0;
    Handler dialAnimHandler = new Handler();
    Runnable dialAnimRunnable = new Runnable() {

        @Override
        public void run() {
            switch (index) {
                case 0:
                    dot.setText("");
                    break;
                case 1:
                    dot.setText(".");
                    break;
                case 2:
                    dot.setText("..");
                    break;
                case 3:
                    dot.setText("...");
                    break;
            }
            index++;
            if (index > 3) {
                index = 0;
            }
            dialAnimHandler.postDelayed(dialAnimRunnable, ANIM_DELAY);
        }
    };

    /**
     * Posted once from onCreate with a 60 s delay; it closes the call only if no answer has come.
     * exitActivity removes it earlier on any other exit.
     */
    Handler hungUpHandler = new Handler();
    Runnable hungUpRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isAnswer) {
                exitActivity();
            }
            hungUpHandler.removeCallbacks(hungUpRunnable);
        }
    };

    /**
     * Each counter starts at 1 and counts attempts already made; the checks in onSignalEvent and
     * onMediaEvent depend on that start value.
     */
    private int joinMediaCount = 1; //加入媒体频道尝试除次数计数
    private int loginCount = 1; //登陆声网尝试次数计数
    private int joinSignalCount = 1; //加入信令频道尝试除次数计数
    private int sendCount = 1; //发送视频通知次数计数

    private void log(String message) {
        Log.e(TAG, message);
    }

    /**
     * Every message goes to Logcat. The on-screen view is updated only while setLog has turned it
     * on.
     */
    private void setLogText(String text) {
        log(text);
        if (isLogOn) {
            logText.setText(text);
        }
    }

    /**
     * The selected state is the mute state: selecting tints the icon with the main color and mutes
     * the local audio stream, and selecting again clears both.
     */
    public void onLocalAudioMuteClicked(View view) {
        ImageView iv = (ImageView) view;
        if (iv.isSelected()) {
            iv.setSelected(false);
            iv.clearColorFilter();
        } else {
            iv.setSelected(true);
            iv.setColorFilter(getResources().getColor(R.color.main_color),
                    PorterDuff.Mode.MULTIPLY);
        }
        rtcEngine.muteLocalAudioStream(iv.isSelected());
    }

    /**
     * The selected state is the speaker state. It is read from the view after toggling, so the
     * engine follows the icon.
     */
    public void onSwitchSpeakerphoneClicked(View view) {
        ImageView iv = (ImageView) view;
        if (iv.isSelected()) {
            iv.setSelected(false);
            iv.clearColorFilter();
        } else {
            iv.setSelected(true);
            iv.setColorFilter(getResources().getColor(R.color.main_color),
                    PorterDuff.Mode.MULTIPLY);
        }
        rtcEngine.setEnableSpeakerphone(view.isSelected());
    }

    /**
     * Runs from onCreate on Android 6 and up, and again through EasyPermissions once both
     * permissions are granted. ALREADY_LOGGED_IN then keeps the login to one call.
     */
    @AfterPermissionGranted(ARRAY_PERM)
    public void requestPermissionTask() {
        if (hasAllPermissions()) {
            hasAllPermission();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.please_allow_permission),
                    ARRAY_PERM, PERMISSION_AGORA);
        }
    }

    private boolean hasAllPermissions() {
        return EasyPermissions.hasPermissions(this, PERMISSION_AGORA);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        hasAllPermission();
    }

    /**
     * Any denied permission ends the call, since camera and microphone are both required.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        exitActivity();
    }

    /**
     * Passes the system result to EasyPermissions, which then calls the granted or denied
     * callbacks and the annotated method.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
    }

    /**
     * Declining the rationale dialog ends the call the same way as a denial.
     */
    @Override
    public void onRationaleDenied(int requestCode) {
        exitActivity();
    }
}
