/*
 * Robolectric tests of the chat tab between the logged-in user and a watch, backed by a
 * StandInServer seeded from a JSON stub. The server records what each holder was sent, can queue
 * watch replies, and can expire upload tokens. Each test logs in, opens the tab through openChat,
 * and reads the message list by asking its adapter for fresh row views. The Microphone shadow
 * writes a recording whose size follows how long the record button was held, so clip length and
 * upload can be checked without audio hardware. Stopping the server and restarting it on the same
 * port simulates a lost connection. sent turns the server's record into "type msg" strings for
 * exact comparison.
 */
package com.brasavel.capsule.ui.chat;

import android.Manifest;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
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
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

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
import org.robolectric.shadows.ShadowBitmapFactory;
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
import java.util.Arrays;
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
    /**
     * Tests replace this field when they restart the server, so every helper reads it at call
     * time.
     */
    private StandInServer server;

    /** The microphone: Robolectric records no sound, so a stopped recording leaves silent AMR frames. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Uptime at start(). stop() measures the recording length from it.
         */
        private long started;

        @Implementation
        protected void start() {
            super.start();
            // Uptime is the clock that Robolectric's looper idleFor advances, so the held duration
            // in the tests becomes the recording length.
            started = SystemClock.uptimeMillis();
        }

        @Implementation
        protected void stop() {
            super.stop();
            // Writes to the output path the app set on the recorder, replacing whatever the real
            // recorder would have produced.
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write("#!AMR\n".getBytes());
                // Writes one byte for each elapsed 20 ms, so a hold of 3100 ms gives 155 bytes
                // after the header.
                for (long t = started; t < SystemClock.uptimeMillis(); t += 20) {
                    out.write(0x7C);
                }
            } catch (IOException e) {
                // Wrapped unchecked because the shadowed stop() declares no IOException.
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
    public void tearDown() throws Exception {
        TestSupport.stopServer(server);
    }

    /**
     * Idling after the tab click lets the fragment transaction commit before the fragment is
     * looked up by its "chat" tag.
     */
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
        // Passing a null convertView makes the adapter build a new row from current data, even for
        // positions that are not on screen. The row is not attached to the list.
        return list.getAdapter().getView(position, null, list);
    }

    private static View last(ChatFragment chat) {
        // Assumes a non-empty list, since a count of 0 would ask for position -1.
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
        // Records every data source handed to a player and reports each one as 3000 ms long.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(3000, 0);
        });
        // A player used in a state it does not allow throws, as on a phone.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        MainTabActivity main = TestSupport.loginToMain("chat41@example.com", "secret");
        ChatFragment chat = openChat(main);
        // The call button is hidden for this account, unlike the account in
        // oldWatchIsCalledByPhoneAndGetsPlainStickers.
        assertEquals(View.GONE, chat.getView().findViewById(R.id.ivCall).getVisibility());
        // Twelve messages are loaded from the watch. The first is flagged unread, and the second
        // has finished downloading.
        TestSupport.waitFor("the watch's messages", () -> count(chat) == 12
                && shows(row(chat, 0), R.id.ivUnreadFlag) && !shows(row(chat, 1), R.id.item_chat_progress));

        // The voice clip was downloaded: 3 s, unread until played.
        View voice = row(chat, 0);
        assertTrue(TestSupport.hasText(voice, "3″"));
        voice.findViewById(R.id.msgContent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The downloaded clip is the only .amr file in the folder for the pair "1310" and "1311".
        File clip = new File(ChatDbFactory.generateFilePath("1310", "1311")).listFiles((d, n) -> n.endsWith(".amr"))[0];
        // Exactly one play happened, and it was of the downloaded file.
        assertEquals(Collections.singletonList(DataSource.toDataSource(clip.getPath())), played);
        // The stored clip must match the server's file byte for byte.
        assertArrayEquals(fileHost("watch_hello.amr"), Files.readAllBytes(clip.toPath()));
        assertTrue(!shows(row(chat, 0), R.id.ivUnreadFlag));
        // Tapped again it stops; then an unreadable clip does not play, and nothing breaks.
        ShadowMediaPlayer.addException(DataSource.toDataSource(clip.getPath()), new IOException("unreadable"));
        // The first tap stops the playing clip. The second tries to play again and meets the
        // registered exception. The test only requires that nothing throws.
        row(chat, 0).findViewById(R.id.msgContent).performClick();
        row(chat, 0).findViewById(R.id.msgContent).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The picture opens full screen.
        row(chat, 1).findViewById(R.id.msgContent).performClick();
        // The full-screen view is the ViewLagerImage dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ViewLagerImage);
        ShadowDialog.getLatestDialog().dismiss();
        File photo = new File(ChatDbFactory.generateFilePath("1310", "1311")).listFiles((d, n) -> n.endsWith(".jpg"))[0];
        // Corrupting the stored photo while forbidding invalid image data makes its decode fail.
        // The viewer must still open.
        Files.write(photo.toPath(), "not an image".getBytes());
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        row(chat, 1).findViewById(R.id.msgContent).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // SOS, out of zone and power off show their address and open the alert map.
        assertTrue(TestSupport.hasText(row(chat, 2), "Alexanderplatz, Berlin"));
        assertTrue(TestSupport.hasText(row(chat, 3), "Checkpoint Charlie, Berlin"));
        assertTrue(TestSupport.hasText(row(chat, 4), "Tiergarten, Berlin"));
        row(chat, 2).findViewById(R.id.msgContent).performClick();
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(PushMsgDetailMapActivity.class.getName(), map.getComponent().getClassName());
        // The map activity receives the row's push data as a serializable extra, with its type and
        // address.
        PushMessageData data = (PushMessageData) map.getSerializableExtra("messagedata");
        assertEquals(14, data.getType());
        assertEquals("Alexanderplatz, Berlin", data.getAddress());

        // Held down, a message offers to delete it and opens nothing.
        ListView list = list(chat);
        // Scrolling to position 2 gives that message an attached child. getChildAt is indexed from
        // the first visible position.
        list.setSelection(2);
        TestSupport.listRow(list, 0);
        View sos = list.getChildAt(2 - list.getFirstVisiblePosition()).findViewById(R.id.msgContent);
        // Holding for one second of looper time before releasing turns the press into a long
        // press. The test then checks that it offers deletion without opening the map.
        touch(sos, MotionEvent.ACTION_DOWN, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(sos, MotionEvent.ACTION_UP, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.dialogShows(main.getString(R.string.confirm_Delete)));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        ShadowDialog.getLatestDialog().dismiss();

        // Long-press deletes a message.
        row(chat, 5).findViewById(R.id.msgContent).performLongClick();
        assertTrue(TestSupport.dialogShows(main.getString(R.string.confirm_Delete)));
        // The delete button is found by its text inside the dialog's window.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.sos_number_delete));
        // Deleting position 5 leaves 11 messages, and the one after it moves up into position 5.
        assertEquals(11, count(chat));
        assertTrue(TestSupport.hasText(row(chat, 5), "Text 2"));

        // A chat push (cmd 2) fetches what the watch sent since, also after a text that failed to send.
        int port = server.getPort();
        // With the server stopped, the next text cannot be sent and its bubble shows the failure
        // flag.
        server.stop();
        EditText text = chat.getView().findViewById(R.id.etContent);
        chat.getView().findViewById(R.id.ivText).performClick();
        text.setText("Hi");
        text.onEditorAction(EditorInfo.IME_ACTION_SEND);
        TestSupport.waitFor("the failed flag", () -> shows(last(chat), R.id.item_chat_fail));
        // The restarted server keeps the old port, so the app reaches it without any change.
        server = StandInServer.start(port, new String(Files.readAllBytes(new File("stubs/seed.json").toPath()), "UTF-8"));
        // Queues a text message from watch 1311 for the app to fetch.
        server.watchSends(1311, "{\"msgType\": 0, \"msg\": \"On my way\"}");
        // Delivered straight to PushReceiver as if the push service had received it, with cmd "2"
        // naming the holder whose messages are fetched.
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"cmd\": \"2\", \"holderId\": \"1311\"}");
        new PushReceiver().onReceive(main, push);
        TestSupport.waitFor("the pushed message", () -> TestSupport.hasText(last(chat), "On my way"));
        // 11 after the deletion, plus the failed "Hi", plus the pushed reply.
        assertEquals(13, count(chat));
    }

    @Test
    public void pullDownLoadsOlderMessagesAndFetchesNewOnes() throws Exception {
        // The first opening downloads all 12 messages and keeps them for the next opening.
        ChatFragment first = openChat(TestSupport.loginToMain("chat41@example.com", "secret"));
        TestSupport.waitFor("the watch's messages", () -> count(first) == 12);

        // Opened again, the chat shows the newest 10; a pull shows 10 more and what the watch sent since.
        ChatFragment chat = openChat(TestSupport.loginToMain("chat41@example.com", "secret"));
        assertEquals(10, count(chat));
        assertTrue(TestSupport.hasText(row(chat, 0), "Alexanderplatz"));
        server.watchSends(1311, "{\"msgType\": 0, \"msg\": \"Still there?\"}");
        ListView list = list(chat);
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        View layout = chat.getView().findViewById(R.id.refresh_view);
        // A downward drag from y 10 to 400 in 50 ms steps while the list sits at its top, which
        // triggers the pull-to-refresh.
        long t = SystemClock.uptimeMillis();
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 400},
                {MotionEvent.ACTION_UP, 400}};
        for (int[] m : moves) {
            // Java evaluates arguments left to right, so each event's down time is the previous
            // event's time and its event time is 50 ms later.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, m[0], 100, m[1], 0));
        }
        // 10 shown, plus 2 older messages, plus 1 new message from the watch.
        TestSupport.waitFor("older and new messages", () -> count(chat) == 13);
        assertTrue(TestSupport.hasText(row(chat, 0), "3″"));
        assertTrue(TestSupport.hasText(last(chat), "Still there?"));
    }

    @Test
    public void textEmojiAndStickersAreSentAsTheirTypes() throws Exception {
        ChatFragment chat = openChat(TestSupport.loginToMain("chat41@example.com", "secret"));
        TestSupport.waitFor("the watch's messages", () -> count(chat) == 12);
        View root = chat.getView();
        EditText text = root.findViewById(R.id.etContent);
        root.findViewById(R.id.ivText).performClick();
        assertEquals(View.VISIBLE, text.getVisibility());
        text.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Sending with an empty field adds no message.
        assertEquals("an empty text is not sent", 12, count(chat));
        text.setText("Hello Ana");
        text.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(13, count(chat));
        // The bubble shows progress until the server accepts the text.
        assertTrue("sending", shows(last(chat), R.id.item_chat_progress));
        TestSupport.waitFor("the text sent", () -> !shows(last(chat), R.id.item_chat_progress));
        assertTrue(TestSupport.hasText(last(chat), "Hello Ana"));

        // Emoji only: type 7.
        root.findViewById(R.id.ivEmoji).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = root.findViewById(R.id.emojiViewPager);
        // The first emoji page is the pager's first child.
        RecyclerView emoji = (RecyclerView) pager.getChildAt(0);
        ((ViewGroup) emoji.findViewHolderForAdapterPosition(0).itemView).getChildAt(0).performClick();
        ((ViewGroup) emoji.findViewHolderForAdapterPosition(19).itemView).getChildAt(0).performClick();
        // The two taps on the first page produce a single message, so the count goes from 13 to
        // 14.
        assertEquals(14, count(chat));
        assertEquals(View.VISIBLE, last(chat).findViewById(R.id.tv_chat_message_text).getVisibility());
        // The first emoji of pages 1 and 2 are codes 19 and 37 of this watch.
        for (int page = 1; page <= 2; page++) {
            root.findViewById(R.id.ivEmoji).performClick();
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            for (RecyclerView grid : TestSupport.viewsOf(pager, RecyclerView.class)) {
                // The pager's children are not in page order, so each grid is matched by its
                // adapter's page field.
                if (((EmojiGridAdapter) grid.getAdapter()).page == page) {
                    ((ViewGroup) grid.findViewHolderForAdapterPosition(0).itemView).getChildAt(0).performClick();
                    ((ViewGroup) grid.findViewHolderForAdapterPosition(19).itemView).getChildAt(0).performClick();
                }
            }
        }

        // A sticker of this watch: type 5.
        root.findViewById(R.id.ivEmoji).performClick();
        // Page 3 of the pager holds the first sticker page.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        GridView stickers = stickerPage(pager, 0);
        stickers.performItemClick(stickers.getChildAt(0), 0, 0);
        // 14, plus one message from each of emoji pages 1 and 2, plus the sticker.
        assertEquals(17, count(chat));
        assertEquals(View.VISIBLE, last(chat).findViewById(R.id.item_chat_img_expre).getVisibility());
        // All five sends are confirmed by the server's record before their content is compared.
        TestSupport.waitFor("all sent", () -> sent(1311).size() == 5);
        // Each entry is the message type, a space, and the body exactly as the server received it.
        assertEquals(Arrays.asList("0 Hello Ana", "7 101", "7 119,", "7 137,", "5 201"), sent(1311));
    }

    @Test
    public void oldWatchIsCalledByPhoneAndGetsPlainStickers() throws Exception {
        MainTabActivity main = TestSupport.loginToMain("chat@example.com", "secret");
        ChatFragment chat = openChat(main);
        View root = chat.getView();
        // This account has no text input, and its call button dials instead.
        assertEquals(View.GONE, root.findViewById(R.id.ivText).getVisibility());
        root.findViewById(R.id.ivCall).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number dialed comes from the seed data for watch 1301.
        assertEquals("tel:5551301", dial.getDataString());

        root.findViewById(R.id.ivEmoji).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView stickers = stickerPage(root.findViewById(R.id.emojiViewPager), 0);
        // Picks the second sticker, at position 1.
        stickers.performItemClick(stickers.getChildAt(1), 1, 0);
        TestSupport.waitFor("the sticker sent", () -> sent(1301).size() == 1);
        assertEquals(Arrays.asList("2 2"), sent(1301));
    }

    @Test
    public void heldRecordButtonSendsAVoiceClip() throws Exception {
        MainTabActivity main = TestSupport.loginToMain("chat@example.com", "secret");
        ChatFragment chat = openChat(main);
        TestSupport.waitFor("the watch's clip", () -> count(chat) == 1);
        View record = chat.getView().findViewById(R.id.ivRecord);
        // Without the permission, pressing the button requests RECORD_AUDIO and adds no message.
        touch(record, MotionEvent.ACTION_DOWN, 0);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1, count(chat));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A 3 s hold released at the press point.
        recordFor(record, 3, 0);
        assertEquals(2, count(chat));
        assertTrue("sending", shows(last(chat), R.id.item_chat_progress));
        TestSupport.waitFor("the clip sent", () -> shows(last(chat), R.id.item_chat_tv_amr_length));
        assertTrue(TestSupport.hasText(last(chat), "3″"));
        assertEquals(View.GONE, last(chat).findViewById(R.id.item_chat_fail).getVisibility());
        // The sent clip is the file in the pair's folder whose name does not start with "1300_".
        File clip = new File(ChatDbFactory.generateFilePath("1300", "1301")).listFiles((d, n) -> !n.startsWith("1300_"))[0];
        // The first message sent to holder 1301 carries the uploaded file's URL. Removing the file
        // host prefix gives the name fetched below.
        String url = JsonParser.parseString(server.getSent(1301)).getAsJsonArray().get(0).getAsJsonObject().get("msg").getAsString();
        assertArrayEquals(Files.readAllBytes(clip.toPath()), fileHost(url.substring(server.getFileUrl().length())));
    }

    @Test
    public void aShortOrCancelledClipIsDropped() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ChatFragment chat = openChat(TestSupport.loginToMain("chat@example.com", "secret"));
        TestSupport.waitFor("the watch's clip", () -> count(chat) == 1);
        View record = chat.getView().findViewById(R.id.ivRecord);
        // A zero-second hold lasts 100 ms, which is too short to keep.
        recordFor(record, 0, 0);
        assertEquals(chat.getString(R.string.record_time_short), ShadowToast.getTextOfLatestToast());
        touch(record, MotionEvent.ACTION_DOWN, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Moving to -50 before release shows the cancel overlay, and releasing there drops the
        // clip.
        touch(record, MotionEvent.ACTION_MOVE, -50);
        assertEquals(View.VISIBLE, chat.getView().findViewById(R.id.AudioRecord_Cancel).getVisibility());
        touch(record, MotionEvent.ACTION_UP, -50);
        assertEquals(chat.getString(R.string.record_cacle_send), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(chat));
    }

    @Test
    public void anExpiredUploadTokenIsRenewedAndAFailedClipIsResent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainTabActivity main = TestSupport.loginToMain("chat@example.com", "secret");
        ChatFragment chat = openChat(main);
        TestSupport.waitFor("the watch's clip", () -> count(chat) == 1);
        View record = chat.getView().findViewById(R.id.ivRecord);
        // The next upload meets an expired token. The app must renew it and still send the clip
        // exactly once.
        server.expireUploadTokens();
        recordFor(record, 2, 0);
        TestSupport.waitFor("the clip sent with a new token", () -> shows(last(chat), R.id.item_chat_tv_amr_length));
        assertEquals(1, sent(1301).size());

        int port = server.getPort();
        server.stop();
        // With the server down, this second clip fails to send.
        recordFor(record, 2, 0);
        TestSupport.waitFor("the failed flag", () -> shows(last(chat), R.id.item_chat_fail));
        // The restarted server begins with an empty record, so a count of 1 below means exactly
        // the resend.
        server = StandInServer.start(port, new String(Files.readAllBytes(new File("stubs/seed.json").toPath()), "UTF-8"));
        last(chat).findViewById(R.id.item_chat_fail).performClick();
        // The resend button is found by its text in the dialog that the failure flag opens.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.dialog_send_message));
        TestSupport.waitFor("the clip resent", () -> sent(1301).size() == 1);
        TestSupport.waitFor("its bubble sent", () -> shows(last(chat), R.id.item_chat_tv_amr_length));
    }

    private static void touch(View v, int action, float at) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are equal, and x and y are both at.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at, at, 0));
    }

    /** Holds the record button for the seconds, then lets go at (at, at). */
    private static void recordFor(View record, int seconds, float at) {
        touch(record, MotionEvent.ACTION_DOWN, 0);
        // The extra 100 ms keeps the hold just past the whole seconds, for example 3100 ms for 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000 + 100));
        touch(record, MotionEvent.ACTION_UP, at);
    }

    private static GridView stickerPage(ViewPager pager, int page) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i);
            // Only GridViews are cast. A GridView with another adapter type would throw
            // ClassCastException here.
            if (v instanceof GridView && ((StickerGridAdapter) ((GridView) v).getAdapter()).pagerIndex == page) {
                return (GridView) v;
            }
        }
        // Fails the test when no sticker page has that index.
        throw new AssertionError("no sticker page " + page);
    }

    /** "type msg" of each message the stand-in got for the holder. */
    private List<String> sent(long holderId) {
        List<String> list = new ArrayList<String>();
        // The server returns its record for the holder as a JSON array of objects holding msgType
        // and msg.
        for (JsonElement e : JsonParser.parseString(server.getSent(holderId)).getAsJsonArray()) {
            list.add(e.getAsJsonObject().get("msgType").getAsString() + " " + e.getAsJsonObject().get("msg").getAsString());
        }
        return list;
    }

    private byte[] fileHost(String name) throws IOException {
        // Fetches a file by name from the server's file host.
        try (InputStream in = new URL(server.getFileUrl() + name).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Clicks the button that shows the text. */
    private static boolean click(View v, String text) {
        // Depth-first search in which the first button with matching text wins. Returns what
        // performClick returned, or false if nothing matched.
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
