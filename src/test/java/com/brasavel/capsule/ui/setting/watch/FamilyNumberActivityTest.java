package com.brasavel.capsule.ui.setting.watch;

import android.content.Intent;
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
        server = TestSupport.startServer("stubs/seed.json");
        TestSupport.grantPermissions();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static SOSNumberBean row(ListView list, int position) {
        return (SOSNumberBean) list.getAdapter().getItem(position);
    }

    @Test
    public void adminAddsEditsReordersAndDeletesFamilyNumbers() throws Exception {
        FamilyNumberActivity act = WatchScreens.openMenu(TestSupport.loginToMain("gen1@example.com", "secret"),
                R.string.sos_set, FamilyNumberActivity.class);
        ListView list = act.findViewById(R.id.sosListView);
        waitFor("the numbers", () -> list.getAdapter().getCount() == 2);

        act.findViewById(R.id.act_abs_btn_right).performClick();
        AddFamilyNumberActivity add = next(act, AddFamilyNumberActivity.class);
        assertNull(add.getIntent().getExtras());
        add.findViewById(R.id.act_abs_btn_right).performClick();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(add).getNextStartedActivity().getAction());
        ((EditText) add.findViewById(R.id.et_name)).setText("Aunt");
        add.findViewById(R.id.btn_ok).performClick();
        assertEquals(add.getString(R.string.add_sos_input_number), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(R.id.et_phone)).setText("5551294");
        add.findViewById(R.id.btn_ok).performClick();
        waitFor("the number added", add::isFinishing);
        deliverResult(act, add);
        waitFor("the new number", () -> list.getAdapter().getCount() == 3);
        assertEquals("Aunt", row(list, 2).getName());

        list.performItemClick(null, 1, 1);
        AddFamilyNumberActivity edit = next(act, AddFamilyNumberActivity.class);
        assertEquals("Home", ((TextView) edit.findViewById(R.id.et_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_phone)).setText("5551295");
        edit.findViewById(R.id.btn_ok).performClick();
        waitFor("the number edited", edit::isFinishing);
        deliverResult(act, edit);
        waitFor("the edit", () -> "5551295".equals(row(list, 1).getMobile()));

        WatchScreens.swipeItem(list, 2, R.string.sos_number_up).performClick();
        waitFor("the new order", () -> "Aunt".equals(row(list, 1).getName()));
        assertEquals("Home", row(list, 2).getName());
        WatchScreens.swipeItem(list, 0, R.string.sos_number_delete).performClick();
        waitFor("the delete", () -> list.getAdapter().getCount() == 2 && "Aunt".equals(row(list, 0).getName()));
    }

    @Test
    public void adminRenamesAndDeletesWatchFriends() throws Exception {
        WatchFriendActivity act = WatchScreens.openMenu(TestSupport.loginToMain("family@example.com", "secret"),
                R.string.watch_friend, WatchFriendActivity.class);
        ListView list = act.findViewById(R.id.listView);
        waitFor("the friends", () -> list.getAdapter().getCount() == 2);

        list.performItemClick(null, 0, 0);
        AddAndSetMemberActivity edit = next(act, AddAndSetMemberActivity.class);
        ((TextView) edit.findViewById(R.id.et_nickname_about_member)).setText("Tommy");
        edit.findViewById(R.id.bt_confirm_about_member).performClick();
        deliverResult(act, edit);
        waitFor("the new name", () -> "Tommy".equals(((WatchFriendBean) list.getAdapter().getItem(0)).getNick()));

        WatchScreens.swipeItem(list, 1, R.string.sos_number_delete).performClick();
        waitFor("the delete", () -> list.getAdapter().getCount() == 1);
        assertEquals("Tommy", ((WatchFriendBean) list.getAdapter().getItem(0)).getNick());
    }
}
