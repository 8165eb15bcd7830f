/*
 * Robolectric tests for the app's handling of JPush broadcasts. Each test logs in against the
 * StandInServer, then sends a broadcast whose JSON extras carry a command code and a holder id. It
 * checks the posted notifications, the saved alert count, unread tab flags, refresh broadcasts,
 * started activities and fetched chats. Notifications are looked up by id 10 + holderId + cmd, so
 * cmd 15 on holder 1401 is id 1426. tearDown waits for outstanding replies before the server
 * stops.
 */
package com.brasavel.capsule.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.view.View;
import android.widget.RadioButton;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brasavel.capsule.R;
import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.server.StandInServer;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.capsule.ui.SOSDialogNoAddressActivity;
import com.brasavel.capsule.ui.chat.ChatDbFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    private StandInServer server;
    /**
     * JUnit builds a new instance per test, so this is the application Robolectric set up for that
     * test.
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

    /** What JPush broadcasts: the packet's extras as JSON, the alert text apart. */
    public static void push(String alert, Object... extras) throws Exception {
        broadcast(JPushInterface.ACTION_MESSAGE_RECEIVED, alert, extras);
    }

    /** What JPush broadcasts with this action for a push. */
    private static void broadcast(String action, String alert, Object... extras) throws Exception {
        JSONObject json = new JSONObject();
        // Extras are name, value pairs; an odd count makes extras[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            json.put((String) extras[i], extras[i + 1]);
        }
        Application app = RuntimeEnvironment.getApplication();
        // The package restricts delivery to this app's own receivers; the category and extras are
        // as JPush sends them.
        app.sendBroadcast(new Intent(action).addCategory("com.brasavel.capsule")
                .setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_ALERT, alert)
                .putExtra(JPushInterface.EXTRA_EXTRA, json.toString()));
        // Runs the receiver and whatever it posts, so callers can assert right after push.
        ShadowLooper.idleMainLooper();
    }

    private Notification notification(int id) {
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Null when no notification with that id was posted.
        return nm.getNotification(id);
    }

    @Test
    public void anAlertIsNotifiedSavedFlaggedAndOpensTheMessageTab() throws Exception {
        MainTabActivity main = TestSupport.loginToMain("alerts@example.com", "secret");
        // Counting before the push keeps the assertion independent of seed data.
        int unread = DBAdapter.countAllPushData(app, 1401);
        push("Leo left the park", "cmd", "15", "holderId", "1401", "name", "Leo",
                "datatime", "2026-01-02 10:00:00", "latitude", "48.85", "longitude", "2.29");

        // Id 10 + 1401 + 15 = 1426.
        Notification n = notification(10 + 1401 + 15);
        assertNotNull(n);
        assertEquals(app.getString(R.string.default_notification_channel_id), n.getChannelId());
        assertEquals(app.getString(R.string.message_type_fence), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(unread + 1, DBAdapter.countAllPushData(app, 1401));
        assertTrue(NotificationCenter.isTabNew(app, 1, 1401));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ivUnreadSysMsg).getVisibility());

        // The user taps the notification: the main screen comes back on the message tab.
        Intent opened = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainTabActivity.class.getName(), opened.getComponent().getClassName());
        // Delivers the intent as the system would to the running activity when the notification is
        // tapped.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, opened);
        assertTrue(((RadioButton) main.findViewById(R.id.rbMsg)).isChecked());

        // A chat push is neither saved nor a message: it flags the chat tab and fetches the chat.
        // Its notification opens the chat, not the alert's message tab.
        push("voice", "cmd", "2", "holderId", "1401", "name", "Leo");
        // The chat notification at id 1413 carries cmd 2, not the alert's message-tab intent.
        assertEquals(2, shadowOf(notification(10 + 1401 + 2).contentIntent).getSavedIntent().getIntExtra("cmd", 0));
        assertTrue(NotificationCenter.isTabNew(app, 2, 1401));
        // The alert count for 1401 is 0 here, after the message tab was opened through the
        // notification, and the chat push added nothing.
        assertEquals(0, DBAdapter.countAllPushData(app, 1401));
        // The chat arrives by a later request, so the test waits for a row in the store keyed by
        // these two ids.
        TestSupport.waitFor("the watch's chat", () -> chatCount("1400", "1401") > 0);
    }

    @Test
    public void deviceListAndPositionRefreshes() throws Exception {
        MainTabActivity main = TestSupport.loginToMain("alerts@example.com", "secret");
        // 22: the admin agreed; the list of watches is fetched again.
        DBAdapter.deleteAllHolder(main);
        push(null, "cmd", "22", "holderId", "1401");
        TestSupport.waitFor("the watch list again", () -> DBAdapter.getHolders(app).size() == 2);
        assertNotNull(notification(10 + 1401 + 22));

        final Intent[] refresh = new Intent[1];
        // Registered before the push, so the refresh_position broadcast is caught during push's
        // looper idle.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh[0] = intent;
            }
        }, new IntentFilter("refresh_position"), Context.RECEIVER_NOT_EXPORTED);
        int unread = DBAdapter.countAllPushData(app, 1401);
        push(null, "cmd", "12", "holderId", "1401", "name", "Leo");
        // If no refresh broadcast came, refresh[0] is null and the test fails here.
        assertEquals(1401, ((HolderBean) refresh[0].getSerializableExtra("current_holder")).getHolderId());
        assertEquals(String.format(app.getString(R.string.message_location), "Leo"),
                notification(10 + 1401 + 12).extras.getString(Notification.EXTRA_TEXT));
        // 12 is saved as an alert; 4 (a follow request) is shown but not saved.
        push(null, "cmd", "4", "holderId", "1401", "name", "Leo", "frmobile", "5550000");
        assertNotNull(notification(10 + 1401 + 4));
        // Only the cmd 12 push raised the count by one; the cmd 4 push added nothing.
        assertEquals(unread + 1, DBAdapter.countAllPushData(app, 1401));
    }

    @Test
    public void anAndroidWatchSendsChatAndSosWithoutPosition() throws Exception {
        TestSupport.loginToMain("alerts@example.com", "secret");
        int unread = DBAdapter.countAllPushData(app, 1402);
        push("hello", "cmd", "31", "holderId", "1402");
        // cmd 31 is notified under the chat's id 10 + 1402 + 2 = 1414 and flags the chat tab like
        // cmd 2.
        assertNotNull(notification(10 + 1402 + 2));
        assertTrue(NotificationCenter.isTabNew(app, 2, 1402));
        TestSupport.waitFor("the watch's chat", () -> chatCount("1400", "1402") > 0);

        push(null, "cmd", "14", "holderId", "1402");
        // The SOS push leaves the saved count unchanged.
        assertEquals(unread, DBAdapter.countAllPushData(app, 1402));
        Intent sos = shadowOf(app).getNextStartedActivity();
        assertEquals(SOSDialogNoAddressActivity.class.getName(), sos.getComponent().getClassName());
        // The SOS posts no notification of its own; it starts the SOS screen instead.
        assertNull(notification(10 + 1402 + 14));

        // JPush's own notification of that push, and its opening, bring no second SOS.
        broadcast(JPushInterface.ACTION_NOTIFICATION_RECEIVED, null, "cmd", "14", "holderId", "1402");
        broadcast(JPushInterface.ACTION_NOTIFICATION_OPENED, null, "cmd", "14", "holderId", "1402");
        // Null means neither JPush action started another activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private int chatCount(String me, String watch) {
        // The cursor is closed in finally even if getCount throws.
        Cursor c = ChatDbFactory.createDbWrapper(app, me, watch).query(new String[]{"msg_id"}, null, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
