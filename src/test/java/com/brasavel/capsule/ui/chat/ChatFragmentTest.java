package com.brasavel.capsule.ui.chat;

import android.Manifest;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brasavel.capsule.R;
import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.push.PushReceiver;
import com.brasavel.capsule.server.StandInServer;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.capsule.ui.map.PushMsgDetailMapActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatFragmentTest.Microphone.class)
public class ChatFragmentTest {
    private StandInServer server;

    /** The microphone: Robolectric records no sound, so a stopped recording leaves silent AMR frames. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        private long started;

        @Implementation
        protected void start() {
            super.start();
            started = SystemClock.uptimeMillis();
        }

        @Implementation
        protected void stop() {
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write("#!AMR\n".getBytes());
                for (long t = started; t < SystemClock.uptimeMillis(); t += 20) {
                    out.write(0x7C);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer("stubs/seed.json");
        TestSupport.grantPermissions();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ChatFragment openChat(MainTabActivity main) {
        main.findViewById(R.id.rbChat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (ChatFragment) main.getSupportFragmentManager().findFragmentByTag("chat");
    }

    private static ListView list(ChatFragment chat) {
        return chat.getView().findViewById(R.id.msg_list);
    }

    /** The bubble at the list position, as the list shows it. */
    private static View row(ChatFragment chat, int position) {
        ListView list = list(chat);
        return list.getAdapter().getView(position, null, list);
    }

    private static View last(ChatFragment chat) {
        return row(chat, list(chat).getAdapter().getCount() - 1);
    }

    private static int count(ChatFragment chat) {
        return list(chat).getAdapter().getCount();
    }

    private static boolean shows(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void watchMessagesArriveOnOpeningThenPlayOpenAndDelete() throws Exception {
        List<DataSource> played = new ArrayList<DataSource>();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(3000, 0);
        });
        MainTabActivity main = TestSupport.loginToMain("chat41@example.com", "secret");
        ChatFragment chat = openChat(main);
        assertEquals(View.GONE, chat.getView().findViewById(R.id.ivCall).getVisibility());
        TestSupport.waitFor("the watch's messages", () -> count(chat) == 12
                && shows(row(chat, 0), R.id.ivUnreadFlag) && !shows(row(chat, 1), R.id.item_chat_progress));

        // The voice clip was downloaded: 3 s, unread until played.
        View voice = row(chat, 0);
        assertTrue(TestSupport.hasText(voice, "3″"));
        voice.findViewById(R.id.msgContent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File clip = new File(ChatDbFactory.generateFilePath("1310", "1311")).listFiles((d, n) -> n.endsWith(".amr"))[0];
        assertEquals(Collections.singletonList(DataSource.toDataSource(clip.getPath())), played);
        assertArrayEquals(fileHost("watch_hello.amr"), Files.readAllBytes(clip.toPath()));
        assertTrue(!shows(row(chat, 0), R.id.ivUnreadFlag));

        // The picture opens full screen.
        row(chat, 1).findViewById(R.id.msgContent).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ViewLagerImage);
        ShadowDialog.getLatestDialog().dismiss();

        // SOS, out of zone and power off show their address and open the alert map.
        assertTrue(TestSupport.hasText(row(chat, 2), "Alexanderplatz, Berlin"));
        assertTrue(TestSupport.hasText(row(chat, 3), "Checkpoint Charlie, Berlin"));
        assertTrue(TestSupport.hasText(row(chat, 4), "Tiergarten, Berlin"));
        row(chat, 2).findViewById(R.id.msgContent).performClick();
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(PushMsgDetailMapActivity.class.getName(), map.getComponent().getClassName());
        PushMessageData data = (PushMessageData) map.getSerializableExtra("messagedata");
        assertEquals(14, data.getType());
        assertEquals("Alexanderplatz, Berlin", data.getAddress());

        // Long-press deletes a message.
        row(chat, 5).findViewById(R.id.msgContent).performLongClick();
        assertTrue(TestSupport.dialogShows(main.getString(R.string.confirm_Delete)));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.sos_number_delete));
        assertEquals(11, count(chat));
        assertTrue(TestSupport.hasText(row(chat, 5), "Text 2"));
    }

    private byte[] fileHost(String name) throws IOException {
        try (InputStream in = new URL(server.getFileUrl() + name).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Clicks the button that shows the text. */
    private static boolean click(View v, String text) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(text)) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (click(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
