/*
 * Drives the profile screen end to end under Robolectric against a server that each test starts
 * from stubs/seed.json and stops afterwards. Each test reaches UserInfoActivity, either straight
 * after login for an account with no tel or from the settings tab. It then waits in loaded for the
 * user-info request to finish, walks the avatar choice through choose and crop, types fields and
 * saves. The helpers keep no state of their own and only step through screens in the order they
 * open, so choose must run before crop and crop before the save click.
 */
package com.brasavel.capsule.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.brasavel.capsule.R;
import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.server.StandInServer;
import com.brasavel.capsule.ui.CropperImageActivity;
import com.brasavel.capsule.ui.HeadImageChoiceActivity;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.capsule.ui.launch.WelcomeActivity;
import com.brasavel.widget.edittext.CommonEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Every test gets a new server built from the same seed, so a profile saved in one test is
        // not seen by the next.
        server = TestSupport.startServer("stubs/seed.json");
        TestSupport.grantPermissions();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopServer(server);
    }

    @Test
    public void aUserWithoutATelSavesTheProfileAndACameraPictureThenGoesToTheMainScreen() throws Exception {
        // WelcomeActivity is built with isLogout set to true and then logged in; for this seeded
        // account the next screen is the profile rather than the main tab.
        WelcomeActivity login = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent().putExtra("isLogout", true)).setup().get();
        type(login, R.id.act_login_edt_username, "notel5@example.com");
        type(login, R.id.act_login_edt_password, "secret5");
        login.findViewById(R.id.act_login_btn_login).performClick();
        // The login reply arrives off the main thread, so the test polls until some activity has
        // been started before asking TestSupport.next for it.
        TestSupport.waitFor("the profile screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        // The account cell is read right after the load, so the email shown comes from the login
        // just made.
        UserInfoActivity info = loaded(TestSupport.next(login, UserInfoActivity.class));
        assertEquals("notel5@example.com", text(info, R.id.userAccount));

        Intent camera = choose(info, R.id.button_take_picture);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera (the host's part) writes its picture where the app asked.
        Uri target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file is written into the app's pictures directory under the last path segment of
        // EXTRA_OUTPUT, which is where the activity reads the capture back.
        try (OutputStream out = new FileOutputStream(new File(
                App.getAppSDDir(Environment.DIRECTORY_PICTURES), target.getLastPathSegment()))) {
            // The 600x400 bitmap from picture() is not square, so the square check below only
            // passes if the cropper really reshaped it.
            picture().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera result carries no data intent, because the picture travels only through the
        // file written above.
        String cropped = crop(info, camera, null);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the width and height without decoding pixels, which is all
        // the square check needs.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped, size);
        assertTrue(size.outWidth > 0);
        assertEquals(size.outWidth, size.outHeight);

        type(info, R.id.userNickname, "Sam");
        // The tel is typed with a space as "555 0577" and stored below as "5550577", so the space
        // is gone by the time the user is saved.
        type(info, R.id.userTel, "555 0577");
        info.findViewById(R.id.btSave).performClick();
        // When the profile is opened from login, saving starts MainTabActivity instead of only
        // closing the screen.
        TestSupport.waitFor("the main screen", () -> shadowOf(info).peekNextStartedActivity() != null);
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(info).peekNextStartedActivity().getComponent().getClassName());
        User user = App.getUser(info);
        assertEquals("Sam", user.getNickName());
        assertEquals("5550577", user.getTel());
        // The avatar is checked against the server's file URL, which shows the cropped picture was
        // sent and the server's address kept for it; the message argument prints the actual value
        // on failure.
        assertTrue(user.getAvatar(), user.getAvatar().startsWith(server.getFileUrl()));
    }

    @Test
    public void theMyInfoRowSavesAGalleryPictureGoesBackAndShowsTheNewValuesNextTime() throws Exception {
        MainTabActivity main = TestSupport.loginToMain("account5@example.com", "secret5");
        main.findViewById(R.id.rbSetting).performClick();
        // The tab switch is posted to the main looper, so it is drained before the settings row is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.stvMyinfoSetting).performClick();
        UserInfoActivity info = loaded(TestSupport.next(main, UserInfoActivity.class));
        // "Five" is the seeded nickname for this account, shown once loaded has waited for the
        // fetch.
        assertEquals("Five", text(info, R.id.userNickname));

        Intent album = choose(info, R.id.button_choice_from_photo);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // The gallery picture is put in the cache directory and returned as a file URI in the
        // result data, unlike the camera path, which writes to the requested output file.
        File photo = new File(info.getCacheDir(), "photo.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            picture().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        crop(info, album, new Intent().setData(Uri.fromFile(photo)));

        type(info, R.id.userNickname, "Dad");
        info.findViewById(R.id.btSave).performClick();
        TestSupport.waitFor("the screen to close", info::isFinishing);
        assertFalse(shadowOf(info).peekNextStartedActivity() != null);
        assertTrue(App.getUser(info).getAvatar().startsWith(server.getFileUrl()));

        // Reopening from the same MainTabActivity loads the values again, so the new nickname and
        // the unchanged seeded tel "5550500" prove the save reached the server.
        main.findViewById(R.id.stvMyinfoSetting).performClick();
        UserInfoActivity again = loaded(TestSupport.next(main, UserInfoActivity.class));
        assertEquals("Dad", text(again, R.id.userNickname));
        assertEquals("5550500", text(again, R.id.userTel));
    }

    @Test
    public void anEmptyTelOrAFailedSaveKeepsTheScreenOpen() throws Exception {
        TestSupport.loginToMain("account5@example.com", "secret5");
        // loginToMain must run first so App holds a logged-in user; the screen is then built
        // directly rather than reached through the menu.
        UserInfoActivity info = loaded(Robolectric.buildActivity(UserInfoActivity.class).setup().get());
        // A tel made of a single space counts as empty: the save stops at the toast and sends
        // nothing.
        type(info, R.id.userTel, " ");
        info.findViewById(R.id.btSave).performClick();
        assertEquals(info.getString(R.string.register_cell_phone_empty), ShadowToast.getTextOfLatestToast());

        type(info, R.id.userTel, "5550588");
        // REAL_API_HOST is a static field on App, and port 1 on localhost does not answer, so the
        // next save request fails.
        App.REAL_API_HOST = "http://127.0.0.1:1/";
        info.findViewById(R.id.btSave).performClick();
        TestSupport.waitFor("the failure message",
                () -> TestSupport.dialogShows(info.getString(R.string.revise_failed)));
        assertFalse(info.isFinishing());
        // After the failed save the stored user still has the seeded tel, so the local user is
        // only updated when the server accepts the change.
        assertEquals("5550500", App.getUser(info).getTel());
    }

    /** Waits for GET_USERINFO's reply, which fills the fields anew. */
    private static UserInfoActivity loaded(UserInfoActivity info) throws InterruptedException {
        // Done when no dialog was ever shown or the latest one is hidden; a screen that never
        // shows a progress dialog therefore passes at once.
        TestSupport.waitFor("the user's info", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d == null || !d.isShowing();
        });
        return info;
    }

    /** Taps the avatar, picks a popup entry and returns the camera or gallery request. */
    private static Intent choose(UserInfoActivity info, int button) {
        info.findViewById(R.id.userAvatar).performClick();
        HeadImageChoiceActivity choice = TestSupport.next(info, HeadImageChoiceActivity.class);
        choice.findViewById(button).performClick();
        // deliverResult hands the chooser's result back to the profile screen, which then starts
        // the camera or gallery request that getNextStartedActivity takes off the queue.
        TestSupport.deliverResult(info, choice);
        // Taking the request off the queue here matters: otherwise TestSupport.next in crop would
        // see this intent instead of the cropper.
        return shadowOf(info).getNextStartedActivity();
    }

    /** The host answers the request; the cropper opens and its square picture comes back. */
    private static String crop(UserInfoActivity info, Intent request, Intent data) {
        // Feeding RESULT_OK for the original request makes the profile screen open
        // CropperImageActivity with the picture.
        shadowOf(info).receiveResult(request, Activity.RESULT_OK, data);
        CropperImageActivity cropper = TestSupport.next(info, CropperImageActivity.class);
        cropper.findViewById(R.id.btn_crop).performClick();
        // The cropper's result goes back to the profile screen, and the path to return is read
        // from the same result intent under IMAGE_PATH.
        TestSupport.deliverResult(info, cropper);
        return shadowOf(cropper).getResultIntent().getStringExtra(CropperImageActivity.IMAGE_PATH);
    }

    private static Bitmap picture() {
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        // A plain blue fill is enough because only the size and the upload are checked, not the
        // content.
        bitmap.eraseColor(Color.BLUE);
        return bitmap;
    }

    private static String text(Activity act, int id) {
        Object v = act.findViewById(id);
        // Views that are not CommonEditText are cast to TextView, so any other view type makes the
        // cast throw.
        return v instanceof CommonEditText ? ((CommonEditText) v).getText().toString()
                : ((android.widget.TextView) v).getText().toString();
    }

    /**
     * Only CommonEditText fields can be typed into this way; any other view makes the cast throw.
     */
    private static void type(Activity act, int id, String text) {
        ((CommonEditText) act.findViewById(id)).setText(text);
    }
}
