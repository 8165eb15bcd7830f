/*
 * Exercises the safe zone list, its editor and the hours screen for one seeded admin account, end
 * to end against a server started for each test. openList logs in, captures the intent that the
 * settings row starts and builds the list from it, then waits for the single seeded zone. Each
 * test moves between screens with TestSupport.next and deliverResult and reloads the list by
 * pausing and resuming its controller. It reads results from list rows, toasts, dialogs and the
 * map's circle. Two tests swap in Geocoder shadows, so address lookups either succeed with a fixed
 * street or fail.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.SecurityZoneBean;
import com.brasavel.capsule.server.StandInServer;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.capsule.ui.map.GoogleMapView;
import com.brasavel.widget.wheel.WheelView;
import com.google.android.gms.maps.model.Circle;
import com.huawei.hms.maps.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Safe zones of zones@example.com's Lena (901, type 17, admin), whose list starts with "Home". */
@RunWith(RobolectricTestRunner.class)
public class SecurityZonesTest {
    /**
     * Replaced for each test by setUp and stopped by tearDown.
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
    public void theListSwitchesEditsAndDeletesAZone() throws Exception {
        ActivityController<SecurityZoneListActivity> list = openList();
        ListView zones = list.get().findViewById(R.id.sec_zone_list);
        // Row 0 is the seeded zone; its address and radius share one text, with a double space
        // between them.
        assertTrue(TestSupport.hasText(TestSupport.listRow(zones, 0), "Rue Cler, Paris  500m"));
        assertTrue(TestSupport.hasText(TestSupport.listRow(zones, 0), "00:00-23:59 Sun Mon"));
        // The zone named Home shows the home badge, in the list and in the editor.
        assertEquals(R.drawable.icon_sec_zone_2, icon(TestSupport.listRow(zones, 0), R.id.sec_zone_item_icon));

        // The switch's reply reloads the list, which then holds the zone as the server keeps it.
        Object before = zones.getAdapter().getItem(0);
        ((Switch) TestSupport.listRow(zones, 0).findViewById(R.id.sec_zone_item_switch)).setChecked(false);
        // This compares identity, not equality: the reload builds new beans, so the wait ends only
        // once the adapter holds a fresh object, and its status then comes from the server's copy.
        TestSupport.waitFor("the reload", () -> zones.getAdapter().getItem(0) != before);
        assertFalse(((SecurityZoneBean) zones.getAdapter().getItem(0)).isStatus());

        // A plain tap on the row opens the editor for that zone.
        zones.performItemClick(TestSupport.listRow(zones, 0), 0, 0);
        SecurityZoneSetActivity edit = TestSupport.next(list.get(), SecurityZoneSetActivity.class);
        assertEquals(R.drawable.icon_sec_zone_2, icon(edit.getWindow().getDecorView(), R.id.sec_zone_icon_home));
        SeekBar radius = edit.findViewById(R.id.sec_zone_seekbar_radius);
        // The radius bar starts at 300 for the 500m zone and stays disabled until the title's
        // right button switches the editor into editing.
        assertEquals(300, radius.getProgress());
        assertFalse(radius.isEnabled());
        // The first press enables editing; the second press, below, saves.
        edit.findViewById(R.id.act_abs_btn_right).performClick();
        radius.setProgress(600);
        // setProgress does not fire the touch callbacks, so the stop-tracking handler is called
        // directly, as when a user lets go of the bar.
        edit.onStopTrackingTouch(radius);
        // Progress 600 draws an 800 m circle, and with 300 shown as 500m above, the radius is 200
        // more than the progress.
        assertEquals(800, circle(edit).getRadius(), 0.1);
        edit.findViewById(R.id.act_abs_btn_right).performClick();
        // Saving is asynchronous, so the test waits for the editor to finish.
        TestSupport.waitFor("the saved zone", edit::isFinishing);
        // Pausing and resuming the list makes it fetch the zones again, which is how the new
        // radius reaches the row.
        list.pause().resume();
        TestSupport.waitFor("the new radius", () -> TestSupport.hasText(TestSupport.listRow(zones, 0), "800m"));

        // The long-click listener is called directly and opens a dialog of actions; the delete
        // entry is picked by its text.
        zones.getOnItemLongClickListener().onItemLongClick(zones, TestSupport.listRow(zones, 0), 0, 0);
        TestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                list.get().getString(R.string.sos_number_delete));
        // Deleting the only zone leaves the adapter empty.
        TestSupport.waitFor("the delete", () -> zones.getAdapter().getCount() == 0);
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void anAdminAddsAZoneWithAPlaceANameAndItsHours() throws Exception {
        ActivityController<SecurityZoneListActivity> list = openList();
        // The list's right title button opens the editor for a new zone.
        list.get().findViewById(R.id.act_abs_btn_right).performClick();
        SecurityZoneSetActivity add = TestSupport.next(list.get(), SecurityZoneSetActivity.class);
        add.findViewById(R.id.act_abs_btn_right).performClick();
        assertEquals(add.getString(R.string.secourity_please_set_location), ShadowToast.getTextOfLatestToast());

        // The name: an empty one is refused, then the school preset.
        add.findViewById(R.id.sec_zone_layout_home).performClick();
        View nameDialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Clearing the field and confirming checks that an empty name is refused.
        nameDialog.findViewById(R.id.dialog_edit_zone_iv_clear).performClick();
        nameDialog.findViewById(R.id.btn_alert_right).performClick();
        assertEquals(add.getString(R.string.securityzone_hint_name), ShadowToast.getTextOfLatestToast());
        // The second preset button fills in the school name and switches the badge to that
        // preset's icon.
        nameDialog.findViewById(R.id.dialog_edit_zone_btn_home2).performClick();
        nameDialog.findViewById(R.id.btn_alert_right).performClick();
        assertEquals(add.getString(R.string.sec_school), text(add, R.id.sec_zone_tv_name));
        assertEquals(R.drawable.icon_sec_zone_1, icon(add.getWindow().getDecorView(), R.id.sec_zone_icon_home));

        // A tap on the map sets the centre, its address and the circle.
        shadowOf(Looper.getMainLooper()).idle();
        // The idle just before lets the map view finish its setup; performClick on the view is the
        // tap that sets the centre.
        List<GoogleMapView> maps = TestSupport.viewsOf(add.getWindow().getDecorView(), GoogleMapView.class);
        maps.get(0).performClick();
        // The address comes from PlaceGeocoder, which gives every point the same street.
        TestSupport.waitFor("the address", () -> text(add, R.id.sec_zone_tv_address).equals("Avenue de Suffren, Paris"));
        // A new zone starts with a 500 m circle.
        assertEquals(500, circle(add).getRadius(), 0.1);

        // Hours 07:00 to 16:00 on weekdays.
        add.findViewById(R.id.sec_zone_layout_time).performClick();
        SecurityZoneTimeSettingActivity time = TestSupport.next(add, SecurityZoneTimeSettingActivity.class);
        time.findViewById(R.id.zone_set_time_layout).performClick();
        // The dialog's wheels in layout order, start hour then end hour; the item index is the
        // hour, so 7 and 16 give 07:00-16:00.
        List<WheelView> wheels = TestSupport.viewsOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WheelView.class);
        wheels.get(0).setCurrentItem(7);
        wheels.get(1).setCurrentItem(16);
        TestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        ((CheckBox) time.findViewById(R.id.security_set_rang_chk0)).setChecked(false);
        ((CheckBox) time.findViewById(R.id.security_set_rang_chk6)).setChecked(false);
        // With the first and last day boxes unchecked, Monday to Friday remain; the right button
        // confirms the hours screen.
        time.findViewById(R.id.act_abs_btn_right).performClick();
        // Hands the hours screen's result to the editor, which Robolectric does not do on its own.
        TestSupport.deliverResult(add, time);
        // The editor's summary puts a space and a comma between the hours and the days, unlike the
        // list row's format below.
        assertTrue(text(add, R.id.sec_zone_tv_repeat_time).startsWith("07:00-16:00 , Mon Tue Wed Thu Fri"));

        add.findViewById(R.id.act_abs_btn_right).performClick();
        TestSupport.waitFor("the added zone", add::isFinishing);
        list.pause().resume();
        ListView zones = list.get().findViewById(R.id.sec_zone_list);
        // The list now holds the seeded zone plus the new one.
        TestSupport.waitFor("the list with the new zone", () -> zones.getAdapter().getCount() == 2);
        // The new zone comes second and carries the school preset's name.
        assertTrue(TestSupport.hasText(TestSupport.listRow(zones, 1), "School"));
        assertTrue(TestSupport.hasText(TestSupport.listRow(zones, 1), "07:00-16:00 Mon Tue Wed Thu Fri"));
    }

    @Test
    @Config(shadows = NoNetworkGeocoder.class)
    public void onAHuaweiPhoneAFailedAddressLookupEndsItsProgressWithAnError() throws Exception {
        ActivityController<SecurityZoneListActivity> list = openList();
        // Set after login so that only the editor opened next sees it; with the flag on, the test
        // looks for an HMS MapView instead of a GoogleMapView.
        App.isHuaweiPhone = true;
        list.get().findViewById(R.id.act_abs_btn_right).performClick();
        SecurityZoneSetActivity add = TestSupport.next(list.get(), SecurityZoneSetActivity.class);
        // Lets the map finish its setup before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.viewsOf(add.getWindow().getDecorView(), MapView.class).get(0).performClick();
        // The IOException from NoNetworkGeocoder ends in a dialog with the network error text.
        TestSupport.waitFor("the error", () -> TestSupport.dialogShows(add.getString(R.string.unknown_network_error)));
    }

    /** The phone's geocoding service with no network. */
    @Implements(Geocoder.class)
    public static class NoNetworkGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            // Every lookup fails as a network failure would, so the test reaches the error path.
            throw new IOException("no network");
        }
    }

    /** The phone's geocoding service: every point lies on one street. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // One address whose only line is the street the add test expects.
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "Avenue de Suffren, Paris");
            // A one-element list, so every point gets the same result.
            return Collections.singletonList(address);
        }
    }

    /** Logs in, then opens the settings tab's zone row. */
    private ActivityController<SecurityZoneListActivity> openList() throws Exception {
        MainTabActivity main = TestSupport.loginToMain("zones@example.com", "secret9");
        TestSupport.openSettingsRow(main, main.getString(R.string.security_setting));
        // Robolectric records the intent without starting the activity, so the list is built from
        // it below and taken through setup.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SecurityZoneListActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<SecurityZoneListActivity> list = Robolectric.buildActivity(SecurityZoneListActivity.class,
                intent).setup();
        ListView zones = list.get().findViewById(R.id.sec_zone_list);
        // Waits for the single seeded zone; every test starts from this one-row list.
        TestSupport.waitFor("the zones", () -> zones.getAdapter().getCount() == 1);
        return list;
    }

    private static Circle circle(SecurityZoneSetActivity act) {
        GoogleMapView map = TestSupport.viewsOf(act.getWindow().getDecorView(), GoogleMapView.class).get(0);
        List<Circle> circles = map.getMap().getCircles();
        // Asserts exactly one circle, so a map holding extra circles fails here instead of
        // measuring the wrong one.
        assertEquals(1, circles.size());
        return circles.get(0);
    }

    private static int icon(View root, int id) {
        // Compares the resource id that Robolectric records for the drawable, so no pixel
        // comparison is needed.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(android.app.Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }
}
