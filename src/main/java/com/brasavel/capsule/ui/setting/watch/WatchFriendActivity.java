package com.brasavel.capsule.ui.setting.watch;

import android.os.Bundle;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;

/**
 * The watch's friends.
 */
public class WatchFriendActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_blank, R.string.watch_friend, true);
    }
}
