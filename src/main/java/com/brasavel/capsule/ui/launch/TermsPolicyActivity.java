/*
 * Shows the terms screen and opens PrivacyPolicyActivity for whichever of three entries is tapped,
 * passing under Extras.TERMS_FLAG a constant that says which document to show.
 */
package com.brasavel.capsule.ui.launch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.constants.Extras;

public class TermsPolicyActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_policy_activity, R.string.privacy_policy_title, false);
        ViewUtils.inject(this);
    }

    @OnClick({R.id.terms_of_service, R.id.privacy_terms, R.id.cookies_terms})
    public void onClick(View v) {
        // A single explicit intent targets the policy screen for all three entries.
        Intent intent = new Intent();
        intent.setClass(this, PrivacyPolicyActivity.class);
        // Each case differs only in the flag value; a click on any other view starts nothing.
        switch (v.getId()) {
            case R.id.cookies_terms:
                intent.putExtra(Extras.TERMS_FLAG, Extras.COOKIES_TERMS);
                startActivity(intent);
                break;
            case R.id.privacy_terms:
                intent.putExtra(Extras.TERMS_FLAG, Extras.PRIVACY_TERMS);
                startActivity(intent);
                break;
            case R.id.terms_of_service:
                intent.putExtra(Extras.TERMS_FLAG, Extras.SERVICE_TERMS);
                startActivity(intent);
                break;
        }
    }
}
