/*
 * Tests the messages tab: it loads the last day of alerts and system messages newest first, marks
 * them read and clears their notifications, opens something different for each row type, and copes
 * with a null system list. Each test logs in against a server seeded from stubs/seed.json.
 * alertList opens the tab and returns the inner ListView. adapter unwraps the header wrapper, so
 * its positions follow the seed's order, while clicks on the ListView itself must add the header
 * count.
 */
package com.brasavel.capsule.ui.msg;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.GetOkhttpClient;
import com.brasavel.capsule.push.NotificationCenter;
import com.brasavel.capsule.push.PushReceiverTest;
import com.brasavel.capsule.server.StandInServer;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.capsule.ui.map.PushMsgDetailMapActivity;
import com.brasavel.widget.listview.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageFragTest {
    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer("stubs/seed.json");
        TestSupport.grantPermissions();
        DBAdapter.deleteAllHolder(app);     // the first watch is the current one, whatever ran before
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopServer(server);
    }

    @Test
    public void theTabLoadsTheLastDayNewestFirstAndMarksItRead() throws Exception {
        MainTabActivity main = TestSupport.loginToMain("alerts@example.com", "secret");
        // A type 17 push for holder 1401 arrives before the tab opens. Its notification is
        // expected under the id 10 + 1401 + 17, the same id that is later checked as cleared.
        PushReceiverTest.push("Battery low", "cmd", "17", "holderId", "1401", "name", "Leo");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(10 + 1401 + 17));

        final ListView list = alertList(main);
        // A count of 5 means the alert reply and the system reply have both been merged into the
        // list, and the count is polled because both come over the network.
        TestSupport.waitFor("alerts and system messages", () -> adapter(list).getCount() == 5);
        // The seed's last day: a system message 10 minutes ago, then alerts 30, 60, 120, 300 minutes
        // ago; the fence alert of 2000 minutes ago is older than a day.
        int[] types = {1, 52, 13, 14, 17};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], adapter(list).getItem(i).getType());
        }
        // Showing the tab leaves no unread push rows for holder 1401, clears the new flag of tab 1
        // and hides the unread badge.
        assertEquals(0, DBAdapter.countAllPushData(app, 1401));
        assertFalse(NotificationCenter.isTabNew(app, 1, 1401));
        assertEquals(View.GONE, main.findViewById(R.id.ivUnreadSysMsg).getVisibility());

        // Back on the tab, the alerts' notifications are cleared.
        main.findViewById(R.id.rbHome).performClick();
        main.findViewById(R.id.rbMsg).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(nm).getNotification(10 + 1401 + 17));
    }

    @Test
    public void aRowOpensItsPhotoItsMapOrPlaysItsClip() throws Exception {
        MainTabActivity main = TestSupport.loginToMain("alerts@example.com", "secret");
        final ListView list = alertList(main);
        TestSupport.waitFor("the messages", () -> adapter(list).getCount() == 5);
        // Header views sit ahead of the adapter items, so adapter item i is clicked at top + i,
        // while getView on the adapter takes the bare index.
        int top = list.getHeaderViewsCount();

        // Adapter item 1 is the type 52 row, which starts PhotoViewActivity with the file URL of
        // its photo.
        list.performItemClick(null, top + 1, 0);
        Intent photo = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(server.getFileUrl() + "leo.jpg", photo.getStringExtra("url"));

        // Item 3 is the type 14 alert, which opens the map and carries its PushMessageData under
        // EXTRA_MESSAGE_DATA.
        list.performItemClick(null, top + 3, 0);
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(PushMsgDetailMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(14, ((PushMessageData) map.getSerializableExtra(MessageFrag.EXTRA_MESSAGE_DATA)).getType());

        // Item 4, the type 17 alert, shows the coordinate_info toast instead of opening a screen.
        list.performItemClick(null, top + 4, 0);
        assertEquals(app.getString(R.string.coordinate_info), ShadowToast.getTextOfLatestToast());

        String clip = server.getFileUrl() + "leo.amr";
        // ShadowMediaPlayer plays a data source only after media info has been registered for it;
        // here the clip lasts 2000 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Item 2 is the type 13 row, and the click on its voice icon starts the clip.
        adapter(list).getView(2, null, list).findViewById(R.id.iv_msg_voice).performClick();
        // The row is built again because each getView(…, null, …) call makes a new view. The pause
        // icon on the new view shows that the adapter keeps track of the playing row.
        ImageView voice = adapter(list).getView(2, null, list).findViewById(R.id.iv_msg_voice);
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(voice.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aNullSystemListStillShowsTheAlerts() throws Exception {
        MainTabActivity main = TestSupport.loginToMain("nolist@example.com", "secret");
        ListView list = alertList(main);
        // The test also waits for no running calls, so the null system reply has been handled and
        // not just the alert reply.
        TestSupport.waitFor("both replies", () -> adapter(list).getCount() == 1
                && GetOkhttpClient.getInstance().dispatcher().runningCallsCount() == 0);
        // Runs the callbacks that the replies posted to the main thread before the list is read.
        ShadowLooper.idleMainLooper();
        assertEquals(17, adapter(list).getItem(0).getType());
    }

    /** Opens the message tab and hands out its list. */
    private static ListView alertList(MainTabActivity main) {
        // Idling after the tab click lets the fragment transaction commit, so
        // findFragmentByTag("msg") finds the fragment.
        main.findViewById(R.id.rbMsg).performClick();
        ShadowLooper.idleMainLooper();
        MessageFrag frag = (MessageFrag) main.getSupportFragmentManager().findFragmentByTag("msg");
        return ((PullToRefreshListView) frag.getView().findViewById(R.id.msgPullListView)).getRefreshableView();
    }

    /**
     * Returns the MessageAdapter whether or not the ListView wrapped it in a HeaderViewListAdapter
     * for its headers.
     */
    private static MessageAdapter adapter(ListView list) {
        ListAdapter a = list.getAdapter();
        return (MessageAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
    }
}
