package com.brasavel.capsule.ui.setting.watch;

import android.os.Bundle;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;

/**
 * The type of a follower to add.
 */
public class FollowerTypeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_blank, R.string.family_members, true);
    }
}
