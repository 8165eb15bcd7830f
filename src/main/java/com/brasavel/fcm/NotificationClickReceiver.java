/*
 * Handles a tap on the incoming-call notification by reusing the received intent, with its call
 * extras and a fresh receive time, to open IncomingActivity.
 */
package com.brasavel.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brasavel.capsule.base.App;
import com.brasavel.capsule.ui.video.IncomingActivity;
import com.brasavel.capsule.ui.video.RtmManager;

/**
 * 跳转到IncomingActivity（通话已取消时不跳转）
 */
public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.putExtra("channel", intent.getStringExtra("channel"));
        intent.putExtra("invitee", intent.getStringExtra("invitee"));
        intent.putExtra("getPushTime", System.currentTimeMillis());
        intent.putExtra("TYPE", intent.getIntExtra("TYPE", 0));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(context, IncomingActivity.class);
        // A pending RtmManager timer and its task are cancelled whether or not the screen opens,
        // and only when both are set.
        if (null != RtmManager.getInstance().getTask() && null != RtmManager.getInstance().getTimer()) {
            RtmManager.getInstance().getTask().cancel();
            RtmManager.getInstance().getTimer().cancel();
        }
        if (!App.isCancelCall()) {
            context.startActivity(intent);
        }
    }
}
