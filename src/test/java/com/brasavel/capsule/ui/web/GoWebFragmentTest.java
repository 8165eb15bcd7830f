package com.brasavel.capsule.ui.web;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.server.StandInServer;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.capsule.ui.MainTabActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoWebFragmentTest {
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
    public void listsTheDiscoverItemsAndOpensTheChosenPage() throws Exception {
        MainTabActivity main = MainTabActivityTest.loginWithLeo();
        main.findViewById(R.id.go_web).performClick();
        // The fragment is looked up by tag only after the main looper has run 200 ms of posted
        // work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        View tab = main.getSupportFragmentManager().findFragmentByTag("web").getView();
        final ListView list = tab.findViewById(R.id.lvDiscover);
        // The list fills from the server's reply, so its count is awaited; position 1 is the
        // second discover entry.
        TestSupport.waitFor("the discover items", () -> list.getCount() == 2);
        assertEquals("Choosing a watch band", list.getItemAtPosition(1));
        assertEquals(main.getString(R.string.go_web), ((android.widget.TextView) main.findViewById(R.id.act_abs_tv_title)).getText().toString());

        // Position 1 and id 1 are passed with a null view; the WebView then replaces the list.
        list.performItemClick(null, 1, 1);
        WebView page = tab.findViewById(R.id.wvDiscover);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("https://example.com/discover/bands", shadowOf(page).getLastLoadedUrl());
    }
}
