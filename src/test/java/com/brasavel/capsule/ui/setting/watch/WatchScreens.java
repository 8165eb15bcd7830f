package com.brasavel.capsule.ui.setting.watch;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.ui.MainTabActivity;

import static org.robolectric.Shadows.shadowOf;

/** Reaches the watch screens from the settings tab, and a list row's swipe menu, as a user does. */
final class WatchScreens {
    private WatchScreens() {
    }

    /** Opens the settings tab and taps the menu cell with this title. */
    static <T extends Activity> T openMenu(MainTabActivity main, int title, Class<T> cls) {
        main.findViewById(R.id.rbSetting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = main.findViewById(R.id.gvMenus);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (TestSupport.hasText(grid.getChildAt(i), main.getString(title))) {
                grid.getChildAt(i).performClick();
                return TestSupport.next(main, cls);
            }
        }
        throw new AssertionError("no menu cell " + main.getString(title));
    }

    /** The button of the row's swipe menu with this title, or null when the row has none. */
    static View swipeItem(ListView list, int position, int title) {
        View row = list.getAdapter().getView(position, null, list);
        if (!TestSupport.hasText(row, list.getContext().getString(title))) {
            return null;
        }
        return find(row, list.getContext().getString(title));
    }

    private static View find(View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
