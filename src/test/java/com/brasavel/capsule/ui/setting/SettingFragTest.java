/*
 * Tests the settings tab for the current watch: its photo and name, which menu rows appear for the
 * watch's type and admin flag, which screen each row opens with which extras, and switches that
 * write the watch's params to the server. Tests log in through MainTabActivityTest.loginWithLeo
 * and change watches with chooseWatch. settingsTab opens the tab and returns the fragment's view.
 * row and rows bind grid items straight from the RecyclerView adapter, so rows off screen can
 * still be read or clicked. opened checks the class of the next started activity and returns its
 * intent so its extras can be read.
 */
package com.brasavel.capsule.ui.setting;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.server.StandInServer;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.capsule.ui.MainTabActivityTest;
import com.brasavel.capsule.ui.friend.AddCapsuleActivity;
import com.brasavel.capsule.ui.setting.watch.ChangeAdminActivity;
import com.brasavel.capsule.ui.setting.watch.ClassModelListActivity;
import com.brasavel.capsule.ui.setting.watch.ClockListActivity;
import com.brasavel.capsule.ui.setting.watch.FamilyNumberActivity;
import com.brasavel.capsule.ui.setting.watch.FollowMember4Gen2Activity;
import com.brasavel.capsule.ui.setting.watch.HistoryLocActivity;
import com.brasavel.capsule.ui.setting.watch.HolderBaseInfoActivity;
import com.brasavel.capsule.ui.setting.watch.HolderQRActivity;
import com.brasavel.capsule.ui.setting.watch.RemoteRestartActivity;
import com.brasavel.capsule.ui.setting.watch.SecurityZoneListActivity;
import com.brasavel.capsule.ui.setting.watch.ShutdownActivity;
import com.brasavel.capsule.ui.setting.watch.UnitActivity;
import com.brasavel.capsule.ui.setting.watch.WatchSetTimeRangeActivity;
import com.brasavel.capsule.ui.setting.watch.WatchSettingActivity;
import com.brasavel.capsule.ui.setting.watch.WiFiSettingActivity;
import com.brasavel.widget.textview.SuperTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingFragTest {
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
    public void showsTheWatchsPhotoAndName() throws Exception {
        final View tab = settingsTab(MainTabActivityTest.loginWithLeo());
        assertEquals("Leo", ((TextView) tab.findViewById(R.id.tvHolderNickname)).getText().toString());
        // The photo is loaded asynchronously, unlike the name, so only the photo is polled.
        TestSupport.waitFor("the photo", () -> ((ImageView) tab.findViewById(R.id.ivHolderAvatar)).getDrawable() != null);
    }

    @Test
    public void theRowsFollowTheWatchsTypeAndAdminFlag() throws Exception {
        MainTabActivity main = MainTabActivityTest.loginWithLeo();
        View tab = settingsTab(main);
        // Leo: type 41 (an Android watch), admin.
        assertEquals(labels(main, R.string.security_setting, R.string.family_members, R.string.set_frag_his_location,
                R.string.sos_set, R.string.clock_setting, R.string.disbale_when_in_class_set_fragment,
                R.string.wifi_setting, R.string.focus_time, R.string.change_admin_icon, R.string.shutdown_menue),
                rows(tab));
        // For this watch the shutdown switch is shown and the watch settings row is hidden.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.shutdown_forbidden_super).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.stvWatchSetting).getVisibility());

        // The tab view is kept, so the same rows(tab) call reads the grid after it has been
        // rebound for the newly chosen watch.
        MainTabActivityTest.chooseWatch(main, 4);       // Noah: type 17, not admin
        assertEquals(labels(main, R.string.security_setting, R.string.family_members, R.string.set_frag_his_location,
                R.string.sos_set, R.string.set_frag_positioning_mode, R.string.clock_setting), rows(tab));
        assertEquals(View.GONE, tab.findViewById(R.id.shutdown_forbidden_super).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.stvWatchSetting).getVisibility());

        MainTabActivityTest.chooseWatch(main, 3);       // Ava: type 1 (a candy), admin
        assertEquals(labels(main, R.string.security_setting, R.string.family_members, R.string.set_frag_his_location,
                R.string.sos_set, R.string.set_frag_positioning_mode), rows(tab));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.stvWatchSetting).getVisibility());
    }

    @Test
    public void eachRowOpensItsScreenWithTheWatchAndTheUser() throws Exception {
        MainTabActivity main = MainTabActivityTest.loginWithLeo();
        View tab = settingsTab(main);
        // Grid rows in order. Row i must start screens[i] with a current_user whose id is 600.
        List<Class<?>> screens = Arrays.<Class<?>>asList(SecurityZoneListActivity.class,
                FollowMember4Gen2Activity.class, HistoryLocActivity.class, FamilyNumberActivity.class,
                ClockListActivity.class, ClassModelListActivity.class, WiFiSettingActivity.class,
                WatchSetTimeRangeActivity.class, ChangeAdminActivity.class, ShutdownActivity.class);
        for (int i = 0; i < screens.size(); i++) {
            row(tab, i).performClick();
            Intent intent = opened(main, screens.get(i));
            assertEquals(600, ((User) intent.getSerializableExtra("current_user")).getId());
        }
        // Rows found by id. other_setting and restart_remotely_super both open
        // RemoteRestartActivity. Only the first four (i < 4) are checked for a current_holder with
        // holder id 600.
        int[] rows = {R.id.other_setting, R.id.restart_remotely_super, R.id.stvAboutWatch, R.id.set_frag_base_info,
                R.id.sport_unit_super, R.id.stvMyinfoSetting, R.id.stvAddWatch, R.id.stvSysSetting};
        Class<?>[] rowScreens = {RemoteRestartActivity.class, RemoteRestartActivity.class, HolderQRActivity.class,
                HolderBaseInfoActivity.class, UnitActivity.class, UserInfoActivity.class, AddCapsuleActivity.class,
                SystemSettingsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tab.findViewById(rows[i]).performClick();
            Intent intent = opened(main, rowScreens[i]);
            if (i < 4) {
                assertEquals(600, ((HolderBean) intent.getSerializableExtra("current_holder")).getHolderId());
            }
        }
        // The watch chosen at index 3 is the one whose watch settings row is shown, and that row
        // passes holder 601.
        MainTabActivityTest.chooseWatch(main, 3);       // Ava's admin has the watch settings
        tab.findViewById(R.id.stvWatchSetting).performClick();
        assertEquals(601, ((HolderBean) opened(main, WatchSettingActivity.class)
                .getSerializableExtra("current_holder")).getHolderId());
    }

    @Test
    public void type41SwitchesReadAndWriteTheWatchsParamsAndAFailurePutsOneBack() throws Exception {
        View tab = settingsTab(MainTabActivityTest.loginWithLeo());
        final SuperTextView video = tab.findViewById(R.id.video_call_forbidden_super);
        SuperTextView removal = tab.findViewById(R.id.watch_removal_alert_super);
        final SuperTextView shutdown = tab.findViewById(R.id.shutdown_forbidden_super);
        // Once the params have been read from the server, only the video call switch is on.
        TestSupport.waitFor("the watch's params", () -> video.getCbisChecked());
        assertTrue(!removal.getCbisChecked() && !shutdown.getCbisChecked());

        ((ViewGroup) removal).getChildAt(2).performClick();
        // Polls the params stored on the server until the removal alert write shows up as
        // deviceOffAlarm true.
        TestSupport.waitFor("the removal alert on the server",
                () -> params().contains("\"deviceOffAlarm\":true"));

        // With the server stopped, the next write fails. The switch flips at once, then flips back
        // after the failure, and the other two switches keep their states.
        server.stop();
        ((ViewGroup) shutdown).getChildAt(2).performClick();
        assertTrue(shutdown.getCbisChecked());
        TestSupport.waitFor("the switch back", () -> !shutdown.getCbisChecked());
        assertTrue(removal.getCbisChecked() && video.getCbisChecked());
    }

    /**
     * Fetches the params for holder and member 600 with a plain GET. Any failure becomes an
     * AssertionError that carries its cause.
     */
    private String params() {
        try (InputStream in = new URL(server.getBaseUrl() + "holderSet/get?holderId=600&memberId=600").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static View settingsTab(MainTabActivity main) {
        main.findViewById(R.id.rbSetting).performClick();
        // Advances the main looper 300 ms so the fragment is shown and its views are filled before
        // they are read.
        idle(300);
        return main.getSupportFragmentManager().findFragmentByTag("setting").getView();
    }

    private static Intent opened(MainTabActivity main, Class<?> screen) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        // A null intent is compared as a null class name, so a missing activity fails as an
        // assertion mismatch rather than a NullPointerException.
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    private static List<String> labels(MainTabActivity main, int... ids) {
        List<String> list = new ArrayList<String>();
        for (int id : ids) {
            list.add(main.getString(id));
        }
        return list;
    }

    /** The grid's row at the position, as its adapter binds it (the grid lays out only what the screen shows). */
    private static View row(View tab, int position) {
        RecyclerView grid = tab.findViewById(R.id.gvMenus);
        RecyclerView.Adapter adapter = grid.getAdapter();
        // Creates and binds a holder the same way the RecyclerView would, using the item's view
        // type so the matching layout is used.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static List<String> rows(View tab) {
        RecyclerView grid = tab.findViewById(R.id.gvMenus);
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            String label = ((TextView) row(tab, i).findViewById(R.id.grid_item)).getText().toString();
            // Grid items with an empty label are not counted as rows.
            if (!label.isEmpty()) {
                list.add(label);
            }
        }
        return list;
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs everything that falls due within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
