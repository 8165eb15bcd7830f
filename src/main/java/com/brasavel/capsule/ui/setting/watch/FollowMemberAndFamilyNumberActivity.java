package com.brasavel.capsule.ui.setting.watch;

import android.os.Bundle;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;

/**
 * The family members and family numbers of a watch.
 */
public class FollowMemberAndFamilyNumberActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_blank, R.string.family_members, true);
    }
}
