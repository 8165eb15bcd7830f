package com.brasavel.capsule.ui.setting;

import android.os.Bundle;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;

/**
 * The app's own settings.
 */
public class SystemSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_blank, R.string.system_setting, true);
    }
}
