/*
 * Robolectric tests of how login registers the phone for push: the FCM token is posted to the
 * StandInServer and the push alias is set. setUp hands a token to MyFirebaseMessagingService
 * before any login. The tests then read the server's recorded token, the token kept in Hawk, and
 * log lines under the LogUtils tag through aliasSet.
 */
package com.brasavel.capsule.ui;

import android.os.Looper;

import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.push.PushUtils;
import com.brasavel.capsule.server.StandInServer;
import com.brasavel.fcm.MyFirebaseMessagingService;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;

import cn.jpush.android.api.TagAliasCallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer("stubs/seed.json");
        TestSupport.grantPermissions();
        // FCM hands the app its token before the user logs in.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("fcm-token-1400");
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopServer(server);
    }

    private static boolean aliasSet(String alias) {
        // True when any LogUtils log line ends with "Set alias :" followed by the alias, so the
        // check depends on that exact wording.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LogUtils")) {
            if (item.msg.endsWith("Set alias :" + alias)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theFcmTokenIsPostedOnceAndTheAliasIsTheUsers() throws Exception {
        TestSupport.loginToMain("alerts@example.com", "secret");
        // The stored token is cleared once it has been posted, so null here marks the post as
        // done.
        TestSupport.waitFor("the token posted", () -> Hawk.get(MyFirebaseMessagingService.REFRESHED_TOKEN) == null);
        assertEquals("fcm-token-1400", server.getPushToken("alerts@example.com"));
        assertTrue(aliasSet("member1400"));
    }

    @Test
    public void withoutAnAliasJPushGetsTheMd5OfTheMobile() throws Exception {
        TestSupport.loginToMain("noalias@example.com", "secret");
        // MD5 of "noalias$example.com", the mobile as the app keeps it.
        assertTrue(aliasSet("3178aa6d5a8fc1d3ffc50ee90ea95962"));
    }

    @Test
    public void aTimedOutAliasIsNotBoundAgainOnceAnotherUserLogsIn() throws Exception {
        TestSupport.loginToMain("alerts@example.com", "secret");
        // JPush answers the alias with a timeout (6002), which the app retries 60 s later.
        Field callback = PushUtils.class.getDeclaredField("mAliasCallback");
        callback.setAccessible(true);
        ((TagAliasCallback) callback.get(PushUtils.getInstance())).gotResult(6002, "member1400", null);
        TestSupport.loginToMain("noalias@example.com", "secret");
        // Logs are cleared after the second login, so only alias lines written during the next 61
        // s count.
        ShadowLog.clear();
        // Sixty-one seconds of looper time passes the 60 s retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(aliasSet("member1400"));
    }

    @Test
    public void aHuaweiPhoneSendsItsHmsTokenInstead() throws Exception {
        // The manufacturer is set before login, so registration takes that device's path.
        ShadowBuild.setManufacturer("HUAWEI");
        TestSupport.loginToMain("alerts@example.com", "secret");
        TestSupport.waitFor("the HMS token", () -> server.getPushToken("alerts@example.com") != null);
        assertNotEquals("fcm-token-1400", server.getPushToken("alerts@example.com"));
        // The FCM token stays stored because it is not the one that was posted.
        assertEquals("fcm-token-1400", Hawk.get(MyFirebaseMessagingService.REFRESHED_TOKEN));
    }
}
