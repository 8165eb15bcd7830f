/*
 * Shared helpers for the watch tests that reach screens by visible text instead of position.
 * openMenu taps a settings grid cell and hands over to the started activity. swipeItem and
 * typeInDialog search a row or the latest dialog with find, a depth-first walk that returns the
 * first view matching a predicate.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.ui.MainTabActivity;

import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Reaches the watch screens from the settings tab, a row's swipe menu and a dialog's field, as a user does. */
final class WatchScreens {
    private WatchScreens() {
    }

    /** Opens the settings tab and taps the menu cell with this title. */
    static <T extends Activity> T openMenu(MainTabActivity main, int title, Class<T> cls) {
        main.findViewById(R.id.rbSetting).performClick();
        // Idling lets the grid lay out its cells after the tab switch; only attached cells are
        // searched, so a cell not laid out is reported as missing.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = main.findViewById(R.id.gvMenus);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (TestSupport.hasText(grid.getChildAt(i), main.getString(title))) {
                grid.getChildAt(i).performClick();
                // The click only records the next activity; the result is what TestSupport.next
                // gives for it.
                return TestSupport.next(main, cls);
            }
        }
        throw new AssertionError("no menu cell " + main.getString(title));
    }

    /** The button of the row's swipe menu with this title, or null when the row has none. */
    static View swipeItem(ListView list, int position, int title) {
        String text = list.getContext().getString(title);
        // Asks the adapter for a fresh row view, so the swipe buttons are found even when the list
        // shows no rows.
        return find(list.getAdapter().getView(position, null, list), v -> v instanceof TextView
                && text.equals(((TextView) v).getText().toString()));
    }

    /** Types into the edit field of the dialog that shows. */
    static void typeInDialog(String text) {
        ((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof EditText))
                .setText(text);
    }

    private static View find(View v, java.util.function.Predicate<View> match) {
        // Pre-order: the view is tested before its children and the first match in child order
        // wins; null when nothing matches.
        if (match.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
