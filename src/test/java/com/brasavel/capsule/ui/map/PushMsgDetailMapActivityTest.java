/*
 * Drives the app from login into the messages tab, picks an alert of a given type and checks the
 * map screen that the alert opens. open polls the tab's list until a PushMessageData of the wanted
 * type appears, clicks that row and returns the activity started next, so each check runs against
 * that screen. Geocoding goes through the NamingGeocoder shadow. A server seeded from
 * stubs/seed.json is started before each test and stopped after it.
 */
package com.brasavel.capsule.ui.map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavel.capsule.NamingGeocoder;
import com.brasavel.capsule.R;
import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.server.StandInServer;
import com.brasavel.capsule.ui.MainTabActivity;
import com.google.android.gms.maps.GoogleMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.brasavel.capsule.ui.MainContentFragTest.mapIn;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NamingGeocoder.class)
public class PushMsgDetailMapActivityTest {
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

    /**
     * Searches the view tree depth first and returns the first ListView, which is the root itself
     * if the root is one. It returns null when the tree has none yet, and open keeps polling in
     * that case.
     */
    private static ListView listIn(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the alert of this type in the messages tab and opens its map. */
    private static PushMsgDetailMapActivity open(MainTabActivity main, int type) throws Exception {
        // One-element arrays let the lambda hand back the list and position it found, because a
        // lambda can only capture effectively final locals.
        ListView[] list = {null};
        int[] at = {-1};
        TestSupport.waitFor("the alert", () -> {
            list[0] = listIn(main.findViewById(R.id.contentFrame));
            for (int i = 0; list[0] != null && i < list[0].getCount(); i++) {
                Object item = list[0].getItemAtPosition(i);
                if (item instanceof PushMessageData && ((PushMessageData) item).getType() == type) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        // This line is only reached after waitFor has succeeded, so at[0] holds a real position,
        // and it serves as both the position and the id.
        list[0].performItemClick(null, at[0], at[0]);
        return TestSupport.next(main, PushMsgDetailMapActivity.class);
    }

    @Test
    public void alertShowsItsTitleRemarkPointAndAddress() throws Exception {
        MainTabActivity main = TestSupport.loginToMain("home@example.com", "secret");
        // open searches contentFrame, so the messages tab must be showing before it runs.
        main.findViewById(R.id.rbMsg).performClick();

        // An SOS without an address: Geocoder fills it in.
        PushMsgDetailMapActivity sos = open(main, 14);
        assertEquals(sos.getString(R.string.sos_help), sos.getTitle().toString());
        TextView remark = sos.findViewById(R.id.tv_remind_Info);
        // The remark is polled because the address arrives after geocoding. The expected text is
        // the sos_remide string, a line break, and the address the geocoder builds from the point
        // 48.8566,2.3522.
        TestSupport.waitFor("the address", () -> remark.getText().toString()
                .equals(sos.getString(R.string.sos_remide) + "\nStreet at 48.8566,2.3522"));
        GoogleMap map = mapIn(sos.findViewById(R.id.ll_mapview));
        // Markers are added only once the map is ready, so the test waits before reading the first
        // one.
        TestSupport.waitFor("the point", () -> !map.getMarkers().isEmpty());
        assertEquals(48.8566, map.getMarkers().get(0).getPosition().latitude, 1e-6);

        // Low battery with its address.
        PushMsgDetailMapActivity battery = open(main, 17);
        // This alert already carries its address, so the remark shows it as is, and the test reads
        // it at once without waiting.
        assertEquals(battery.getString(R.string.message_type_elect), battery.getTitle().toString());
        assertEquals("Gare du Nord", ((TextView) battery.findViewById(R.id.tv_remind_Info)).getText().toString());
        assertEquals(48.8809, mapIn(battery.findViewById(R.id.ll_mapview)).getMarkers().get(0).getPosition().latitude, 1e-6);
    }
}
