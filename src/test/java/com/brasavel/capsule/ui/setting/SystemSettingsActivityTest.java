/*
 * Tests the system settings screen. The do-not-disturb switch, its hours chosen on wheels in a
 * dialog, and the forced ring are saved in AppSetDB and shown again when the screen reopens.
 * Logging out returns to WelcomeActivity with the login form, and the next start shows the form
 * again without signing in. The screen is reached both from the main screen's button and from the
 * settings tab's row, and both paths are used here.
 */
package com.brasavel.capsule.ui.setting;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.brasavel.capsule.R;
import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.database.AppSetDB;
import com.brasavel.capsule.server.StandInServer;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.capsule.ui.MainTabActivityTest;
import com.brasavel.capsule.ui.launch.WelcomeActivity;
import com.brasavel.widget.textview.SuperTextView;
import com.brasavel.widget.wheel.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SystemSettingsActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer("stubs/seed.json");
        TestSupport.grantPermissions();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopServer(server);
    }

    @Test
    public void keepsDoNotDisturbItsHoursAndForcedRing() throws Exception {
        MainTabActivity main = MainTabActivityTest.loginWithLeo();
        View tab = SettingFragTest.settingsTab(main);
        main.findViewById(R.id.act_abs_btn_left).performClick();         // the main screen's button
        SystemSettingsActivity act = TestSupport.next(main, SystemSettingsActivity.class);
        // Both settings start off, so the later checks prove that the clicks turned them on.
        assertFalse(AppSetDB.isAppDisturb(act) || AppSetDB.isForeRing(act));

        // Turns do-not-disturb on before its hours are chosen.
        check(act, R.id.stvDisturb);
        act.findViewById(R.id.stvDisturbTime).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((WheelView) dialog.findViewById(R.id.start_time)).setCurrentItem(21);
        ((WheelView) dialog.findViewById(R.id.end_time)).setCurrentItem(7);
        // Confirming the dialog saves the hours and updates the row's text.
        dialog.findViewById(R.id.btn_add).performClick();
        check(act, R.id.stvForcedRing);
        assertTrue(AppSetDB.isAppDisturb(act) && AppSetDB.isForeRing(act));
        assertEquals("21:00-07:00", AppSetDB.getDisturbTime(act));
        assertTrue(TestSupport.hasText(act.findViewById(R.id.stvDisturbTime),
                act.getString(R.string.set_disturb_time1, "21:00", "07:00")));

        // A second instance of the screen reads the saved state, which proves that both switches
        // persisted.
        tab.findViewById(R.id.stvSysSetting).performClick();              // the settings tab's row
        SystemSettingsActivity again = TestSupport.next(main, SystemSettingsActivity.class);
        assertTrue(((SuperTextView) again.findViewById(R.id.stvDisturb)).getCbisChecked());
        assertTrue(((SuperTextView) again.findViewById(R.id.stvForcedRing)).getCbisChecked());
    }

    @Test
    public void logOutShowsTheLoginFormNowAndAtTheNextStart() throws Exception {
        // Running one start and idling 1 s uses up the first start, so the starts later in the
        // test are not first starts.
        Robolectric.buildActivity(WelcomeActivity.class).setup();         // the first start shows the guide
        idle(1000);
        MainTabActivity main = MainTabActivityTest.loginWithLeo();
        SettingFragTest.settingsTab(main).findViewById(R.id.stvSysSetting).performClick();
        SystemSettingsActivity act = TestSupport.next(main, SystemSettingsActivity.class);
        act.findViewById(R.id.btnLogout).performClick();
        WelcomeActivity login = TestSupport.next(act, WelcomeActivity.class);
        // The logout reaches WelcomeActivity with isLogout set, shows the login form and leaves no
        // saved user.
        assertTrue(login.getIntent().getBooleanExtra("isLogout", false));
        assertEquals(View.VISIBLE, login.findViewById(R.id.act_login_layout_login).getVisibility());
        assertNull(App.getUser(login));

        // A later cold start still shows the login form after 5 s and starts no activity, so the
        // app does not sign in again by itself.
        WelcomeActivity start = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idle(5000);
        assertEquals(View.VISIBLE, start.findViewById(R.id.act_login_layout_login).getVisibility());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    /**
     * Clicks child 2 of the SuperTextView, the same way SettingFragTest toggles its switches.
     */
    private static void check(SystemSettingsActivity act, int id) {
        ((ViewGroup) act.findViewById(id)).getChildAt(2).performClick();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
