/*
 * Hosts a MapFragment inside a full-screen RelativeLayout built in code, and keeps it showing the
 * current holder's latest position and details. Two ContentObservers (position and holder URIs)
 * and two local broadcast receivers each post one of two message codes to mHander. The handler
 * then reads fresh data through DBAdapter and pushes it into the fragment. Everything is
 * registered in onCreate after initView creates the fragment. onDestroy clears pending messages
 * and all four listeners, and onPostResume and onPause tell the fragment whether it is visible.
 */
package com.brasavel.capsule.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lidroid.xutils.ViewUtils;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderPositionDto;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.constants.ContentUri;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.ui.map.MapFragment;

public class LocationActivity extends BaseActivity {
    public static final int MSG_REFRESH_LOC = 0;
    public static final int MSG_REFRESH_PAGER = 1;
    private static final String TAG = "LocationActivity";
    private HolderBean currentHolder;
    private User currentUser;
    private MapFragment mapFrag;
    /**
     * Built on the main thread, where the activity is created, so every refresh runs there. The
     * observers and receivers only post message codes, and the database reads and fragment updates
     * happen in this one place.
     */
    public Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_LOC) {
                refreshPosition();
            } else if (msg.what == MSG_REFRESH_PAGER) {
                refreshHolderInfo();
            }
        }
    };
    /**
     * Both observers are given mHander, so their onChange callbacks arrive on the main thread.
     * They then post a second message, and the refresh runs on a later pass of the loop.
     */
    ContentObserver mLocObserver = new ContentObserver(mHander) {
        @Override
        public void onChange(boolean selfChange) {
            mHander.sendEmptyMessage(MSG_REFRESH_LOC);
        }
    };
    ContentObserver mHolderObserver = new ContentObserver(mHander) {
        @Override
        public void onChange(boolean selfChange) {
            mHander.sendEmptyMessage(MSG_REFRESH_PAGER);
        }
    };
    /**
     * The intent's contents are ignored. Any broadcast with the matching action causes a full
     * reload from the database.
     */
    private BroadcastReceiver mLocReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mHander.sendEmptyMessage(MSG_REFRESH_LOC);
        }
    };
    private BroadcastReceiver mHolderReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mHander.sendEmptyMessage(MSG_REFRESH_PAGER);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout content_layout = new RelativeLayout(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // initView adds the fragment into the view with this id, so the id has to be set, and the
        // layout installed by setContentView, before initView runs.
        content_layout.setId(R.id.map_content);
        content_layout.setLayoutParams(lp);
        content_layout.setBackgroundColor(getResources().getColor(R.color.black));
        setContentView(content_layout, R.string.location, true);
        ViewUtils.inject(this);
        initView();
        registerDataChangeReceiver();
        registerContentObserver();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initView();
    }

    private void initView() {
        // 加载被监护人和监护人的信息
        currentHolder = (HolderBean) getIntent().getSerializableExtra("current_holder");
        currentUser = (User) getIntent().getSerializableExtra("current_user");
        // mapFrag is null only on the first call from onCreate. Calls from onNewIntent reuse the
        // existing fragment and pass it only the new holder; the new currentUser is read but not
        // forwarded.
        if (mapFrag == null) {
            // Fragment 创建状态
            mapFrag = MapFragment.newInstance(currentHolder, currentUser, false);
            getSupportFragmentManager().beginTransaction().add(R.id.map_content, mapFrag).commit();
        } else {
            // Fragment更新状态
            mapFrag.refreshHolderInfo(currentHolder);
        }
    }

    private void registerContentObserver() {
        // Clears any earlier registration of these observers before adding them again.
        unregisterContentObserver();
        // notifyForDescendants is true, so changes to URIs under each base URI also fire the
        // observer.
        getContentResolver().registerContentObserver(ContentUri.POSITION_CONTENT_URI, true, mLocObserver);
        getContentResolver().registerContentObserver(ContentUri.HOLDER_CONTENT_URI, true, mHolderObserver);
    }

    private void unregisterContentObserver() {
        getContentResolver().unregisterContentObserver(mLocObserver);
        getContentResolver().unregisterContentObserver(mHolderObserver);
    }

    private void refreshPosition() {
        if (null != currentHolder && null != mapFrag) {
            // Looks up the newest stored position for the holder currently shown. If the database
            // has none, the map keeps what it already shows.
            HolderPositionDto lastPosition = DBAdapter.getLastPosition(this, currentHolder.getHolderId());
            if (null != lastPosition) {
                mapFrag.refreshPosition(lastPosition);
            }
        }
    }

    private void refreshHolderInfo() {
        if (null != currentHolder && null != mapFrag) {
            // currentHolder is replaced with whatever the database reports as the current holder,
            // which may not be the one from the intent. If that lookup gives null, this check and
            // the one in refreshPosition skip every later refresh.
            currentHolder = DBAdapter.getCurrentHolder(this);
            mapFrag.refreshHolderInfo(currentHolder);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // mapFrag is always set by this point because onCreate calls initView before the activity
        // resumes.
        mapFrag.setViewVisibleHint(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapFrag.setViewVisibleHint(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued refresh messages so none runs against the fragment after destruction.
        mHander.removeCallbacksAndMessages(null);
        unregisterReceiver();
        unregisterContentObserver();
    }

    private void registerDataChangeReceiver() {
        unregisterReceiver();
        // Uses LocalBroadcastManager, so only broadcasts sent within this app with these action
        // strings reach the receivers.
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocReceiver,
                new IntentFilter("com.brasavel.capsule.intent.action.ACTION_LOCATION_CHANGE"));
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mHolderReciver, new IntentFilter("com.brasavel.capsule.intent.action.ACTION_HOLDER_INFO_CHANGE"));
    }

    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHolderReciver);
    }
}
