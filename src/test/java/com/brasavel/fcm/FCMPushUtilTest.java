/*
 * Feeds FCM data maps to the app's messaging service and checks what each push leaves behind: the
 * posted notification, saved push rows counted per holder, a tab's new flag, a started map screen
 * or the music volume. A notification's id is 10 plus the holder id plus a per-kind number, which
 * is the cmd for alerts and SOS and 2 for a chat. Each test logs in and counts the holder's rows
 * before pushing, so rows left by earlier tests do not matter.
 */
package com.brasavel.fcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.database.AppSetDB;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.push.NotificationCenter;
import com.brasavel.capsule.server.StandInServer;
import com.brasavel.capsule.ui.map.PushMsgDetailMapActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FCMPushUtilTest {
    private StandInServer server;
    /**
     * JUnit makes a new instance for each test, so this always holds that test's Robolectric
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer("stubs/seed.json");
        TestSupport.grantPermissions();
        DBAdapter.deleteAllHolder(app);     // the first watch is the current one, whatever ran before
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopServer(server);
    }

    /** What FCM hands the app's messaging service: the data map. */
    private void push(String... keyValues) {
        Map<String, String> data = new HashMap<String, String>();
        // Arguments are read in key, value order; an odd count throws
        // ArrayIndexOutOfBoundsException at the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        // setupService creates the service first; idling the main looper then runs what it posted,
        // so notifications and started activities exist for the asserts.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("fcm", data));
        ShadowLooper.idleMainLooper();
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void anAlertShowsTheTitleAndTextItCarriesAndIsSaved() throws Exception {
        TestSupport.loginToMain("alerts@example.com", "secret");
        int unread = DBAdapter.countAllPushData(app, 1401);
        push("cmd", "17", "holderId", "1401", "name", "Leo",
                "notification", "{\"title\":\"Low battery\",\"body\":\"Leo's watch is at 10 %\"}");
        // cmd 17 for holder 1401 gives id 10 + 1401 + 17 = 1428.
        Notification n = notification(10 + 1401 + 17);
        assertEquals("Low battery", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Leo's watch is at 10 %", n.extras.getString(Notification.EXTRA_TEXT));
        // The alert is saved as one more row for 1401, and tab 1 of that holder is flagged new.
        assertEquals(unread + 1, DBAdapter.countAllPushData(app, 1401));
        assertTrue(NotificationCenter.isTabNew(app, 1, 1401));

        // An SOS with its position opens the alert map (Android 10 and later) and is saved.
        push("cmd", "14", "holderId", "1401", "name", "Leo", "latitude", "48.85", "longitude", "2.29",
                "datatime", "2026-01-02 10:00:00", "notification", "{\"title\":\"SOS\",\"body\":\"Leo needs help\"}");
        // A position makes the SOS start PushMsgDetailMapActivity directly, besides posting
        // notification 10 + 1401 + 14 = 1425.
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(PushMsgDetailMapActivity.class.getName(), map.getComponent().getClassName());
        assertNotNull(notification(10 + 1401 + 14));
        // Two rows now: the alert and the SOS.
        assertEquals(unread + 2, DBAdapter.countAllPushData(app, 1401));
    }

    @Test
    public void anSosNamingItsWatchInFromKeyIsShownAndSavedForIt() throws Exception {
        TestSupport.loginToMain("alerts@example.com", "secret");
        int unread = DBAdapter.countAllPushData(app, 1401);
        // This alert goes first, so the count below grows by two across both pushes.
        push("cmd", "17", "holderId", "1401", "notification", "{\"title\":\"Low battery\",\"body\":\"10 %\"}");
        // Without a position there is no map: before the first is tapped, a notification opens
        // the SOS in the message list.
        push("cmd", "14", "from_key", "1401", "datatime", "2026-01-02 11:00:00",
                "notification", "{\"title\":\"SOS\",\"body\":\"Leo needs help\"}");
        Notification n = notification(10 + 1401 + 14);
        assertNotNull(n);
        // The intent behind the tap carries cmd 14.
        assertEquals(14, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("cmd", 0));
        // Both pushes are saved for 1401, although the SOS names its watch only in from_key.
        assertEquals(unread + 2, DBAdapter.countAllPushData(app, 1401));

        push("cmd", "14", "from_key", "1401", "latitude", "48.85", "longitude", "2.29",
                "datatime", "2026-01-02 11:05:00", "notification", "{\"title\":\"SOS\",\"body\":\"Leo needs help\"}");
        Intent map = shadowOf(app).getNextStartedActivity();
        // The map's PushMessageData gets holder 1401 from from_key.
        assertEquals(1401, ((PushMessageData) map.getSerializableExtra("messagedata")).getHolderId());
    }

    @Test
    public void forcedRingRaisesTheMutedMusicTheSosPlaysOn() throws Exception {
        TestSupport.loginToMain("alerts@example.com", "secret");
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Forced ring on, ring volume at 3 and music muted; after a cmd 15 push, the music stream
        // must be at its maximum.
        AppSetDB.setForeRing(app, true);
        audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        push("cmd", "15", "holderId", "1401", "notification", "{\"title\":\"Fence\",\"body\":\"Leo left\"}");
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void anAndroidWatchPushIsItsChat() throws Exception {
        TestSupport.loginToMain("alerts@example.com", "secret");
        int unread = DBAdapter.countAllPushData(app, 1402);
        push("cmd", "31", "from_key", "1402", "notification", "{\"title\":\"Kai\",\"body\":\"hello\"}");
        // cmd 31 from 1402 is posted as 10 + 1402 + 2 = 1414, not under its cmd.
        assertEquals("hello", notification(10 + 1402 + 2).extras.getString(Notification.EXTRA_TEXT));
        assertTrue(NotificationCenter.isTabNew(app, 2, 1402));
        // The chat flags tab 2 of that watch as new but adds no saved push row.
        assertEquals(unread, DBAdapter.countAllPushData(app, 1402));
    }
}
