/*
 * Robolectric test of the dialog activity that shows the text of its "message" extra and offers
 * two buttons. Close only finishes the activity, while look starts WelcomeActivity and then
 * finishes. Each case builds a fresh activity through open, because the first one is already
 * finishing after its click.
 */
package com.brasavel.capsule.ui;

import android.content.Intent;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.ui.launch.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SystemDialogActivityTest {

    /**
     * setup() runs the whole creation lifecycle, so the views exist before they are clicked.
     */
    private static SystemDialogActivity open(String message) {
        return Robolectric.buildActivity(SystemDialogActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SystemDialogActivity.class).putExtra("message", message)).setup().get();
    }

    @Test
    public void showsTheMessageThenClosesOrOpensTheLogin() {
        SystemDialogActivity dialog = open("You were signed in elsewhere");
        assertEquals("You were signed in elsewhere", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        dialog.findViewById(R.id.btn_close).performClick();
        assertTrue(dialog.isFinishing());
        // Closing must start no other activity.
        assertNull(shadowOf(dialog).getNextStartedActivity());

        dialog = open("You were signed in elsewhere");
        dialog.findViewById(R.id.btn_look).performClick();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialog.isFinishing());
    }
}
