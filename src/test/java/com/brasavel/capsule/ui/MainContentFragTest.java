/*
 * Robolectric tests of the home screen's content: the watch's name and tiles, the small map with
 * the last position, the new-photo badge, and where each tile leads. Every test logs in against a
 * StandInServer seeded from stubs/seed.json. Data arrives from the server after login, so each
 * test waits on the shown view state. mapIn is also used by LocationActivityTest to reach the
 * GoogleMap inside any map frame.
 */
package com.brasavel.capsule.ui;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.GetOkhttpClient;
import com.brasavel.capsule.server.StandInServer;
import com.brasavel.capsule.ui.map.GoogleMapView;
import com.brasavel.capsule.ui.picture.BabyPictureActivity;
import com.brasavel.capsule.ui.setting.watch.ClockListActivity;
import com.google.android.gms.maps.GoogleMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Dispatcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainContentFragTest {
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

    /** The map that a map frame of the screen holds. */
    public static GoogleMap mapIn(View frame) {
        // Depth-first: the view itself is tried first, then each child in order, and the first
        // GoogleMapView's map is returned. A tree without one yields null.
        if (frame instanceof GoogleMapView) {
            return ((GoogleMapView) frame).getMap();
        }
        if (frame instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) frame).getChildCount(); i++) {
                GoogleMap map = mapIn(((ViewGroup) frame).getChildAt(i));
                if (map != null) {
                    return map;
                }
            }
        }
        return null;
    }

    @Test
    public void homeShowsTheWatchItsMapAndTilesThatLeadOn() throws Exception {
        MainTabActivity main = TestSupport.loginToMain("home@example.com", "secret");
        TextView name = main.findViewById(R.id.main_username);
        // Waiting for the name means the holder has loaded, so the tiles below have been set for
        // Leo's watch.
        TestSupport.waitFor("the watch's name", () -> "Leo".equals(name.getText().toString()));
        ImageView tile = main.findViewById(R.id.ivRow2Cloumn2);
        // getCreatedFromResId tells which drawable resource the tile's image came from.
        assertEquals(R.drawable.icon_fun_block_rmon_pic, shadowOf(tile.getDrawable()).getCreatedFromResId());
        // BABY2_GET_MAIN brings the last position onto the small map, GET_RECOMMEND the new photos.
        GoogleMap map = mapIn(main.findViewById(R.id.smallMapFrame));
        TestSupport.waitFor("the position", () -> !map.getMarkers().isEmpty());
        assertEquals(48.8738, map.getMarkers().get(0).getPosition().latitude, 1e-6);
        // The same position is also stored for holder 801 in the local database.
        assertEquals(48.8738, DBAdapter.getLastPosition(main, 801).getLatitude(), 1e-6);
        TextView badge = main.findViewById(R.id.tvFileUpdateNum);
        TestSupport.waitFor("the new photos", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("6", badge.getText().toString());

        main.findViewById(R.id.row1Cloumn1Layout).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5558001", dial.getDataString());

        main.findViewById(R.id.row2Cloumn1Layout).performClick();
        // This tile's note shows the number 5558000 in a dialog, found through
        // TestSupport.dialogShows.
        TestSupport.waitFor("the remote listening note", () -> TestSupport.dialogShows("5558000"));

        main.findViewById(R.id.row2Cloumn2Layout).performClick();
        // The spinner on this tile is visible right after the click, while the request is in
        // flight.
        assertEquals(View.VISIBLE, main.findViewById(R.id.pbRow2Cloumn2).getVisibility());

        main.findViewById(R.id.main_page_picture_1).performClick();
        TestSupport.next(main, BabyPictureActivity.class);
    }

    @Test
    public void aMonitorRequestThatFailsGivesTheButtonBackAndAReplyAfterTheScreenClosesIsDropped() throws Exception {
        TestSupport.loginToMain("home@example.com", "secret");
        // A second MainTabActivity is built through a controller, so the test can close this
        // screen itself later.
        ActivityController<MainTabActivity> home = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity main = home.get();
        TextView name = main.findViewById(R.id.main_username);
        TestSupport.waitFor("the watch's name", () -> "Leo".equals(name.getText().toString()));
        // Port 1 on the loopback address is where nothing is expected to listen, so the monitor
        // request fails with a network error.
        App.REAL_API_HOST = "http://127.0.0.1:1/";
        main.findViewById(R.id.row2Cloumn1Layout).performClick();
        View spinner = main.findViewById(R.id.pbRow2Cloumn1);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        TestSupport.waitFor("the network error", () -> spinner.getVisibility() == View.GONE);
        assertEquals(main.getString(R.string.unknown_network_error), ShadowToast.getTextOfLatestToast());

        // The server is back; a position asked for lands after the screen has closed.
        App.REAL_API_HOST = server.getBaseUrl();
        main.sendBroadcast(new Intent("refresh_position").putExtra("current_holder", DBAdapter.getCurrentHolder(main)));
        Dispatcher calls = GetOkhttpClient.getInstance().dispatcher();
        // Main looper tasks run one at a time until the OkHttp dispatcher shows a running call.
        // That means the broadcast was handled and the position request was sent.
        while (calls.runningCallsCount() == 0) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The test then sleeps in 20 ms steps until that call has finished, so its reply is
        // waiting for the main looper.
        while (calls.runningCallsCount() > 0) {
            Thread.sleep(20);
        }
        // The screen is destroyed before the looper is idled, so the queued reply is delivered
        // after it has closed. The test passes when nothing throws.
        home.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aK5sSecondTileOpensItsAlarms() throws Exception {
        MainTabActivity main = TestSupport.loginToMain("hub10@example.com", "secret");
        TextView name = main.findViewById(R.id.main_username);
        TestSupport.waitFor("the watch's name", () -> "Kai".equals(name.getText().toString()));
        ImageView tile = main.findViewById(R.id.ivRow1Cloumn2);
        // For this account, the second tile in the first row shows the clock icon.
        assertEquals(R.drawable.icon_fun_block_clock, shadowOf(tile.getDrawable()).getCreatedFromResId());
        main.findViewById(R.id.row1Cloumn2Layout).performClick();
        // The alarm list receives the current holder as the current_holder extra, with id 1001.
        assertEquals(1001, ((HolderBean) TestSupport.next(main, ClockListActivity.class).getIntent()
                .getSerializableExtra("current_holder")).getHolderId());
    }
}
