/*
 * Runs the video call screen under Robolectric, with the RTC engine and the RTM client that the
 * app's managers hand out. These record channels, invitations, canvases and audio state, and let
 * the tests trigger their callbacks. A test opens a call, either from the home tile or straight
 * from an intent with a holder id, waits for the RTM invitation to the watch, and then plays the
 * watch's part through the engine's event handler or the channel listener. Most tests advance the
 * main looper by set amounts to check the timers. The server's call records and notifications show
 * what the screen reported.
 */
package com.brasavel.capsule.ui.video;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.server.StandInServer;
import com.brasavel.capsule.ui.MainTabActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import io.agora.rtc.RtcEngine;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AgoraVideoActivityTest {
    private StandInServer server;
    /**
     * Fetched once in setup and shared with the screen, because the screen uses the same singleton
     * instance.
     */
    private RtcEngine engine;
    private RtmClient rtm;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer("stubs/seed.json");
        TestSupport.grantPermissions();
        // The camera and microphone grants come on top of the shared ones, as a call needs both.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        engine = MediaManager.getInstance().getRtcEngine();
        rtm = RtmManager.getInstance().getRtmSignal();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopServer(server);
    }

    /** Waits until the phone has invited the watch into the call's channel, and returns the invitation. */
    private LocalInvitation invited(int before) throws InterruptedException {
        // Waits until the list of sent invitations grows past the count taken before the call; the
        // item at that old count is this call's invitation.
        TestSupport.waitFor("the invitation", () -> rtm.getRtmCallManager().getSent().size() > before);
        return rtm.getRtmCallManager().getSent().get(before);
    }

    private AgoraVideoActivity open(long holderId) throws InterruptedException {
        // setup takes the screen through create, start and resume, which starts the call flow.
        return Robolectric.buildActivity(AgoraVideoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AgoraVideoActivity.class).putExtra("holderId", holderId)).setup().get();
    }

    @Test
    public void homeTileCallsTheWatchWhichAnswersUntilHangUp() throws Exception {
        MainTabActivity main = TestSupport.loginToMain("video@example.com", "secret");
        TextView name = main.findViewById(R.id.main_username);
        // Waits until the watch's data has loaded, because the tile needs it to know which watch
        // to call.
        TestSupport.waitFor("the watch's name", () -> "Kai".equals(name.getText().toString()));
        // Counted before the tile is clicked, because other tests may have left invitations in the
        // shared client.
        int before = rtm.getRtmCallManager().getSent().size();
        main.findViewById(R.id.row2Cloumn2Layout).performClick();
        AgoraVideoActivity call = TestSupport.next(main, AgoraVideoActivity.class);

        // RTM login, SEND_VIDEO_REQUEST, then the channel, the RTC join and the invitation to the IMEI.
        LocalInvitation invitation = invited(before);
        // The RTM user id is the login name with its at sign replaced by a dollar sign.
        assertEquals("video$example.com", rtm.getUserId());
        // The server must have been told about the join for this watch.
        assertTrue(server.getSent(1501).contains("notifyJoinChannel"));
        assertEquals("350000000001501", invitation.getCalleeId());
        // The channel name starts with the callee id and an underscore.
        assertTrue(invitation.getChannelId().startsWith("350000000001501_"));
        assertEquals(invitation.getChannelId(), engine.getChannel());
        // The phone joins both the RTC channel and the RTM channel of the same name.
        assertTrue(rtm.getChannel(invitation.getChannelId()).isJoined());

        // The watch joins and sends its video: its view shows and the time counts up.
        engine.getEventHandler().onUserJoined(7, 0);
        // Only once the remote video state changes is the remote canvas bound to uid 7 inside the
        // remote view.
        engine.getEventHandler().onRemoteVideoStateChanged(7, 2, 0, 0);
        assertEquals(7, engine.getRemoteCanvas().uid);
        assertEquals(call.findViewById(R.id.remote_view), engine.getRemoteCanvas().view.getParent());
        assertEquals(call.findViewById(R.id.local_view), engine.getLocalCanvas().view.getParent());
        TextView time = call.findViewById(R.id.video_time);
        // The timer counts up from zero, so one second in it reads "00:01".
        TestSupport.waitFor("the call's time", () -> "00:01".equals(time.getText().toString()));

        // Each button is a toggle: a second click undoes the first.
        call.findViewById(R.id.voice_mute_image).performClick();
        assertTrue(engine.isLocalAudioMuted());
        call.findViewById(R.id.voice_mute_image).performClick();
        assertFalse(engine.isLocalAudioMuted());
        call.findViewById(R.id.voice_speaker_image).performClick();
        assertTrue(engine.isSpeakerphoneEnabled());
        call.findViewById(R.id.voice_speaker_image).performClick();
        assertFalse(engine.isSpeakerphoneEnabled());

        call.findViewById(R.id.video_end_call).performClick();
        assertTrue(call.isFinishing());
        // Hanging up leaves the RTC channel, which clears the engine's channel.
        assertEquals(null, engine.getChannel());
        TestSupport.waitFor("the call's record", () -> server.getCalls(1501).contains("endTime"));
        // The record is the first item of the call list, and its end time must be at or after its
        // start.
        JsonObject record = JsonParser.parseString(server.getCalls(1501)).getAsJsonArray().get(0).getAsJsonObject();
        long start = record.get("startTime").getAsLong();
        assertTrue(start > 0 && record.get("endTime").getAsLong() >= start);
    }

    @Test
    public void type41CountsDownAndEndsWhenTheWatchLeaves() throws Exception {
        TestSupport.loginToMain("video@example.com", "secret");
        int before = rtm.getRtmCallManager().getSent().size();
        AgoraVideoActivity call = open(1502);
        final String channel = invited(before).getChannelId();
        engine.getEventHandler().onUserJoined(9, 0);
        TextView time = call.findViewById(R.id.video_time);
        // This holder's call counts down instead of up; one second after the watch joins it shows
        // "02:59".
        TestSupport.waitFor("the countdown", () -> "02:59".equals(time.getText().toString()));

        // Sends the leave event for this call's channel; a member of any other channel would not
        // end it.
        rtm.getChannel(channel).getListener().onMemberLeft(new RtmChannelMember() {
            @Override
            public String getChannelId() {
                return channel;
            }
        });
        // The screen finishes at once when the watch leaves, while the record is still sent
        // afterwards.
        assertTrue(call.isFinishing());
        TestSupport.waitFor("the call's record", () -> server.getCalls(1502).contains("endTime"));
    }

    @Test
    public void unansweredCallEndsAfterAMinuteWithNoRecord() throws Exception {
        TestSupport.loginToMain("video@example.com", "secret");
        int before = rtm.getRtmCallManager().getSent().size();
        // Taken before the open, so the waits below are measured from when the call began.
        long opened = SystemClock.uptimeMillis();
        AgoraVideoActivity call = open(1501);
        invited(before);
        // Advances the clock to 59 seconds after the open, one second short of the timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(opened + 59000 - SystemClock.uptimeMillis()));
        assertFalse(call.isFinishing());
        // Two more seconds bring it to 61, past the minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(call.isFinishing());
        assertEquals(null, engine.getChannel());
        // An unanswered call leaves an empty record list.
        assertEquals(new JsonArray().toString(), server.getCalls(1501));
    }

    @Test
    public void anEndedCallStopsItsDotsAndItsTimeoutSparesTheNextCall() throws Exception {
        TestSupport.loginToMain("video@example.com", "secret");
        int before = rtm.getRtmCallManager().getSent().size();
        long opened = SystemClock.uptimeMillis();
        AgoraVideoActivity first = open(1501);
        invited(before);
        first.findViewById(R.id.video_end_call).performClick();
        TextView dots = first.findViewById(R.id.video_dial_dot);
        String shown = dots.getText().toString();
        // One second after hanging up the dot text is unchanged, which shows the dialing animation
        // stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(shown, dots.getText().toString());

        // The second call opens while the first one's timeout would still be pending.
        AgoraVideoActivity second = open(1501);
        String channel = invited(before + 1).getChannelId();
        // Advances to 60.5 seconds after the first open. If the first timeout were still armed it
        // would now clear the channel, and the second call must keep it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(opened + 60500 - SystemClock.uptimeMillis()));
        assertEquals(channel, engine.getChannel());
        second.findViewById(R.id.video_end_call).performClick();

        // A watch that is not on the phone: no call, the screen closes.
        ActivityController<AgoraVideoActivity> unknown = Robolectric.buildActivity(AgoraVideoActivity.class,
                new Intent().putExtra("holderId", 9999L)).setup();
        // A holder id not stored on the phone ends the screen at once, with no call.
        assertTrue(unknown.get().isFinishing());
        unknown.destroy();
    }

    @Test
    public void serverRefusalsShowTheirToastsAndEndTheCall() throws Exception {
        TestSupport.loginToMain("video@example.com", "secret");
        // Each pair holds a holder id whose server reply refuses the call, together with the toast
        // expected for it.
        String[][] cases = {{"1503", "Video calls are switched off on Tim's watch"},
                {"1504", "The watch is in class mode and cannot take calls"}, {"1505", "The watch is offline"}};
        for (String[] c : cases) {
            AgoraVideoActivity call = open(Long.parseLong(c[0]));
            TestSupport.waitFor(c[1], () -> c[1].equals(ShadowToast.getTextOfLatestToast()));
            TestSupport.waitFor("the end of the call", call::isFinishing);
            // Each refusal also logs out of RTM, so the next case starts with no user.
            assertEquals(null, rtm.getUserId());
        }
    }
}
