/*
 * Stores each new FCM token in Hawk under REFRESHED_TOKEN and passes every message that has data
 * to FCMPushUtil.
 */
package com.brasavel.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.orhanobut.hawk.Hawk;

import java.util.Map;

/**
 * Receives FCM messages and tokens. A new token is kept in Hawk until MainTabActivity has posted
 * it to the server; each data payload goes to FCMPushUtil.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /** Hawk key of the token still to be posted; deleted once the server accepted it. */
    public static final String REFRESHED_TOKEN = "refreshed_token";

    @Override
    public void onNewToken(String token) {
        // Overwrites any earlier token that has not been posted, so only the latest one is sent.
        Hawk.put(REFRESHED_TOKEN, token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // Messages without a data payload are ignored here.
        if (data != null && !data.isEmpty()) {
            FCMPushUtil.handleNotifyMessage(getApplicationContext(), data);
        }
    }
}
