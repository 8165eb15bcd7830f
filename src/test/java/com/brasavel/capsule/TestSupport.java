/*
 * Shared helpers for the Robolectric tests that drive the app end to end. startServer has to run
 * before any activity is built, since it points App.REAL_API_HOST at the server, and stopServer
 * pairs with it after each test. Replies arrive off the main thread and are posted to the main
 * looper, so waitFor alternates looper idling with real sleeps until a condition holds. The other
 * helpers open started activities and walk view trees by text or type, the way a user moves
 * through screens.
 */
package com.brasavel.capsule;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasavel.capsule.base.App;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.GetOkhttpClient;
import com.brasavel.capsule.server.StandInServer;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.capsule.ui.launch.WelcomeActivity;
import com.brasavel.widget.edittext.CommonEditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in server from stubs/seed.json and lets the app's replies arrive. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the stand-in on a free port and points the app's API host at it. */
    public static StandInServer startServer(String seedPath) throws IOException {
        String seed = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
        StandInServer server = StandInServer.start(0, seed);
        // REAL_API_HOST is static, so every later request in this JVM goes to this server until
        // the next startServer.
        App.REAL_API_HOST = server.getBaseUrl();
        return server;
    }

    /** Lets the replies still on their way land in this test, not in the next one, then stops the server. */
    public static void stopServer(StandInServer server) throws InterruptedException {
        // GetOkhttpClient's shared client counts calls from every screen; the 30 s limit of
        // waitFor applies.
        waitFor("the last replies", () -> GetOkhttpClient.getInstance().dispatcher().runningCallsCount() == 0);
        // Runs the callbacks those finished calls posted before the server goes away.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** What a user grants when the app asks at its start. */
    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper until the condition holds (replies come from OkHttp's threads). */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is 30 s of wall time. Each round advances looper time by 50 ms but sleeps
        // only 20 ms, so looper time runs ahead of real time.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // Failing with an AssertionError names what the test was waiting for.
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Logs in on the login form as a user would, then opens the main screen once the watch list is in. */
    public static MainTabActivity loginToMain(String username, String password) throws InterruptedException {
        final WelcomeActivity login = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent().putExtra("isLogout", true)).setup().get();
        ((CommonEditText) login.findViewById(R.id.act_login_edt_username)).setText(username);
        ((CommonEditText) login.findViewById(R.id.act_login_edt_password)).setText(password);
        // The click sends the login request, and the reply comes over the network, hence the waits
        // below.
        login.findViewById(R.id.act_login_btn_login).performClick();
        // Peeking leaves the intent queued, so next() can still take it.
        waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        final MainTabActivity main = next(login, MainTabActivity.class);
        // The holder list is stored by a later reply; helpers and tests after this rely on it
        // being non-empty.
        waitFor("the watch list", () -> !DBAdapter.getHolders(main).isEmpty());
        return main;
    }

    /** Opens the screen that the activity started last, as the system would, for the test to drive. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Taking the intent removes it from the queue, so the next call sees the one started after
        // it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(cls.getSimpleName() + " was started", intent);
        // Fails the test if the activity started some other screen.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Hands the finished child's result to the parent that started it for a result. */
    public static void deliverResult(Activity parent, Activity child) {
        ShadowActivity c = shadowOf(child);
        // receiveResult looks up the request code by this intent, so the child must have been
        // built from the very intent the parent started.
        shadowOf(parent).receiveResult(child.getIntent(), c.getResultCode(), c.getResultIntent());
    }

    /** Whether the latest dialog shows and holds the text. */
    public static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is checked; an older one still showing is ignored.
        return dialog != null && dialog.isShowing() && hasText(dialog.getWindow().getDecorView(), text);
    }

    /** Whether a TextView under v holds the text. */
    public static boolean hasText(View v, String text) {
        // Matches a substring, unlike withText, which needs the whole text.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Clicks the TextView under root whose text is exactly this, as a user taps a labelled button. */
    public static void clickText(View root, String text) {
        // Search is depth first, so with duplicate labels the first in tree order is clicked.
        View view = withText(root, text);
        assertNotNull("no " + text, view);
        view.performClick();
        // Lets the work the click posts run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the settings tab and taps its grid cell with this label. */
    public static void openSettingsRow(MainTabActivity main, String label) {
        main.findViewById(R.id.rbSetting).performClick();
        // Lets the tab switch finish so the grid is present.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = main.findViewById(R.id.gvMenus);
        // Lays the whole grid out, as the settings tab's scrolling shows every cell.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Laying out at the full measured height makes the RecyclerView create every cell as a
        // child, not just those fitting a screen.
        grid.layout(0, 0, 480, grid.getMeasuredHeight());
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Clicks the first cell whose views contain the label as a substring.
            if (hasText(grid.getChildAt(i), label)) {
                grid.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** The list's row at this position, laid out as on a phone's screen. */
    public static View listRow(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // A fixed 480 × 800 layout. The child index equals the adapter position only because the
        // list has not scrolled; a position past the rows that fit returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position);
    }

    /** The views of this type under root. */
    public static <T extends View> List<T> viewsOf(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // Includes root itself, then its descendants in depth-first order.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(viewsOf(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }
}
