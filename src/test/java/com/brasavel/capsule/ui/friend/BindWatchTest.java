/*
 * Drives the watch-binding flows end to end through real activities under Robolectric, against a
 * StandInServer started from stubs/seed.json before each test and stopped after it. Each test logs
 * in through WelcomeActivity, reaches AddCapsuleActivity, feeds text to the scanner screen and
 * follows the chain of started screens. The private helpers at the bottom are the user's steps,
 * and the tests combine them. Started-activity intents are recorded for the whole application
 * rather than per activity, so the helpers drain or take them in the order the app starts screens.
 * Verify codes the server issued are read back from the server object to compare with what the app
 * sends.
 */
package com.brasavel.capsule.ui.friend;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.GetOkhttpClient;
import com.brasavel.capsule.server.StandInServer;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.capsule.ui.launch.WelcomeActivity;
import com.brasavel.capsule.ui.setting.watch.RelationActivity;
import com.brasavel.widget.edittext.CommonEditText;
import com.brasavel.widget.wheel.WheelView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.client.android.CaptureActivity2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BindWatchTest {
    /**
     * Base URI of the SMS content provider; smsStoreChanges appends "inbox/1" to it so the
     * notification names an inbox message.
     */
    private static final String SMS_STORE = "content://sms/";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Every test gets a server built from the same seed, so a follow request or a bound watch
        // from one test is not seen by the next.
        server = TestSupport.startServer("stubs/seed.json");
        TestSupport.grantPermissions();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopServer(server);
    }

    @Test
    public void scanAsksForTheCameraThenOpensTheNextStepWithTheCode() throws Exception {
        AddCapsuleActivity add = addScreenWithNoWatch();
        add.findViewById(R.id.ActCapsule_AddBtn).performClick();
        // Without the camera permission the tap asks for it, and Robolectric also logs that as a
        // started activity with ACTION_REQUEST_PERMISSIONS; getNextStartedActivity consumes that
        // entry, so the following check sees an empty queue.
        assertEquals(Manifest.permission.CAMERA, shadowOf(add).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(add).getNextStartedActivity().getAction());
        // Nothing else was started, so the scanner does not open before the user answers.
        assertNull(shadowOf(add).peekNextStartedActivity());

        // Robolectric does not answer the request on its own: the grant is applied to the
        // application, and the result is delivered by hand with the request code the activity
        // used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        add.onRequestPermissionsResult(shadowOf(add).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        CaptureActivity2 scanner = TestSupport.next(add, CaptureActivity2.class);
        // Only one scanner start may follow the grant; a second one would show up here.
        assertNull("the scanner opens once", shadowOf(add).peekNextStartedActivity());
        // Text with no bind code in it gives no next screen once the scanner's result comes back.
        type(scanner, "no code here!");
        TestSupport.deliverResult(add, scanner);
        assertNull(shadowOf(add).peekNextStartedActivity());

        // A link is accepted when it carries the code as its code parameter, and the code is
        // passed on lower-cased: BINDCODE00000700 arrives as bindcode00000700 in EXTRA_IMEI.
        AddNextActivity next = scan(add, "https://example.com/bind?code=BINDCODE00000700");
        assertEquals("bindcode00000700", next.getIntent().getStringExtra(AddNextActivity.EXTRA_IMEI));
    }

    @Test
    public void withoutAWayBackItWaitsForAWatchAndBackLogsOut() throws Exception {
        // The server is restarted with the seed file plus one extra holder, 799, added in memory,
        // so the file on disk is not changed.
        server.stop();
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        seed.getAsJsonArray("holders").add(JsonParser.parseString(
                "{\"holderId\": 799, \"imei\": \"350000000000799\", \"bindCode\": \"BINDCODE00000799\", \"devicetype\": \"7\"}"));
        // Port 0 lets the server take any free port, so the app's API host must be pointed at the
        // new base URL before any screen calls it.
        server = StandInServer.start(0, seed.toString());
        App.REAL_API_HOST = server.getBaseUrl();
        // Logging in as the account without a watch puts a user in place; the add screen under
        // test is built next, with EXTRA_CAN_GO_BACK set to false.
        addScreenWithNoWatch();
        Intent noWayBack = new Intent().putExtra(AddCapsuleActivity.EXTRA_CAN_GO_BACK, false);
        final AddCapsuleActivity add = Robolectric.buildActivity(AddCapsuleActivity.class, noWayBack).setup().get();
        // One second of main-looper time with no watch bound must not start any screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(add).peekNextStartedActivity());

        // A watch of a type the app does not serve (7) is bound elsewhere: it does not count.
        bindElsewhere("BINDCODE00000799");
        // Eleven seconds of looper time let the screen's next check run; the test then waits until
        // the HTTP client has no running calls and idles again, so the response is handled before
        // the assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        TestSupport.waitFor("the poll", () -> GetOkhttpClient.getInstance().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(add).peekNextStartedActivity());

        // The watch is bound elsewhere (another phone of the same account).
        bindElsewhere("BINDCODE00000700");
        // Once holder 700 is bound, a later check finds it, opens the main screen and finishes the
        // add screen.
        TestSupport.waitFor("the next poll", () -> shadowOf(add).peekNextStartedActivity() != null);
        TestSupport.next(add, MainTabActivity.class);
        assertTrue(add.isFinishing());

        // On a fresh no-way-back screen, back logs out: WelcomeActivity starts and no user is
        // stored.
        AddCapsuleActivity again = Robolectric.buildActivity(AddCapsuleActivity.class, noWayBack).setup().get();
        again.onBackPressed();
        TestSupport.next(again, WelcomeActivity.class);
        assertNull(App.getUser(again));
    }

    @Test
    public void bindCodeMakesTheFirstMemberAdminAndOthersFollowers() throws Exception {
        // The owner's account scans bind code 700 and, as the first member, goes on to
        // SetCapsuleInfoActivity with holderId 700 and deviceType 2, with a REFRESH_DEVICE_LIST
        // broadcast sent.
        AddNextActivity next = scan(addScreenFromSettings("owner@example.com"), "BINDCODE00000700");
        SetCapsuleInfoActivity info = waitForNext(next, SetCapsuleInfoActivity.class);
        assertEquals(700, info.getIntent().getLongExtra("holderId", 0));
        assertEquals(2, info.getIntent().getIntExtra("deviceType", 0));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.brasavel.capsule.REFRESH_DEVICE_LIST".equals(i.getAction())));

        // The account with no watch then binds 701: it gets the success dialog and goes straight
        // to the main screen, where the stored holder has isAdmin 0.
        final AddNextActivity follower = scan(addScreenWithNoWatch(), "BINDCODE00000701");
        TestSupport.waitFor("the success message",
                () -> TestSupport.dialogShows(follower.getString(R.string.message_operation_success)));
        MainTabActivity main = waitForNext(follower, MainTabActivity.class);
        // The holder list is filled in asynchronously, so the test waits until holder 701 is in
        // the database before reading it.
        TestSupport.waitFor("the watch in the list", () -> holder(main, 701) != null);
        assertEquals(0, holder(main, 701).getIsAdmin());
    }

    @Test
    public void aWatchWithAnAdminIsAskedToBeFollowedOnce() throws Exception {
        // Scanning the bare IMEI of a watch that has an admin sends a follow request: the
        // apply_succeed dialog shows, then the main screen opens.
        final AddNextActivity next = scan(addScreenWithNoWatch(), "350000000000702");
        TestSupport.waitFor("the request message",
                () -> TestSupport.dialogShows(next.getString(R.string.apply_succeed)));
        waitForNext(next, MainTabActivity.class);

        // A second request for the same watch is refused; the server's message shows as a toast
        // word for word, no screen starts, and the progress dialog is closed.
        AddNextActivity again = scan(addScreenWithNoWatch(), "350000000000702");
        TestSupport.waitFor("the server's message", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("already asked to follow Kim", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(again).peekNextStartedActivity());
        assertFalse("the progress box closes", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theFirstAdminBindsBySmsWithTheCodeTheWatchGot() throws Exception {
        final AddCapsuleVerifyActivity verify = verifyScreen("350000000000703");
        // The code the server issued for this IMEI is what the user types; committing it sends the
        // bind SMS to the SIM number entered earlier.
        String code = server.getVerifyCode("350000000000703");
        type(verify, R.id.et_verify_code, code);
        verify.findViewById(R.id.ActVerify_CommitBtn).performClick();
        TestSupport.waitFor("the SMS to the watch", () -> shadowOf(verify).peekNextStartedActivity() != null);
        Intent sms = shadowOf(verify).getNextStartedActivity();
        assertEquals(Uri.parse("smsto:5550703"), sms.getData());
        assertEquals(code + ",u_sms_verifi,bind$example.com", sms.getStringExtra("sms_body"));

        // Notifying the SMS store as if the watch had answered moves the flow on to
        // SetCapsuleInfoActivity.
        smsStoreChanges();
        SetCapsuleInfoActivity info = TestSupport.next(verify, SetCapsuleInfoActivity.class);
        assertEquals(703, info.getIntent().getLongExtra("holderId", 0));
        assertEquals(2, info.getIntent().getIntExtra("deviceType", 0));
    }

    @Test
    public void aCodeTypedByHandBindsBySmsToo() throws Exception {
        addScreenWithNoWatch();
        // The add-next screen is built directly rather than reached by a scan, and the IMEI is
        // typed into its input, so the typed path must reach the same SIM-number step.
        AddNextActivity next = Robolectric.buildActivity(AddNextActivity.class).setup().get();
        type(next, R.id.AddNext_Input, "350000000000703");
        next.findViewById(R.id.AddNext_NextBtn).performClick();
        verifyScreen(next, "350000000000703");
    }

    @Test
    public void aCustomisedWatchRefusesTheSmsBinding() throws Exception {
        // For 704 the server refuses the SMS bind: the customised-version dialog shows and no SMS
        // app is started.
        final AddCapsuleVerifyActivity verify = verifyScreen("350000000000704");
        type(verify, R.id.et_verify_code, server.getVerifyCode("350000000000704"));
        verify.findViewById(R.id.ActVerify_CommitBtn).performClick();
        TestSupport.waitFor("the customised version message",
                () -> TestSupport.dialogShows(verify.getString(R.string.mobile_customised_version_tips)));
        assertNull(shadowOf(verify).peekNextStartedActivity());
    }

    @Test
    public void theNewAdminSendsTheWearersDetailsAndSim() throws Exception {
        AddNextActivity next = scan(addScreenFromSettings("owner@example.com"), "BINDCODE00000700");
        SetCapsuleInfoActivity info = waitForNext(next, SetCapsuleInfoActivity.class);
        // Sex, grade and relation are picked through dialogs and RelationActivity; grid position 3
        // is stored as relation "3" and wheel position 2 as grade "2".
        type(info, R.id.name, "Leo");
        info.findViewById(R.id.layout_Sex).performClick();
        chooseInDialog(1);                                      // Female
        info.findViewById(R.id.ll_grade).performClick();
        chooseInDialog(2);
        info.findViewById(R.id.ll_relationship).performClick();
        RelationActivity relation = TestSupport.next(info, RelationActivity.class);
        ((GridView) relation.findViewById(R.id.lv_relationlist)).performItemClick(null, 3, 3);
        relation.findViewById(R.id.act_abs_btn_right).performClick();
        TestSupport.deliverResult(info, relation);

        // Saving without a SIM number is refused with the SIM hint toast; once the number is
        // typed, the save goes through and opens the main screen.
        info.findViewById(R.id.act_abs_btn_right).performClick();
        assertEquals(info.getString(R.string.set_capsuleinfo_sim_hint), ShadowToast.getTextOfLatestToast());
        type(info, R.id.phone_number, "5550770");
        info.findViewById(R.id.act_abs_btn_right).performClick();
        MainTabActivity main = waitForNext(info, MainTabActivity.class);
        TestSupport.waitFor("the new watch in the list", () -> holder(main, 700) != null);
        // The saved holder carries every field, with wheel position 1 stored as "woman" and
        // isAdmin 1 because this account bound the watch first.
        HolderBean leo = holder(main, 700);
        assertEquals("Leo", leo.getHolderName());
        assertEquals("woman", leo.getSex());
        assertEquals("2", leo.getGrade());
        assertEquals("3", leo.getRelation());
        assertEquals("5550770", leo.getSim());
        assertEquals(1, leo.getIsAdmin());
    }

    // ---------------------------------------------------------------- the user's steps

    /** Logs in to an account without a watch: the main screen opens the add screen. */
    private static AddCapsuleActivity addScreenWithNoWatch() throws InterruptedException {
        // Screens left over from earlier steps are dropped first, so waitForNext sees only what
        // this login starts.
        drainStartedScreens();
        // isLogout true keeps the welcome screen on its login form instead of skipping ahead for a
        // saved user.
        WelcomeActivity login = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent().putExtra("isLogout", true)).setup().get();
        ((CommonEditText) login.findViewById(R.id.act_login_edt_username)).setText("bind@example.com");
        ((CommonEditText) login.findViewById(R.id.act_login_edt_password)).setText("secret");
        login.findViewById(R.id.act_login_btn_login).performClick();
        MainTabActivity main = waitForNext(login, MainTabActivity.class);
        // The main screen sends an account with no watch on to AddCapsuleActivity by itself.
        return waitForNext(main, AddCapsuleActivity.class);
    }

    /** Logs in to an account with a watch and taps the settings tab's add-watch row. */
    private static AddCapsuleActivity addScreenFromSettings(String user) throws InterruptedException {
        MainTabActivity main = TestSupport.loginToMain(user, "secret");
        main.findViewById(R.id.rbSetting).performClick();
        // Idling lets the tab switch finish; the drain then drops the screens started by login, so
        // next returns the add screen.
        shadowOf(Looper.getMainLooper()).idle();
        drainStartedScreens();
        main.findViewById(R.id.stvAddWatch).performClick();
        return TestSupport.next(main, AddCapsuleActivity.class);
    }

    /** Scans the text off a watch's label with the camera permission granted. */
    private static AddNextActivity scan(AddCapsuleActivity add, String text) {
        // The permission is granted up front, so the tap opens the scanner directly without the
        // request step seen in the first test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        add.findViewById(R.id.ActCapsule_AddBtn).performClick();
        CaptureActivity2 scanner = TestSupport.next(add, CaptureActivity2.class);
        type(scanner, text);
        TestSupport.deliverResult(add, scanner);
        return TestSupport.next(add, AddNextActivity.class);
    }

    /** No admin yet: the SIM number, the SMS to the watch, and the watch's answer by SMS. */
    private AddCapsuleVerifyActivity verifyScreen(String imei) throws InterruptedException {
        // Chains the login, the scan of the IMEI and the SIM-number step for a watch that has no
        // admin.
        return verifyScreen(scan(addScreenWithNoWatch(), imei), imei);
    }

    private AddCapsuleVerifyActivity verifyScreen(final AddNextActivity next, String imei) throws InterruptedException {
        // The input's hint changes to the SIM-number prompt once the app has handled the scanned
        // IMEI, and that change is the signal to type.
        TestSupport.waitFor("the SIM number step", () -> next.getString(R.string.input_device_sim_number)
                .equals(((EditText) next.findViewById(R.id.AddNext_Input)).getHint().toString()));
        // The SIM number is "5550" plus the last three IMEI digits: 350000000000703 gives 5550703.
        type(next, R.id.AddNext_Input, "5550" + imei.substring(12));
        next.findViewById(R.id.AddNext_NextBtn).performClick();
        TestSupport.waitFor("the SMS app", () -> shadowOf(next).peekNextStartedActivity() != null);
        Intent sms = shadowOf(next).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("smsto:5550" + imei.substring(12)), sms.getData());
        assertEquals(server.getVerifyCode(imei) + ",u_sms_ip," + imei + ",127.0.0.1," + server.getPort() + ",1,apn,2",
                sms.getStringExtra("sms_body"));
        // The watch's reply is signalled by a change in the SMS store, which moves the app on to
        // the verify screen.
        smsStoreChanges();
        return TestSupport.next(next, AddCapsuleVerifyActivity.class);
    }

    /** Binds the watch to the account from another phone. */
    private void bindElsewhere(String code) throws Exception {
        // setDoOutput makes this a POST with a form body, and the bind code goes in the imei field
        // for member 700.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "holder/bind2.json").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("memberId=700&imei=" + code).getBytes());
        assertEquals(200, c.getResponseCode());
    }

    /** Forgets the screens started so far (the record is the app's, not one activity's). */
    private static void drainStartedScreens() {
        // Each call consumes one recorded start, so the loop ends once the application-wide queue
        // is empty.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** What the SMS store tells its observers when a message arrives. */
    private static void smsStoreChanges() {
        // notifyChange on an inbox URI reaches content observers registered for the SMS store;
        // idling the main looper runs their callbacks before the test goes on.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Uri.parse(SMS_STORE + "inbox/1"), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T waitForNext(final Activity from, Class<T> cls) throws InterruptedException {
        // Peeking leaves the start in the queue while waiting, so TestSupport.next still receives
        // it.
        TestSupport.waitFor(cls.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        return TestSupport.next(from, cls);
    }

    /** Turns the picker's wheel to the position and taps OK. */
    private static void chooseInDialog(int position) {
        // The picker's layout is read by position: the first child of the dialog content holds the
        // WheelView at index 0 and a button row at index 1, and the row's second child is the one
        // tapped.
        ViewGroup box = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((WheelView) box.getChildAt(0)).setCurrentItem(position);
        ((ViewGroup) box.getChildAt(1)).getChildAt(1).performClick();
    }

    private static HolderBean holder(MainTabActivity main, long holderId) {
        // Linear scan of the stored holders that returns null when the id is absent, which the
        // waits above rely on until the list is filled.
        for (HolderBean h : DBAdapter.getHolders(main)) {
            if (h.getHolderId() == holderId) {
                return h;
            }
        }
        return null;
    }

    private static void type(CaptureActivity2 scanner, String text) {
        // The text field is taken as the first child of the scanner's content view;
        // IME_ACTION_DONE makes the field run its editor-action handling as if the keyboard
        // submitted the text.
        EditText field = (EditText) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static void type(Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }
}
