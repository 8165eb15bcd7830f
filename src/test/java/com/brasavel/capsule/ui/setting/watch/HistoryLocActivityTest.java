/*
 * Drives the location history screen as a user would, against a server started per test from a
 * seed file, with geocoding answered by the NamingGeocoder shadow. pickDay opens the title's
 * calendar popup and taps computed cell coordinates. tap feeds raw down and up touch events.
 * daysAgo formats the date the title is compared with. The single test depends on its steps
 * running in order, because each day pick, marker count and playback check leaves the map in the
 * state the next step starts from.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brasavel.capsule.NamingGeocoder;
import com.brasavel.capsule.R;
import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.server.StandInServer;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.capsule.ui.map.CalendarPopView;
import com.brasavel.widget.CalendarView;
import com.google.android.gms.maps.GoogleMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import static com.brasavel.capsule.ui.MainContentFragTest.mapIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NamingGeocoder.class)
public class HistoryLocActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, so requests made by an earlier test do not change what
        // this one sees; tearDown stops it.
        server = TestSupport.startServer("stubs/seed.json");
        TestSupport.grantPermissions();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopServer(server);
    }

    /** Opens the calendar from the title and taps the day daysAgo days back, as a user does. */
    private static void pickDay(HistoryLocActivity history, int daysAgo) {
        history.findViewById(R.id.act_abs_tv_title).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The calendar must be the latest popup and already showing, otherwise the taps below
        // would land on nothing.
        assertTrue(popup instanceof CalendarPopView && popup.isShowing());
        CalendarView calendar = (CalendarView) popup.getContentView();
        // The popup's content has no size in the test, so it is laid out by hand at 700 by 800
        // pixels; the tap coordinates below assume cells of 100 pixels on this grid.
        calendar.layout(0, 0, 700, 800);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        Calendar now = Calendar.getInstance();
        // Whole months between today and the target day, counting across years: going back 2 days
        // from 1 March gives 12*0 + 2 - 1 = 1, so one tap on the previous-month arrow.
        int months = (now.get(Calendar.YEAR) - day.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - day.get(Calendar.MONTH);
        for (int i = 0; i < months; i++) {
            tap(calendar, 50, 50);                                  // "<": the month before
        }
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Index of the day in a Sunday-first grid of seven columns: if the 1st is a Wednesday,
        // DAY_OF_WEEK is 4, so the 10th gives 4 - 1 + 10 - 1 = 12.
        int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day.get(Calendar.DAY_OF_MONTH) - 1;
        // Cell 12 is column 5, row 1, and the date rows start two 100-pixel rows down, so the tap
        // lands on the cell's centre at x = 550, y = 350.
        tap(calendar, cell % 7 * 100 + 50, (cell / 7 + 2) * 100 + 50);
    }

    private static void tap(View view, float x, float y) {
        // Both events share one down time and go straight to the view, so the calendar sees a
        // complete 10 ms tap without going through a window.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        // Uses the default locale and the same yyyy-MM-dd pattern that the screen's title is
        // compared with.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(day.getTime());
    }

    @Test
    public void replaysADaysTrackWithinSixtyDays() throws Exception {
        MainTabActivity main = TestSupport.loginToMain("home@example.com", "secret");
        HistoryLocActivity history = WatchScreens.openMenu(main, R.string.set_frag_his_location, HistoryLocActivity.class);
        // The history screen's map, found through the content layout; markers and polylines are
        // read from it for the rest of the test.
        GoogleMap map = mapIn(history.findViewById(R.id.act_his_layout_content));
        // The screen first loads today, which holds a single point.
        TestSupport.waitFor("today's point", () -> map.getMarkers().size() == 1);

        // The day's invalid point (latitude 0) is dropped: three markers and the line through them.
        pickDay(history, 2);
        // The title switches to the picked date at once, before the day's points arrive.
        assertEquals(daysAgo(2), history.getTitle().toString());
        TestSupport.waitFor("the day's points", () -> map.getMarkers().size() == 3);
        assertEquals(3, map.getPolylines().get(0).getPoints().size());

        // A point without an address gets Geocoder's.
        map.tapMarker(map.getMarkers().get(1));
        TextView mode = history.findViewById(R.id.tv_location_mode);
        // Tapping the second marker fills the info panel, and for this point the mode line ends
        // with the wifi label.
        assertTrue(mode.getText().toString().endsWith(history.getString(R.string.location_wifi)));
        TextView where = history.findViewById(R.id.tv_adress);
        // The address arrives asynchronously from the geocoder shadow, so the test waits for it
        // instead of asserting at once.
        TestSupport.waitFor("the address", () -> "Street at 48.8606,2.3376".equals(where.getText().toString()));

        // The line switch starts on, as the track is drawn: a tap takes the line off, the next puts it back.
        CompoundButton line = history.findViewById(R.id.cb_line);
        assertTrue(line.isChecked());
        line.performClick();
        // Unchecking clears every polyline from the map, and checking again draws exactly one.
        assertTrue(map.getPolylines().isEmpty());
        line.performClick();
        assertEquals(1, map.getPolylines().size());

        // Playback: one point every 2 s, then the end.
        history.findViewById(R.id.act_his_iv_play).performClick();
        // Starting playback clears the day down to its first point.
        assertEquals(1, map.getMarkers().size());
        // idleFor advances the paused main looper's clock, which runs the 2 s step that adds the
        // second point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(2, map.getMarkers().size());
        // Another 4100 ms, 6100 ms in all, goes past the last step, so the finish toast has been
        // shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertEquals(history.getString(R.string.home_player_finish), ShadowToast.getTextOfLatestToast());
        // The end reloads the day: all points again, without the playback's avatar window.
        TestSupport.waitFor("the day again", () -> map.getMarkers().size() == 3
                && !map.getMarkers().get(2).isInfoWindowShown());

        // A day with no points says so; more than 60 days back is not taken.
        pickDay(history, 1);
        TestSupport.waitFor("the empty day", () -> history.getString(R.string.home_return_position_empty)
                .equals(ShadowToast.getTextOfLatestToast()));
        // The empty day leaves no markers from the previous day behind.
        assertTrue(map.getMarkers().isEmpty());
        pickDay(history, 60);
        // The title still shows yesterday, so the 60-day pick was ignored and the previous pick
        // stays.
        assertEquals(daysAgo(1), history.getTitle().toString());
    }
}
