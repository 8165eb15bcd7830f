/*
 * Shows the message list for one holder in a pull-to-refresh list and loads it from the server on
 * demand. Loading starts from lazyLoad once the view is built and the fragment is visible, or from
 * a manual pull. A pull-down clears the list and issues two requests that share one ApiCallback.
 * Each result is saved to the database, appended to msgList when it belongs to the current holder,
 * and handed to the adapter. A handler message then redraws the list. Touches on the list are
 * swallowed while a pull-down is in flight, and every return clears the notifications and unread
 * flags.
 */
package com.brasavel.capsule.ui.msg;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.LazyFragment;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.push.NotificationCenter;
import com.brasavel.capsule.push.PushReceiver;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.listview.PullToRefreshBase;
import com.brasavel.widget.listview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MessageFrag extends LazyFragment
        implements MainTabActivity.UpdateAble, PullToRefreshBase.OnRefreshListener<ListView>,
        MessageAdapter.AdapterDataSetChangedListener, View.OnTouchListener {

    private static final String TAG = "MessageFrag";

    public static final String EXTRA_MESSAGE_DATA = "messagedata";

    public static final String INTENT_UPDATE_MESSAGE = "android.brasavel.message.change";

    /**
     * Holder whose messages are shown; read from the arguments in onCreate and replaced by
     * onUpdate. Requests, notification cancelling and unread resets are skipped while it is null.
     */
    private HolderBean currentHolder;
    private Context mContext;

    private User currentUser;
    private ApiCallback mCallback;

    @ViewInject(R.id.msgPullListView)
    private PullToRefreshListView mPullListView;
    private ListView mMessageListView;
    @ViewInject(R.id.noDataLayout)
    private LinearLayout noDataLayout;
    private View mRootView;
    private MessageAdapter mAdapter;

    /**
     * Message 0 triggers a redraw, but only while the fragment is visible; messages that arrive
     * while hidden are dropped.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && isVisible) {
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * True from the start of a pull-down refresh until stopRefresh, and returned by onTouch so the
     * list consumes touches in that window.
     */
    private boolean mInterceptEventEnable = false;

    /**
     * Shared result list: pull-down clears it and every successful response for the current holder
     * appends to it. It is passed to the adapter after each response.
     */
    private List<PushMessageData> msgList = new ArrayList<>();
    /**
     * Set once onCreateView has injected and configured the views; lazyLoad does nothing before
     * that.
     */
    public boolean isPrepared;

    public boolean isPrepared() {
        return isPrepared;
    }

    private boolean isInterceptTouchEventEnabled() {
        return mInterceptEventEnable;
    }

    public void setmInterceptEventEnable(boolean enable) {
        mInterceptEventEnable = enable;
    }


    /**
     * Number of days of system messages asked for on each pull-down refresh.
     */
    public static final int SYSTEM_DAY = 7;

    @Override
    public void onUpdate(HolderBean holder) {
        // The list is cleared when the holder is null or its id differs from the current one. For
        // example, switching from holder 5 to holder 7 clears it, while re-selecting holder 5
        // keeps it, so lazyLoad skips the automatic refresh.
        if (holder == null || holder != null && currentHolder != null
                && holder.getHolderId() != currentHolder.getHolderId()) {
            msgList.clear();
        }
        currentHolder = holder;
        lazyLoad();
    }

    @Override
    public int getTitleRes() {
        if (currentHolder != null) {
            // Returns -1 instead of the Message title whenever a holder is set.
            return -1;
        }
        return R.string.Message;
    }

    public static MessageFrag newInstance(HolderBean holder) {
        MessageFrag messageFrag = new MessageFrag();
        Bundle bundle = new Bundle();
        // Same key that onCreate reads back, so instances must be built through this method for
        // getArguments to be non-null.
        bundle.putSerializable("current_holder", holder);
        messageFrag.setArguments(bundle);
        return messageFrag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        currentUser = App.getUser(mContext);
        mCallback = new ApiCallback();
        currentHolder = (HolderBean) getArguments()
                .getSerializable("current_holder");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.frag_message, parent, false);
        ViewUtils.inject(this, mRootView);
        initView();
        // Must be set before lazyLoad, which returns early while isPrepared is false.
        isPrepared = true;
        lazyLoad();
        return mRootView;
    }

    private void initView() {
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(false);
        mPullListView.setOnRefreshListener(this);
        mAdapter = new MessageAdapter(mContext, mHandler);
        mAdapter.setAdapterDataSetChangedListener(this);
        mMessageListView = mPullListView.getRefreshableView();
        mMessageListView.setDivider(null);
        mMessageListView.setOnItemClickListener(mAdapter);
        mMessageListView.setOnItemLongClickListener(mAdapter);
        mMessageListView.setAdapter(mAdapter);
        mMessageListView.setOnTouchListener(this);
    }

    @Override
    protected void lazyLoad() {
        // Runs only after the views exist and while visible, so the activity cast and list access
        // have something to work on.
        if (!isPrepared || !isVisible) {
            return;
        }
        ((MainTabActivity)getActivity()).updateToolbar();
        if (currentUser != null && currentHolder != null
                && msgList.isEmpty()) {
            // An automatic pull-down starts only when nothing is loaded yet; a filled list is kept
            // until the user pulls or the holder changes.
            mPullListView.doPullRefreshing(true, 100);
        }
        cancelNotification();
        resetUnreadFlag();
    }


    @Override
    public void onDestroyView() {

        // Completes any pending pull animation and clears the intercept flag before the views go
        // away.
        stopRefresh(false);
        if (mRootView != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            parent.removeView(mRootView);
        }
        mAdapter.stopPlay();
        mAdapter.resetCurrentPlayFlag();
        // Drops pending redraw messages so none reaches the adapter after the view is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    private void setLastUpdateTime() {
        String date = CommonUtils.time2Date(System.currentTimeMillis(),
                "MM-dd HH:mm");
        mPullListView.setLastUpdatedLabel(date);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Touch interception starts here and ends in stopRefresh, once a response has arrived.
        setmInterceptEventEnable(true);
        if (currentHolder != null) {
            msgList.clear();
            requestPushDataFromServer(currentUser.getMobile(),
                    currentHolder.getHolderId(), null, true);
            // Both requests report to mCallback, so each response separately stops the refresh and
            // pushes the accumulated list to the adapter.
            requestSystemMsgList(currentUser.getId(), currentHolder.getHolderId(), SYSTEM_DAY);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (currentHolder != null) {
            requestPushDataFromServer(currentUser.getMobile(),
                    currentHolder.getHolderId(), null, false);
        }
    }

    /**
     * Ends both pull directions, sets whether more data exists, stamps the current time and clears
     * unread state. Every callback result ends up here.
     */
    private void stopRefresh(boolean hasNext) {
        setmInterceptEventEnable(false);
        mPullListView.onPullDownRefreshComplete();
        mPullListView.onPullUpRefreshComplete();
        mPullListView.setHasMoreData(hasNext);
        setLastUpdateTime();
        resetUnreadFlag();
    }

    @Override
    public void dataSetChanged() {
        LogUtils.e(TAG + "->dataSetChanged->count[" + msgList.size() + "]");
        // Toggles the empty placeholder from the fragment's own msgList size, whatever the adapter
        // holds.
        if (msgList == null || msgList.isEmpty()) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.GONE);
        }
    }

    private void cancelNotification() {
        if (currentHolder != null && msgList != null && !msgList.isEmpty()) {
            NotificationManager notificationManager = (NotificationManager) mContext
                    .getApplicationContext().getSystemService(
                            Context.NOTIFICATION_SERVICE);
            for (PushMessageData data : msgList) {
                // Each notification id is PushReceiver.notifyId plus the holder id plus the
                // message type, cast to int, so one cancel is issued per message and duplicate
                // types repeat the same id.
                notificationManager.cancel((int) (PushReceiver.notifyId
                        + currentHolder.getHolderId() + data.getType()));
            }
        }
    }

    private void resetUnreadFlag() {
        if (currentHolder != null) {
            // tab index 1 is the message tab
            if (NotificationCenter.isTabNew(mContext,
                    NotificationCenter.TYPE_MSG, currentHolder.getHolderId())) {
                NotificationCenter.setTabNew(mContext,
                        NotificationCenter.TYPE_MSG, false, currentHolder.getHolderId());
            }
            // Read marking only touches the database when this holder has stored push records.
            if (DBAdapter.countAllPushData(mContext, currentHolder.getHolderId()) > 0) {
                DBAdapter.updatePushDataToRead(mContext, currentHolder.getHolderId());
            }
        }
    }

    private void requestPushDataFromServer(String mobile, long holderId, Date date, boolean pullOrUp) {
        String start, end;
        // Pull-down asks for the window from the given date, or now minus one day, up to now.
        // Pull-up asks for the day ending at the given date or now. With a null date both cover
        // the last 24 hours.
        if (pullOrUp) {
            if (date == null) {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, -1);
                date = calendar.getTime();
            }
            start = CommonUtils.date2String(date, "yyyy-MM-dd HH:mm:ss");
            end = CommonUtils.date2String(new Date(), "yyyy-MM-dd HH:mm:ss");
        } else {
            if (date == null) {
                date = new Date();
            }
            end = CommonUtils.date2String(date, "yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DATE, -1);
            start = CommonUtils.date2String(calendar.getTime(),
                    "yyyy-MM-dd HH:mm:ss");
        }
        // Timestamps use the yyyy-MM-dd HH:mm:ss pattern; 0 and 100 are passed as further
        // arguments with the mobile number.
        SWHttpApi.getPushMessageList(mCallback, holderId, start, end, 0, 100,
                mobile);
    }

    private void requestSystemMsgList(long uid, long imei, int day) {
        SWHttpApi.getSystemMsgList(mCallback, uid, imei, day);
    }

    class ApiCallback extends BaseApi.SampleCallback {


        @Override
        public void onApiResult(boolean success, String error,
                                ApiEnum requestApi, ReturnBean<?> returnBean, Object tag) {

            if (success) {
                // The tag is read as the holder id of the request, which lets late responses for a
                // different holder be told apart.
                long holderId = (long) tag;
                List<PushMessageData> datas = (List<PushMessageData>) returnBean
                        .getObject();
                LogUtils.e("datas:" + (datas == null ? 0 : datas.size()) + ",tag:" + tag + ",holder:"
                        + holderId);
                // Results are stored for their own holder even when the user has since switched
                // holders; only the in-memory list is limited to the current one.
                DBAdapter.savePushDataList(mContext, datas, holderId);
                if (currentHolder != null
                        && currentHolder.getHolderId() == holderId
                        && datas != null && !datas.isEmpty()) {
                    msgList.addAll(datas);
                }
            } else {
                if (returnBean != null) {
                    // One specific server code shows the invalid-token message and exits to login;
                    // other errors show the server message, and a missing body shows the timeout
                    // text.
                    if ("40102".equals(returnBean.getCode())) {
                        ToastUtil.show(getActivity(),
                                getResources().getString(
                                        R.string.invalid_token));
                        App.exitToLogin(getActivity());
                    } else {
                        ToastUtil.show(mContext, returnBean.getMessage());
                    }
                } else {
                    ToastUtil.show(mContext, R.string.timeout);
                }

            }
            // Runs after success and failure alike, so the pull state always ends and the adapter
            // is refreshed with whatever msgList holds.
            if (mContext != null && currentHolder != null) {
                stopRefresh(false);
                mAdapter.updateList(msgList, currentHolder);
                mHandler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onFailure(Exception e, ApiEnum apiEnum, Object o) {

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        LogUtils.e(TAG + "->onTouch->拦截事件" + isInterceptTouchEventEnabled());
        // Returning true consumes the touch, so the list cannot be scrolled or tapped while
        // interception is enabled.
        return isInterceptTouchEventEnabled();
    }

}
