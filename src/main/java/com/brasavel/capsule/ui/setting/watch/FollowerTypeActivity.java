/*
 * Lets the user pick whether a new follower uses the app or a phone. It then opens
 * AddAndSetMember4AndroidDeviceActivity with a fresh HolderMembersForBaby2 of that type and the
 * watch taken from this screen's own intent. Only a successful add closes this screen, passing the
 * result intent on unchanged, so a cancelled add leaves the choice open.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderMembersForBaby2;

/**
 * The type of a follower to add to an Android watch (opened with current_holder): the chosen type
 * goes on to AddAndSetMember4AndroidDeviceActivity, and what that returns (RESULT_OK with
 * "holder_family_member") is handed back to the caller.
 */
public class FollowerTypeActivity extends BaseActivity {

    private static final int REQUEST_CODE_ADD = 1;

    @ViewInject(R.id.tv_member_type_app)
    private CheckedTextView tvApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_member_type, R.string.add_followr_member, true);
        ViewUtils.inject(this);
        EditTypeActivity.showTypes(this, tvApp);
    }

    @OnClick({R.id.tv_member_type_app, R.id.tv_member_type_phone})
    public void onClick(View v) {
        HolderMembersForBaby2 member = new HolderMembersForBaby2();
        // The app option gives type 0 and the phone option type 1.
        member.setType(v.getId() == R.id.tv_member_type_app ? 0 : 1);
        Intent intent = new Intent(this, AddAndSetMember4AndroidDeviceActivity.class);
        intent.putExtra("holder_family_member", member);
        intent.putExtra("current_holder", getIntent().getSerializableExtra("current_holder"));
        startActivityForResult(intent, REQUEST_CODE_ADD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a back press on the add screen, keeps this screen open so
        // another type can be picked.
        if (requestCode == REQUEST_CODE_ADD && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
