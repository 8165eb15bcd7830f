package com.brasavel.capsule.ui.video;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.server.StandInServer;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.fcm.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import io.agora.rtc.RtcEngine;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.RtmClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IncomingActivityTest {
    /**
     * The caller id of every invitation; channels are this IMEI plus an underscore and a number,
     * so each call in each test has a channel of its own.
     */
    private static final String IMEI = "350000000001501";
    private StandInServer server;
    private Application app;
    private RtcEngine engine;
    private RtmClient rtm;
    private MainTabActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer("stubs/seed.json");
        app = RuntimeEnvironment.getApplication();
        TestSupport.grantPermissions();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // The same engine and RTM client that the app's singletons hand out, so the assertions see
        // the app's own joins, logins and accepted or refused invitations.
        engine = MediaManager.getInstance().getRtcEngine();
        rtm = RtmManager.getInstance().getRtmSignal();
        // Kept because ringing() passes it to TestSupport.next to get the IncomingActivity it
        // started.
        main = TestSupport.loginToMain("video@example.com", "secret");
    }

    @After
    public void tearDown() throws Exception {
        // The flag is static, so a test that ran in the background would otherwise change how the
        // next test's calls open.
        App.appRunBackGround = false;
        TestSupport.stopServer(server);
    }

    /** The watch's FCM push (cmd 50 a video call, 51 and 56 cancels) for its channel. */
    private void push(int cmd, String channel) {
        // Only cmd and channel vary between calls; the title "Kai" and the body "Kai is calling"
        // are what the call screen and the notification are later checked against.
        Map<String, String> data = new HashMap<String, String>();
        data.put("cmd", String.valueOf(cmd));
        data.put("holderId", "1501");
        data.put("channel", channel);
        data.put("notification", "{\"title\": \"Kai\", \"body\": \"Kai is calling\"}");
        // A fresh service per push; idling the main looper afterwards runs what the service posted
        // before the caller asserts.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("fcm", data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The push, then the watch's RTM invitation into the channel; returns the invitation. */
    private RemoteInvitation watchCalls(String channel) throws InterruptedException {
        push(50, channel);
        // The invitation is delivered only once the push has left the RTM client logged in, that
        // is, once it has a user id.
        TestSupport.waitFor("the RTM login", () -> rtm.getUserId() != null);
        // Overrides only caller, channel and a state of 0; the same object is returned so the
        // accepted and refused lists can be searched for it.
        RemoteInvitation invitation = new RemoteInvitation() {
            public String getCallerId() {
                return IMEI;
            }

            public String getChannelId() {
                return channel;
            }

            public int getState() {
                return 0;
            }
        };
        // Delivered straight to the listener the app set on the call manager, as an invitation
        // from the watch would arrive.
        rtm.getRtmCallManager().getEventListener().onRemoteInvitationReceived(invitation);
        return invitation;
    }

    private IncomingActivity ringing() throws InterruptedException {
        // peekNextStartedActivity leaves the intent queued, so TestSupport.next can still take it.
        TestSupport.waitFor("the incoming call", () -> shadowOf(app).peekNextStartedActivity() != null);
        return TestSupport.next(main, IncomingActivity.class);
    }

    private boolean vibrating() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    @Test
    public void pushAndInvitationRingThenAnsweringJoinsTheCall() throws Exception {
        RemoteInvitation invitation = watchCalls(IMEI + "_1");
        IncomingActivity call = ringing();
        assertTrue(vibrating());
        // Ringing holds the latest wake lock, and answering is checked to release it.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals("Kai", ((TextView) call.findViewById(R.id.incoming_video_user_name)).getText().toString());

        call.findViewById(R.id.incoming_video_answer).performClick();
        assertFalse(vibrating());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The RTC join completes after the click, so it is awaited before the RTM channel and the
        // accepted invitation are checked.
        TestSupport.waitFor("the RTC channel", () -> (IMEI + "_1").equals(engine.getChannel()));
        assertTrue(rtm.getChannel(IMEI + "_1").isJoined());
        assertTrue(rtm.getRtmCallManager().getAccepted().contains(invitation));

        // Remote user 7 joins and its video state becomes 2, after which the remote canvas's view
        // must sit inside incoming_remote_view.
        engine.getEventHandler().onUserJoined(7, 0);
        engine.getEventHandler().onRemoteVideoStateChanged(7, 2, 0, 0);
        assertEquals(call.findViewById(R.id.incoming_remote_view), engine.getRemoteCanvas().view.getParent());
        // Once connected, the user-name view shows the call's elapsed time; the wait ends at its
        // first tick, 00:01.
        TextView time = call.findViewById(R.id.incoming_video_user_name);
        TestSupport.waitFor("the call's time", () -> "00:01".equals(time.getText().toString()));

        call.findViewById(R.id.incoming_video_hangup).performClick();
        assertTrue(call.isFinishing());
        // Hanging up an answered call leaves the RTC channel and logs out of RTM as well as
        // finishing the screen.
        assertNull(engine.getChannel());
        assertNull(rtm.getUserId());
    }

    @Test
    public void refusingRefusesTheInvitationAndTheNextIsAnsweredAtThePrompt() throws Exception {
        RemoteInvitation invitation = watchCalls(IMEI + "_2");
        IncomingActivity call = ringing();
        long rang = SystemClock.uptimeMillis();
        call.findViewById(R.id.incoming_video_hangup).performClick();
        assertTrue(call.isFinishing());
        assertFalse(vibrating());
        // Refusing lands the invitation in the refused list and never joins an RTC channel.
        assertTrue(rtm.getRtmCallManager().getRefused().contains(invitation));
        assertNull(engine.getChannel());

        // The next call, answered once camera and microphone are granted at the prompt, is
        // accepted once, and the refused call's 60 s timeout leaves it going.
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // Denied before the next call, so the answer click must ask for them instead of joining at
        // once.
        shadowOf(app).denyPermissions(perms);
        RemoteInvitation next = watchCalls(IMEI + "_7");
        call = ringing();
        call.findViewById(R.id.incoming_video_answer).performClick();
        // 126 is the request code of the answer's permission request; the same code is fed back
        // with both results 0 (PERMISSION_GRANTED) to carry the answer on.
        assertEquals(126, shadowOf(call).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(perms);
        call.onRequestPermissionsResult(126, perms, new int[]{0, 0});
        TestSupport.waitFor("the RTC channel", () -> (IMEI + "_7").equals(engine.getChannel()));
        // A frequency of 1 shows the invitation was accepted once, not once for the denied click
        // and again after the grant.
        assertEquals(1, Collections.frequency(rtm.getRtmCallManager().getAccepted(), next));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(rang + 60100 - SystemClock.uptimeMillis()));
        // The first call's timeout has passed and the second call is still in its channel.
        assertEquals(IMEI + "_7", engine.getChannel());
        call.findViewById(R.id.incoming_video_hangup).performClick();
    }

    @Test
    public void cancelPushesCloseTheirOwnCallOnly() throws Exception {
        watchCalls(IMEI + "_3");
        IncomingActivity call = ringing();
        // A cancel for another channel leaves this screen ringing; only the matching channel
        // closes it.
        push(51, IMEI + "_other");
        assertFalse(call.isFinishing());
        push(51, IMEI + "_3");
        assertTrue(call.isFinishing());
        assertFalse(vibrating());

        watchCalls(IMEI + "_4");
        call = ringing();
        // cmd 56 closes a ringing call just as 51 does.
        push(56, IMEI + "_4");
        assertTrue(call.isFinishing());
    }

    @Test
    public void twoCallsInTheBackgroundOpenTheLatestOnceWhenTheAppIsBack() throws Exception {
        // Both calls arrive while the flag says background, so no screen starts until it is set
        // back to false.
        App.appRunBackGround = true;
        watchCalls(IMEI + "_9");
        watchCalls(IMEI + "_10");
        App.appRunBackGround = false;
        TestSupport.waitFor("the incoming call", () -> shadowOf(app).peekNextStartedActivity() != null);
        // Only the later call, _10, opens; getNextStartedActivity consumes that intent, so the
        // final peek sees any other start that follows.
        assertEquals(IMEI + "_10", shadowOf(app).getNextStartedActivity().getStringExtra("channel"));
        for (int i = 0; i < 100; i++) {     // 4 s of the countdowns' real-time ticks
            // Each round advances looper time by 50 ms and wall-clock time by 40 ms, so timers on
            // either clock get their chance to start a second screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(40);
        }
        // The earlier call, _9, never opens.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void inTheBackgroundAFullScreenNotificationOpensTheCall() throws Exception {
        App.appRunBackGround = true;
        watchCalls(IMEI + "_5");
        // In the background the call still vibrates, but it posts notification 0 instead of
        // starting the activity.
        assertTrue(vibrating());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestSupport.waitFor("the notification", () -> shadowOf(nm).getNotification(0) != null);
        Notification notification = shadowOf(nm).getNotification(0);
        assertEquals("Kai is calling", shadowOf(notification).getContentText().toString());
        assertNull(shadowOf(app).peekNextStartedActivity());

        // Sending the full-screen intent is what opens the call screen, with the notified channel
        // as its extra.
        notification.fullScreenIntent.send();
        IncomingActivity call = ringing();
        assertEquals(IMEI + "_5", call.getIntent().getStringExtra("channel"));
        call.findViewById(R.id.incoming_video_hangup).performClick();
        assertTrue(call.isFinishing());

        // A call the watch canceled before the tap no longer opens.
        watchCalls(IMEI + "_6");
        push(51, IMEI + "_6");
        // Id 0 now holds the notification of the _6 call, still posted after its cancel; sending
        // its full-screen intent and idling starts nothing.
        shadowOf(nm).getNotification(0).fullScreenIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).peekNextStartedActivity());
    }
}
