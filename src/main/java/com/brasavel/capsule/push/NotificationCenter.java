/*
 * Stores per-tab "new content" flags through Hawk and broadcasts ACTION_TAB_NEW_CHANGED with a
 * fixed category on each write so receivers can refresh badges. Global flags use the key "tab"
 * plus the tab, and per-device flags insert the device id first, so device 42 with TYPE_MSG reads
 * "tab421".
 */
package com.brasavel.capsule.push;

import android.content.Context;
import android.content.Intent;

import com.orhanobut.hawk.Hawk;

public class NotificationCenter {

    public static final int TYPE_MAIN = 0;
    public static final int TYPE_MSG = 1;
    public static final int TYPE_CHAT = 2;
    public static final int TYPE_SETTING = 3;
    public static final int TYPE_DISCOVER = 4;


    public static final String ACTION_TAB_NEW_CHANGED="action_tab_new";

    public static boolean isTabNew(Context context, int tab) {
        // An unset key reads as false, so a tab counts as new only after setTabNew stored true.
        return Hawk.get("tab" + tab, false);
    }

    public static void setTabNew(Context context, int tab, boolean isNew) {
        Hawk.put("tab" + tab, isNew);
        // The broadcast is sent on every write, even when the stored value did not change.
        context.sendBroadcast(new Intent(ACTION_TAB_NEW_CHANGED).addCategory("com.brasavel.wherecom"));

    }


    public static boolean isTabNew(Context context, int tab,long deviceId) {
        return Hawk.get("tab" +deviceId +tab, false);
    }

    public static void setTabNew(Context context, int tab, boolean isNew,long deviceId) {
        Hawk.put("tab" +deviceId+ tab, isNew);
        context.sendBroadcast(new Intent(ACTION_TAB_NEW_CHANGED).addCategory("com.brasavel.wherecom"));
    }
}
