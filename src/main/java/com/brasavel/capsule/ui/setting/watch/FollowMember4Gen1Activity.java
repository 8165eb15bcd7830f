/*
 * Shows a watch's followers and follow requests, leaving all list behaviour to a FollowMemberList.
 * The screen only checks its intent extras, picks a layout with or without the title image button,
 * and forwards the button click and every API result to that list. The list is created after view
 * injection because it takes the injected list and empty-state views.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.widget.swipemenulistview.SwipeMenuListView;

/**
 * The followers of a first-generation watch and the requests to follow it (opened with
 * current_holder and current_user); only the admin gets the invite button.
 */
public class FollowMember4Gen1Activity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.listView)
    private SwipeMenuListView mListView;
    @ViewInject(R.id.noDataLayout)
    private View noDataLayout;
    @ViewInject(R.id.tvNoData)
    private TextView tvNoData;
    private FollowMemberList followers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User currentUser = (User) getIntent().getSerializableExtra("current_user");
        if (currentUser == null) {
            App.exitToLogin(this);
            return;
        }
        HolderBean currentHolder = (HolderBean) getIntent().getSerializableExtra("current_holder");
        if (currentHolder == null) {
            finish();
            return;
        }
        // Only an admin gets the title image, with this screen as its listener, so onClick can
        // only come from that button.
        if (currentHolder.isAdmin())
            setContentViewWithRightImg(R.layout.act_setting_list, R.string.family_members,
                    R.drawable.bg_add_security_zone, this, true);
        else
            setContentView(R.layout.act_setting_list, R.string.family_members, true);
        ViewUtils.inject(this);
        tvNoData.setText(R.string.no_cntacts);
        // The constructor binds itself to mListView and requests the members at once.
        followers = new FollowMemberList(this, mListView, noDataLayout, currentHolder, currentUser);
    }

    @Override
    public void onClick(View v) {
        followers.invite();
    }

    @Override
    public void onApiResult(boolean success, String msg, ApiEnum type, ReturnBean<?> rb, Object tag) {
        // Results that arrive after finish() are dropped. The return value is unused because every
        // call made here belongs to the list.
        if (!isFinishing()) {
            followers.onApiResult(success, msg, type, rb);
        }
    }
}
