/*
 * Exercises the family (SOS) number list, its add and edit screen, the contact picker and the
 * watch-friend list, each reached by logging in and opening a settings menu entry through
 * WatchScreens.openMenu. List checks poll the adapter with waitFor, because each change goes to
 * the seeded server and the list reloads only after deliverResult hands a child screen's result
 * back. The nested Contacts provider answers the contact queries that AddFamilyNumberActivity
 * makes after a pick, and it is registered only in the test that needs it.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.bean.SOSNumberBean;
import com.brasavel.capsule.bean.WatchFriendBean;
import com.brasavel.capsule.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.brasavel.capsule.TestSupport.deliverResult;
import static com.brasavel.capsule.TestSupport.next;
import static com.brasavel.capsule.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Family (SOS) numbers and watch friends, from the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class FamilyNumberActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Every test starts from the same seed, so the two numbers and two friends counted below
        // are always the starting state.
        server = TestSupport.startServer("stubs/seed.json");
        TestSupport.grantPermissions();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopServer(server);
    }

    private static SOSNumberBean row(ListView list, int position) {
        // Rows are read from the adapter data rather than the views, so the checks do not depend
        // on the row layout.
        return (SOSNumberBean) list.getAdapter().getItem(position);
    }

    @Test
    public void adminAddsEditsReordersAndDeletesFamilyNumbers() throws Exception {
        FamilyNumberActivity act = WatchScreens.openMenu(TestSupport.loginToMain("gen1@example.com", "secret"),
                R.string.sos_set, FamilyNumberActivity.class);
        ListView list = act.findViewById(R.id.sosListView);
        // The seeded gen1 account has two family numbers, and the list is filled only after the
        // server replies.
        waitFor("the numbers", () -> list.getAdapter().getCount() == 2);

        act.findViewById(R.id.act_abs_btn_right).performClick();
        AddFamilyNumberActivity add = next(act, AddFamilyNumberActivity.class);
        // No extras means the screen opens to add a number; the edit below starts with the row's
        // values filled in instead.
        assertNull(add.getIntent().getExtras());
        ((EditText) add.findViewById(R.id.et_name)).setText("Aunt");
        add.findViewById(R.id.btn_ok).performClick();
        // A name with no phone is refused by a toast, and the screen stays open.
        assertEquals(add.getString(R.string.add_sos_input_number), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(R.id.et_phone)).setText("5551294");
        add.findViewById(R.id.btn_ok).performClick();
        waitFor("the number added", add::isFinishing);
        // Returning the add screen's result makes the list reload, and the new number shows up
        // last, at index 2.
        deliverResult(act, add);
        waitFor("the new number", () -> list.getAdapter().getCount() == 3);
        assertEquals("Aunt", row(list, 2).getName());

        // Clicking position 1 opens the same screen in edit mode, filled with that row's name,
        // "Home".
        list.performItemClick(null, 1, 1);
        AddFamilyNumberActivity edit = next(act, AddFamilyNumberActivity.class);
        assertEquals("Home", ((TextView) edit.findViewById(R.id.et_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_phone)).setText("5551295");
        edit.findViewById(R.id.btn_ok).performClick();
        waitFor("the number edited", edit::isFinishing);
        deliverResult(act, edit);
        // Matching by mobile on row 1 shows the edit replaced the row in place instead of
        // appending one.
        waitFor("the edit", () -> "5551295".equals(row(list, 1).getMobile()));

        // Moving row 2 up swaps it with row 1: before, Home is at 1 and Aunt at 2, and afterwards
        // Aunt is at 1 and Home at 2.
        WatchScreens.swipeItem(list, 2, R.string.sos_number_up).performClick();
        waitFor("the new order", () -> "Aunt".equals(row(list, 1).getName()));
        assertEquals("Home", row(list, 2).getName());
        WatchScreens.swipeItem(list, 0, R.string.sos_number_delete).performClick();
        // After deleting row 0 from the order [first, Aunt, Home], two rows remain and Aunt moves
        // to index 0.
        waitFor("the delete", () -> list.getAdapter().getCount() == 2 && "Aunt".equals(row(list, 0).getName()));
    }

    /** The phone's contacts: one, picked as its phone row 7. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The phone table and any other contacts URI get different columns, the number or the
            // display name, under the same row id "7".
            boolean phones = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            MatrixCursor c = new MatrixCursor(phones ? new String[]{"_id", ContactsContract.CommonDataKinds.Phone.NUMBER}
                    : new String[]{"_id", ContactsContract.PhoneLookup.DISPLAY_NAME});
            // The phone query returns its row only when the first selection argument is "7"; the
            // name query always returns its one row.
            if (!phones || "7".equals(args[0])) {
                // The number holds a dash and a space, and the test expects "5551296", so the add
                // screen keeps only the digits.
                c.addRow(new Object[]{"7", phones ? "555-12 96" : "Neighbour"});
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded; the write methods below are never
            // used by the screen under test.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void theNumberCanComeFromTheContacts() throws Exception {
        // The provider is registered under ContactsContract.AUTHORITY so that the add screen's
        // contact queries reach Contacts in this test.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        FamilyNumberActivity act = WatchScreens.openMenu(TestSupport.loginToMain("gen1@example.com", "secret"),
                R.string.sos_set, FamilyNumberActivity.class);
        act.findViewById(R.id.act_abs_btn_right).performClick();
        AddFamilyNumberActivity add = next(act, AddFamilyNumberActivity.class);
        // The add screen's right-hand button asks for a contact with ACTION_GET_CONTENT.
        add.findViewById(R.id.act_abs_btn_right).performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picked URI ends in "7". The screen reads the name from the data query and the number
        // from the phone query filtered by that id.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "7")));
        assertEquals("Neighbour", ((TextView) add.findViewById(R.id.et_name)).getText().toString());
        assertEquals("5551296", ((TextView) add.findViewById(R.id.et_phone)).getText().toString());
    }

    @Test
    public void adminRenamesAndDeletesWatchFriends() throws Exception {
        WatchFriendActivity act = WatchScreens.openMenu(TestSupport.loginToMain("family@example.com", "secret"),
                R.string.watch_friend, WatchFriendActivity.class);
        ListView list = act.findViewById(R.id.listView);
        // The seeded family account has two watch friends.
        waitFor("the friends", () -> list.getAdapter().getCount() == 2);

        list.performItemClick(null, 0, 0);
        AddAndSetMemberActivity edit = next(act, AddAndSetMemberActivity.class);
        ((TextView) edit.findViewById(R.id.et_nickname_about_member)).setText("Tommy");
        edit.findViewById(R.id.bt_confirm_about_member).performClick();
        // The result goes back without waiting for the edit screen to finish, and the list reloads
        // with the new nickname on row 0.
        deliverResult(act, edit);
        waitFor("the new name", () -> "Tommy".equals(((WatchFriendBean) list.getAdapter().getItem(0)).getNick()));

        // Deleting row 1 leaves only the renamed friend.
        WatchScreens.swipeItem(list, 1, R.string.sos_number_delete).performClick();
        waitFor("the delete", () -> list.getAdapter().getCount() == 1);
        assertEquals("Tommy", ((WatchFriendBean) list.getAdapter().getItem(0)).getNick());
    }
}
