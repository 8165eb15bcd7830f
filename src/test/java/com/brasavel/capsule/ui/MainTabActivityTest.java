/*
 * Robolectric tests of the tabbed main screen: switching tabs, the right-hand menu that lists the
 * account's watches, sign-in and sign-out paths, the update dialog, back-to-exit and the unread
 * marks. Tests log in against a StandInServer seeded from stubs/seed.json. Fragment changes, menu
 * slides and broadcasts take effect only when the paused main looper runs, so the tests move it
 * forward with idle. loginWithLeo and chooseWatch are public and static, so other tests can start
 * from Leo chosen.
 */
package com.brasavel.capsule.ui;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.brasavel.capsule.R;
import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.push.NotificationCenter;
import com.brasavel.capsule.server.StandInServer;
import com.brasavel.capsule.ui.friend.AddCapsuleActivity;
import com.brasavel.capsule.ui.launch.WelcomeActivity;
import com.brasavel.capsule.ui.setting.SettingFrag;
import com.brasavel.widget.edittext.CommonEditText;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {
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
    public void theTabsSwitch() throws Exception {
        MainTabActivity main = loginWithLeo();
        // tags[i] is the fragment tag that buttons[i] should bring up, and the loop ends on home.
        String[] tags = {"msg", "chat", "setting", "web", "home"};
        int[] buttons = {R.id.rbMsg, R.id.rbChat, R.id.rbSetting, R.id.go_web, R.id.rbHome};
        for (int i = 0; i < tags.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // Looper time lets the fragment transaction for the click complete before visibility
            // is read.
            idle(200);
            for (String tag : tags) {
                Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
                // Exactly one tagged fragment must be visible after each click: the one matching
                // the button. The message names the tag checked and the click before it.
                assertEquals(tag + " after " + tags[i], tag.equals(tags[i]), f != null && f.isVisible());
            }
        }
    }

    @Test
    public void theMenuListsTheWatchesAndChoosingOneSwitchesEveryTab() throws Exception {
        MainTabActivity main = loginWithLeo();
        assertEquals(3, DBAdapter.getHolders(main).size());
        assertEquals(600, DBAdapter.getCurrentHolder(main).getHolderId());
        main.findViewById(R.id.rbSetting).performClick();
        idle(200);
        // Leo's watch shows the chat tab, which sets up the contrast for the check after switching
        // to Ava.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rbChat).getVisibility());

        ListView menu = (ListView) main.getSlidingMenu().getSecondaryMenu();
        assertEquals(5, menu.getCount());               // its top space, add, Leo, Ava, Noah
        assertEquals("Ava", ((HolderBean) menu.getItemAtPosition(3)).getHolderName());
        chooseWatch(main, 3);
        // Position 3 is Ava, so her holder 601 becomes current.
        assertEquals(601, DBAdapter.getCurrentHolder(main).getHolderId());
        // Ava's watch (a candy) has no chat; the settings tab shows her.
        assertEquals(View.GONE, main.findViewById(R.id.rbChat).getVisibility());
        SettingFrag setting = (SettingFrag) main.getSupportFragmentManager().findFragmentByTag("setting");
        assertTrue(TestSupport.hasText(setting.getView(), "Ava"));

        // Position 1 is the add row, which opens AddCapsuleActivity.
        openMenu(main).performItemClick(null, 1, 1);
        TestSupport.next(main, AddCapsuleActivity.class);
    }

    @Test
    public void withNoWatchTheAddScreenOpens() throws Exception {
        // The isLogout extra opens the welcome screen on the login form, the same intent the
        // expired-session test expects.
        WelcomeActivity login = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent().putExtra("isLogout", true)).setup().get();
        ((CommonEditText) login.findViewById(R.id.act_login_edt_username)).setText("nowatch@example.com");
        ((CommonEditText) login.findViewById(R.id.act_login_edt_password)).setText("secret");
        login.findViewById(R.id.act_login_btn_login).performClick();
        TestSupport.waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        MainTabActivity main = TestSupport.next(login, MainTabActivity.class);
        // With no watch on the account, the main screen starts the add screen on its own.
        TestSupport.waitFor("the add screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        TestSupport.next(main, AddCapsuleActivity.class);
        // A watch's details saved elsewhere ask for a refresh while no watch is chosen.
        main.sendBroadcast(new Intent("refresh_holder"));
        idle(100);
        // The refresh without a chosen watch leaves the main screen running.
        assertFalse(main.isFinishing());
    }

    @Test
    public void signedOutTheScreenClosesAtOnce() {
        ActivityController<MainTabActivity> signedOut = Robolectric.buildActivity(MainTabActivity.class).setup();
        // Without a login, setup alone is enough for the screen to start finishing.
        assertTrue(signedOut.get().isFinishing());
        signedOut.destroy();
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialog() throws Exception {
        // The shared server is replaced by one whose seed also carries an update entry with
        // versionCode 2. Port 0 lets it take any free port, so REAL_API_HOST must be pointed at
        // its new address.
        server.stop();
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        seed.add("update", JsonParser.parseString(
                "{\"versionCode\": 2, \"download\": \"http://127.0.0.1:1/app.apk\", \"content\": \"Faster maps\"}"));
        server = StandInServer.start(0, seed.toString());
        com.brasavel.capsule.base.App.REAL_API_HOST = server.getBaseUrl();
        MainTabActivity main = TestSupport.loginToMain("tabs@example.com", "secret");
        // The dialog shows the entry's content text and the update_now action.
        TestSupport.waitFor("the update dialog", () -> TestSupport.dialogShows("Faster maps"));
        assertTrue(TestSupport.dialogShows(main.getString(R.string.update_now)));
    }

    @Test
    public void anExpiredSessionReturnsToTheLoginForm() throws Exception {
        MainTabActivity main = TestSupport.loginToMain("tabs@example.com", "secret");
        // With the tokens expired, the device-list refresh that the broadcast triggers is answered
        // as an invalid session.
        server.expireTokens();
        main.sendBroadcast(new Intent("com.brasavel.capsule.REFRESH_DEVICE_LIST"));
        TestSupport.waitFor("the login form", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(main.getString(R.string.invalid_token), ShadowToast.getTextOfLatestToast());
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The login screen is opened with isLogout set, and the main screen finishes.
        assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isLogout", false));
        assertTrue(main.isFinishing());
    }

    @Test
    public void backTwiceExits() throws Exception {
        MainTabActivity main = TestSupport.loginToMain("tabs@example.com", "secret");
        // The first back press only warns with exit_program. The second comes with no looper time
        // passing between them, and it finishes the screen.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.exit_program), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void unreadMarksFollowTheFlags() throws Exception {
        MainTabActivity main = loginWithLeo();
        View chatMark = main.findViewById(R.id.ivUnreadChatMsg);
        View otherWatchMark = main.findViewById(R.id.act_abs_unread_flag);
        assertEquals(View.GONE, chatMark.getVisibility());

        // A chat flag for 600, the current holder, shows the chat tab's mark, and opening the chat
        // tab clears it.
        NotificationCenter.setTabNew(main, NotificationCenter.TYPE_CHAT, true, 600);
        idle(100);
        assertEquals(View.VISIBLE, chatMark.getVisibility());
        main.findViewById(R.id.rbChat).performClick();
        idle(100);
        assertEquals(View.GONE, chatMark.getVisibility());

        assertEquals(View.GONE, otherWatchMark.getVisibility());
        // A message flag for 601, which is not the current holder, shows the mark by the menu
        // button instead.
        NotificationCenter.setTabNew(main, NotificationCenter.TYPE_MSG, true, 601);
        idle(100);
        assertEquals(View.VISIBLE, otherWatchMark.getVisibility());
    }

    /** Logs in as the parent of Leo, Ava and Noah and chooses Leo (the app keeps the last choice). */
    public static MainTabActivity loginWithLeo() throws InterruptedException {
        MainTabActivity main = TestSupport.loginToMain("tabs@example.com", "secret");
        final ListView menu = (ListView) main.getSlidingMenu().getSecondaryMenu();
        // Five rows means the top space, the add row and all three watches have loaded.
        TestSupport.waitFor("the three watches in the menu", () -> menu.getCount() == 5);
        chooseWatch(main, 2);
        return main;
    }

    /** Chooses the watch at the right menu's position (0 is its top space, 1 the add row). */
    public static void chooseWatch(MainTabActivity main, int position) {
        // performItemClick passes no view and uses the position as the row id.
        openMenu(main).performItemClick(null, position, position);
        // A full second of looper time lets the switch to the new watch finish.
        idle(1000);
    }

    private static ListView openMenu(MainTabActivity main) {
        // The right-hand button opens the secondary menu, and the idle lets it slide open before
        // the list is returned.
        main.findViewById(R.id.act_abs_btn_right).performClick();
        idle(1000);
        return (ListView) main.getSlidingMenu().getSecondaryMenu();
    }

    private static void idle(long ms) {
        // idleFor moves the main looper's clock forward by ms and runs every task that falls due
        // in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
