package com.brasavel.capsule.ui.setting.watch;

import android.os.Bundle;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;

/**
 * The watch's alarm clocks.
 */
public class ClockListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_blank, R.string.clock_setting, true);
    }
}
