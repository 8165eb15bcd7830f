/*
 * Registers this device's push alias with JPush through one lazily created shared instance.
 * setAlias records whether the alias is non-empty in isLogin, then posts the alias to a Handler.
 * The Handler passes it to JPushInterface.setAliasAndTags along with mAliasCallback. The callback
 * logs each result code, and on code 6002 while isLogin is still true it posts the same alias
 * again 60 seconds later. stopPush goes through the same path with an empty alias.
 */
package com.brasavel.capsule.push;

import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lidroid.xutils.util.LogUtils;
import com.brasavel.capsule.base.App;
import com.brasavel.utils.StringUtil;

import java.util.Set;

public class PushUtils {
    private static final String TAG = PushUtils.class.getSimpleName();
    private static final int MSG_SET_ALIAS = 1001;
    private boolean isLogin = false;

    /**
     * volatile makes the double-checked locking in getInstance work: a thread reading a non-null
     * instance also sees the finished constructor.
     */
    private static volatile PushUtils instance;

    private PushUtils() {
    }

    /**
     * The outer null check skips locking once the instance exists. The inner check stops two
     * threads that both passed the outer check from each building an instance.
     */
    public static PushUtils getInstance() {
        if (instance == null) {
            synchronized (PushUtils.class) {
                if (instance == null) {
                    instance = new PushUtils();
                }
            }
        }
        return instance;
    }

    public void setAlias(String alias) {
        // An empty alias counts as logged out, and then a timeout result schedules no further
        // retry. A retry still pending for an earlier alias is dropped.
        isLogin = !StringUtil.isEmpty(alias);
        mHandler.removeMessages(MSG_SET_ALIAS);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }

    public void stopPush() {
        setAlias("");
    }

    /**
     * Runs once for each setAliasAndTags request. isLogin is read here, so a setAlias("") made in
     * the meantime cancels the timeout retry.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    if (isLogin) {
                        // 1000 * 60 = 60000 ms. The alias reported back by the callback is the one
                        // posted again, and the Handler sends it the same way as a first attempt.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
            }
            LogUtils.d(TAG + "->" + logs);
        }
    };

    /**
     * A Handler built with no Looper binds to the Looper of the thread that constructs the
     * singleton. The first getInstance call must therefore come from a thread that has a Looper,
     * such as the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_SET_ALIAS:
                    LogUtils.d(TAG + "->Set alias :" + msg.obj);
                    JPushInterface.setAliasAndTags(App.appContext, (String) msg.obj, null, mAliasCallback);
                    break;
                default:
            }
        }
    };

}
