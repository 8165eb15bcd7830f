/*
 * Runs a chat screen between the signed-in user and one holder's device. It combines a message
 * list read from a local database cursor, a hold-to-talk voice recorder, a text box and pages of
 * emoji and sticker grids. The list shows the newest LOAD_SIZE rows. Pull-to-refresh, sends,
 * received messages and deletions change LOAD_SIZE, re-query through getCursor and then scroll to
 * the last row. Recording follows the record button's touches: ACTION_DOWN starts the recorder and
 * a one-second tick (run), and ACTION_UP or reaching mMaxVoiceTime stops it and uploads the file.
 * onGlobalLayout detects the soft keyboard from the visible window height, and the emoji-frame and
 * keyboard helpers hide one before showing the other.
 */
package com.brasavel.capsule.ui.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.LazyFragment;
import com.brasavel.capsule.bean.ChatMsgBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.constants.DeviceType;
import com.brasavel.capsule.push.NotificationCenter;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.EmojiFilter;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.utils.Utility;
import com.brasavel.widget.listview2.PullToRefreshLayout;
import com.brasavel.widget.listview2.PullableListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * One instance serves as recorder, touch, click, tick, list-update, send, refresh, emoji, sticker,
 * permission and layout listener, so every `this` registered in onCreateView, initListView and
 * getGridViewList points back here.
 */
public class ChatFragment extends LazyFragment implements MainTabActivity.UpdateAble,
        AmrRecorder.RecordListener, View.OnTouchListener, View.OnClickListener,
        Runnable, ChatListAdapter.UpdateListListener, AmrManager.SendMessageListener,
        PullToRefreshLayout.OnRefreshListener, EmojiGridAdapter.EmojiAdapterOnItemClickListener, StickerGridAdapter.StickerAdapterOnItemClickListener, EasyPermissions.PermissionCallbacks, ViewTreeObserver.OnGlobalLayoutListener {

    private static final int RECORD_AUDIO = 122;


    private final static String TAG = "ChatFragment";

    private PullableListView msgList;

    private PullToRefreshLayout pullToRefreshLayout;

    @ViewInject(R.id.AudioRecord_Cancel)
    private View mCancelImg;

    @ViewInject(R.id.AudioRecord_AudioLevel)
    private ImageView mLevelImg;

    @ViewInject(R.id.AudioRecord_Text)
    private TextView mRecordTv;

    @ViewInject(R.id.AudioRecord_Text_Bg)
    private View mTextBg;

    @ViewInject(R.id.emojiFrame)
    private LinearLayout emojiFrame;

    @ViewInject(R.id.ivCall)
    private ImageView ivCall;

    @ViewInject(R.id.ivVoice)
    private ImageView ivVoice;

    @ViewInject(R.id.ivText)
    private ImageView ivText;

    @ViewInject(R.id.etContent)
    private EditText etContent;

    @ViewInject(R.id.ivEmoji)
    private ImageView ivEmoji;

    @ViewInject(R.id.ivRecord)
    private ImageView ivRecord;

    @ViewInject(R.id.frag_chat_layout_record)
    private View mRecordRootView;

    @ViewInject(R.id.emojiViewPager)
    private ViewPager emojiViewPager;

    @ViewInject(R.id.point_container)
    private LinearLayout pointContainer;

    /**
     * Pages of the emoji ViewPager, rebuilt by getGridViewList; MyPagerAdapter reads its size and
     * entries directly, so it must be filled before the adapter is set.
     */
    private List<View> mGridViewList;

    private AmrRecorder mRecorder;
    /**
     * IDLE means no recording gesture is in progress, and getRecordAudioEvent then ignores
     * ACTION_UP and ACTION_MOVE.
     */
    private State mState;
    private ChatListAdapter mAdapter;

    private HolderBean currentHolder;
    /**
     * Number of newest rows the list cursor asks for. It grows by PER_SIZE per pull and by one per
     * sent or received message, and shrinks by one per deleted row.
     */
    public int LOAD_SIZE = 10;
    public int PER_SIZE = 10;
    private View mRootView;
    private User currentUser;
    private String currentUserId;
    private int pageNumber;

    /**
     * Whole seconds counted by run() for the current recording; set to 0 on ACTION_DOWN and back
     * to -1 once the recording is sent or dropped.
     */
    private int mVoiceLength = -1;
    private InputMethodManager mInputMethodManager;
    private ViewGroup contentView;
    private String mCurrentFilePath;
    /**
     * Visible height measured on the first layout pass and taken as the height with no keyboard;
     * preHeight is the last height seen and tells opening from closing.
     */
    private int screenHeight;
    private int preHeight;
    private  Handler mHandler;
    /**
     * Recording limit in seconds that run() checks; 15 unless App.isAndroidDevice accepts the
     * holder's device type, in which case 60.
     */
    private int mMaxVoiceTime = 15;
    /**
     * Set once views are injected in onCreateView; lazyLoad and onUpdate touch views only after
     * that.
     */
    public boolean isPrepared;
    /**
     * Result of the last handled recording touch, returned by onTouch; while permission is missing
     * it keeps its previous value.
     */
    boolean eventFlag = false;

    public boolean isPrepared(){
        return isPrepared;
    }
    /**
     * False when there is no holder or the device type is K2C or K10; it decides emoji button
     * visibility and which record button background is used.
     */
    private boolean emojiFlag = true;
    /**
     * Chooses the toolbar layout with the text/voice toggle, and raises the voice limit to 60
     * seconds.
     */
    private boolean androidDeviceFlag = false;
    @Override
    public void onGlobalLayout() {
        // getWindowVisibleDisplayFrame on the content view's first child gives the window area not
        // covered by system UI such as the soft keyboard.
        View toolBar = contentView.getChildAt(0);
        Rect rect = new Rect();
        toolBar.getWindowVisibleDisplayFrame(rect);
        // The first pass only records the baseline: screenHeight and preHeight both take the
        // current visible height.
        if (screenHeight == 0) {
            preHeight = screenHeight = rect.bottom - rect.top;
            return;
        }
        if (getActivity() != null) {
            int height = rect.bottom - rect.top;
            // A shrinking height is taken as the keyboard opening: tabs hidden, emoji frame
            // closed, list scrolled after 100 ms. E.g. baseline 1800 then 1100 gives 1100 < 1800,
            // so preHeight becomes 1100.
            if (height < preHeight) {
                preHeight = height;
                ((MainTabActivity) getActivity()).setTabVisibility(View.GONE);
                if(isEmojiFrameVisible()){
                    hideEmojiFrame();
                }
                if(mAdapter != null)
                    postSetListViewLastSelection(100);
            } else if (height > preHeight) {
                ((MainTabActivity) getActivity()).setTabVisibility(View.VISIBLE);
                // A growing height is taken as the keyboard closing. Clamping to screenHeight
                // keeps the first measure as the upper bound: 1100 then 1800 gives preHeight 1800.
                preHeight = Math.min(height, screenHeight);
            }
        }
    }

    @Override
    public void onUpdate(HolderBean bean) {
        currentHolder = bean;
        emojiFlag = currentHolder != null && !DeviceType.DEVICE_TYPE_K2C.equals(currentHolder.getDevicetype()) && !DeviceType.DEVICE_TYPE_K10.equals(currentHolder.getDevicetype());
        androidDeviceFlag = (currentHolder != null && App.isAndroidDevice(currentHolder.getDevicetype()));
        if (androidDeviceFlag)
                   mMaxVoiceTime = 60;
        if (isPrepared) {
            initViewPager();
            initToolBar();
            if (isVisible) {
                if (currentUser != null && currentHolder != null) {
                    if (NotificationCenter.isTabNew(getActivity(), NotificationCenter.TYPE_CHAT, currentHolder.getHolderId())) {
                        NotificationCenter.setTabNew(getActivity(), NotificationCenter.TYPE_CHAT, false, currentHolder.getHolderId());
                    }
                    if (mAdapter != null) {
                        mAdapter.refreshUser(getActivity(),String.valueOf(currentUser.getId()), "" + currentHolder.getHolderId(), currentUser.getMobile(), currentHolder);
                        mAdapter.refreshList(getCursor(LOAD_SIZE));
                        mAdapter.release();
                        mAdapter.notifyDataSetChanged();
                        postSetListViewLastSelection(100);
                    }
                    if (getActivity() != null) {
                        // App.hasMsg picks which of the two message-fetch calls is used for this
                        // device type; onRefresh makes the same choice.
                        if (App.hasMsg(currentHolder.getDevicetype())) {
                            AmrManager.getManager(getActivity()).getChatMsgList(currentHolder.getHolderId() + "");
                        } else {
                            AmrManager.getManager(getActivity()).getChatMsgList2(currentHolder.getHolderId() + "");
                        }
                    }
                }
            }
        }
    }
    @Override
    public int getTitleRes() {
        // Returns -1 while a holder is set, otherwise the voice chat string resource.
        if (currentHolder != null)
            return -1;
        return R.string.voice_chat;
    }

    /**
     * Holder and user travel as Serializable arguments so onCreate can read them back, including
     * when the framework recreates the fragment.
     */
    public static ChatFragment newInstance(HolderBean bean, User user) {
        ChatFragment chatFragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("current_holder", bean);
        bundle.putSerializable("current_user", user);
        chatFragment.setArguments(bundle);
        return chatFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new Handler();

        Bundle mBundle = getArguments();
        // Expects the arguments set by newInstance; currentUser must be non-null because its id is
        // read on the next lines.
        currentHolder = (HolderBean) mBundle.getSerializable("current_holder");
        currentUser = (User) mBundle.getSerializable("current_user");
        currentUserId = String.valueOf(currentUser.getId());
        emojiFlag = currentHolder != null && !DeviceType.DEVICE_TYPE_K2C.equals(currentHolder.getDevicetype()) && !DeviceType.DEVICE_TYPE_K10.equals(currentHolder.getDevicetype());
        androidDeviceFlag = (currentHolder != null && App.isAndroidDevice(currentHolder.getDevicetype()));
        if (androidDeviceFlag)
            mMaxVoiceTime = 60;
        // Needs an attached activity; the manager is used by toggleSoftInput, which returns false
        // if it is null.
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.frag_chat, container, false);
        // Fills the @ViewInject fields and binds the @OnClick ids, so it must run before any
        // injected view is used.
        ViewUtils.inject(this, mRootView);
        ivRecord.setOnTouchListener(this);
        contentView = (ViewGroup) getActivity().findViewById(android.R.id.content);
        // Registered on the activity's content view, which outlives this view, so onDestroyView
        // removes it again.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // Order matters: the pager and toolbar use injected views, and initListView creates
        // mAdapter, which lazyLoad uses.
        initViewPager();
        initToolBar();
        initListView(mRootView);

        ((MainTabActivity) getActivity()).updateToolbar();

        // Set before lazyLoad so the first load runs right away if the fragment is already
        // visible.
        isPrepared = true;
        lazyLoad();

        return mRootView;
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void lazyLoad() {
        if(isPrepared && isVisible) {
            if (currentUser != null && currentHolder != null) {
                mAdapter.refreshUser(getActivity(),String.valueOf(currentUser.getId()), "" + currentHolder.getHolderId(), currentUser.getMobile(), currentHolder);
                mAdapter.refreshList(getCursor(LOAD_SIZE));

                if (NotificationCenter.isTabNew(getActivity(), NotificationCenter.TYPE_CHAT, currentHolder.getHolderId())) {
                    NotificationCenter.setTabNew(getActivity(), NotificationCenter.TYPE_CHAT, false, currentHolder.getHolderId());
                }
            } else {
                mAdapter.refreshList(null);
            }
            // Even a zero delay posts, so the scroll runs after the list has laid out the new
            // cursor.
            postSetListViewLastSelection(0);
        }
    }


    /**
     * Builds the list, adapter and pull-to-refresh only when both user and holder are present;
     * otherwise msgList, mAdapter and pullToRefreshLayout stay null.
     */
    private void initListView(View rootView) {
        if (currentUser != null && currentHolder != null) {
            msgList = rootView.findViewById(R.id.msg_list);

            mAdapter = new ChatListAdapter(getActivity(), String.valueOf(currentUser.getId()), currentHolder.getHolderId() + "",
                    currentUser.getMobile(), getCursor(LOAD_SIZE), currentHolder);

            mAdapter.setUpdateListListener(this);
            mAdapter.registerListener();

            // Routes send and receive callbacks from the manager to onSendMessage,
            // onSendMessageSuccess and onGetMessage here.
            AmrManager.getManager(getActivity()).setSendMessageListener(this);
            // A finished touch on the list closes the keyboard and the emoji frame.
            msgList.setOnTouchListener(new MyTouchListener());
            msgList.setAdapter(mAdapter);


            pullToRefreshLayout = rootView.findViewById(R.id.refresh_view);
            pullToRefreshLayout.setOnRefreshListener(this);
        }
    }

    /**
     * Dot count follows the pages getGridViewList builds: K15 has 3 sticker pages, K11 has 3 emoji
     * plus 3 sticker pages (6), and any other type has 2 sticker pages.
     */
    private void initViewPager() {
        // The frame starts closed after each rebuild, including one triggered by onUpdate.
        emojiFrame.setVisibility(View.GONE);
        MyPagerAdapter pagerAdapter = null;
        if (DeviceType.DEVICE_TYPE_K15.equals(currentHolder.getDevicetype())) {
            pagerAdapter = new MyPagerAdapter(3);
        } else if (DeviceType.DEVICE_TYPE_K11.equals(currentHolder.getDevicetype())) {
            pagerAdapter = new MyPagerAdapter(6);
        }else {
            pagerAdapter = new MyPagerAdapter(2);
        }
        // Must fill mGridViewList before setAdapter, because getCount reads its size.
        getGridViewList();
        emojiViewPager.setAdapter(pagerAdapter);
        emojiViewPager.setOnPageChangeListener(pagerAdapter);
    }

    @SuppressLint("NewApi")
    private void getGridViewList() {
        if (currentHolder == null) {
            return;
        }
        // Created once and cleared on each call, so rebuilding for a new holder replaces the pages
        // instead of adding to them.
        if (mGridViewList == null) {
            mGridViewList = new ArrayList<View>();
        }
        mGridViewList.clear();
        if (DeviceType.DEVICE_TYPE_K11.equals(currentHolder.getDevicetype())) {

            // Seven columns; position 19 spans two. Rows then hold 0–6 and 7–13, and the third row
            // holds 14–18 plus 19 in its last two cells.
            GridLayoutManager manager = new GridLayoutManager(getContext(),7);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position == 19) {
                        return 2;
                    }
                    return 1;
                }
            });

            // Each RecyclerView gets its own manager, because a LayoutManager can be attached to
            // only one RecyclerView at a time.
            GridLayoutManager manager2 = new GridLayoutManager(getContext(),7);
            manager2.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position == 19) {
                        return 2;
                    }
                    return 1;
                }
            });

            GridLayoutManager manager3 = new GridLayoutManager(getContext(),7);
            manager3.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position == 19) {
                        return 2;
                    }
                    return 1;
                }
            });

            RecyclerView recyclerView = new RecyclerView(getContext());
            recyclerView.setLayoutManager(manager);

            // The three emoji adapters differ only in the last argument, 0, 1 or 2, one per page.
            EmojiGridAdapter emojiAdapter = new EmojiGridAdapter(getActivity(), currentUser, currentHolder, etContent, 0);
            recyclerView.setAdapter(emojiAdapter);
            // A TextView keeps one editor action listener, so each later call replaces this one;
            // the listener set at the end of the method is the one in effect.
            etContent.setOnEditorActionListener(emojiAdapter);
            emojiAdapter.setOnItemClickListener(this);
            mGridViewList.add(recyclerView);

            RecyclerView recyclerView1 = new RecyclerView(getContext());
            recyclerView1.setLayoutManager(manager2);

            EmojiGridAdapter emojiAdapter1 = new EmojiGridAdapter(getActivity(), currentUser, currentHolder, etContent, 1);
            recyclerView1.setAdapter(emojiAdapter1);
            etContent.setOnEditorActionListener(emojiAdapter1);
            emojiAdapter1.setOnItemClickListener(this);
            mGridViewList.add(recyclerView1);

            RecyclerView recyclerView2 = new RecyclerView(getContext());
            recyclerView2.setLayoutManager(manager3);

            EmojiGridAdapter emojiAdapter2 = new EmojiGridAdapter(getActivity(), currentUser, currentHolder, etContent, 2);
            recyclerView2.setAdapter(emojiAdapter2);
            etContent.setOnEditorActionListener(emojiAdapter2);
            emojiAdapter2.setOnItemClickListener(this);
            mGridViewList.add(recyclerView2);

            // Sticker pages use four columns. The K11 and K15 branches pass page index 0–2 with 8
            // as the last argument, except the K15 third page, which passes 2.
            MyGridView gridview1 = new MyGridView(getActivity());
            gridview1.setNumColumns(4);
            StickerGridAdapter stickerGridAdapter1 = new StickerGridAdapter(getContext(), currentUser,
                    currentHolder, 0, 8);
            // A transparent selector removes the default press highlight on grid cells.
            gridview1.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridview1.setAdapter(stickerGridAdapter1);
            // The adapter handles its own item clicks and reports back through onStickerItemClick.
            gridview1.setOnItemClickListener(stickerGridAdapter1);
            stickerGridAdapter1.setOnItemClickListener(this);
            mGridViewList.add(gridview1);

            MyGridView gridview2 = new MyGridView(getActivity());
            gridview2.setNumColumns(4);
            StickerGridAdapter stickerGridAdapter2 = new StickerGridAdapter(getContext(), currentUser,
                    currentHolder, 1, 8);
            gridview2.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridview2.setAdapter(stickerGridAdapter2);
            gridview2.setOnItemClickListener(stickerGridAdapter2);
            stickerGridAdapter2.setOnItemClickListener(this);
            mGridViewList.add(gridview2);

            MyGridView gridview3 = new MyGridView(getActivity());
            gridview3.setNumColumns(4);
            StickerGridAdapter stickerGridAdapter3 = new StickerGridAdapter(getContext(), currentUser,
                    currentHolder, 2, 8);
            gridview3.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridview3.setAdapter(stickerGridAdapter3);
            gridview3.setOnItemClickListener(stickerGridAdapter3);
            stickerGridAdapter3.setOnItemClickListener(this);
            mGridViewList.add(gridview3);
        } else {
            MyGridView gridview1 = new MyGridView(getActivity());
            gridview1.setNumColumns(4);
            StickerGridAdapter stickerGridAdapter1 = new StickerGridAdapter(getContext(), currentUser,
                    currentHolder, 0, 8);
            gridview1.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridview1.setAdapter(stickerGridAdapter1);
            gridview1.setOnItemClickListener(stickerGridAdapter1);
            stickerGridAdapter1.setOnItemClickListener(this);
            mGridViewList.add(gridview1);
            MyGridView gridview2 = new MyGridView(getActivity());
            gridview2.setNumColumns(4);
            StickerGridAdapter stickerGridAdapter2 = new StickerGridAdapter(getContext(), currentUser,
                    currentHolder, 1, 8);
            gridview2.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridview2.setAdapter(stickerGridAdapter2);
            gridview2.setOnItemClickListener(stickerGridAdapter2);
            stickerGridAdapter2.setOnItemClickListener(this);
            mGridViewList.add(gridview2);
            // Only K15 gets a third sticker page among non-K11 types, matching the three dots made
            // in initViewPager.
            if (DeviceType.DEVICE_TYPE_K15.equals(currentHolder.getDevicetype())) {
                MyGridView gridview3 = new MyGridView(getActivity());
                gridview3.setNumColumns(4);
                StickerGridAdapter stickerGridAdapter3 = new StickerGridAdapter(getContext(), currentUser,
                        currentHolder, 2, 2);
                gridview3.setSelector(new ColorDrawable(Color.TRANSPARENT));
                gridview3.setAdapter(stickerGridAdapter3);
                gridview3.setOnItemClickListener(stickerGridAdapter3);
                stickerGridAdapter3.setOnItemClickListener(this);
                mGridViewList.add(gridview3);
            }
        }
        // On the send action, non-empty text without emoji is cleared and uploaded as message type
        // 0 from user to holder; text with emoji shows a toast and stays. Every action returns
        // true, so the keyboard's action is consumed.
        etContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEND:
                        String info = etContent.getText().toString();
                        if (!StringUtil.isEmpty(info)) {
                            if (EmojiFilter.containsEmoji(info)) {
                                ToastUtil.show(getActivity(), R.string.chatContainsEmoji);
                            } else {
                                etContent.setText("");
                                long msgTime = System.currentTimeMillis();
                                ChatMsgBean chatBean = new ChatMsgBean();
                                chatBean.setMsgTime(msgTime);
                                chatBean.setMsg(info);
                                chatBean.setMsgType(0);
                                chatBean.setFrom(currentUser.getId() + "");
                                chatBean.setTo(currentHolder.getHolderId() + "");
                                AmrManager.getManager(getActivity()).uploadExpre(chatBean, androidDeviceFlag, false);

                            }
                        }
                        // Runs after every send action, sent or rejected, closing the emoji frame
                        // and keyboard.
                        onEmojiItemClick();
                        break;
                }
                return true;
            }
        });
    }

    /**
     * For android devices the call and voice buttons and the text box are hidden, and the text
     * toggle, record and emoji buttons are shown. Other types show call and record, with emoji and
     * the matching record background depending on emojiFlag. Both clear the text box.
     */
    @SuppressLint("NewApi")
    private void initToolBar() {
        if (androidDeviceFlag) {
            ivCall.setVisibility(View.GONE);
            ivVoice.setVisibility(View.GONE);
            etContent.setVisibility(View.GONE);
            ivText.setVisibility(View.VISIBLE);
            ivRecord.setVisibility(View.VISIBLE);
            ivEmoji.setVisibility(View.VISIBLE);
            etContent.setText("");
            ivRecord.setBackgroundResource(R.color.login_btn_default);
        } else {

            ivCall.setVisibility(View.VISIBLE);
            ivVoice.setVisibility(View.GONE);
            etContent.setVisibility(View.GONE);
            ivText.setVisibility(View.GONE);
            ivRecord.setVisibility(View.VISIBLE);
            etContent.setText("");
            if (emojiFlag) {
                ivEmoji.setVisibility(View.VISIBLE);
                ivRecord.setBackgroundResource(R.color.login_btn_default);
            } else {
                ivEmoji.setVisibility(View.GONE);
                ivRecord.setBackgroundResource(R.drawable.btn_corner_record_def);
            }
        }
    }

    /**
     * Opens this user–holder pair's chat database and returns the newest loadSize rows by
     * descending _id, e.g. limit "20" when LOAD_SIZE is 20; null when no database wrapper is
     * returned.
     */
    private Cursor getCursor(int loadSize) {
        ChatDatabase db = ChatDbFactory.createDbWrapper(getActivity(), String.valueOf(currentUser.getId()), String.valueOf(currentHolder.getHolderId()));
        if (db != null) {
            return db.query(null, null, null, "_id DESC", String.valueOf(loadSize));
        }
        return null;
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        LOAD_SIZE += PER_SIZE;
        mAdapter.refreshList(getCursor(LOAD_SIZE));
        pullToRefreshLayout.refreshFinish(0);
        // A pull also fetches what the watch sent since the newest stored message.
        if (App.hasMsg(currentHolder.getDevicetype())) {
            AmrManager.getManager(getActivity()).getChatMsgList(currentHolder.getHolderId() + "");
        } else {
            AmrManager.getManager(getActivity()).getChatMsgList2(currentHolder.getHolderId() + "");
        }
    }

    @Override
    public void onUpdateList() {
        if (LOAD_SIZE > 0) {
            LOAD_SIZE--;
        }
        if (mAdapter != null) {
            mAdapter.refreshList(getCursor(LOAD_SIZE));
        }
    }

    @Override
    public void onSendMessage() {
        if (mAdapter != null) {
            mAdapter.refreshList(getCursor(LOAD_SIZE));
            postSetListViewLastSelection(0);
        }
    }

    @Override
    public void onSendMessageSuccess() {
        LOAD_SIZE += 1;
        if (mAdapter != null) {
            mAdapter.refreshList(getCursor(LOAD_SIZE));
            postSetListViewLastSelection(0);
        }
    }

    @Override
    public void onGetMessage() {
        LOAD_SIZE += 1;
        if (mAdapter != null) {
            mAdapter.refreshList(getCursor(LOAD_SIZE));
            postSetListViewLastSelection(0);
        }
    }

    @Override
    protected void onInvisible() {
        LogUtils.e(TAG + "->onInvisible");
        stopPlayer();
        super.onInvisible();
    }

    @Override
    public void onPause() {
        ivRecord.setBackgroundResource(emojiFlag ? R.color.login_btn_default : R.drawable.btn_corner_record_def);
        mState = State.IDLE;
        setRecordViewState(mState);
        super.onPause();
    }

    /**
     * The layout listener is removed, the root view is detached from its parent, and the recorder
     * and adapter are released.
     * mAdapter is null afterwards, which the null-guarded callbacks rely on.
     */
    @Override
    public void onDestroyView() {
        stopPlayer();
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // The root view is detached only while it still has a parent, and the adapter and refresh
        // listeners are cleared in the same branch.
        ViewGroup vGroup = (ViewGroup) mRootView.getParent();
        if (vGroup != null) {
            vGroup.removeView(mRootView);

            mAdapter.setUpdateListListener(null);

            pullToRefreshLayout.setOnRefreshListener(null);

        }

        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }

        if (mAdapter != null) {
            mAdapter.release();
            mAdapter = null;
        }

        super.onDestroyView();
    }

    /**
     * Creates one recorder lazily, writing to a path built from the user and holder ids. Without
     * user or holder it leaves mRecorder null, and getRecordAudioEvent then returns false.
     */
    private void initRecorder() {
        if (mRecorder != null || currentUser == null || currentHolder == null) {
            return;
        }

        String path = ChatDbFactory.generateFilePath(currentUserId, String.valueOf(currentHolder.getHolderId()));
        mRecorder = new AmrRecorder(path, this);
    }

    /**
     * IDLE: no gesture; RECORD: overlay with level meter; CANCEL: finger outside the button;
     * LIMIT_ERROR: the recorder reported -1.
     */
    enum State {IDLE, RECORD, CANCEL, LIMIT_ERROR}

    /**
     * Shows the overlay for the given state and stores it in mState. LIMIT_ERROR also removes the
     * pending tick so run stops counting.
     */
    private void setRecordViewState(State state) {
        switch (state) {
            case IDLE:
                mRecordRootView.setVisibility(View.GONE);
                break;
            case LIMIT_ERROR:
                mRecordRootView.removeCallbacks(this);
                mRecordRootView.setVisibility(View.GONE);
                break;
            case RECORD:
                mRecordRootView.setVisibility(View.VISIBLE);
                mLevelImg.setVisibility(View.VISIBLE);
                mCancelImg.setVisibility(View.INVISIBLE);
                mRecordTv.setText(R.string.press_talk_and_release_to_send);
                mRecordTv.setTextColor(getResources().getColor(R.color.white));
                mTextBg.setVisibility(View.GONE);
                break;
            case CANCEL:
                mRecordRootView.setVisibility(View.VISIBLE);
                mLevelImg.setVisibility(View.INVISIBLE);
                mCancelImg.setVisibility(View.VISIBLE);
                mRecordTv.setText(R.string.release_figure_to_canel_send);
                mRecordTv.setTextColor(getResources().getColor(R.color.white));
                mTextBg.setVisibility(View.VISIBLE);
                break;
        }
        mState = state;
    }

    @Override
    public void onRecordStateChanged(int sessionId, int state) {
        if (state == -1) {
            setRecordViewState(State.LIMIT_ERROR);
        } else if (state == 1) {
            setRecordViewState(State.RECORD);
        } else {
            setRecordViewState(State.IDLE);
        }
    }

    @Override
    public void onRecordMicStatusUpdate(int volume) {
        // Level updates are dropped unless the fragment is resumed.
        if (!isResumed()) {
            return;
        }

        // Integer division buckets by five: 0–4 shows icon 1, 5–9 icon 2, up to 20–24 icon 5, and
        // anything above 24 also icon 5. Java truncates toward zero, so -1 to -4 land in case 0.
        switch (volume / 5) {
            case 0:
                mLevelImg.setImageResource(R.drawable.icon_vol_1);
                break;
            case 1:
                mLevelImg.setImageResource(R.drawable.icon_vol_2);
                break;
            case 2:
                mLevelImg.setImageResource(R.drawable.icon_vol_3);
                break;
            case 3:
                mLevelImg.setImageResource(R.drawable.icon_vol_4);
                break;
            case 4:
                mLevelImg.setImageResource(R.drawable.icon_vol_5);
                break;
            case 5:
                mLevelImg.setImageResource(R.drawable.icon_vol_5);
                break;
            default:
                mLevelImg.setImageResource(R.drawable.icon_vol_5);
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        getRecordAudioPermissionTask( view,event);
        return eventFlag;
    }

    /**
     * ACTION_DOWN starts recording, ACTION_MOVE switches the overlay between record and cancel,
     * and ACTION_UP stops and decides whether to send. Any voice playback is stopped first.
     */
    private boolean getRecordAudioEvent(View view, MotionEvent event) {
        stopPlayer();
        initRecorder();
        if (mRecorder == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mState = State.RECORD;
            // reset before startRecord so each press starts fresh; the first tick comes 1000 ms
            // later on mRecordRootView.
            mRecorder.reset();
            mRecorder.startRecord();
            mVoiceLength = 0;
            mRecordRootView.postDelayed(this, 1000);
            ivRecord.setBackgroundResource(emojiFlag ? R.color.login_btn_enter : R.drawable.btn_corner_record_pre);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // IDLE here means run already sent the clip at the limit or onPause reset the state,
            // so nothing is left to stop.
            if (mState == State.IDLE) {
                return false;
            }

            // Reads the file path, stops the recorder and cancels the pending tick before the
            // checks below.
            updateVoiceViews();

            if (mCurrentFilePath == null || mState == State.LIMIT_ERROR) {
                ToastUtil.show(getActivity(), getActivity().getResources().getString(R.string.record_failed));
            } else {
                // mVoiceLength counts whole ticks, so a release before the first tick (e.g. at 0.8
                // s) leaves it at 0; the file is deleted and "too short" is shown.
                if (mVoiceLength < 1) {
                    deleteFile(mCurrentFilePath);
                    ToastUtil.show(getActivity(), getActivity().getResources().getString(R.string.record_time_short));
                } else {
                    // Touch coordinates are relative to the button, so a release outside 0..width
                    // by 0..height counts as cancel and the file is deleted.
                    if (event.getX() < 0
                            || event.getX() > view.getWidth()
                            || event.getY() < 0
                            || event.getY() > view.getHeight()) {
                        deleteFile(mCurrentFilePath);
                        ToastUtil.show(getActivity(), getActivity().getResources().getString(R.string.record_cacle_send));
                    } else {
                        uploadAmr(mCurrentFilePath);
                        postSetListViewLastSelection(0);
                    }
                }
            }
            // Cleared for the next press, whichever branch ran.
            mCurrentFilePath = null;
            mVoiceLength = -1;
            mState = State.IDLE;

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (mState == State.IDLE) {
                return false;
            }
            // Uses the same bounds test as on release, so the overlay shows whether letting go now
            // would cancel.
            if (event.getX() < 0
                    || event.getX() > view.getWidth()
                    || event.getY() < 0
                    || event.getY() > view.getHeight()) {
                setRecordViewState(State.CANCEL);
            } else {
                setRecordViewState(State.RECORD);
            }
        }
        return true;
    }

    /**
     * The path is read before stopRecord, and the tick is removed so run stops counting.
     */
    private void updateVoiceViews() {
        ivRecord.setBackgroundResource(emojiFlag ? R.color.login_btn_default : R.drawable.btn_corner_record_def);
        mCurrentFilePath = mRecorder.getRecordPath();
        mRecorder.stopRecord();
        mRecordRootView.removeCallbacks(this);
    }

    /**
     * Null-guarded because mAdapter is null after onDestroyView or when initListView skipped it.
     */
    private void stopPlayer() {
        if (mAdapter != null) {
            mAdapter.stopPlayVoice();
        }
    }

    /**
     * Builds a type-1 message: file path, length in seconds from mVoiceLength, and a name made of
     * mobile number, underscore, 12-digit yyMMddHHmmss time and ".amr".
     */
    private void uploadAmr(String amrPath) {
        if (amrPath == null) {
            return;
        }

        if (currentUser == null || currentHolder == null) {
            LogUtils.e("user:" + currentUser + ",holder:" + currentHolder);
            return;
        }
        long msgTime = System.currentTimeMillis();
        String mes = currentUser.getMobile() + "_" + CommonUtils.time2Date(msgTime, "yyMMddHHmmss") + ".amr";

        ChatMsgBean chatBean = new ChatMsgBean();
        chatBean.setFrom(currentUserId);
        chatBean.setTo(String.valueOf(currentHolder.getHolderId()));
        chatBean.setPath(amrPath);
        chatBean.setMsg(mes);
        chatBean.setMsgTime(msgTime);
        chatBean.setLength(mVoiceLength);
        chatBean.setMsgType(1);

        // True for K8C, K11 and K8W; it is passed to the manager's upload with the message.
        boolean isDeviceFlag = DeviceType.DEVICE_TYPE_K8C.equals(currentHolder.getDevicetype()) || DeviceType.DEVICE_TYPE_K11.equals(currentHolder.getDevicetype()) || DeviceType.DEVICE_TYPE_K8W.equals(currentHolder.getDevicetype());
        AmrManager.getManager(getActivity()).uploadAmr(chatBean, isDeviceFlag, false);
    }

    /**
     * Does nothing for an empty path or a file that is not there.
     */
    public static void deleteFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    public void run() {
        mVoiceLength += 1;
        if (mVoiceLength >= mMaxVoiceTime) {
            if (mRecorder == null) {
                return;
            }
            updateVoiceViews();
            // No path from the recorder means there is nothing to upload.
            if (mCurrentFilePath == null) {
                return;
            }
            uploadAmr(mCurrentFilePath);
            mCurrentFilePath = null;
            mVoiceLength = -1;
            mState = State.IDLE;
        } else if (mRecorder != null && mState != State.LIMIT_ERROR) {
            mRecordRootView.postDelayed(this, 1000);
        } else {
            mState = State.IDLE;
            setRecordViewState(mState);
            ivRecord.setBackgroundResource(emojiFlag ? R.color.login_btn_default : R.drawable.btn_corner_record_def);
            mRecordRootView.removeCallbacks(this);
        }
    }

    @Override
    @OnClick({R.id.etContent, R.id.ivCall, R.id.ivEmoji, R.id.ivVoice, R.id.ivText})
    public void onClick(View v) {
        switch (v.getId()) {
            // Switches to text mode: voice toggle and text box shown, text toggle and record
            // button hidden.
            case R.id.ivText:
                ivVoice.setVisibility(View.VISIBLE);
                ivText.setVisibility(View.GONE);
                ivRecord.setVisibility(View.GONE);
                etContent.setVisibility(View.VISIBLE);
                postSetListViewLastSelection(0);
                // falls through: switching to text input also brings up the soft input
            case R.id.etContent:
                // Asks for the keyboard as judgeShowOrHiddenSoftInput decides; an open emoji frame
                // is closed and the keyboard shown for the focused view.
                judgeShowOrHiddenSoftInput(etContent.getText().toString());
                if (isEmojiFrameVisible()) {
                    hideEmojiFrame();
                    showSoftInput();
                }
                break;
            case R.id.ivCall:
                // Without a holder, the add prompt opens instead of dialing.
                if (currentHolder == null) {
                    App.showAddCapsule(getActivity());
                    break;
                }
                String phoneNum = currentHolder.getSim();
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastUtil.show(App.appContext, getString(R.string.home_no_phone));
                    return;
                }
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
                startActivity(callIntent);
                break;
            case R.id.ivEmoji:
                judgeShowOrHiddenEmojiPager(etContent.getText().toString());
                break;
            case R.id.ivVoice:
                // Back to voice mode. If the keyboard was up, the frame is hidden once the IME
                // reports it has hidden. If toggleSoftInput did nothing, the frame is hidden at
                // once.
                if(!toggleSoftInput(false, new ResultReceiver(mHandler) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        hideEmojiFrame();
                    }
                })){
                    hideEmojiFrame();
                }

                ivVoice.setVisibility(View.GONE);
                ivText.setVisibility(View.VISIBLE);
                etContent.setVisibility(View.GONE);
                etContent.requestFocus();
                etContent.setFocusable(true);
                etContent.setFocusableInTouchMode(true);
                ivRecord.setVisibility(View.VISIBLE);

                postSetListViewLastSelection(0);
                break;
            default:
                break;
        }
    }


    @Override
    public void onEmojiItemClick() {
        hideEmojiFrame();
        toggleSoftInput(false, null);
        postSetListViewLastSelection(0);
    }

    @Override
    public void onStickerItemClick() {
        etContent.setText("");
        postSetListViewLastSelection(0);
    }

    private boolean isEmojiFrameVisible(){
        return emojiFrame.getVisibility() == View.VISIBLE;
    }

    /**
     * For android devices it also switches the toolbar to text mode so the text box is visible.
     * The 100 ms delay lets the frame lay out before the scroll.
     */
    private void showEmojiFrame() {
        emojiFrame.setVisibility(View.VISIBLE);
        if (androidDeviceFlag) {


            ivVoice.setVisibility(View.VISIBLE);
            ivText.setVisibility(View.GONE);
            ivRecord.setVisibility(View.GONE);
            etContent.setVisibility(View.VISIBLE);
            etContent.requestFocus();
            etContent.setFocusable(true);
            etContent.setFocusableInTouchMode(true);
        }
        postSetListViewLastSelection(100);
    }

    private void hideEmojiFrame() {
        emojiFrame.setVisibility(View.GONE);
    }

    /**
     * Returns true only when it asked the IME to change: hide when active and isShow is false,
     * show when inactive and isShow is true. The receiver is passed only on hide. On false,
     * callers run their fallback directly.
     */
    private boolean toggleSoftInput(boolean isShow, ResultReceiver resultReceiver){
        if (mInputMethodManager == null)
            return false;
        if(ScreenUtils.softInputActive(getActivity())){
            if(!isShow){
                mInputMethodManager.hideSoftInputFromWindow(etContent.getWindowToken(), 0,resultReceiver);
                return true;
            }
        } else {
            if(isShow){
                mInputMethodManager.showSoftInput(etContent, InputMethodManager.SHOW_FORCED);
                return true;
            }
        }
        return false;
    }

    /**
     * Posted so the selection is set after the list has its new rows; count - 1 is the last row,
     * and delay is in milliseconds.
     */
    private void postSetListViewLastSelection(int delay) {
        msgList.postDelayed(new Runnable() {
            @Override
            public void run() {
                msgList.requestFocusFromTouch();
                msgList.setSelection(msgList.getCount() - 1);
            }
        }, delay);
    }

    /**
     * On ACTION_UP, closes the keyboard and then the emoji frame. Returning false lets the list
     * still scroll and handle clicks.
     */
    class MyTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            if (MotionEvent.ACTION_UP == e.getAction()) {
                if(!toggleSoftInput(false, new ResultReceiver(mHandler) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        hideEmojiFrame();
                    }
                })){
                    hideEmojiFrame();
                }
            }
            return false;
        }
    }

    private void judgeShowOrHiddenSoftInput(String replaceText) {
        // Blanks are stripped before the check. Text that isWherecomEmoji accepts is cleared from
        // the box.
        replaceText = StringUtil.replaceBlank(replaceText);
        if (EmojiFilter.isWherecomEmoji(replaceText)) {
            etContent.setText("");
            replaceText = "";
        }
        // When the keyboard is shown, the receiver is not passed on, so no scroll is posted here
        // and the shrink branch of onGlobalLayout scrolls instead.
        if(!toggleSoftInput(!EmojiFilter.isWherecomEmoji(replaceText), new ResultReceiver(mHandler) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                postSetListViewLastSelection(0);
            }
        }))
            postSetListViewLastSelection(0);
    }

    /**
     * Three cases: empty text with keyboard up hides the keyboard and then opens the frame;
     * keyboard down toggles the frame; text with keyboard up only scrolls.
     */
    private void judgeShowOrHiddenEmojiPager(String replaceText) {

        replaceText = StringUtil.replaceBlank(replaceText);

        boolean softInputActive = ScreenUtils.softInputActive(getActivity());
        if (StringUtil.isEmpty(replaceText) && softInputActive) {
            // With the keyboard active and isShow false, toggleSoftInput returns true. The
            // fallback opening runs only when the input manager is null.
            if(!toggleSoftInput(false, new ResultReceiver(mHandler) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (!isEmojiFrameVisible()) {
                        showEmojiFrame();
                    }
                }
            }))
                if (!isEmojiFrameVisible()) {
                showEmojiFrame();
            }
        } else if (!softInputActive) {
            if (isEmojiFrameVisible()) {
                hideEmojiFrame();
            } else {
                // Text that isWherecomEmoji does not accept is cleared before the frame opens.
                if (!EmojiFilter.isWherecomEmoji(replaceText)) {
                    etContent.setText("");
                    LogUtils.i("------------>");
                }
                showEmojiFrame();
            }
        }
        postSetListViewLastSelection(0);
    }



    @AfterPermissionGranted(RECORD_AUDIO)
    private void getRecordAudioPermissionTask(View view,MotionEvent event) {
        String perms = Manifest.permission.RECORD_AUDIO;
        if (EasyPermissions.hasPermissions(requireContext(), perms)) {
            eventFlag = getRecordAudioEvent( view,event);

        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.recording_permission),
                    RECORD_AUDIO, perms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
    }


    /**
     * Uses the focused view's window token and does nothing without a focused view or token.
     */
    private void hideSoftInput() {

        View v = getActivity().getCurrentFocus();

        if (v == null || v.getWindowToken() == null)
            return;

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
    /**
     * Shows the keyboard for the focused view, if any; the etContent click uses it after closing
     * the emoji frame.
     */
    private void showSoftInput() {

        View v = getActivity().getCurrentFocus();

        if (v == null || v.getWindowToken() == null)
            return;

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Serves the prebuilt views in mGridViewList as pages and keeps a row of dots in
     * pointContainer, one per page, in step with the selected page.
     */
    class MyPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        private List<View> pointViews;

        public MyPagerAdapter(int count) {
            createPointView(count);
        }

        /**
         * Makes one 10 dp dot per page, the first one blue. The same params object goes to every
         * dot, so the 10 dp left margin set on the first applies to all of them.
         */
        private void createPointView(int count) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utility.dip2px(getContext(), 10),
                    Utility.dip2px(getContext(), 10));
            pointViews = new ArrayList<View>(count);
            pointContainer.removeAllViews();
            for (int i = 0; i < count; i++) {
                View pointView = new View(getContext());
                if (i == 0) {
                    pointView.setBackgroundDrawable(getResources().getDrawable(R.drawable.point_blue));
                    params.setMargins(Utility.dip2px(getContext(), 10), 0, 0, 0);
                } else {
                    pointView.setBackgroundDrawable(getResources().getDrawable(R.drawable.point_gray));
                }
                pointView.setLayoutParams(params);
                pointContainer.addView(pointView);
                pointViews.add(pointView);
            }
        }


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            pageNumber = position % mGridViewList.size();
            int k = 0;
            for (View pointView : pointViews) {
                pointView.setBackgroundDrawable(
                        getResources().getDrawable(pageNumber == k ? R.drawable.point_blue : R.drawable.point_gray));
                k++;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public int getCount() {
            return mGridViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the views themselves, so identity is the match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the prebuilt view rather than inflating a new one; destroyItem removes the same
            // view, so it can be added again later.
            View view = mGridViewList.get(position % mGridViewList.size());
            emojiViewPager.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = mGridViewList.get(position % mGridViewList.size());
            emojiViewPager.removeView(view);
        }

    }

}
