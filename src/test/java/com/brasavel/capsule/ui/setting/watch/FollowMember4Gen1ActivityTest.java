/*
 * Covers the follower list of first-generation watches, opened from the home tab, and the type 8
 * screen that shows followers and family numbers together. Tests log in as different seeded
 * accounts to compare the admin, who answers requests, invites and removes, with a plain follower,
 * who can only stop following. Dialog buttons are pressed through answer on the latest
 * AlertDialog, and each list change is awaited with waitFor, since it waits on the seeded server.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.bean.HolderMembersDto;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.server.StandInServer;
import com.brasavel.capsule.ui.MainTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.brasavel.capsule.TestSupport.next;
import static com.brasavel.capsule.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Followers of first-generation watches, and of type 8 with its family numbers. */
@RunWith(RobolectricTestRunner.class)
public class FollowMember4Gen1ActivityTest {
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

    /**
     * The home row row2Cloumn1Layout opens the gen1 follower screen for these accounts.
     */
    private static FollowMember4Gen1Activity openFromHome(String user) throws InterruptedException {
        MainTabActivity main = TestSupport.loginToMain(user, "secret");
        main.findViewById(R.id.row2Cloumn1Layout).performClick();
        return next(main, FollowMember4Gen1Activity.class);
    }

    private static HolderMembersDto row(ListView list, int position) {
        return (HolderMembersDto) list.getAdapter().getItem(position);
    }

    /**
     * This only works while an AlertDialog is the latest dialog; if none has been shown, the cast
     * or the button lookup fails.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void adminAnswersRequestsInvitesAndRemovesAndTheInvitedAccepts() throws Exception {
        FollowMember4Gen1Activity act = openFromHome("gen1@example.com");
        ListView list = act.findViewById(R.id.listView);
        // The admin sees four rows, with the follow requests at indexes 2 and 3.
        waitFor("the followers and requests", () -> list.getAdapter().getCount() == 4);
        assertEquals(HolderMembersDto.STATUS_REQUEST, row(list, 2).getStatus());
        assertTrue(TestSupport.hasText(list.getAdapter().getView(2, null, list), act.getString(R.string.message_type_apply_attention)));

        list.performItemClick(null, 2, 2);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Accepting keeps the row and changes its status to follower, while turning a request down
        // removes the row, taking the count from 4 to 3.
        waitFor("the request let in", () -> row(list, 2).getStatus() == HolderMembersDto.STATUS_FOLLOWER);
        list.performItemClick(null, 3, 3);
        answer(DialogInterface.BUTTON_NEGATIVE);
        waitFor("the request turned down", () -> list.getAdapter().getCount() == 3);

        act.findViewById(R.id.act_abs_btn_right).performClick();
        WatchScreens.typeInDialog("nobody@example.com");
        answer(DialogInterface.BUTTON_POSITIVE);
        // An unknown email makes the server refuse, and the list stays at three rows.
        waitFor("the server's refusal", () -> TestSupport.dialogShows("no such member"));
        assertEquals(3, list.getAdapter().getCount());
        act.findViewById(R.id.act_abs_btn_right).performClick();
        WatchScreens.typeInDialog("uncle@example.com");
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor("the invitation", () -> list.getAdapter().getCount() == 4);
        // An invitation is added at the end with invited status until the invited user accepts.
        assertEquals(HolderMembersDto.STATUS_INVITED, row(list, 3).getStatus());

        // swipeItem returns null when the row has no delete action, so the admin's own first row
        // cannot be removed.
        assertNull(WatchScreens.swipeItem(list, 0, R.string.sos_number_delete));
        WatchScreens.swipeItem(list, 1, R.string.sos_number_delete).performClick();
        waitFor("the follower removed", () -> list.getAdapter().getCount() == 3);
        // Removing row 1 moves "Gina" up from index 2.
        assertEquals("Gina", row(list, 1).getNickName());

        // Logging in as the invited user shows the invitation as row 2 of his own list, and
        // accepting it makes him a follower.
        FollowMember4Gen1Activity invited = openFromHome("uncle@example.com");
        ListView list2 = invited.findViewById(R.id.listView);
        waitFor("the invitation", () -> list2.getAdapter().getCount() == 3);
        list2.performItemClick(null, 2, 2);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor("the invitation taken up", () -> row(list2, 2).getStatus() == HolderMembersDto.STATUS_FOLLOWER);
    }

    @Test
    public void aFollowerStopsFollowingButCannotAnswerOrRemove() throws Exception {
        FollowMember4Gen1Activity act = openFromHome("grandpa@example.com");
        ListView list = act.findViewById(R.id.listView);
        waitFor("the followers", () -> list.getAdapter().getCount() == 4);
        // A follower gets no invite button, no delete on swipe, and clicking a request row shows
        // no dialog.
        assertTrue(act.findViewById(R.id.act_abs_btn_right).getVisibility() != android.view.View.VISIBLE);
        assertNull(WatchScreens.swipeItem(list, 2, R.string.sos_number_delete));
        list.performItemClick(null, 2, 2);
        assertTrue(ShadowAlertDialog.getLatestDialog() == null || !ShadowAlertDialog.getLatestDialog().isShowing());

        list.performItemClick(null, 1, 1);
        // Row 1 offers to stop following; confirming closes the screen.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor("the screen closing", act::isFinishing);
        // After leaving, the local holder table keeps one holder, id 1204, so the watch just left
        // is removed locally as well.
        assertEquals(1, DBAdapter.getHolders(act).size());
        assertEquals("1204", String.valueOf(DBAdapter.getHolders(act).get(0).getHolderId()));
    }

    @Test
    public void type8ShowsFollowersAndFamilyNumbersOnOneScreen() throws Exception {
        // A type 8 account reaches this combined screen through the family_members menu entry.
        FollowMemberAndFamilyNumberActivity act = WatchScreens.openMenu(TestSupport.loginToMain("type8@example.com", "secret"),
                R.string.family_members, FollowMemberAndFamilyNumberActivity.class);
        ListView followers = act.findViewById(R.id.listView);
        ListView numbers = act.findViewById(R.id.sosListView);
        waitFor("both lists", () -> followers.getAdapter().getCount() == 2 && numbers.getAdapter().getCount() == 1);

        // Followers are invited with btn_invite, while the right-hand header button adds a family
        // number, the reverse of the gen1 screen.
        act.findViewById(R.id.btn_invite).performClick();
        WatchScreens.typeInDialog("uncle@example.com");
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor("the invitation", () -> followers.getAdapter().getCount() == 3);

        act.findViewById(R.id.act_abs_btn_right).performClick();
        AddFamilyNumberActivity add = next(act, AddFamilyNumberActivity.class);
        ((android.widget.EditText) add.findViewById(R.id.et_name)).setText("Home");
        ((android.widget.EditText) add.findViewById(R.id.et_phone)).setText("5551294");
        add.findViewById(R.id.btn_ok).performClick();
        waitFor("the number sent", add::isFinishing);
        TestSupport.deliverResult(act, add);
        // The number list reloads after the result comes back, going from one row to two.
        waitFor("the new number", () -> numbers.getAdapter().getCount() == 2);
    }
}
