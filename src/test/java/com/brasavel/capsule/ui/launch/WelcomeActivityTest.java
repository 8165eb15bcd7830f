/*
 * Checks WelcomeActivity's start sequence and login form under Robolectric against a StandInServer
 * seeded from stubs/seed.json. The splash, the guide pager and the login layout are told apart by
 * their visibility after the main looper's clock is advanced. The login tests type into the form,
 * then check the started intent, the stored token and user, and the watch list saved to the
 * database.
 */
package com.brasavel.capsule.ui.launch;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.brasavel.capsule.R;
import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.server.StandInServer;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.capsule.ui.setting.UserInfoActivity;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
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
    public void firstStartShowsSplashThenGuideThenLoginForm() {
        WelcomeActivity act = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, act.findViewById(R.id.act_login_layout_splash).getVisibility());

        // After one second the splash gives way to a guide with five pages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager pager = act.findViewById(R.id.welcom_guide_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(5, pager.getAdapter().getCount());

        // Jumping to the last page without animation, then idling, lets the pager lay that page
        // out before it is searched.
        pager.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        View start = findVisible(pager, R.id.btn_start);
        assertNotNull("the last guide page has the start button", start);
        start.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, act.findViewById(R.id.act_login_layout_login).getVisibility());

        // The guide shows on the first run only.
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // On a second start the guide stays hidden and the login form shows after three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, again.findViewById(R.id.welcom_guide_pager).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.act_login_layout_login).getVisibility());
    }

    @Test
    public void loginRefusesAnEmptyFieldOrANameThatIsNoEmail() {
        WelcomeActivity act = loginForm();
        act.findViewById(R.id.act_login_btn_login).performClick();
        assertEquals(act.getString(R.string.login_username_empty), ShadowToast.getTextOfLatestToast());

        type(act, R.id.act_login_edt_username, "parent");
        act.findViewById(R.id.act_login_btn_login).performClick();
        // A name without "@", such as "parent", is refused with register_first_step_false_number
        // before the password is checked.
        assertEquals(act.getString(R.string.register_first_step_false_number), ShadowToast.getTextOfLatestToast());

        type(act, R.id.act_login_edt_username, "parent@example.com");
        act.findViewById(R.id.act_login_btn_login).performClick();
        assertEquals(act.getString(R.string.login_password_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginWithAWrongPasswordOrAnUnknownAccountShowsWhy() throws Exception {
        final WelcomeActivity act = loginForm();
        login(act, "parent@example.com", "wrong");
        TestSupport.waitFor("the wrong password message",
                () -> TestSupport.dialogShows(act.getString(R.string.userorpassword_error)));

        login(act, "nobody@example.com", "secret1");
        TestSupport.waitFor("the unknown account message",
                () -> TestSupport.dialogShows(act.getString(R.string.no_has_member)));
        // Failed logins leave no stored user.
        assertNull(App.getUser(act));
    }

    @Test
    public void loginWithATelOpensTheMainScreenWithTheWatchList() throws Exception {
        final WelcomeActivity act = loginForm();
        login(act, "parent@example.com", "secret1");
        TestSupport.waitFor("the main screen", () -> nextActivity(act) != null);

        assertEquals(MainTabActivity.class.getName(), nextActivity(act).getComponent().getClassName());
        // A successful login stores a non-empty access token in Hawk and a user whose mobile is
        // parent$example.com.
        assertTrue(((String) Hawk.get(WelcomeActivity.ACCESS_TOKEN, "")).length() > 0);
        assertEquals("parent$example.com", App.getUser(act).getMobile());

        // The main screen is built from the very intent the login started; the holder list fills
        // asynchronously, so the test waits for one entry before reading it.
        final MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, nextActivity(act)).setup().get();
        TestSupport.waitFor("the watch list", () -> DBAdapter.getHolders(main).size() == 1);
        List<HolderBean> holders = DBAdapter.getHolders(main);
        assertEquals("Mia", holders.get(0).getHolderName());
    }

    @Test
    public void loginWithoutATelAsksForTheUsersInfo() throws Exception {
        final WelcomeActivity act = loginForm();
        login(act, "newparent@example.com", "secret2");
        TestSupport.waitFor("the next screen", () -> nextActivity(act) != null);
        // This account is sent to UserInfoActivity instead of the main screen.
        assertEquals(UserInfoActivity.class.getName(), nextActivity(act).getComponent().getClassName());
    }

    private static WelcomeActivity loginForm() {
        Intent intent = new Intent().putExtra("isLogout", true);
        WelcomeActivity act = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        // isLogout true must land straight on the login layout, and every login test relies on
        // that.
        assertEquals(View.VISIBLE, act.findViewById(R.id.act_login_layout_login).getVisibility());
        return act;
    }

    private static void login(WelcomeActivity act, String user, String password) {
        type(act, R.id.act_login_edt_username, user);
        type(act, R.id.act_login_edt_password, password);
        act.findViewById(R.id.act_login_btn_login).performClick();
    }

    private static void type(WelcomeActivity act, int id, String text) {
        ((com.brasavel.widget.edittext.CommonEditText) act.findViewById(id)).setText(text);
    }

    private static Intent nextActivity(WelcomeActivity act) {
        return shadowOf(act).peekNextStartedActivity();
    }

    private static View findVisible(ViewGroup group, int id) {
        // A ViewPager keeps neighbouring pages as children, so more than one may contain
        // btn_start; only a visible one counts, and null comes back when there is none.
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i).findViewById(id);
            if (v != null && v.getVisibility() == View.VISIBLE) {
                return v;
            }
        }
        return null;
    }
}
