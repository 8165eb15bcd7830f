/*
 * Lists the followers of one holder and lets the user hand the admin role to one of them. The
 * screen needs the "current_user" and "current_holder" intent extras. It requests the followers,
 * and onApiResult reorders the reply so an admin row sits first before the list goes to the
 * adapter. Tapping any row except the first opens a confirm dialog whose confirm button sends the
 * change request. On success the app starts over from WelcomeActivity and kills its own process.
 * Closing through back or onClick finishes the screen and broadcasts a device-list refresh only
 * when changeAdminSuccessful is set.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.adapter.ChangeAdminAdapter;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.FollowersNumberBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.launch.WelcomeActivity;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.MessageDialog;
import com.brasavel.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ChangeAdminActivity extends BaseActivity implements ChangeAdminAdapter.OnItemClickListener,View.OnClickListener{
    private static final String TAG = ChangeAdminActivity.class.getName();

    private RecyclerView                    mRecyclerView;
    /**
     * Replaced by each GET_FOLLOWERS reply. RecyclerView positions from onItemClick index straight
     * into it, so it must keep the same order the adapter shows.
     */
    private List<FollowersNumberBean>       mFollowersNumberBeanList;
    private ChangeAdminAdapter              changeAdapter;
    private User                            mUser;
    private HolderBean mHolderBean;
    private List<HolderBean>                mHolderList;
    /**
     * Only read when the screen closes, to decide whether to send the refresh broadcast. A failed
     * CHANG_ADMIN reply sets it false.
     */
    private boolean                         changeAdminSuccessful=false;          //API是否操作成功






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFollowersNumberBeanList=new ArrayList<FollowersNumberBean>();
        setContentView(R.layout.change_admin_activity, R.string.change_admin_title);
        mRecyclerView = (RecyclerView) this.findViewById(R.id.follows_number_recyclerview);
        initData();
    }

    private void initData() {
        mUser = (User) getIntent().getSerializableExtra("current_user");
        // A missing user sends the app to login, while a missing holder just closes this screen.
        if (mUser == null) {
            App.exitToLogin(this);
            return;
        }
        mHolderBean = (HolderBean) getIntent().getSerializableExtra("current_holder");
        if (mHolderBean == null) {
            finish();
            return;
        }
        // The spinner stays up until onApiResult, which dismisses it for every reply, successful
        // or not.
        ProgressHUD.showProgress(this, R.string.loading);
        SWHttpApi.getFollowers(this,mHolderBean.getHolderId());
        // The intent's user only served as a presence check. The stored App user replaces it and
        // supplies the id sent in the change request.
        mUser = App.getUser(this);
        //列表设置布局样式
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter starts with the empty list made in onCreate, and rows appear when
        // GET_FOLLOWERS calls addList.
        changeAdapter = new ChangeAdminAdapter(this, mFollowersNumberBeanList);
        changeAdapter.setItemClickListener(this);
        mRecyclerView.setAdapter(changeAdapter);

    }

    @Override
    public void onApiResult(boolean req, String msg, ApiEnum method, ReturnBean<?> ret, Object other) {
        super.onApiResult(req, msg, method, ret, other);
        ProgressHUD.dismissProgress(this);
        if (req) {
            switch (method) {
                case GET_FOLLOWERS:
                    if (mFollowersNumberBeanList!=null)
                    {
                        mFollowersNumberBeanList.clear();
                    }
                    // The clear above acts on the previous list object, which is then dropped in
                    // favour of the reply's list.
                    mFollowersNumberBeanList=(List<FollowersNumberBean>)ret.getObject();
                    // A single follower needs no reordering.
                    if (mFollowersNumberBeanList.size()==1)
                    {
                        changeAdapter.addList(mFollowersNumberBeanList);
                    }else {
                        // Admin entries are each put at the front, so the last admin found ends up
                        // at index 0. An empty list or one without an admin is shown as it comes.
                        List<FollowersNumberBean> list=new ArrayList<>();
                        for (FollowersNumberBean followersNumberBean : mFollowersNumberBeanList) {
                            if ("1".equals(followersNumberBean.getIsAdmin())) {
                                list.add(0,followersNumberBean);
                            }
                        }
                        if (!list.isEmpty()) {
                            // The chosen admin is now in the list twice: once at the front and
                            // once at its original place.
                            mFollowersNumberBeanList.add(0,list.get(0));
                        }
                        // The set keeps the first occurrence in insertion order, so the later copy
                        // of the same admin object is dropped. Example: [A, B(admin), C] becomes
                        // [B, A, B, C], then [B, A, C].
                        Set<FollowersNumberBean> linkedHashSet = new LinkedHashSet<>();
                        linkedHashSet.addAll(mFollowersNumberBeanList);
                        mFollowersNumberBeanList.clear();
                        mFollowersNumberBeanList.addAll(linkedHashSet);
                        changeAdapter.addList(mFollowersNumberBeanList);
                    }
                    break;
                case CHANG_ADMIN:
                    ToastUtil.show(this, R.string.sucess);
                    // After a successful change the app starts over. WelcomeActivity is launched
                    // in a new task and the current process is killed.
                    Intent i = new Intent(this, WelcomeActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    Process.killProcess(Process.myPid());
                    break;
                case GET_HOLDER_LIST:
                    mHolderList = (List<HolderBean>) ret.getObject();
                    // An empty reply leaves the stored holders untouched; otherwise the database
                    // copy is replaced wholesale.
                    if (mHolderList.size() > 0) {
                        DBAdapter.deleteAllHolder(this);
                        DBAdapter.saveHolders(this, mHolderList);
                    }
                    break;
            }
        } else {
            switch (method){
                case CHANG_ADMIN:
                    changeAdminSuccessful=false;
                    break;
            }
            // Every failed call shows the same failure toast, after any per-method handling above.
            ToastUtil.show(this, R.string.failed);
        }
    }

    @Override
    public void onItemClick(View v) {
        int position = mRecyclerView.getChildAdapterPosition(v);
        // Row 0 holds the admin after the reordering (or the only follower), so it cannot be
        // picked.
        if (position!=0)
        {
            changeManagerDialog(position);
        }

    }

    private void changeManagerDialog(final int position){
        //转为管理员
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View mView = layoutInflater.inflate(R.layout.cancel_attention_dialog, null);
        Button btn_cancel = (Button) mView.findViewById(R.id.btn_sbgg);
        Button btn_add = (Button) mView.findViewById(R.id.btn_add);
        TextView tv_title = (TextView) mView.findViewById(R.id.tv_title);
        TextView title_second = (TextView) mView.findViewById(R.id.tv_title_second_line);
        title_second.setVisibility(View.VISIBLE);
        // position indexes mFollowersNumberBeanList, the same list that was handed to the adapter.
        title_second.setText(mFollowersNumberBeanList.get(position).getNickName());
        TextView tv_message = (TextView) mView.findViewById(R.id.tv_message);
        tv_title.setText(R.string.changmamager_title);
        // The "$" to "@" swap is for display only; the request below sends the mobile value
        // unchanged.
        tv_message.setText(mFollowersNumberBeanList.get(position).getMobile().replace("$", "@"));
        final MessageDialog messageDialog = new MessageDialog(this, R.style.dw_dialog, mView);
        messageDialog.show();
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressHUD.showProgress(ChangeAdminActivity.this, R.string.loading);
                // The dialog closes at once, and the outcome arrives later as CHANG_ADMIN in
                // onApiResult.
                SWHttpApi.changAdmin(ChangeAdminActivity.this, mFollowersNumberBeanList.get(position).getMobile(),mUser.getId(),mHolderBean.getHolderId());
                messageDialog.dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed and closes the screen. Other keys go on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The broadcast carries the action and category shown and goes out only when the flag
            // is set.
            if (changeAdminSuccessful) {
                sendBroadcast(new Intent("com.brasavel.capsule.REFRESH_DEVICE_LIST").addCategory("com.brasavel.wherecom"));
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        // Takes the same closing path as the back key.
        if (changeAdminSuccessful) {
            sendBroadcast(new Intent("com.brasavel.capsule.REFRESH_DEVICE_LIST").addCategory("com.brasavel.wherecom"));
        }
        finish();
    }

    private void refreshData() {
        // The reply goes through the GET_FOLLOWERS branch, which replaces and reorders the list.
        SWHttpApi.getFollowers(this, mHolderBean.getHolderId());
    }



}
