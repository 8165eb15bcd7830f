/*
 * Adds the follower list of FollowMemberList to the family-number screen it extends, so one layout
 * shows both. The base class builds the screen and its fields currentHolder and currentUser. This
 * class then wires the invite button and lets the follower list see each API result first, passing
 * on what it does not handle.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.widget.swipemenulistview.SwipeMenuListView;

/**
 * The followers (as on FollowMember4Gen1Activity) and the family numbers (as on
 * FamilyNumberActivity) of a type 8 watch, on one screen.
 */
public class FollowMemberAndFamilyNumberActivity extends FamilyNumberActivity {

    @ViewInject(R.id.listView)
    private SwipeMenuListView mListView;
    @ViewInject(R.id.noDataLayout)
    private View noDataLayout;
    @ViewInject(R.id.btn_invite)
    private View btnInvite;
    private FollowMemberList followers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no injected follower list there is nothing to set up, so the rest is skipped.
        if (mListView == null) {
            return;
        }
        btnInvite.setVisibility(currentHolder.isAdmin() ? View.VISIBLE : View.GONE);
        btnInvite.setOnClickListener(this);
        followers = new FollowMemberList(this, mListView, noDataLayout, currentHolder, currentUser);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_follow_member_and_family_number;
    }

    @Override
    protected int getTitleId() {
        return R.string.family_members;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_invite) {
            followers.invite();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onApiResult(boolean success, String msg, ApiEnum type, ReturnBean<?> rb, Object tag) {
        // A false return means the call was one of the family numbers' own, so
        // FamilyNumberActivity handles it. While finishing, every result goes to the base class.
        if (isFinishing() || !followers.onApiResult(success, msg, type, rb)) {
            super.onApiResult(success, msg, type, rb, tag);
        }
    }
}
