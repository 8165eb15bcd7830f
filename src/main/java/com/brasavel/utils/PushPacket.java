/*
 * Parses a JPush broadcast Bundle into a packet: fromBundle reads the title and alert text,
 * flattens the JSON extras into a string map and picks the message text. Instances come only from
 * fromBundle, and the getters just return what it stored.
 */
package com.brasavel.utils;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/**
 * One push broadcast: the notification title and text, and the key/value pairs of its JSON
 * extras.
 */
public class PushPacket {
    /**
     * Every extras value is stored as text; nested objects and arrays become their JSON string.
     */
    private final Map<String, String> properties = new HashMap<String, String>();
    private String noticeTitle;
    private String noticeContent;
    /**
     * Derived once in fromBundle and never changed afterwards.
     */
    private String data;

    private PushPacket() {
    }

    /** Extras that are missing or not a JSON object give no properties. */
    public static PushPacket fromBundle(Bundle bundle) {
        PushPacket pp = new PushPacket();
        // A null bundle gives a packet whose fields are all null and whose property map is empty.
        if (bundle == null) {
            return pp;
        }
        pp.noticeTitle = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        pp.noticeContent = bundle.getString(JPushInterface.EXTRA_ALERT);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        if (extras != null) {
            try {
                // A malformed extras string throws here before any key is read, leaving the map
                // empty while the title and content are kept.
                JSONObject json = new JSONObject(extras);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    pp.properties.put(key, json.optString(key));
                }
            } catch (JSONException ignored) {
            }
        }
        // e.g. alert "Hi" gives "Hi"; no alert with extras {"msg":"low battery"} gives "low
        // battery"; neither gives null.
        pp.data = pp.noticeContent != null ? pp.noticeContent : pp.properties.get("msg");
        return pp;
    }

    /** Value of an extras key as text, null when absent. */
    public String getProperty(String key) {
        return properties.get(key);
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    /** The message text: the notification text, or else the "msg" extra. */
    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "title=" + noticeTitle + ", content=" + noticeContent + ", data=" + data
                + ", extras=" + properties;
    }
}
