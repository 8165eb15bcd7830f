/*
 * Shows an incoming video or voice call from a device looked up by its IMEI, and runs that call
 * from ringing to teardown. onCreate reads the call's channel, peer, numeric id, type and push
 * time from the intent, shows the caller, arms a 60 s unanswered timeout, sets up the RTC engine
 * and listens for cancel broadcasts. Answering needs camera and microphone permission, then joins
 * the signalling channel; a successful signalling join (signal event 2) joins the media channel,
 * media event 4 starts the on-screen timer and media event 2 attaches the video surfaces. Each way
 * the call ends here goes through exitVideo, which stops ringing, leaves both channels, cancels
 * timers and finishes the activity.
 */
package com.brasavel.capsule.ui.video;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.constants.DeviceType;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.utils.GlideUtil;
import com.brasavel.utils.RingModelManager;
import com.brasavel.utils.ScreenManager;

import io.agora.rtc.Constants;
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
 * Receives media events from MediaManager and signalling events from the AgoraManager, and both
 * are moved to the UI thread before they touch views; the EasyPermissions callbacks decide whether
 * an answer tap leads to answer or refuse.
 */
public class IncomingActivity extends BaseActivity implements View.OnClickListener,
        MediaManager.MediaCallback,AgoraManager.AgoraCallBack,EasyPermissions.PermissionCallbacks,EasyPermissions.RationaleCallbacks{

    /**
     * Prefix that log() puts before every message from this screen.
     */
    private String TAG = "IncomingActivity";

    /**
     * Request permission array code.
     */
    private static final int ARRAY_PERM = 126;
    /**
     * Milliseconds to wait before retrying a failed signalling-channel join.
     */
    private static final int JOIN_DELAY = 1000;// 1s
    /**
     * Both permissions must be held before answer() runs; requestPermissionTask asks for them
     * together under ARRAY_PERM.
     */
    private static final String[] PERMISSION_AGORA = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };
    /**
     * Signalling manager taken from RtmManager in onCreate; exitVideo logs it out and clears its
     * listener so no later signal events reach this activity.
     */
    private AgoraManager agoraManager;

    /**
     * Milliseconds to wait before exitVideo after a signalling join that cannot be recovered.
     */
    private static final int EXIT_DELAY = 2000;

    @ViewInject(R.id.incoming_video_hangup)
    private ImageView hangup;// 挂断
    @ViewInject(R.id.incoming_video_answer)
    private ImageView answer;// 接听
    /**
     * 通话中或通话结束后切换
     */
    @ViewInject(R.id.incoming_remote_view)
    private FrameLayout videoView;

    /**
     * Own camera surface, created once in showSelf and then moved between videoView and
     * localLayout.
     */
    private SurfaceView localView;

    @ViewInject(R.id.incoming_remote_rel)
    private RelativeLayout incomingRemoteRel;

    /**
     * 接听后隐藏
     */
    @ViewInject(R.id.incoming_video_answer_liner)
    private LinearLayout answerLiner;

    @ViewInject(R.id.incoming_video_hangup_liner)
    private LinearLayout hangupLiner;

    @ViewInject(R.id.incoming_set_voice_mute)
    private ImageView setMute;//静音

    @ViewInject(R.id.incoming_set_voice_mute_liner)
    private LinearLayout setMuteLiner;

    @ViewInject(R.id.incoming_set_voice_speaker)
    private ImageView setSpeaker;//扬声器

    @ViewInject(R.id.incoming_set_voice_speaker_liner)
    private LinearLayout setSpeakerLiner;

    @ViewInject(R.id.video_call_top_rel)
    private RelativeLayout topRel;

    @ViewInject(R.id.incoming_video_user_name)
    private TextView babyName;

    @ViewInject(R.id.video_watch_top_head)
    private ImageView videoCallTopHead;

    @ViewInject(R.id.video_watch_top_name)
    private TextView videoCallTopName;

    @ViewInject(R.id.watch_image)
    private ImageView mWatchImage;

    /**
     * Engine cached from MediaManager in onCreate; showSelf, the mute and speaker toggles and
     * exitVideo all use this reference.
     */
    private RtcEngine rtcEngine;
    /**
     * Surface for the peer's video, created on the first decoded remote frame and reused for the
     * retried setupRemoteVideo.
     */
    private SurfaceView remoteView;


    /**
     * Channel of this call; isSameChannel and the broadcast receiver compare incoming events with
     * it so that events for other channels are ignored.
     */
    private String channel;
    /**
     * IMEI of the caller, used for the holder lookup, for matching cancel broadcasts and for
     * accept and refuse messages.
     */
    private String peer;
    /**
     * Numeric id sent with a refusal; defaults to 0 when the intent has no inviteeID.
     */
    private int peerID;



    /**
     * 对方uid
     */
    private int peerUid = -1;

    /**
     * Current user; its mobile number is used to log in again after a failed signalling login.
     */
    private User user;

    /**
     * Record of the calling device; null (an unknown IMEI) makes onCreate exit, and setK11Time,
     * setOtherVideoTime and media event 4 read it without a null check.
     */
    private HolderBean holder;

    private boolean isOnline;

    /**
     * Call type from the intent: 0 chooses the video layout and the 180 s countdown on K11
     * devices, and any other value chooses the voice layout with mute and speaker controls.
     */
    private int mType;

    /**
     * Timer thread that drives the call clock; a new one is made when the call connects and
     * exitVideo cancels it.
     */
    private Timer mTimer;

    private Vibrator vibrator;

    private MediaPlayer player;
    /**
     * Seconds left in a K11 video call, counted down once per tick from 180.
     */
    private int videoTime = 180;

    /**
     * Seconds left in a K11 voice call, counted down once per tick from 600.
     */
    private int voiceTime = 600;

    /**
     * Seconds elapsed in a call with a device that is not a K11, counted up with no limit for both
     * call types.
     */
    private int otherVoiceTime = 0;

    /**
     * Set once by answer(); it stops the 60 s timeout, makes the hang-up button hang up instead of
     * refuse, and makes showSelf place the preview in localLayout.
     */
    private boolean isAnswer = false;

    /**
     * Tick task of the call clock; kept so exitVideo can cancel it separately from mTimer.
     */
    TimerTask task = null;
    /**
     * Number of the current signalling login attempt; starts at 1, so the fifth failure ends the
     * call.
     */
    private int loginCount = 1;
    /**
     * Ends the call only when the broadcast's channel and imei extras both match this call, so a
     * cancel meant for another call leaves this one ringing.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "cancel_video":
                    // Both extras are read with getString and compared with equals on the extra,
                    // so a cancel broadcast must carry channel and imei.
                    if (intent.getExtras().getString("channel").equals(channel) &&
                            intent.getExtras().getString("imei").equals(peer)) {
                        //拒绝
                        exitVideo();
                        Log.e(TAG, "onReceive 对方拒绝,退出视频邀请");
                    }
                    break;
                // Handled the same way as cancel_video, so cancelling a voice call also tears down
                // through exitVideo.
                case "cancel_voice":
                    if (intent.getExtras().getString("channel").equals(channel) &&
                            intent.getExtras().getString("imei").equals(peer)) {
                        //拒绝
                        exitVideo();
                        Log.e(TAG, "onReceive 对方拒绝,退出视频邀请");
                    }
                    break;
                case Intent.ACTION_SHUTDOWN:
                    if (intent.getExtras().getString("channel").equals(channel) &&
                            intent.getExtras().getString("imei").equals(peer)) {
                        exitVideo();
                        Log.e(TAG, "onReceive 对方拒绝,退出视频邀请");
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Runs the 60 s timeout on the thread that builds the activity; exitVideo removes
     * hangUpRunnable from it.
     */
    Handler handler = new Handler();

    /**
     * Posted once from onCreate; if the call is answered within 60 s the run does nothing,
     * otherwise the call is torn down through hangUp.
     */
    Runnable hangUpRunnable = new Runnable() {

        @Override
        public void run() {
            if (!isAnswer) {
                hangUp();
                handler.removeCallbacks(hangUpRunnable);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_video_call_incoming);
        Window window = getWindow();
        // These flags wake the screen and show the call above the lock screen; exitVideo clears
        // only FLAG_KEEP_SCREEN_ON.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // Fills the @ViewInject fields and binds the @OnClick handler; it must run before setData,
        // which writes to babyName and mWatchImage.
        ViewUtils.inject(this);
        user = App.getUser(this);
        // Marks a call in progress for the rest of the app; exitVideo sets it back to false.
        App.setIsVideoing(true);

        App.setCancelCall(true);

        channel = getIntent().getStringExtra("channel");
        peer = getIntent().getStringExtra("invitee");
        peerID = getIntent().getIntExtra("inviteeID", 0);
        mType = getIntent().getIntExtra("TYPE", 0);
        holder = DBAdapter.getHolderByIMEI(this, peer);
        // A missing extra gives 0, so the elapsed time is huge and the call exits; a push received
        // 70 000 ms ago also exits, because 70 000 exceeds 60 000.
        long pushTime = getIntent().getLongExtra("getPushTime", 0);
        if (holder == null || System.currentTimeMillis() - pushTime > 60*1000){
            // finish only takes effect after onCreate returns, so the setup below still runs;
            // setData returns early on a null holder.
            exitVideo();
        }
        setData();
        //如果60秒以上未接通，自动退出
        handler.postDelayed(hangUpRunnable, 60 * 1000);
        agoraManager = RtmManager.getInstance();
        // Registers for signal events before any join is started, so the answer path's results
        // reach onSignalEvent.
        agoraManager.setAgoraCallBackListener(this);
        MediaManager.getInstance().setMediaListener(this);
        rtcEngine = MediaManager.getInstance().getRtcEngine();
        // 设置视频编码参数
        int encodeResult = rtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_240x240,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_10,
                0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));
        // The result is only logged; the call goes ahead with the engine's current profile if this
        // fails.
        if (encodeResult == Constants.ERR_OK) {
            log("设置VideoProfile成功");
        } else {
            log("设置VideoProfile失败");
        }

        // Passes the call type on so MediaManager can enable video or audio as mType requires.
        MediaManager.getInstance().enableVideo(mType);
        // Only the two cancel actions are registered here, and onDestroy unregisters the receiver
        // after exitVideo.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cancel_video");
        filter.addAction("cancel_voice");
        registerReceiver(mReceiver, filter);
    }


    /**
     * 来电显示
     */
    private void setData() {
        // With no holder there is nothing to show; onCreate has already started the exit.
        if (holder == null) {
            return;
        }
        babyName.setText(holder.getHolderName());
        // A null avatar URL is passed as an empty string, with the boy avatar drawable as the
        // fallback image.
        GlideUtil.showImage(this, holder.getFullAvatar() == null ? "" : holder.getFullAvatar(),
                mWatchImage, R.drawable.avatar_1_holder_boy);
    }

    /**
     * Hides the answer button and shows the video area, then joins the signalling channel and
     * accepts the invite; joining the media channel waits for signal event 2.
     */
    public void answer() {
        // A grant at the prompt reaches here twice, through onPermissionsGranted and through
        // requestPermissionTask; the call is answered once.
        if (isAnswer)
            return;
        isAnswer = true;
        answerLiner.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        RtmManager.getInstance().joinChannelAsInvitee(channel);
        agoraManager.channelInviteAccept(channel, peer, 0, "");
    }

    /**
     * Ends a call that was already answered; there is no refusal message, unlike refuse.
     */
    public void hangUp() {
        exitVideo();

    }

    /**
     * 拒绝通话
     */
    private void refuse() {
        // The refusal is sent before exitVideo, which logs out of signalling and clears the
        // listener.
        agoraManager.channelInviteRefuse(channel, peer, peerID, "");
        exitVideo();

    }



    @OnClick({R.id.incoming_video_answer, R.id.incoming_video_hangup, R.id.incoming_set_voice_mute,
            R.id.incoming_set_voice_speaker})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.incoming_video_answer:
                // Ringing, vibration and the screen hold stop as soon as answer is tapped, even if
                // the permission prompt that follows is denied.
                RingModelManager.getInstance().stopRingtone();
                RingModelManager.getInstance().stopViberate();
                ScreenManager.releaseScreen();
                // Answering happens only through the permission check; with permissions already
                // granted it calls answer() at once.
                requestPermissionTask();
                break;
            case R.id.incoming_video_hangup:
                // Before answering the red button sends a refusal to the caller; after answering
                // it only tears down.
                if (isAnswer) {
                    hangUp();
                } else {
                    refuse();
                }
                break;
            case R.id.incoming_set_voice_mute:
                this.onLocalAudioMuteClicked(v);
                break;
            case R.id.incoming_set_voice_speaker:
                onSwitchSpeakerphoneClicked(v);
                break;

            default:
                break;
        }
    }

    @Override
    public void onMediaEvent(int event, final Object... data) {
        // Event codes come from MediaManager; each is handled on the UI thread because every case
        // changes views or finishes the activity.
        log("onMediaEvent：event = " + event + ", data = " + Arrays.toString(data));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (event) {
                    case 5:
                        // 对方离线
                        int uid = (int) data[0];
                        // The peer dropped out of the media channel; data[0] carries its uid, but
                        // any such event ends this call.
                        exitVideo();
                        break;
                    case 6:
                        // 本地用户离开
                        Toast.makeText(IncomingActivity.this, R.string.userHangUp, Toast.LENGTH_SHORT).show();
                        exitVideo();
                        break;
                    case 1:
                        // 音频路由变化
                        String routeChannel = (String) data[1];
                        if (isSameChannel(routeChannel)) {
                            boolean enableSpeaker = (boolean) data[0];
                            // When the speaker is asked for, a wired headset keeps it off; when it
                            // is not asked for, the routing is left as it is.
                            if (enableSpeaker) {
                                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                                boolean isHeadsetOn = audioManager.isWiredHeadsetOn();
                                if (isHeadsetOn) {
                                    MediaManager.getInstance().getRtcEngine().setEnableSpeakerphone(false);
                                } else {
                                    MediaManager.getInstance().getRtcEngine().setEnableSpeakerphone(true);
                                }
                            }
                        } else {
                            log("忽略状态");
                        }
                        break;
                    case 2:
                        // 远端视频首帧解码
                        videoView.removeView(localView);
                        // On Android O and later the remote surface is created before showSelf
                        // places the local one; below O the local surface is placed first.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (remoteView == null) {
                                FrameLayout surfaceContainer = findViewById(R.id.incoming_remote_view);
                                SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
                                surfaceContainer.addView(surface, new FrameLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                remoteView = surface;
                            }
                            showSelf();
                        }else {
                            showSelf();
                            if (remoteView == null) {
                                FrameLayout surfaceContainer = findViewById(R.id.incoming_remote_view);
                                SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
                                surfaceContainer.addView(surface, new FrameLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                remoteView = surface;
                            }
                        }
                        // Uid of the first remote frame's sender; it becomes the uid bound to
                        // remoteView.
                        peerUid = (int) data[0];
                        // set up remote view
                        if (MediaManager.getInstance().getRtcEngine().setupRemoteVideo(
                                new VideoCanvas(remoteView, VideoCanvas.RENDER_MODE_HIDDEN, peerUid)) < 0){
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // set up remote view
                                    MediaManager.getInstance().getRtcEngine().setupRemoteVideo(
                                            new VideoCanvas(remoteView, VideoCanvas.RENDER_MODE_HIDDEN, peerUid));
                                    remoteView.invalidate();
                                }
                            },10);

                        }

                        log("onFirstRemoteVideoDecoded " + Arrays.toString(data));
                        break;
                    // Connected: a K11 gets a countdown through setK11Time, and any other device
                    // gets a count-up clock; both read holder.getDevicetype.
                    case 4: {
                        // 接通成功
                        if (DeviceType.DEVICE_TYPE_K11.equals(holder.getDevicetype())) {
                            //41接通时处理
                            setK11Time();
                        } else {
                            //其他设备
                            setOtherVideoTime();
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        });

    }


    @Override
    public void onSignalEvent(int event, final Object... data) {
        // Event codes come from the signalling manager; 4, 7 and 11 check the channel in data[0],
        // while 6 ends the call without any channel check.
        log("onSignalEvent：event = " + event + ", data = " + Arrays.toString(data));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                String channelName;
                switch (event) {
                    case 4:
                        // 对方拒绝
                        channelName = (String) data[0];
                        if (isSameChannel(channelName)) {
                            log(peer + " Refused");
                            exitVideo();
                        } else {
                            log("忽略状态");
                        }
                        break;
                    case 11:
                        channelName = (String) data[0];
                        if (isSameChannel(channelName)) {
                            exitVideo();
                        } else {
                            log("忽略状态");
                        }
                        break;
                    case 6:
                        log(peer + " Left");
                        exitVideo();
                        break;
                    case 7:
                        channelName = (String) data[0];
                        if (isSameChannel(channelName)) {
                            log(peer + " Left");
                            exitVideo();
                        } else {
                            log("忽略状态");
                        }
                        break;
                    case 1:
                        // 登录结果
                        success = (Boolean) data[0];
                        String loginChannel = (String) data[1];
                        String loginPeer = (String) data[2];
                        if (success) {
                            log("登录声网成功，向手表发送视频通知");
                        } else {
                            log("登陆失败");
                            // Trace: count 1 to 4 on failure is raised to 2 to 5 and retried after
                            // 3 s; a failure at count 5 resets it to 1 and exits after 2 s, giving
                            // five attempts in all.
                            if (loginCount >= 5) {
                                loginCount = 1;//次数置为1
                                log("已尝试登录5次，均失败。");
                                log("已尝试登录5次，均失败。即将退出。");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        exitVideo();
                                    }
                                }, 2000);
                            } else {
                                loginCount = loginCount + 1;
                                log("登录声网失败，尝试第" + loginCount + "次登录声网");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        RtmManager.getInstance().login(user.getMobile(), loginChannel, loginPeer);
                                    }
                                }, 3000);
                            }
                        }
                        break;
                    case 2:
                        // 加入信令频道结果
                        channelName = (String) data[1];
                        if (isSameChannel(channelName)) {
                            if ((Boolean) data[0]) {
                                String joinedChannel = (String) data[1];
                                if (joinedChannel != null) {
                                    log("加入信令频道成功，开始加入媒体频道...");
                                    // The media channel is joined only after signalling succeeds;
                                    // media event 4 later starts the call clock.
                                    MediaManager.getInstance().joinChannel(joinedChannel);
                                } else {
                                    log("加入信令频道成功，但频道ID为空，即将退出");
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            exitVideo();
                                        }
                                    }, EXIT_DELAY);
                                }
                            } else {
                                log("加入频道失败");

                                // joinSignalCount is raised inside the delayed retry, so a failure
                                // seen at counts 1 to 4 retries after 1 s and a failure at count 5
                                // exits after EXIT_DELAY.
                                if (joinSignalCount >= 5) {
                                    log("已尝试加入信令频道5次，均失败。即将退出。");
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            exitVideo();
                                        }
                                    }, EXIT_DELAY);
                                } else {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            joinSignalCount = joinSignalCount + 1;
                                            log("加入信令频道失败，尝试第" + joinSignalCount + "次加入信令频道");
                                            agoraManager.joinChannelAsInvitee(channel);
                                        }
                                    }, JOIN_DELAY);
                                }

                            }
                        } else {
                            log("忽略状态");
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Number of the current signalling-join attempt, starting at 1; onSignalEvent event 2 reads it
     * and raises it.
     */
    private int joinSignalCount = 1;
    /**
     * Shows the connected layout for the call type, then starts a one-second countdown: 180 s for
     * video, 600 s for voice.
     */
    private void setK11Time() {
        // Video shows the caller in the top bar; voice hides the remote area and shows the mute
        // and speaker buttons.
        if (mType == 0) {
            topRel.setVisibility(View.VISIBLE);
            GlideUtil.showImage(this, holder.getFullAvatar() == null ? "" : holder.getFullAvatar(),
                    videoCallTopHead, R.drawable.avatar_1_holder_boy);
            videoCallTopName.setText(holder.getHolderName());
        } else {
            incomingRemoteRel.setVisibility(View.GONE);
            topRel.setVisibility(View.GONE);
            setMuteLiner.setVisibility(View.VISIBLE);
            setSpeakerLiner.setVisibility(View.VISIBLE);
        }


        if (mType == 0) {
            // The tick runs on the Timer thread and posts to the UI thread, so videoTime is
            // changed only on the UI thread.
            task = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            videoTime = videoTime - 1;
                            // At 30 s left a toast warns of the limit and the text reads
                            // "0:00:30"; at 0 the call ends; at other values 179 shows as "02:59".
                            if (videoTime == 30) {
                                Toast.makeText(IncomingActivity.this, R.string.Arrive_Max_callTime, Toast.LENGTH_SHORT).show();
                                babyName.setText(String.format(Locale.CHINA, "%d:%02d:%02d", videoTime / 3600, videoTime % 3600 / 60, videoTime % 60));
                            } else if (videoTime == 0) {
                                exitVideo();
                            } else {
                                babyName.setText(String.format(Locale.CHINA, "%02d:%02d", videoTime % 3600 / 60, videoTime % 60));
                            }

                        }
                    });
                }
            };

        } else {
            task = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Same countdown as video, starting from 600, so the first tick shows
                            // "09:59".
                            voiceTime = voiceTime - 1;
                            if (voiceTime == 30) {
                                Toast.makeText(IncomingActivity.this, R.string.Arrive_Max_callTime, Toast.LENGTH_SHORT).show();
                                babyName.setText(String.format(Locale.CHINA, "%d:%02d:%02d", voiceTime / 3600, voiceTime % 3600 / 60, voiceTime % 60));
                            } else if (voiceTime == 0) {
                                exitVideo();
                            } else {
                                babyName.setText(String.format(Locale.CHINA, "%02d:%02d", voiceTime % 3600 / 60, voiceTime % 60));
                            }

                        }
                    });
                }
            };
        }

        // The first tick comes 1 s after the call connects, then one tick per second until
        // exitVideo cancels the timer.
        mTimer = new Timer();
        mTimer.schedule(task, 1000, 1000);
    }

    /**
     * Same layout choice as setK11Time, with a different default avatar, followed by an
     * elapsed-time clock with no limit.
     */
    private void setOtherVideoTime() {
        if (mType == 0) {
            topRel.setVisibility(View.VISIBLE);
            GlideUtil.showImage(this, holder.getFullAvatar() == null ? "" : holder.getFullAvatar(),
                    videoCallTopHead, R.drawable.default_no_watch);
            videoCallTopName.setText(holder.getHolderName());
        } else {
            incomingRemoteRel.setVisibility(View.GONE);
            topRel.setVisibility(View.GONE);
            setMuteLiner.setVisibility(View.VISIBLE);
            setSpeakerLiner.setVisibility(View.VISIBLE);
        }
        if (mType == 0) {
            // Both branches tick in the same way; only the layout set above differs between video
            // and voice.
            task = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            otherVoiceTime = otherVoiceTime + 1;
                            // Below an hour 75 s shows as "01:15"; from 3600 the hours appear, so
                            // 3725 s shows as "1:02:05".
                            if (otherVoiceTime >= 3600) {
                                babyName.setText(String.format(Locale.CHINA, "%d:%02d:%02d", otherVoiceTime / 3600, otherVoiceTime % 3600 / 60, otherVoiceTime % 60));

                            } else {
                                babyName.setText(String.format(Locale.CHINA, "%02d:%02d", otherVoiceTime % 3600 / 60, otherVoiceTime % 60));
                            }

                        }
                    });
                }
            };

        } else {
            task = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            otherVoiceTime = otherVoiceTime + 1;
                            if (otherVoiceTime >= 3600) {
                                babyName.setText(String.format(Locale.CHINA, "%d:%02d:%02d", otherVoiceTime / 3600, otherVoiceTime % 3600 / 60, otherVoiceTime % 60));

                            } else {
                                babyName.setText(String.format(Locale.CHINA, "%02d:%02d", otherVoiceTime % 3600 / 60, otherVoiceTime % 60));
                            }

                        }
                    });
                }
            };
        }

        // Ticks every second from 1 s after connection until exitVideo cancels mTimer and task.
        mTimer = new Timer();
        mTimer.schedule(task, 1000, 1000);
    }


    /**
     * A null channel never matches, so events without a channel name are ignored by the callers
     * that check it.
     */
    private boolean isSameChannel(String channel) {
        return channel != null && channel.equals(this.channel);
    }

    /**
     * Can run more than once, for example from an event and again from onDestroy after finish;
     * task and mTimer are set to null after cancelling so a second run skips them.
     */
    private void exitVideo() {
        RingModelManager.getInstance().stopRingtone();
        ScreenManager.releaseScreen();
        RingModelManager.getInstance().stopViberate();
        if (rtcEngine != null) {
            rtcEngine.stopAudioRecording();
            rtcEngine.stopPreview();

        }
        if (agoraManager != null) {
            // Logs out and leaves signalling before the listener is cleared, so any events this
            // triggers may still arrive before the listener is removed.
            agoraManager.logout();
            agoraManager.leaveChannel(channel, peer);
            agoraManager.setAgoraCallBackListener(null);

        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // The 60 s timeout goes with this call, so it never ends a later one.
        handler.removeCallbacks(hangUpRunnable);
        // The media channel is left and its listener cleared after signalling, so no more media
        // events reach this finishing activity.
        MediaManager.getInstance().leaveChannel();
        MediaManager.getInstance().setMediaListener(null);
        App.setIsVideoing(false);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // finish is skipped when the activity is already finishing, as it is when this runs from
        // onDestroy.
        if (!IncomingActivity.this.isFinishing()) {
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down even when the system destroys the activity without any call event, then drops
        // the receiver that onCreate registered.
        exitVideo();
        unregisterReceiver(mReceiver);
    }

    private void log(String message) {
        // Logs at info level with TAG in front of the message.
        LogUtils.i(TAG + "  " + message);
    }

    private void showSelf() {
        // The preview is stopped before the surface is placed and restarted at the end, so it
        // always draws into the surface's current container.
        rtcEngine.stopPreview();
        if (localView == null) {
            // The channel profile is set only the first time, together with creating the surface.
            rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
            localView = RtcEngine.CreateRendererView(getApplicationContext());
        }

        // Once answered the preview goes into the small localLayout, otherwise into the
        // full-screen videoView; removing it first keeps the same surface from being added to one
        // container twice.
        if (isAnswer){
            localLayout.removeView(localView);
            localLayout.addView(localView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }else {
            videoView.removeView(localView);
            videoView.addView(localView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        rtcEngine.setupLocalVideo(new VideoCanvas(localView));
        rtcEngine.startPreview();
    }

    /**
     * Holds the caller's own preview after answering; injected by ViewUtils like the fields above.
     */
    @ViewInject(R.id.incoming_local_view)
    private FrameLayout localLayout;

    /**
     * The button's selected state stores the mute setting: selected means muted, and the icon is
     * tinted with the main color.
     */
    public void onLocalAudioMuteClicked(View view) {
        ImageView iv = (ImageView) view;
        if (iv.isSelected()) {
            iv.setSelected(false);
            iv.clearColorFilter();
        } else {
            iv.setSelected(true);
            iv.setColorFilter(getResources().getColor(R.color.main_color), PorterDuff.Mode.MULTIPLY);
        }

        rtcEngine.muteLocalAudioStream(iv.isSelected());
    }

    /**
     * Toggles the same way as mute; view and iv are the same object, so the speaker follows the
     * new selected state.
     */
    public void onSwitchSpeakerphoneClicked(View view) {
        ImageView iv = (ImageView) view;
        if (iv.isSelected()) {
            iv.setSelected(false);
            iv.clearColorFilter();
        } else {
            iv.setSelected(true);
            iv.setColorFilter(getResources().getColor(R.color.main_color), PorterDuff.Mode.MULTIPLY);
        }

        rtcEngine.setEnableSpeakerphone(view.isSelected());
    }

    /**
     * EasyPermissions calls this again after a grant under ARRAY_PERM, so the check is repeated
     * and answer() is reached from here as well.
     */
    @AfterPermissionGranted(ARRAY_PERM)
    public void requestPermissionTask(){
        if (hasAllPermissions()) {
            answer();
        }else {
            // The prompt reports back through onRequestPermissionsResult, which leads to
            // onPermissionsGranted or onPermissionsDenied.
            EasyPermissions.requestPermissions(this, getString(R.string.please_allow_permission), ARRAY_PERM, PERMISSION_AGORA);

        }
    }

    private boolean hasAllPermissions() {
        return EasyPermissions.hasPermissions(this, PERMISSION_AGORA);
    }

    //------------ Begin:接受权限成功和失败后的回落 --------------

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Answers without checking the request code or which of the perms were granted; answer()
        // itself ignores a second call.
        answer();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Any denial refuses the call, so the caller is told and the screen closes.
        refuse();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so EasyPermissions can call the callbacks here and re-run the
        // @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    //------------ End:接受权限成功和失败后的回落 --------------

    //------------ Begin:权限弹窗的两个默认按钮的回调 --------------
    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {
        // Declining the rationale dialog refuses the call, the same as denying the permission.
        refuse();
    }

    //------------ End:权限弹窗的两个默认按钮的回调 --------------

    @Override
    public void onBackPressed() {

    }

}
