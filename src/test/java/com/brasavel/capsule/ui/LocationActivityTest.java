/*
 * Robolectric tests of the full-screen location view and of the home map's locate controls. Each
 * test starts a StandInServer from stubs/seed.json and logs a seeded account in through
 * TestSupport. It then finds the GoogleMap inside a frame with MainContentFragTest.mapIn and waits
 * for its markers or camera before asserting on views, started intents, toasts and dialogs.
 * openFullMap reaches LocationActivity the way a user does, by tapping the small home map once it
 * holds a marker. The server is stopped after every test, so each one begins from the same seed.
 */
package com.brasavel.capsule.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.push.PushReceiverTest;
import com.brasavel.capsule.server.StandInServer;
import com.brasavel.capsule.ui.map.GoogleMapView;
import com.google.android.gms.maps.GoogleMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static com.brasavel.capsule.ui.MainContentFragTest.mapIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so no test sees another test's server state.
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

    /** Logs in, waits for the home map's marker and taps the map, as a user opens the full map. */
    private LocationActivity openFullMap(String user, int frame) throws Exception {
        MainTabActivity main = TestSupport.loginToMain(user, "secret");
        GoogleMap small = mapIn(main.findViewById(frame));
        // The tap waits for the marker, so the full map opens only after the home screen has
        // loaded the last position.
        TestSupport.waitFor("the home map's marker", () -> !small.getMarkers().isEmpty());
        // The click goes to the GoogleMapView found inside the frame, not to the frame itself.
        findMapView(main.findViewById(frame)).performClick();
        return TestSupport.next(main, LocationActivity.class);
    }

    private static GoogleMapView findMapView(View v) {
        // Depth-first search that checks the view itself before its children and returns the first
        // GoogleMapView in child order, or null when the tree holds none. It mirrors mapIn but
        // returns the view, so the caller can click it.
        if (v instanceof GoogleMapView) {
            return (GoogleMapView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                GoogleMapView found = findMapView(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void fullMapShowsTheLastPositionAndItsControls() throws Exception {
        LocationActivity location = openFullMap("home@example.com", R.id.smallMapFrame);
        GoogleMap map = mapIn(location.findViewById(R.id.map_content));
        // Markers arrive only after the position is fetched, so reading get(0) before this wait
        // could find an empty list.
        TestSupport.waitFor("the marker", () -> !map.getMarkers().isEmpty());
        assertEquals(48.8738, map.getMarkers().get(0).getPosition().latitude, 1e-6);
        assertEquals(120, map.getCircles().get(0).getRadius(), 1e-6);
        // 41 % is the third of five 20 % steps.
        assertEquals(3, ((ImageView) location.findViewById(R.id.iv_battery)).getDrawable().getLevel());
        assertEquals("41%", ((TextView) location.findViewById(R.id.tv_battery)).getText().toString());
        assertEquals("Place Charles de Gaulle", ((TextView) location.findViewById(R.id.tv_address)).getText().toString());
        // Only the end of the mode text is checked, so whatever the screen puts before the
        // location_mhdw string is ignored.
        assertTrue(((TextView) location.findViewById(R.id.tv_location_mode)).getText().toString()
                .endsWith(location.getString(R.string.location_mhdw)));
        assertEquals(View.VISIBLE, location.findViewById(R.id.act_map_tv_lbs_explain).getVisibility());
        // The panel under that text is solid, so the text reads over the map's black.
        Bitmap panel = ((BitmapDrawable) location.findViewById(R.id.maskingLayer).getBackground()).getBitmap();
        // An alpha of 0xff at the top-left pixel means the panel's bitmap is fully opaque there.
        assertEquals(0xff, Color.alpha(panel.getPixel(0, 0)));

        // Each click on the map-type button flips between satellite and normal, so two clicks
        // return the map to where it began.
        location.findViewById(R.id.act_map_btn_maptype).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        location.findViewById(R.id.act_map_btn_maptype).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

        location.findViewById(R.id.ivCall).performClick();
        // getNextStartedActivity removes the intent it returns, so each later call sees only
        // activities started after it.
        Intent dial = shadowOf(location).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5558001", dial.getDataString());

        // Navigation: the Google web page when its app is missing, the Amap app when it is there.
        location.findViewById(R.id.ivLocation).performClick();
        // The navigation choices live in the latest dialog, so both buttons are looked up in its
        // decor view and the same sheet is clicked twice.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        sheet.findViewById(R.id.gotoGoogleMap).performClick();
        // The destination is the seeded point, and the label in parentheses is the address with
        // its spaces removed.
        assertEquals("http://maps.google.com/maps?f=d&source=s_d&daddr=48.8738,2.295(PlaceCharlesdeGaulle)",
                shadowOf(location).getNextStartedActivity().getDataString());
        android.content.pm.PackageInfo amap = new android.content.pm.PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // Installing a package with this name into the shadow package manager makes the app find
        // that maps app present. Only the start of the resulting URI is checked.
        shadowOf(location.getPackageManager()).installPackage(amap);
        sheet.findViewById(R.id.gotoAmap).performClick();
        assertTrue(shadowOf(location).getNextStartedActivity().getDataString()
                .startsWith("androidamap://route?sourceApplication="));
    }

    @Test
    public void withNoPositionTheMapShowsThePhonesOwnLocation() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.4168);
        here.setLongitude(-3.7038);
        here.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // The provider and its last fix are set before login, so they are in place when the home
        // map looks for a position for an account that has none.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MainTabActivity main = TestSupport.loginToMain("nopos@example.com", "secret");
        GoogleMap map = mapIn(main.findViewById(R.id.mapFrame));
        // The camera centres on the phone's fix, while no marker is drawn and the no-address text
        // is shown.
        TestSupport.waitFor("the phone's location", () -> Math.abs(map.getCameraTarget().latitude - 40.4168) < 1e-6);
        assertTrue(map.getMarkers().isEmpty());
        assertTrue(TestSupport.hasText(main.findViewById(R.id.mapFrame), main.getString(R.string.map_no_adress)));
    }

    @Test
    public void locateNowAsksTheWatchAndItsNewPointReplacesTheOld() throws Exception {
        LocationActivity location = openFullMap("home@example.com", R.id.smallMapFrame);
        GoogleMap map = mapIn(location.findViewById(R.id.map_content));
        TestSupport.waitFor("the marker", () -> !map.getMarkers().isEmpty());
        location.findViewById(R.id.ivRefLocation).performClick();
        // The toast with location_message_secend marks that the locate request has been sent.
        TestSupport.waitFor("the request", () -> location.getString(R.string.location_message_secend)
                .equals(ShadowToast.getTextOfLatestToast()));
        // The watch reports its new position, and the push service tells the phone (cmd 12).
        PushReceiverTest.push(null, "cmd", "12", "holderId", "801", "name", "Leo");
        TestSupport.waitFor("the new point", () -> Math.abs(map.getMarkers().get(0).getPosition().latitude - 48.8867) < 1e-6);
        // Checking the count as well as the latitude shows that the new point replaced the old
        // marker instead of adding a second one.
        assertEquals(1, map.getMarkers().size());
        assertEquals(View.GONE, location.findViewById(R.id.pbRefLocation).getVisibility());
        assertEquals("Montmartre", ((TextView) location.findViewById(R.id.tv_address)).getText().toString());
    }

    @Test
    public void locateNowOnAFirstGenerationWatchSendsTheCodeBySms() throws Exception {
        MainTabActivity main = TestSupport.loginToMain("locate1@example.com", "secret");
        GoogleMap map = mapIn(main.findViewById(R.id.mapFrame));
        TestSupport.waitFor("today's position", () -> !map.getMarkers().isEmpty());
        assertEquals(45.4642, map.getMarkers().get(0).getPosition().latitude, 1e-6);
        View frame = main.findViewById(R.id.mapFrame);
        frame.findViewById(R.id.ivLocation).performClick();
        // peekNextStartedActivity leaves the intent queued, so the wait does not consume the SMS
        // intent read on the next line.
        TestSupport.waitFor("the SMS", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5558002", sms.getDataString());
        // The body is six digits, the command word and the account name, separated by commas. The
        // digits vary, so only their count is checked.
        assertTrue(sms.getStringExtra("sms_body").matches("\\d{6},u_sms_nowpos,locate1@example.com"));
        // The spinner stays visible after the SMS is handed off, since no answer from the watch
        // has come yet.
        assertEquals(View.VISIBLE, frame.findViewById(R.id.pbLocation).getVisibility());
    }
}
