/*
 * Tests the photo album that is opened from the home tab. The album groups photos by day and has a
 * link that loads the rest of a day's photos. A photo opens in PhotoViewActivity with the watch's
 * details, and it can be saved to the downloads folder. The test first asks the watch for a remote
 * photo so that today's group exists, then reads rows by binding them straight from the list's
 * adapter.
 */
package com.brasavel.capsule.ui.picture;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.BabyPictureBean;
import com.brasavel.capsule.server.StandInServer;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.capsule.ui.msg.PhotoViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BabyPictureActivityTest {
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
     * Binds a new row view from the adapter instead of reading a laid-out child, so any position
     * can be read. The view reflects the adapter's state at the moment of the call, so callers
     * call it again after a change.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void albumShowsTheWatchsPhotosByDayAndOpensOne() throws Exception {
        MainTabActivity main = TestSupport.loginToMain("home@example.com", "secret");
        TextView name = main.findViewById(R.id.main_username);
        // Waiting for the watch name ensures the home tab has its data before its tiles are
        // clicked.
        TestSupport.waitFor("the home tab", () -> "Leo".equals(name.getText().toString()));
        // Remote photo: the watch takes one today.
        main.findViewById(R.id.row2Cloumn2Layout).performClick();
        // This pause runs in real time so the remote photo request can finish before the album is
        // opened and asked for its days.
        Thread.sleep(1000);
        main.findViewById(R.id.main_page_picture_1).performClick();
        BabyPictureActivity album = TestSupport.next(main, BabyPictureActivity.class);
        ListView list = album.findViewById(R.id.lv_baby_picture);
        // Three day groups, newest first; the first one is today, formatted the same way as the
        // bean's day.
        TestSupport.waitFor("the album", () -> list.getAdapter().getCount() == 3);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        assertEquals(today, ((BabyPictureBean) list.getAdapter().getItem(0)).getDay());

        // Yesterday: four photos of five, then the others on request.
        View yesterday = row(list, 1);
        // Yesterday has five photos, so the grid shows four and the link offers the remaining 1.
        assertEquals(4, ((ViewGroup) yesterday.findViewById(R.id.gl_pictures)).getChildCount());
        TextView more = yesterday.findViewById(R.id.tv_picture_more);
        assertEquals(album.getString(R.string.baby_picture_more, 1), more.getText().toString());
        more.performClick();
        // The click loads the day's other photo, the grid grows to five and the link is hidden.
        TestSupport.waitFor("the day's other photos", () -> ((ViewGroup) row(list, 1).findViewById(R.id.gl_pictures)).getChildCount() == 5);
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_picture_more).getVisibility());

        ((ViewGroup) row(list, 1).findViewById(R.id.gl_pictures)).getChildAt(4).performClick();
        PhotoViewActivity photo = TestSupport.next(album, PhotoViewActivity.class);
        assertEquals(server.getFileUrl() + "leo-6.jpg", photo.getIntent().getStringExtra("url"));
        assertEquals("350000000000801", photo.getIntent().getStringExtra("imei"));
        assertEquals("Leo", photo.getTitle().toString());

        // The photo the watch just took shows, and is saved on request.
        ((ViewGroup) row(list, 0).findViewById(R.id.gl_pictures)).getChildAt(0).performClick();
        PhotoViewActivity taken = TestSupport.next(album, PhotoViewActivity.class);
        // Waits until the photo has loaded into the viewer, because the download button saves that
        // image.
        TestSupport.waitFor("the photo", () -> taken.getmInsertPicture() != null);
        taken.findViewById(R.id.ivDownload).performClick();
        assertEquals(taken.getString(R.string.sucess), ShadowToast.getTextOfLatestToast());
        File saved = new File(App.getAppSDDir(Environment.DIRECTORY_DOWNLOADS), "download");
        // The saved file name begins with the IMEI, an underscore and today's date in yyyyMMdd
        // form, which is the dashed day with its dashes removed.
        assertTrue(saved.list()[0].startsWith("350000000000801_" + today.replace("-", "")));
    }
}
