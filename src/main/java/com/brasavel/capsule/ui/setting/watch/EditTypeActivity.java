/*
 * Lets the user pick member type 0 or 1, preselecting the one passed as "type", and returns the
 * tapped one at once under BACK_TYPE with TYPE_RESULT_CODE.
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
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.database.DBAdapter;

/**
 * The type of a family member: 0 an app user reached by email, 1 a phone contact. Opened with
 * "type" (-1 when adding); finishes with AddAndSetMemberActivity.TYPE_RESULT_CODE and the choice
 * under BACK_TYPE.
 */
public class EditTypeActivity extends BaseActivity {

    @ViewInject(R.id.tv_member_type_app)
    private CheckedTextView tvApp;
    @ViewInject(R.id.tv_member_type_phone)
    private CheckedTextView tvPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_member_type, R.string.edit_member, true);
        ViewUtils.inject(this);
        showTypes(this, tvApp);
        // With the default of -1, neither row starts checked.
        int type = getIntent().getIntExtra("type", -1);
        tvApp.setChecked(type == 0);
        tvPhone.setChecked(type == 1);
    }

    /** Type 0 is named as AddAndSetMemberActivity names it: an app user where the watch chats. */
    static void showTypes(BaseActivity act, CheckedTextView app) {
        HolderBean holder = DBAdapter.getCurrentHolder(act);
        // The first row's wording depends on the current holder's device type. It is member_type2
        // when App.hasChat is false for that type, and member_type0 otherwise, including when
        // there is no current holder.
        app.setText(holder != null && !App.hasChat(holder.getDevicetype()) ? R.string.member_type2 : R.string.member_type0);
    }

    @OnClick({R.id.tv_member_type_app, R.id.tv_member_type_phone})
    public void onClick(View v) {
        Intent data = new Intent();
        // Any click other than the app row counts as phone, type 1. The screen finishes right
        // after, so a choice is never left pending.
        data.putExtra(AddAndSetMemberActivity.BACK_TYPE, v.getId() == R.id.tv_member_type_app ? 0 : 1);
        setResult(AddAndSetMemberActivity.TYPE_RESULT_CODE, data);
        finish();
    }
}
