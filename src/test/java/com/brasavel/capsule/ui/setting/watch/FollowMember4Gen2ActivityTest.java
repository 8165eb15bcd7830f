/*
 * Tests the family-member list of second-generation and Android watches for the admin, who adds,
 * edits and deletes, and for a follower, who may only look. Adding on a gen2 watch goes through
 * AddAndSetMemberActivity, which opens EditTypeActivity and HeadImageChooseActivity and takes back
 * their results by deliverResult. Android watches instead go FollowerTypeActivity, then
 * AddAndSetMember4AndroidDeviceActivity, and the results are passed back one screen at a time.
 * Each change is checked on the open list and, in the first test, again after reopening, to show
 * the server kept it.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.bean.HolderMembersForBaby2;
import com.brasavel.capsule.server.StandInServer;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.widget.edittext.CommonEditText;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Family members of second-generation and Android watches, from the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class FollowMember4Gen2ActivityTest {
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
    public void adminAddsEditsAndDeletesMembers() throws Exception {
        FollowMember4Gen2Activity act = WatchScreens.openMenu(
                TestSupport.loginToMain("family@example.com", "secret"), R.string.family_members, FollowMember4Gen2Activity.class);
        ListView list = act.findViewById(R.id.listView);
        // The seeded family account has two members, the admin first.
        waitFor("the members", () -> list.getAdapter().getCount() == 2);

        // Adding: a type, then a photo, then a name and a number.
        act.findViewById(R.id.act_abs_btn_right).performClick();
        AddAndSetMemberActivity add = next(act, AddAndSetMemberActivity.class);
        // Confirming with nothing filled in stops at the type check, the first of the required
        // fields.
        add.findViewById(R.id.bt_confirm_about_member).performClick();
        assertEquals(add.getString(R.string.member_no_choose_type), ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.set_type_layout_about_member).performClick();
        EditTypeActivity type = next(add, EditTypeActivity.class);
        // The type screen is opened with -1 when the new member has no type yet.
        assertEquals(-1, type.getIntent().getIntExtra("type", 0));
        type.findViewById(R.id.tv_member_type_phone).performClick();
        deliverResult(add, type);
        // Picking the phone option shows member_type1 and is saved as type 1.
        assertEquals(add.getString(R.string.member_type1), ((TextView) add.findViewById(R.id.tv_type_about_member)).getText());
        add.findViewById(R.id.set_head_layout_about_member).performClick();
        HeadImageChooseActivity head = next(add, HeadImageChooseActivity.class);
        ((GridView) head.findViewById(R.id.lv_relationlist)).performItemClick(null, 2, 2);
        deliverResult(add, head);
        ((TextView) add.findViewById(R.id.et_phone_number_about_member)).setText("5551299");
        add.findViewById(R.id.bt_confirm_about_member).performClick();
        // With type, photo and number set, the missing nickname is the next check, and the screen
        // stays open.
        assertEquals(add.getString(R.string.member_no_nickname), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        ((TextView) add.findViewById(R.id.et_nickname_about_member)).setText("Uncle");
        add.findViewById(R.id.bt_confirm_about_member).performClick();
        // The result goes straight back to the list, and the new member is appended at index 2.
        deliverResult(act, add);
        waitFor("the added member", () -> list.getAdapter().getCount() == 3);
        HolderMembersForBaby2 added = (HolderMembersForBaby2) list.getAdapter().getItem(2);
        assertEquals("Uncle", added.getName());
        assertEquals(1, added.getType());
        assertEquals(3, added.getPhotoFlag());

        // Editing a row.
        list.performItemClick(null, 1, 1);
        AddAndSetMemberActivity edit = next(act, AddAndSetMemberActivity.class);
        ((TextView) edit.findViewById(R.id.et_nickname_about_member)).setText("Granny");
        edit.findViewById(R.id.bt_confirm_about_member).performClick();
        deliverResult(act, edit);
        waitFor("the edit", () -> "Granny".equals(((HolderMembersForBaby2) list.getAdapter().getItem(1)).getName()));

        // The server keeps the changes: the list loads again when the screen opens.
        MainTabActivity main = TestSupport.loginToMain("family@example.com", "secret");
        FollowMember4Gen2Activity again = WatchScreens.openMenu(main, R.string.family_members, FollowMember4Gen2Activity.class);
        ListView list2 = again.findViewById(R.id.listView);
        waitFor("the members again", () -> list2.getAdapter().getCount() == 3);
        assertEquals("Granny", ((HolderMembersForBaby2) list2.getAdapter().getItem(1)).getName());

        // Swiping deletes, two quick swipes each their own row; the admin's own row has no delete.
        assertNull(WatchScreens.swipeItem(list, 0, R.string.sos_number_delete));
        WatchScreens.swipeItem(list, 1, R.string.sos_number_delete).performClick();
        // The second swipe uses the old index 2 before the first delete returns, so each swipe
        // keeps to its own row and both members go, leaving one.
        WatchScreens.swipeItem(list, 2, R.string.sos_number_delete).performClick();
        waitFor("the deletes", () -> list.getAdapter().getCount() == 1);
        // Reopening from the same main screen shows the server also holds only one member.
        ListView list3 = WatchScreens.openMenu(main, R.string.family_members, FollowMember4Gen2Activity.class)
                .findViewById(R.id.listView);
        waitFor("the members after the deletes", () -> list3.getAdapter().getCount() == 1);
    }

    @Test
    public void aFollowerGetsAReadOnlyList() throws Exception {
        FollowMember4Gen2Activity act = WatchScreens.openMenu(
                TestSupport.loginToMain("aunt@example.com", "secret"), R.string.family_members, FollowMember4Gen2Activity.class);
        ListView list = act.findViewById(R.id.listView);
        waitFor("the members", () -> list.getAdapter().getCount() == 2);
        // A follower gets no add button; clicking a row starts nothing, and swiping offers no
        // delete.
        assertTrue(act.findViewById(R.id.act_abs_btn_right).getVisibility() != View.VISIBLE);
        list.performItemClick(null, 1, 1);
        assertNull(shadowOf(act).getNextStartedActivity());
        assertNull(WatchScreens.swipeItem(list, 1, R.string.sos_number_delete));
    }

    @Test
    public void androidWatchAddsThroughTheFollowerType() throws Exception {
        MainTabActivity main = TestSupport.loginToMain("android@example.com", "secret");
        // For the Android account the home row opens the gen2 member screen directly.
        main.findViewById(R.id.row2Cloumn1Layout).performClick();
        FollowMember4Gen2Activity act = next(main, FollowMember4Gen2Activity.class);
        ListView list = act.findViewById(R.id.listView);
        waitFor("the members", () -> list.getAdapter().getCount() == 1);
        act.findViewById(R.id.act_abs_btn_right).performClick();
        // Adding on an Android watch first asks for a follower type, which then opens the Android
        // add screen.
        FollowerTypeActivity type = next(act, FollowerTypeActivity.class);
        type.findViewById(R.id.tv_member_type_phone).performClick();
        AddAndSetMember4AndroidDeviceActivity add = next(type, AddAndSetMember4AndroidDeviceActivity.class);
        ((CommonEditText) add.findViewById(R.id.cetNickname)).setText("Uncle");
        add.findViewById(R.id.btSave).performClick();
        // A nickname alone is refused; the mobile is required.
        assertEquals(add.getString(R.string.member_no_mobile), ShadowToast.getTextOfLatestToast());
        ((CommonEditText) add.findViewById(R.id.cetPhoneNum)).setText("5551299");
        add.findViewById(R.id.btSave).performClick();
        // The add screen answers FollowerTypeActivity, which finishes on getting it, and only then
        // is its own result handed to the list.
        deliverResult(type, add);
        assertTrue(type.isFinishing());
        deliverResult(act, type);
        waitFor("the added member", () -> list.getAdapter().getCount() == 2);
        HolderMembersForBaby2 added = (HolderMembersForBaby2) list.getAdapter().getItem(1);
        assertEquals("5551299", added.getMobile());
        // The phone option saves as type 1 here too.
        assertEquals(1, added.getType());
    }
}
