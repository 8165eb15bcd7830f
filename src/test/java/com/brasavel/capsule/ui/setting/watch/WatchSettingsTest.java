/*
 * Runs the watch settings screens for several seeded accounts against a server started for each
 * test. Each test logs in through settingsTab, then opens screens from the tab's tiles or from the
 * hub that hub builds. Results are checked in three places: the widgets, the local database
 * through stored and the server's own copy through params. Helpers find views by text or by their
 * position in a row, so they depend on each row's child layout. Tests that change server state
 * reload a screen by pausing and resuming its controller or by rebuilding the activity from a
 * saved intent.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.server.StandInServer;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.widget.ChooseDialog;
import com.brasavel.widget.wheel.WheelView;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WatchSettingsTest {
    /**
     * hubSwitchesFollowTheServerAndTimeZoneIsSent replaces it after stopping the server, so
     * tearDown stops the live one.
     */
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

    /** Logs in and shows the settings tab. */
    private static MainTabActivity settingsTab(String user) throws InterruptedException {
        MainTabActivity main = TestSupport.loginToMain(user, "secret");
        main.findViewById(R.id.rbSetting).performClick();
        // Idles so the tab's views and tiles are laid out before callers search them.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The watch settings hub, opened from the settings tab, with its controller to pause and resume it. */
    private static ActivityController<WatchSettingActivity> hub(MainTabActivity main) {
        main.findViewById(R.id.stvWatchSetting).performClick();
        // The click only records the intent; building the activity from it with setup runs it
        // through resume, and the controller lets tests pause and resume it later.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(WatchSettingActivity.class, intent).setup();
    }

    /** Clicks the view with this text, or its clickable parent (a grid tile, a dialog button). */
    private static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull(text, v);
        // Climbs from the matched text to the nearest ancestor with a click listener and stops at
        // the root, which is clicked if no view on the way has one.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Runs the main looper so the click's effects, such as a dialog closing, are done before
        // the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the settings tab's tile with this text. */
    private static void tile(MainTabActivity main, String text) {
        RecyclerView rv = main.findViewById(R.id.gvMenus);
        RecyclerView.Adapter a = rv.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            // Binds a fresh holder for every adapter position instead of reading attached
            // children, so tiles outside the visible part of the grid are found too.
            RecyclerView.ViewHolder vh = a.createViewHolder(rv, a.getItemViewType(i));
            a.bindViewHolder(vh, i);
            if (find(vh.itemView, text) != null) {
                vh.itemView.performClick();
                return;
            }
        }
        throw new AssertionError("no tile " + text);
    }

    private static View find(View v, String text) {
        // Whole-text match; the first hit in depth-first order wins, and null means none.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails early if the latest dialog is already dismissed, so later steps never act on a
        // closed dialog.
        assertTrue(d.isShowing());
        return d.getWindow().getDecorView();
    }

    private static CheckBox box(Activity a, int rowId) {
        ViewGroup row = a.findViewById(rowId);
        // The row's last child is taken as its check box.
        return (CheckBox) row.getChildAt(row.getChildCount() - 1);
    }

    private static String right(Activity a, int rowId) {
        // The row's second child holds the value shown on the right.
        return ((TextView) ((ViewGroup) a.findViewById(rowId)).getChildAt(1)).getText().toString();
    }

    /** The watch's settings as the server holds them (GET_DEVICE_PARAMS). */
    private String params(long holderId) {
        // Reads straight from the server over HTTP, without going through the app, to show what
        // was actually sent; the body comes back as UTF-8 text for contains checks.
        try (java.io.InputStream in = new java.net.URL(server.getBaseUrl() + "holderSet/get?holderId=" + holderId).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // An I/O failure fails the test instead of reading as an empty body.
            throw new AssertionError(e);
        }
    }

    private static HolderBean stored(Activity a, long holderId) {
        // What the app saved in its local database for this holder.
        return DBAdapter.getHolderById(a, holderId);
    }

    @Test
    public void hubSwitchesFollowTheServerAndTimeZoneIsSent() throws Exception {
        MainTabActivity main = settingsTab("hub10@example.com");
        WatchSettingActivity hub = hub(main).get();
        // The call-location switch turns checked once the params reply has arrived, so it shows
        // the hub has loaded.
        TestSupport.waitFor("the params", () -> box(hub, R.id.stvReportCallLocation).isChecked());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.stvDisableInClass).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.stvFallOffReminder).getVisibility());

        box(hub, R.id.stvAutomaticAnswer).performClick();
        // The server's JSON is polled until it holds the new value.
        TestSupport.waitFor("the sent answer", () -> params(1001).contains("\"answer\":true"));
        // The time zone dialog needs the list the app caches in Hawk under timeZoneList, so the
        // test waits for it before opening.
        TestSupport.waitFor("the list of time zones", () -> Hawk.get("timeZoneList", null) != null);
        hub.findViewById(R.id.stvTimezone).performClick();
        ChooseDialog zones = (ChooseDialog) ShadowDialog.getLatestDialog();
        // Selects the entry at index 2 directly; OK then sends it.
        zones.setCurrent(2);
        click(dialog(), "OK");
        TestSupport.waitFor("the time zone", () -> "GMT+8".equals(right(hub, R.id.stvTimezone)));
        // The row shows only the offset, while the database keeps the full name with it.
        assertEquals("Beijing(GMT+8)", stored(hub, 1001).getTimeZone());

        // Opened again, the hub shows what the server kept.
        WatchSettingActivity again = hub(main).get();
        TestSupport.waitFor("the kept answer", () -> box(again, R.id.stvAutomaticAnswer).isChecked());
        assertEquals("GMT+8", right(again, R.id.stvTimezone));

        // A failed request puts the switch back.
        server.stop();
        box(again, R.id.stvRefuseUnkown).performClick();
        // The switch flips at once, before any reply.
        assertTrue(box(again, R.id.stvRefuseUnkown).isChecked());
        TestSupport.waitFor("the switch back", () -> !box(again, R.id.stvRefuseUnkown).isChecked());
        // A new server replaces the stopped one, so tearDown has one to stop.
        server = TestSupport.startServer("stubs/seed.json");
    }

    @Test
    public void gen1HubKeepsSceneModeAndTimeZoneOverReloads() throws Exception {
        ActivityController<WatchSettingActivity> c = hub(settingsTab("scene10@example.com"));
        WatchSettingActivity hub = c.get();
        // Read without waiting: this hub shows its time zone and scene mode as soon as it is set
        // up.
        assertEquals("GMT+0", right(hub, R.id.stvTimezone));
        assertEquals("General", right(hub, R.id.stvSceneMode));
        assertEquals(View.GONE, hub.findViewById(R.id.stvDisableInClass).getVisibility());
        // The holder's mcc is already in the local database.
        assertEquals("262", stored(hub, 1002).getMcc());

        hub.findViewById(R.id.stvSceneMode).performClick();
        SceneModeActivity scene = TestSupport.next(hub, SceneModeActivity.class);
        scene.findViewById(R.id.ll_mute).performClick();
        // Confirming the mute choice sends it, and the screen closes once it is saved.
        scene.findViewById(R.id.act_abs_btn_right).performClick();
        TestSupport.waitFor("the scene mode", scene::isFinishing);
        // After a pause and resume, the hub shows the new scene, the stored audio type is "3" and
        // the time zone is unchanged.
        c.pause().resume();
        assertEquals("Silent", right(hub, R.id.stvSceneMode));
        assertEquals("3", stored(hub, 1002).getAduiotype());
        assertEquals("GMT+0", right(hub, R.id.stvTimezone));
    }

    @Test
    public void sportRemindersAreSentAndKept() throws Exception {
        WatchSettingActivity hub = hub(settingsTab("scene10@example.com")).get();
        hub.findViewById(R.id.stvMotionReminder).performClick();
        SportRemindActivity remind = TestSupport.next(hub, SportRemindActivity.class);
        remind.findViewById(R.id.ck_sport).performClick();
        // Each check box is sent on its own click, and the database copy becomes the string
        // "true".
        TestSupport.waitFor("the move reminder", () -> "true".equals(stored(remind, 1002).getIsMoveRemind()));

        remind.findViewById(R.id.ck_static).performClick();
        TestSupport.waitFor("the still reminder", () -> "true".equals(stored(remind, 1002).getStaticOpen()));
        // The still-time row shows only while the still reminder is on.
        assertEquals(View.VISIBLE, remind.findViewById(R.id.static_time_layout).getVisibility());
        remind.findViewById(R.id.static_time_layout).performClick();
        View d = dialog();
        ((WheelView) d.findViewById(R.id.start_time)).setCurrentItem(22);
        ((WheelView) d.findViewById(R.id.end_time)).setCurrentItem(6);
        // The wheel index is the hour, so 22 and 6 give a period from 22:00 to 06:00.
        d.findViewById(R.id.btn_add).performClick();
        TestSupport.waitFor("the still period", () -> "06:00".equals(stored(remind, 1002).getEndHours()));
        assertEquals("22:00", stored(remind, 1002).getStartHours());
        // An end earlier than the start is taken as the next day and labelled so.
        assertEquals("22:00-06:00 (next day)", ((TextView) remind.findViewById(R.id.tv_static_time)).getText().toString());
    }

    @Test
    public void candyHubKeepsAnswerAndLocationModeOverReloads() throws Exception {
        ActivityController<WatchSettingActivity> c = hub(settingsTab("candy10@example.com"));
        WatchSettingActivity hub = c.get();
        // The location mode reads Normal before any change.
        assertEquals("Normal", right(hub, R.id.stvLocationMode));
        box(hub, R.id.stvAutomaticAnswer).performClick();
        // The answer switch is stored as the number 1 when on.
        TestSupport.waitFor("the kept answer", () -> stored(hub, 1004).getAnswer() == 1);
        c.pause().resume();
        // After a pause and resume, the switch comes back checked from the stored value.
        assertTrue(box(hub, R.id.stvAutomaticAnswer).isChecked());

        hub.findViewById(R.id.stvLocationMode).performClick();
        LocationModeActivity mode = TestSupport.next(hub, LocationModeActivity.class);
        mode.findViewById(R.id.stvLocationFreq).performClick();
        ((RadioButton) find(dialog(), "High frequency")).setChecked(true);
        // Selecting the radio button does nothing on its own until OK confirms it.
        click(dialog(), "OK");
        // High frequency is stored as 2.
        TestSupport.waitFor("the mode", () -> stored(mode, 1004).getFrequency() == 2);
        assertEquals("High frequency", right(mode, R.id.stvLocationFreq));
        c.pause().resume();
        // After the reload, the hub's mode row follows the stored frequency.
        assertEquals("High frequency", right(hub, R.id.stvLocationMode));
    }

    @Test
    public void aMemberWhoIsNoAdminOnlySeesTheLocationMode() throws Exception {
        MainTabActivity main = settingsTab("guest10@example.com");
        // The hub row is hidden for this account, so the location mode tile is the way in.
        assertEquals(View.GONE, main.findViewById(R.id.stvWatchSetting).getVisibility());
        tile(main, "Location mode");
        LocationModeActivity mode = TestSupport.next(main, LocationModeActivity.class);
        assertEquals("Normal", right(mode, R.id.stvLocationFreq));
        Dialog before = ShadowDialog.getLatestDialog();
        mode.findViewById(R.id.stvLocationFreq).performClick();
        // Clicking the frequency row opens no dialog: the latest dialog is the same object as
        // before the click.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void classTimeRangeIsEditedAndReturnedToTheHub() throws Exception {
        WatchSettingActivity hub = hub(settingsTab("hub10@example.com")).get();
        TestSupport.waitFor("the params", () -> box(hub, R.id.stvReportCallLocation).isChecked());
        // The class time row reads Off before any editing.
        assertEquals("Off", right(hub, R.id.stvDisableInClass));
        hub.findViewById(R.id.stvDisableInClass).performClick();
        // peek does not remove the started intent; a copy is kept to rebuild the screen at the
        // end.
        Intent intent = shadowOf(hub).peekNextStartedActivityForResult().intent;
        WatchSetTimeRangeActivity range = TestSupport.next(hub, WatchSetTimeRangeActivity.class);
        TestSupport.waitFor("the class time", () -> "08:00-12:00".equals(right(range, R.id.stvAmSec)));
        // The afternoon comes in the 12-hour form and shows in the 24-hour one.
        assertEquals("13:30-17:00", right(range, R.id.stvPmSec));

        range.findViewById(R.id.stvPmSec).performClick();
        WheelView[] wheels = wheels(dialog());
        // The afternoon wheels fit half-hour steps from 12:00, so 6 is 15:00 and 4 is 14:00, an
        // end before its start.
        wheels[0].setCurrentItem(6);
        wheels[1].setCurrentItem(4);
        click(dialog(), "OK");
        assertEquals("The end must be later than the start", ShadowToast.getTextOfLatestToast());
        // The refused choice leaves the row as it was.
        assertEquals("13:30-17:00", right(range, R.id.stvPmSec));
        range.findViewById(R.id.stvPmSec).performClick();
        wheels = wheels(dialog());
        wheels[0].setCurrentItem(4);
        // 4 and 9 give 14:00 and 16:30, just as the earlier 13:30-17:00 fits 3 and 10.
        wheels[1].setCurrentItem(9);
        click(dialog(), "OK");
        assertEquals("14:00-16:30", right(range, R.id.stvPmSec));
        ((CheckBox) range.findViewById(R.id.cb_time_range_status)).setChecked(true);
        // With the range switched on, saving returns RESULT_OK, and the hub shows On once that
        // result is delivered.
        range.findViewById(R.id.act_abs_btn_right).performClick();
        TestSupport.waitFor("the saved range", range::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(range).getResultCode());
        TestSupport.deliverResult(hub, range);
        assertEquals("On", right(hub, R.id.stvDisableInClass));

        // A new screen built from the same intent loads the saved range and switch from the
        // server.
        WatchSetTimeRangeActivity again = Robolectric.buildActivity(WatchSetTimeRangeActivity.class, intent).setup().get();
        TestSupport.waitFor("the kept range", () -> "14:00-16:30".equals(right(again, R.id.stvPmSec)));
        assertTrue(((CheckBox) again.findViewById(R.id.cb_time_range_status)).isChecked());
    }

    private static WheelView[] wheels(View v) {
        java.util.List<WheelView> list = new java.util.ArrayList<>();
        collect(v, list);
        // The wheels come in depth-first layout order, so index 0 is the first one in the dialog.
        return list.toArray(new WheelView[0]);
    }

    private static void collect(View v, java.util.List<WheelView> list) {
        // A wheel's own children are not searched.
        if (v instanceof WheelView) {
            list.add((WheelView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), list);
            }
        }
    }

    /** The class-mode list of the K11 watch. */
    private static ClassModelListActivity classList(MainTabActivity main) throws InterruptedException {
        // For this account, class mode is a tile of the settings tab.
        tile(main, "Class mode");
        ClassModelListActivity list = TestSupport.next(main, ClassModelListActivity.class);
        // The account starts with one class mode.
        TestSupport.waitFor("the list", () -> rows(list) == 1);
        return list;
    }

    private static int rows(ClassModelListActivity a) {
        return ((ListView) a.findViewById(R.id.class_model_list_listView)).getAdapter().getCount();
    }

    private static View row(ClassModelListActivity a, int position) {
        ListView lv = a.findViewById(R.id.class_model_list_listView);
        // Builds a fresh row view, so tests read the adapter's current data rather than rows on
        // screen.
        return lv.getAdapter().getView(position, null, lv);
    }

    @Test
    public void classModesAreAddedAndAPeriodEndingBeforeItStartsIsRefused() throws Exception {
        ClassModelListActivity list = classList(settingsTab("k11ten@example.com"));
        // With one mode present, 19 more may be added, 20 in all.
        assertEquals("You can add 19 more", ((TextView) list.findViewById(R.id.can_add_model_number)).getText().toString());
        list.findViewById(R.id.add_class_model_button).performClick();
        AddClassModelActivity add = TestSupport.next(list, AddClassModelActivity.class);
        // Checking all days makes the new mode repeat every day.
        add.findViewById(R.id.class_model_checkbox_all).performClick();
        // A start that stays before the end leaves the end alone.
        ((WheelView) add.findViewById(R.id.end_minute)).setCurrentItem(45);
        ((WheelView) add.findViewById(R.id.start_minute)).setCurrentItem(31);
        // Raising the start minute to 31 leaves the end at 20:45.
        assertEquals(20, ((WheelView) add.findViewById(R.id.end_hour)).getCurrentItem());
        assertEquals(45, ((WheelView) add.findViewById(R.id.end_minute)).getCurrentItem());
        ((WheelView) add.findViewById(R.id.start_hour)).setCurrentItem(23);
        ((WheelView) add.findViewById(R.id.start_minute)).setCurrentItem(59);
        // The end now reads 23:00, as the assertion message and the later row show, so a start of
        // 23:59 falls after it and the save is refused.
        add.findViewById(R.id.add_class_model_button).performClick();
        assertFalse("23:59-23:00 is refused", add.isFinishing());

        ((WheelView) add.findViewById(R.id.start_hour)).setCurrentItem(8);
        // Moving the start hour to 8 gives 08:59-23:00, which is saved, and the screen closes.
        add.findViewById(R.id.add_class_model_button).performClick();
        assertTrue(add.isFinishing());
        // The new mode reaches the list only through the delivered result.
        TestSupport.deliverResult(list, add);
        TestSupport.waitFor("the new class mode", () -> rows(list) == 2);
        assertTrue(TestSupport.hasText(row(list, 1), "08:59-23:00"));
        assertTrue(TestSupport.hasText(row(list, 1), "Every day"));
    }

    @Test
    public void classModesAreEditedSwitchedAndSwipedAway() throws Exception {
        ClassModelListActivity list = classList(settingsTab("k11ten@example.com"));
        ListView lv = list.findViewById(R.id.class_model_list_listView);
        // A tap on the first row opens it for editing in the add screen.
        lv.performItemClick(row(list, 0), 0, 0);
        AddClassModelActivity edit = TestSupport.next(list, AddClassModelActivity.class);
        ((WheelView) edit.findViewById(R.id.end_hour)).setCurrentItem(13);
        // Only the end hour changes, to 13, so the saved period is 08:00-13:00 and the weekday set
        // stays.
        edit.findViewById(R.id.add_class_model_button).performClick();
        TestSupport.deliverResult(list, edit);
        TestSupport.waitFor("the edited period", () -> TestSupport.hasText(row(list, 0), "08:00-13:00"));
        assertTrue(TestSupport.hasText(row(list, 0), "Weekdays"));

        // The row's second child holds the on/off check box.
        ViewGroup r = (ViewGroup) row(list, 0);
        ((ViewGroup) r.getChildAt(1)).findViewById(R.id.item_chose_checkbox).performClick();
        // The wait rebuilds the row each time, so it sees the box unchecked once the change has
        // taken effect.
        TestSupport.waitFor("the switched mode", () -> !((CheckBox) row(list, 0).findViewById(R.id.item_chose_checkbox)).isChecked());

        ((ViewGroup) ((ViewGroup) row(list, 0)).getChildAt(0)).getChildAt(0).performClick();
        // Clicking the first child of the row's first child removes the mode from the list.
        TestSupport.waitFor("the deleted mode", () -> rows(list) == 0);
        // With no modes left, the count returns to the full 20.
        assertEquals("You can add 20 more", ((TextView) list.findViewById(R.id.can_add_model_number)).getText().toString());
    }

    @Test
    public void k11RestartShutdownAndUnit() throws Exception {
        MainTabActivity main = settingsTab("k11ten@example.com");
        // Remote restart is a row of the tab, not a tile.
        main.findViewById(R.id.restart_remotely_super).performClick();
        RemoteRestartActivity restart = TestSupport.next(main, RemoteRestartActivity.class);
        restart.findViewById(R.id.remote_restart_linear).performClick();
        click(dialog(), "OK");
        // The server's reply shows as a Done toast.
        TestSupport.waitFor("the toast", () -> "Done".equals(ShadowToast.getTextOfLatestToast()));

        tile(main, "Switch off watch");
        ShutdownActivity shutdown = TestSupport.next(main, ShutdownActivity.class);
        CheckBox forbid = shutdown.findViewById(R.id.shutdown_chk_onoff);
        // The shutdown switch loads as checked from the server before it is turned off.
        TestSupport.waitFor("the switch", forbid::isChecked);
        forbid.performClick();
        // The server's copy for holder 1003 now has prohibitShutdown set to false.
        TestSupport.waitFor("the sent switch", () -> params(1003).contains("\"prohibitShutdown\":false"));

        main.findViewById(R.id.sport_unit_super).performClick();
        UnitActivity unit = TestSupport.next(main, UnitActivity.class);
        unit.findViewById(R.id.sport_unit_setting_super).performClick();
        // Choosing Imperial is stored in Hawk as meters false.
        click(dialog(), "Imperial");
        // The default passed to Hawk.get is the opposite of the expected value, so a missing key
        // fails the check.
        assertFalse(Hawk.get("meters", true));
        assertEquals("Imperial", right(unit, R.id.sport_unit_setting_super));
        unit.findViewById(R.id.sport_unit_setting_super).performClick();
        click(dialog(), "Metric");
        // Metric sets meters back to true, and again the default is the opposite of the expected
        // value.
        assertTrue(Hawk.get("meters", false));
    }
}
