/*
 * Robolectric tests of the step screen, each reached by logging in against a StandInServer seeded
 * from a JSON stub and tapping the step tile on the home tab. setUp starts that server and grants
 * permissions before every test, and tearDown stops it, so every test begins from the same step
 * history. The tests drive the screen with clicks and read the results back from text views, image
 * resources, popups and started intents. Where data loads asynchronously they poll with
 * TestSupport.waitFor instead of asserting right after the click.
 */
package com.brasavel.capsule.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.adapter.DescHolder;
import com.brasavel.capsule.constants.Extras;
import com.brasavel.capsule.server.StandInServer;
import com.brasavel.widget.TextEditDialog;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps of a watch that counts them (steps@example.com's Leo, type 41, admin). */
@RunWith(RobolectricTestRunner.class)
public class SportActivityTest {
    /**
     * A new server is started in setUp for every test and stopped in tearDown.
     */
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
    public void showsTheDayAndTheTotalsAndChangesTheDay() throws Exception {
        // openFromHomeTile returns only after today's steps and the total are loaded, so the
        // distance, unit and goal can be read without waiting.
        final SportActivity sport = openFromHomeTile();
        // Meters are shown because this test leaves the unit preference unset. The miles test
        // shows the same day as 1.99.
        assertEquals("3200", text(sport, R.id.tvDistance));
        assertEquals(sport.getString(R.string.sports_distance_unit_meters), text(sport, R.id.tvUnitDistance));
        assertEquals(String.format(sport.getString(R.string.stepsGoal), 8000), text(sport, R.id.tvTargetSteps));
        assertEquals(sport.getString(R.string.today), text(sport, R.id.tvCalendar));

        // Each day change reloads the steps asynchronously, so the test polls for the new count
        // instead of reading it right after the click.
        sport.findViewById(R.id.tvLastDay).performClick();
        TestSupport.waitFor("yesterday's steps", () -> text(sport, R.id.tvTodaySteps).equals("7000"));
        sport.findViewById(R.id.tvNextDay).performClick();
        TestSupport.waitFor("today's steps", () -> text(sport, R.id.tvTodaySteps).equals("4000"));
        // The next day stops at today.
        sport.findViewById(R.id.tvNextDay).performClick();
        // No reload is expected past today. Draining the main looper is enough before checking
        // that the label stayed on today.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sport.getString(R.string.today), text(sport, R.id.tvCalendar));

        // The calendar opens as a popup. The test then calls OnItemClick directly with a date two
        // days back instead of tapping a cell in the popup.
        sport.findViewById(R.id.tvCalendar).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -2);
        sport.OnItemClick(day.getTime());
        TestSupport.waitFor("the chosen day's steps", () -> text(sport, R.id.tvTodaySteps).equals("6100"));
        // Picking a day must also close the popup.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void anAdminSetsTheGoal() throws Exception {
        final SportActivity sport = openFromHomeTile();
        // The right header button opens a popup menu, and clickMenu picks the goal entry by its
        // title.
        sport.findViewById(R.id.act_abs_btn_right).performClick();
        clickMenu(sport.getString(R.string.stepsSetGoal));
        TextEditDialog dialog = (TextEditDialog) ShadowDialog.getLatestDialog();
        // The dialog is prefilled with the current goal of 8000 from the seed.
        assertEquals("8000", dialog.getCurrentText());
        dialog.setCurrentText("5000");
        TestSupport.clickText(dialog.getWindow().getDecorView(), sport.getString(R.string.ok));
        TestSupport.waitFor("the new goal", () -> text(sport, R.id.tvTargetSteps)
                .equals(String.format(sport.getString(R.string.stepsGoal), 5000)));

        // A fresh login and a second screen instance show 5000, which proves the goal was stored
        // and not only drawn on the first screen.
        final SportActivity again = openFromHomeTile();
        assertEquals(String.format(again.getString(R.string.stepsGoal), 5000), text(again, R.id.tvTargetSteps));
    }

    @Test
    public void badgesOpenTheAchievementsColouredUpToEachLevel() throws Exception {
        // The badges appear after the totals, so the test waits for the one-day badge before
        // comparing the others.
        final SportActivity sport = openFromHomeTile();
        // Today 3.2 km, in all 15.3 km over 4 days.
        TestSupport.waitFor("the badges", () -> drawable(sport.findViewById(R.id.steps_in_one_day))
                == R.drawable.steps_in_one_day_30km);
        // Resource ids are compared exactly, so a change to the badge thresholds or to the seed
        // changes these expectations.
        assertEquals(R.drawable.total_distance_4km, drawable(sport.findViewById(R.id.total_distance)));
        assertEquals(R.drawable.total_days_3, drawable(sport.findViewById(R.id.total_days)));

        // Tapping the badge row starts the achievement list, and TestSupport.next returns that
        // started activity.
        sport.findViewById(R.id.achievenments_liner).performClick();
        AchievenmentListActivity list = TestSupport.next(sport, AchievenmentListActivity.class);
        RecyclerView grid = list.findViewById(R.id.acieven_recyclerView);
        // Written as the sum of the four section sizes, 27 items in all, so each section's size
        // stays visible.
        assertEquals(3 + 6 + 9 + 9, grid.getAdapter().getItemCount());
        // Section 0: a header, then the 10 km .. 60 km badges; up to 30 km reached.
        assertEquals(R.drawable.steps_in_one_day_30km, badge(grid, 3));
        // Position 4 is the level just above the one reached, so it shows its gray variant.
        assertEquals(R.drawable.steps_in_one_day_40km_gray, badge(grid, 4));
    }

    @Test
    public void milesFollowTheUnitAndSharingSendsTheScreenshot() throws Exception {
        // Storing false before the screen opens switches distances to miles.
        Hawk.put(Extras.METRIC_METERS, false);
        // Registers an activity that accepts image sends, so the share intent can resolve under
        // Robolectric's package manager.
        ResolveInfo share = new ResolveInfo();
        share.activityInfo = new ActivityInfo();
        share.activityInfo.packageName = "host.share";
        share.activityInfo.name = "host.share.Sheet";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), share);

        final SportActivity sport = openFromHomeTile();
        // 1.99 is 3200 m divided by about 1609.34 m per mile, rounded to two places.
        assertEquals("1.99", text(sport, R.id.tvDistance));
        assertEquals(sport.getString(R.string.sports_distance_unit_miles), text(sport, R.id.tvUnitDistance));

        sport.findViewById(R.id.act_abs_btn_right).performClick();
        clickMenu(sport.getString(R.string.share));
        // Sharing wraps an image send inside a chooser. The inner intent is taken from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(sport).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent picture = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, picture.getAction());
        Uri stream = picture.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.oaxis.myfirstfone.fileProvider", stream.getAuthority());
        // A first byte other than -1 shows that the shared URI opens a non-empty file.
        assertTrue(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(stream).read() >= 0);
    }

    /** Logs in, then taps the home tab's step tile. */
    private static SportActivity openFromHomeTile() throws Exception {
        // Every call logs in again, so calling it twice in one test yields a second, independent
        // screen.
        MainTabActivity main = TestSupport.loginToMain("steps@example.com", "secret16");
        // Draining the main looper lets the home tab finish laying out before its tile is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.row1Cloumn2Layout).performClick();
        final SportActivity sport = TestSupport.next(main, SportActivity.class);
        TestSupport.waitFor("today's steps and the totals", () -> text(sport, R.id.tvTodaySteps).equals("4000")
                && text(sport, R.id.tvStepCount).equals("20600"));
        return sport;
    }

    private static void clickMenu(String title) {
        // Reads the most recent popup, so this must be called right after the click that opens the
        // menu.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        TestSupport.clickText(menu.getContentView(), title);
    }

    private static String text(SportActivity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** The resource the image shows, 0 while it shows none. */
    private static int drawable(View image) {
        Drawable shown = ((ImageView) image).getDrawable();
        // getCreatedFromResId gives the resource the drawable was inflated from, which lets the
        // tests compare it with R.drawable constants.
        return shown == null ? 0 : shadowOf(shown).getCreatedFromResId();
    }

    private static int badge(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition returns only holders that are already bound. A position
        // that has not been laid out gives null, and this line then throws.
        return drawable(((DescHolder) grid.findViewHolderForAdapterPosition(position)).descView);
    }
}
