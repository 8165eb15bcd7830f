/*
 * Robolectric tests of the SOS alert: a pushed SOS with cmd 14 opens a dialog activity, may play
 * the sos sound, and counts as unread push data until Look is pressed. Pools records every
 * ShadowSoundPool that loads a sound, so sosPlayed can ask whether R.raw.sos was played. setUp
 * clears that record and the local holders, so each test starts from the same state. sosDialog
 * takes the activity the application started and builds it with that intent.
 */
package com.brasavel.capsule.ui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brasavel.capsule.R;
import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.database.AppSetDB;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.push.PushReceiverTest;
import com.brasavel.capsule.server.StandInServer;
import com.brasavel.capsule.ui.map.PushMsgDetailMapActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SOSDialogTest.Pools.class)
public class SOSDialogTest {
    /** Keeps the sound pools the app makes, to ask which sounds they played. */
    @Implements(SoundPool.class)
    public static class Pools extends ShadowSoundPool {
        /**
         * Static, so it spans every pool the app makes. A pool is added on each load and may
         * appear more than once, which sosPlayed tolerates.
         */
        static final List<ShadowSoundPool> made = new CopyOnWriteArrayList<ShadowSoundPool>();

        @Implementation
        @Override
        protected int load(Context context, int resId, int priority) {
            made.add(this);
            // The load still goes through ShadowSoundPool, so playback is tracked as usual.
            return super.load(context, resId, priority);
        }
    }

    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer("stubs/seed.json");
        TestSupport.grantPermissions();
        DBAdapter.deleteAllHolder(app);     // the first watch is the current one, whatever ran before
        // Pools made by earlier tests would otherwise answer for this one.
        Pools.made.clear();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopServer(server);
    }

    private static boolean sosPlayed() throws InterruptedException {
        Thread.sleep(1500);     // the sound plays half a second after it starts loading
        // True when any recorded pool played R.raw.sos.
        for (ShadowSoundPool pool : Pools.made) {
            if (pool.wasResourcePlayed(R.raw.sos)) {
                return true;
            }
        }
        return false;
    }

    private SOSDialogActivity sosDialog() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SOSDialogActivity.class.getName(), intent.getComponent().getClassName());
        // Building with the started intent passes its extras to the dialog.
        return Robolectric.buildActivity(SOSDialogActivity.class, intent).setup().get();
    }

    private static String hhmm(long offsetMinutes) {
        // Formats now plus offsetMinutes as HH:mm. At 10:30, hhmm(-60) gives 09:30 and hhmm(60)
        // gives 11:30.
        return new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + offsetMinutes * 60000));
    }

    @Test
    public void anSosShowsItsMessageRingsAndLooksOnTheMap() throws Exception {
        TestSupport.loginToMain("alerts@example.com", "secret");
        // This is the count before the push, so the test sees exactly one row added.
        int unread = DBAdapter.countAllPushData(app, 1401);
        PushReceiverTest.push("Leo pressed SOS", "cmd", "14", "holderId", "1401", "name", "Leo",
                "datatime", "2026-01-03 08:00:00", "latitude", "48.8584", "longitude", "2.2945", "address", "Champ de Mars, Paris");
        SOSDialogActivity dialog = sosDialog();
        assertEquals("Leo pressed SOS", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        assertEquals("2026-01-03 08:00:00", ((TextView) dialog.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("Champ de Mars, Paris", ((TextView) dialog.findViewById(R.id.tv_adress)).getText().toString());
        assertTrue(sosPlayed());
        assertEquals(unread + 1, DBAdapter.countAllPushData(app, 1401));

        dialog.findViewById(R.id.btn_look).performClick();
        Intent map = shadowOf(dialog).getNextStartedActivity();
        assertEquals(PushMsgDetailMapActivity.class.getName(), map.getComponent().getClassName());
        // Pressing Look removes the SOS from the unread count, opens the detail map and closes the
        // dialog.
        assertEquals(unread, DBAdapter.countAllPushData(app, 1401));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void doNotDisturbSilencesTheSosUnlessItsWindowIsOver() throws Exception {
        TestSupport.loginToMain("alerts@example.com", "secret");
        AppSetDB.setAppDisturb(app, true);
        AppSetDB.setForeRing(app, true);
        // Do-not-disturb spans from an hour ago to an hour ahead, so now falls inside it and no
        // sound plays.
        AppSetDB.setDisturbTime(app, hhmm(-60) + "-" + hhmm(60));
        PushReceiverTest.push("SOS", "cmd", "14", "holderId", "1401", "datatime", "2026-01-03 09:00:00");
        SOSDialogActivity dialog = sosDialog();
        assertFalse(sosPlayed());

        // Without a point, "Look" explains why there is no map, and still marks the SOS read.
        int unread = DBAdapter.countAllPushData(app, 1401);
        dialog.findViewById(R.id.btn_look).performClick();
        assertEquals(app.getString(R.string.coordinate_info), ShadowToast.getTextOfLatestToast());
        assertEquals(unread - 1, DBAdapter.countAllPushData(app, 1401));

        // The window now starts an hour ahead, so the next SOS comes outside it and rings.
        AppSetDB.setDisturbTime(app, hhmm(60) + "-" + hhmm(120));
        PushReceiverTest.push("SOS", "cmd", "14", "holderId", "1401", "datatime", "2026-01-03 09:05:00");
        sosDialog();
        assertTrue(sosPlayed());
    }

    @Test
    public void anAndroidWatchSosLooksInTheChat() throws Exception {
        MainTabActivity main = TestSupport.loginToMain("alerts@example.com", "secret");
        // Holder 1402 gets the dialog without an address, whose message is sosDialogMessage filled
        // with the watch's name.
        PushReceiverTest.push(null, "cmd", "14", "holderId", "1402");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SOSDialogNoAddressActivity.class.getName(), intent.getComponent().getClassName());
        SOSDialogNoAddressActivity dialog = Robolectric.buildActivity(SOSDialogNoAddressActivity.class, intent)
                .setup().get();
        assertEquals(String.format(app.getString(R.string.sosDialogMessage), "Kai"),
                ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        assertTrue(sosPlayed());

        dialog.findViewById(R.id.btn_look).performClick();
        Intent look = shadowOf(dialog).getNextStartedActivity();
        // The look intent is handed to the main screen as a new intent, which selects the chat tab
        // and holder 1402.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, look);
        assertTrue(((RadioButton) main.findViewById(R.id.rbChat)).isChecked());
        assertEquals(1402, main.getmCurrentHolder().getHolderId());
    }
}
