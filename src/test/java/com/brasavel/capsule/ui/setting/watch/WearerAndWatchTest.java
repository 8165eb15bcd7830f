/*
 * Drives the app's settings screens end to end under Robolectric, against a server seeded from the
 * same stub file before every test and stopped after it. Each test logs in through the shared
 * support helpers, opens the settings tab, starts a screen from one of its rows, and acts on it
 * through its views and dialogs. It then checks the result in three places: the views, the toasts,
 * and the holder rows in the local database. The waits poll until background replies have landed,
 * so each step relies on the one before it having finished.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.server.StandInServer;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.capsule.ui.launch.WelcomeActivity;
import com.brasavel.widget.ChooseDialog;
import com.brasavel.widget.wheel.WheelView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wearer's details and the watch's QR code, admin, alarms and Wi-Fi (Ben, 1101, type 21). */
@RunWith(RobolectricTestRunner.class)
public class WearerAndWatchTest {
    /**
     * Recreated for every test, so what one test saves on the server never reaches the next.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Started before any login, because every test's first step needs its replies.
        server = TestSupport.startServer("stubs/seed.json");
        TestSupport.grantPermissions();
    }

    @After
    public void tearDown() throws Exception {
        // Also runs after tests that stop the server themselves, so the helper has to cope with a
        // server that is already stopped.
        TestSupport.stopServer(server);
    }

    @Test
    public void theAdminEditsTheWearersBaseInfoAndPhoto() throws Exception {
        MainTabActivity main = settingsTab("wearer@example.com", "secret11");
        main.findViewById(R.id.set_frag_base_info).performClick();
        final HolderBaseInfoActivity info = TestSupport.next(main, HolderBaseInfoActivity.class);
        assertEquals("Ben", ((EditText) info.findViewById(R.id.name)).getText().toString());
        assertEquals("5551101", ((EditText) info.findViewById(R.id.phone_number)).getText().toString());
        // The choosers open once the detail has said that this user is the admin.
        TestSupport.waitFor("the detail", () -> {
            // Clicks are repeated inside the wait, since the chooser only opens once the admin
            // flag has arrived; a click that comes too early opens nothing and is simply tried
            // again.
            info.findViewById(R.id.layout_Sex).performClick();
            return ShadowDialog.getLatestDialog() instanceof ChooseDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        // The second option of the chooser is shown with the add_capsule_w string and saved as
        // "woman".
        choose(1);
        assertEquals(info.getString(R.string.add_capsule_w), text(info, R.id.tv_sex));
        info.findViewById(R.id.ll_height).performClick();
        // The height wheel starts at 40, so position 90 gives the 130 that is read back from the
        // database below.
        choose(130 - 40);
        info.findViewById(R.id.birthday_button).performClick();
        List<WheelView> date = TestSupport.viewsOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WheelView.class);
        // The year wheel is set ten items from its end, and the month and day wheels by zero-based
        // index, so index 4 shows as month 05 and index 5 as day 06.
        date.get(0).setCurrentItem(date.get(0).getAdapter().getItemsCount() - 10);
        date.get(1).setCurrentItem(4);
        date.get(2).setCurrentItem(5);
        TestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        String birthday = text(info, R.id.birthday);
        assertTrue(birthday, birthday.endsWith("-05-06"));
        ((EditText) info.findViewById(R.id.name)).setText("Benny");
        // Hands a file path straight to the picture handler, skipping the camera and the gallery.
        info.handleTakePicture(picture());

        // Sends the changed fields and the photo; the screen finishes only after the save
        // succeeds.
        info.findViewById(R.id.act_abs_btn_right).performClick();
        TestSupport.waitFor("the save", info::isFinishing);
        assertEquals(info.getString(R.string.submit_succeed), ShadowToast.getTextOfLatestToast());
        // Reads the saved values back from the local row of this holder, as the save writes them
        // there as well.
        HolderBean saved = DBAdapter.getHolderById(info, 1101);
        assertEquals("Benny", saved.getHolderName());
        assertEquals("woman", saved.getSex());
        assertEquals("130", saved.getHeight());
        assertEquals(birthday, saved.getBirthday());
        // The avatar now points under the server's file URL, which shows the photo was uploaded
        // and not kept as a local path.
        assertTrue(saved.getFullAvatar(), saved.getFullAvatar().startsWith(server.getFileUrl()));
        // The settings tab and the watch menu follow.
        TestSupport.waitFor("the new name on the main screen", () -> text(main, R.id.tvHolderNickname).equals("Benny")
                && TestSupport.viewsOf(main.getWindow().getDecorView(), ListView.class).stream().anyMatch(
                        list -> list.getAdapter() != null && TestSupport.hasText(TestSupport.listRow(list, 2), "Benny")));
    }

    @Test
    public void aTypedNumberOutlastsAResumeAndAnUntouchedFormSendsNothing() throws Exception {
        MainTabActivity main = settingsTab("wearer@example.com", "secret11");
        main.findViewById(R.id.set_frag_base_info).performClick();
        // Built from the intent the settings tab started, so the test holds a controller and can
        // drive pause and resume itself.
        ActivityController<HolderBaseInfoActivity> c = Robolectric.buildActivity(HolderBaseInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        final HolderBaseInfoActivity info = c.get();
        TestSupport.waitFor("the detail", () -> {
            info.findViewById(R.id.layout_Sex).performClick();
            return ShadowDialog.getLatestDialog() instanceof ChooseDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        // Closes the chooser, which only served to show that the detail had loaded.
        ShadowDialog.getLatestDialog().dismiss();
        c.pause().resume();
        // The form is untouched at this point, so pressing save must leave the screen open for the
        // steps below; if it closed the screen, the wait further down would pass at once and the
        // saved number would stay unchanged.
        info.findViewById(R.id.act_abs_btn_right).performClick();
        ((EditText) info.findViewById(R.id.phone_number)).setText("5551999");
        c.pause().resume();                             // back from the photo picker, say
        // The typed number must survive the pause and resume and not be reset from the loaded
        // detail.
        assertEquals("5551999", text(info, R.id.phone_number));
        info.findViewById(R.id.act_abs_btn_right).performClick();
        TestSupport.waitFor("the save", info::isFinishing);
        // The saved number is read back from the database field named sim.
        assertEquals("5551999", DBAdapter.getHolderById(info, 1101).getSim());
    }

    @Test
    public void withoutTheDetailTheRelationComesBackAndNothingIsSent() throws Exception {
        MainTabActivity main = settingsTab("cleo@example.com", "secret13");
        // Stopped after login but before the screen opens, so the request for the detail fails.
        TestSupport.stopServer(server);
        main.findViewById(R.id.set_frag_base_info).performClick();
        final HolderBaseInfoActivity info = TestSupport.next(main, HolderBaseInfoActivity.class);
        TestSupport.waitFor("the failed detail",
                () -> TestSupport.dialogShows(info.getString(R.string.progress_dialog_msg_failed_default)));
        // Choosing a relation still works without the detail, because that screen returns its
        // choice locally.
        info.findViewById(R.id.ll_relationship).performClick();
        RelationActivity relation = TestSupport.next(info, RelationActivity.class);
        ((GridView) relation.findViewById(R.id.lv_relationlist)).performItemClick(null, 1, 1);
        // Pressing confirm closes the relation screen even though the server is down.
        relation.findViewById(R.id.act_abs_btn_right).performClick();
        assertTrue(relation.isFinishing());
        TestSupport.deliverResult(info, relation);
        // The chosen relation still reaches the calling screen through its activity result.
        assertEquals("Mother", text(info, R.id.tv_relation));
        info.findViewById(R.id.act_abs_btn_right).performClick();
        // A save without the loaded detail keeps the screen open.
        assertFalse(info.isFinishing());

        // Started without a watch, the screen just closes.
        ActivityController<HolderBaseInfoActivity> none = Robolectric.buildActivity(HolderBaseInfoActivity.class).create();
        // With no holder in the intent, the screen finishes during create.
        assertTrue(none.get().isFinishing());
        none.destroy();
    }

    @Test
    public void theRelationOfAFirstGenerationWatchIsChosenAndSaved() throws Exception {
        MainTabActivity main = settingsTab("cleo@example.com", "secret13");
        main.findViewById(R.id.set_frag_base_info).performClick();
        final HolderBaseInfoActivity info = TestSupport.next(main, HolderBaseInfoActivity.class);
        assertEquals("Father", text(info, R.id.tv_relation));
        // Waits until the detail has been written to the database, with a non-null height as the
        // sign, before the relation is changed.
        TestSupport.waitFor("the detail", () -> DBAdapter.getHolderById(info, 1102).getHeight() != null);
        info.findViewById(R.id.ll_relationship).performClick();
        final RelationActivity relation = TestSupport.next(info, RelationActivity.class);
        GridView grid = relation.findViewById(R.id.lv_relationlist);
        // Grid position 1 shows as "Mother" and is stored as "1".
        grid.performItemClick(null, 1, 1);
        relation.findViewById(R.id.act_abs_btn_right).performClick();
        // For this holder the relation screen saves the choice itself and finishes only after that
        // save.
        TestSupport.waitFor("the saved relation", relation::isFinishing);
        TestSupport.deliverResult(info, relation);
        assertEquals("Mother", text(info, R.id.tv_relation));
        assertEquals("1", DBAdapter.getHolderById(info, 1102).getRelation());
    }

    @Test
    public void aFollowerSeesTheBaseInfoReadOnly() throws Exception {
        MainTabActivity main = settingsTab("follower@example.com", "secret12");
        main.findViewById(R.id.set_frag_base_info).performClick();
        HolderBaseInfoActivity info = TestSupport.next(main, HolderBaseInfoActivity.class);
        // Waits until the detail has loaded, since that reply decides whether the user may edit.
        TestSupport.waitFor("the detail", () -> DBAdapter.getHolderById(info, 1101).getHeight() != null);
        assertFalse(info.findViewById(R.id.name).isEnabled());
        assertFalse(info.findViewById(R.id.phone_number).isEnabled());
        // The save button is hidden but still laid out, so the header stays in place.
        assertEquals(View.INVISIBLE, info.findViewById(R.id.act_abs_btn_right).getVisibility());
        Dialog before = ShadowDialog.getLatestDialog();
        info.findViewById(R.id.layout_Sex).performClick();
        // The same latest dialog before and after the click shows that no chooser opened.
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theAboutRowShowsTheCodeThatAnotherParentScans() throws Exception {
        MainTabActivity main = settingsTab("wearer@example.com", "secret11");
        main.findViewById(R.id.stvAboutWatch).performClick();
        final HolderQRActivity qr = TestSupport.next(main, HolderQRActivity.class);
        assertEquals("Ben", text(qr, R.id.holder_qr_name));
        TestSupport.waitFor("the QR image", () -> ((ImageView) qr.findViewById(R.id.holder_qr_image)).getDrawable() != null);
        // The QR image is read back as a bitmap and decoded with ZXing, so the check covers the
        // encoded content and not only that an image exists.
        Bitmap image = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.holder_qr_image)).getDrawable()).getBitmap();
        // Pixels are copied row by row as ARGB ints, the form RGBLuminanceSource expects; the
        // stride equals the width.
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        String scanned = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
        // The scanned text must match this exact string in full.
        assertEquals("code=350000000001101", scanned);
    }

    @Test
    public void theAdminHandsTheWatchToAFollower() throws Exception {
        MainTabActivity main = settingsTab("wearer@example.com", "secret11");
        TestSupport.openSettingsRow(main, main.getString(R.string.change_admin_icon));
        final ChangeAdminActivity change = TestSupport.next(main, ChangeAdminActivity.class);
        final RecyclerView followers = change.findViewById(R.id.follows_number_recyclerview);
        // The seeded holder has two followers; the list stays empty until the server's reply
        // arrives.
        TestSupport.waitFor("the followers", () -> followers.getAdapter().getItemCount() == 2);
        // Lets the RecyclerView lay out its rows, because getChildAt returns nothing until layout
        // has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.hasText(followers.getChildAt(0), "Anna"));
        // Tapping the second follower opens a confirmation that names that follower.
        followers.getChildAt(1).performClick();
        assertTrue(TestSupport.dialogShows("Grandpa"));
        // Confirming hands the admin role over and restarts the app at the welcome screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add).performClick();
        TestSupport.waitFor("the restart", () -> shadowOf(change).peekNextStartedActivity() != null);
        assertEquals(WelcomeActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());

        // A fresh login as the follower reloads the holder, so the admin flag checked next comes
        // from the server and not from the old session.
        MainTabActivity follower = TestSupport.loginToMain("follower@example.com", "secret12");
        assertTrue(DBAdapter.getHolderById(follower, 1101).isAdmin());
    }

    @Test
    public void alarmsAreAddedEditedSwitchedAndDeleted() throws Exception {
        MainTabActivity main = settingsTab("wearer@example.com", "secret11");
        TestSupport.openSettingsRow(main, main.getString(R.string.clock_setting));
        final ClockListActivity clocks = TestSupport.next(main, ClockListActivity.class);
        final ListView list = clocks.findViewById(R.id.clock_list);
        // The seed holds one alarm, and its row shows the weekday text.
        TestSupport.waitFor("the alarms", () -> list.getAdapter().getCount() == 1);
        assertTrue(TestSupport.hasText(TestSupport.listRow(list, 0), clocks.getString(R.string.clock_weekday)));

        clocks.findViewById(R.id.act_abs_btn_right).performClick();
        View editor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<WheelView> wheels = TestSupport.viewsOf(editor, WheelView.class);
        // The first wheel is the hour and the second the minute, so positions 6 and 45 give
        // "06:45".
        wheels.get(0).setCurrentItem(6);
        wheels.get(1).setCurrentItem(45);
        List<ToggleButton> days = TestSupport.viewsOf(editor, ToggleButton.class);
        // The day toggles are in display order; the first and the seventh are checked on top of
        // the editor's defaults.
        days.get(0).setChecked(true);
        days.get(6).setChecked(true);
        ((EditText) editor.findViewById(R.id.clock_edit_label)).setText("Swim");
        editor.findViewById(R.id.clock_edit_ok).performClick();
        TestSupport.waitFor("the new alarm", () -> list.getAdapter().getCount() == 2);
        assertTrue(TestSupport.hasText(TestSupport.listRow(list, 1), "06:45"));
        // The row joins the label and the days text with two spaces.
        assertTrue(TestSupport.hasText(TestSupport.listRow(list, 1), "Swim  " + clocks.getString(R.string.clock_everyday)));

        // Tapping a row opens the same editor, already filled with that alarm.
        list.performItemClick(TestSupport.listRow(list, 0), 0, 0);
        editor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Only the hour changes, so the seeded minute stays and the row reads "08:00".
        TestSupport.viewsOf(editor, WheelView.class).get(0).setCurrentItem(8);
        editor.findViewById(R.id.clock_edit_ok).performClick();
        TestSupport.waitFor("the edit", () -> TestSupport.hasText(TestSupport.listRow(list, 0), "08:00"));

        ((Switch) TestSupport.listRow(list, 1).findViewById(R.id.clock_item_switch)).setChecked(false);
        // The long-click listener is called directly, because Robolectric does not turn a
        // performed click into a long click.
        list.getOnItemLongClickListener().onItemLongClick(list, TestSupport.listRow(list, 0), 0, 0);
        TestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                clocks.getString(R.string.sos_number_delete));
        TestSupport.waitFor("the delete", () -> list.getAdapter().getCount() == 1);

        // What the watch keeps: the new alarm only, switched off.
        clocks.finish();
        // Reopening the list makes it load again from the server, so the checks below cover what
        // was sent and not the adapter's memory.
        TestSupport.openSettingsRow(main, main.getString(R.string.clock_setting));
        final ClockListActivity again = TestSupport.next(main, ClockListActivity.class);
        final ListView reloaded = again.findViewById(R.id.clock_list);
        // One row is left: the seeded alarm was deleted and the new one was switched off, not
        // removed.
        TestSupport.waitFor("the alarms", () -> reloaded.getAdapter().getCount() == 1);
        assertTrue(TestSupport.hasText(TestSupport.listRow(reloaded, 0), "06:45"));
        assertFalse(((Switch) TestSupport.listRow(reloaded, 0).findViewById(R.id.clock_item_switch)).isChecked());
    }

    @Test
    public void wifiComesFromThePhonesScanOrIsTypedAndANameIsKnownOnce() throws Exception {
        ScanResult cafe = new ScanResult();
        cafe.SSID = "Cafe";
        cafe.BSSID = "66:77:88:99:aa:bb";
        cafe.capabilities = "[WPA2-PSK-CCMP][ESS]";
        cafe.level = -50;
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        // The scan results are set before the screen opens, so its first scan finds this one
        // network.
        shadowOf(wifi).setScanResults(new ArrayList<>(Collections.singletonList(cafe)));

        MainTabActivity main = settingsTab("wearer@example.com", "secret11");
        TestSupport.openSettingsRow(main, main.getString(R.string.wifi_setting));
        final WiFiSettingActivity screen = TestSupport.next(main, WiFiSettingActivity.class);
        final ListView known = screen.findViewById(R.id.wifi_list);
        ListView nearby = screen.findViewById(R.id.wifi_scan_list);
        // The watch's own list comes from the server and holds one network in the seed.
        TestSupport.waitFor("the watch's networks", () -> known.getAdapter().getCount() == 1);
        assertEquals("Home", known.getAdapter().getItem(0));

        // Picking a nearby network fills the editor's name field from the scan result.
        nearby.performItemClick(TestSupport.listRow(nearby, 0), 0, 0);
        View editor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Cafe", ((EditText) editor.findViewById(R.id.wifi_edit_ssid)).getText().toString());
        ((EditText) editor.findViewById(R.id.wifi_edit_password)).setText("latte");
        editor.findViewById(R.id.wifi_edit_ok).performClick();
        // The new network is added to the watch's list and not only to the scan list.
        TestSupport.waitFor("the added network", () -> known.getAdapter().getCount() == 2);

        // A typed name that the watch knows already is refused.
        screen.findViewById(R.id.act_abs_btn_right).performClick();
        // The header button opens an empty editor for typing a network name.
        editor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) editor.findViewById(R.id.wifi_edit_ssid)).setText("Home");
        editor.findViewById(R.id.wifi_edit_ok).performClick();
        assertEquals(screen.getString(R.string.wifi_exists), ShadowToast.getTextOfLatestToast());
        // After a refused name the editor stays open, so it is closed here before the next tap.
        ShadowDialog.getLatestDialog().dismiss();

        // Tapping a known network opens the editor with its name locked, so only the password can
        // change.
        known.performItemClick(TestSupport.listRow(known, 0), 0, 0);
        editor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertFalse(editor.findViewById(R.id.wifi_edit_ssid).isEnabled());
        ((EditText) editor.findViewById(R.id.wifi_edit_password)).setText("newpass");
        editor.findViewById(R.id.wifi_edit_ok).performClick();
        // Deletes the first known network, which leaves the network added from the scan.
        known.getOnItemLongClickListener().onItemLongClick(known, TestSupport.listRow(known, 0), 0, 0);
        TestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                screen.getString(R.string.sos_number_delete));
        TestSupport.waitFor("the delete", () -> known.getAdapter().getCount() == 1);
        assertEquals("Cafe", known.getAdapter().getItem(0));
    }

    /** Logs in and opens the settings tab. */
    private static MainTabActivity settingsTab(String user, String password) throws Exception {
        MainTabActivity main = TestSupport.loginToMain(user, password);
        main.findViewById(R.id.rbSetting).performClick();
        // Runs the tab switch posted on the main looper, so the settings views are ready when
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Sets the latest chooser's wheel and confirms. */
    private static void choose(int position) {
        View chooser = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Only the chooser's first wheel is set; the dialog's own button then confirms the choice.
        TestSupport.viewsOf(chooser, WheelView.class).get(0).setCurrentItem(position);
        TestSupport.clickText(chooser, "OK");
    }

    private static String text(android.app.Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** A photo, as the camera or the gallery hands it back. */
    private static String picture() throws Exception {
        // A real file in the app cache, because the handler takes a path and reads the file from
        // disk.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ben.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 blank bitmap is enough for a valid PNG that can be uploaded.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
