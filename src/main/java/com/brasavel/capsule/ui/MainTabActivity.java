/*
 * Runs the app's main screen: a bottom radio-group tab bar swaps five lazily shown fragments in
 * one content frame, and a right-side sliding menu lists the user's holders. On create it
 * registers push tokens and topics, requests the holder list and an update check, and registers a
 * broadcast receiver. Server results come back through onApiResult, which rebuilds the local
 * holder table and the menu. setCurrentHolder is the hub: it stores the selection, passes it to
 * every added fragment through UpdateAble, shows or hides the chat and message tabs, and refreshes
 * the toolbar. Unread dots are recomputed from stored push data and NotificationCenter flags.
 */
package com.brasavel.capsule.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.jpush.android.api.JPushInterface;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.orhanobut.hawk.Hawk;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseSlidingActivity;
import com.brasavel.capsule.base.LazyFragment;
import com.brasavel.capsule.bean.CheckUpdateBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.constants.Extras;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.push.NotificationCenter;
import com.brasavel.capsule.push.PushUtils;
import com.brasavel.capsule.ui.chat.ChatFragment;
import com.brasavel.capsule.ui.friend.AddCapsuleActivity;
import com.brasavel.capsule.ui.msg.MessageFrag;
import com.brasavel.capsule.ui.setting.SettingFrag;
import com.brasavel.capsule.ui.setting.SystemSettingsActivity;
import com.brasavel.capsule.ui.web.GoWebFragment;
import com.brasavel.fcm.MyFirebaseMessagingService;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.DownloadManager;
import com.brasavel.utils.GlideUtil;
import com.brasavel.utils.MD5;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.slidingmenu.lib.SlidingMenu;

import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The radio group drives tab switches, onClick serves the two toolbar buttons, and the
 * sliding-menu callbacks apply a holder switch deferred until the menu closes.
 */
public class MainTabActivity extends BaseSlidingActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener,
		SlidingMenu.OnClosedListener, SlidingMenu.OnOpenedListener {
	public static final String TAG = MainTabActivity.class.getSimpleName();

	/**
	 * Push token read from Hawk at create time; postFCMToken sends it only when it is non-null,
	 * and a successful POST_fCM_REGISTID deletes the stored copy.
	 */
	private String refreshedToken;

	@ViewInject(R.id.act_maintab_radiogroup)
	private RadioGroup mRadioGroup;

	@ViewInject(R.id.act_abs_btn_left)
	private ImageView mLeftBtn;

	private SlidingMenu mSlidingMenu;
	private ListView mRightMenuLv;
	private RightMenuAdapter mRightMenuAdapter;
	/**
	 * The fragment currently shown; null only before initView runs.
	 */
	private LazyFragment mCurrentFrag;
	/**
	 * Set at every tab change so gotoPrevFragment can return to the last tab when the current one
	 * is hidden.
	 */
	private LazyFragment mPrevFrag;

	private FragmentManager fm;
	private MainContentFrag mainFragment;
	private SettingFrag settingFragment;
	private GoWebFragment goWebFragment;
	private ChatFragment chatFragment;
	private MessageFrag msgFragment;
	/**
	 * The index into this array is the same index switchContent receives: home 0, msg 1, chat 2,
	 * setting 3, web 4. setCurrentHolder finds fragments only by these tags.
	 */
	private static final String[] tags = { "home", "msg", "chat", "setting",
			"web" };

	/**
	 * Selects the messages tab and broadcasts a message-change action; it stops if the activity is
	 * finishing, and onSaveInstanceState removes it from the radio group's queue.
	 */
	private Runnable mChangeRGRunable;
	/**
	 * Pending holder switch picked in the right menu, or null when none. onItemClick builds it,
	 * onClosed and onResume post it, and it clears this field when it runs.
	 */
	private Runnable mUpdateRunable;

	@ViewInject(R.id.rbHome)
	private RadioButton rbHome;

	@ViewInject(R.id.rbMsg)
	private RadioButton rbMsg;

	@ViewInject(R.id.rbSetting)
	private RadioButton rbSetting;

	@ViewInject(R.id.rbChat)
	private RadioButton rbChat;

	@ViewInject(R.id.go_web)
	private RadioButton goWeb;

	@ViewInject(R.id.ivUnreadChatMsg)
	private ImageView ivUnreadChatMsg;

	@ViewInject(R.id.ivUnreadSysMsg)
	private ImageView ivUnreadSysMsg;

	/**
	 * Swipe detection state for dispatchTouchEvent: start and end points of a gesture and the last
	 * measured speeds in pixels per second.
	 */
	private VelocityTracker mTracker;
	private float startX = 0, endX = 0;
	private float startY = 0, endY = 0;
	private float xSpeed, ySpeed;

	private User currentUser;
	private HolderBean mCurrentHolder;

	private String mAppVersion;

	/**
	 * Exposes the holder that setCurrentHolder last accepted; it can be null.
	 */
	public HolderBean getmCurrentHolder() {
		return mCurrentHolder;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentViewWithHead(R.layout.act_maintab, R.string.Home,
				R.drawable.map_head_boy, this);
		refreshedToken = Hawk.get(MyFirebaseMessagingService.REFRESHED_TOKEN, null);
		ViewUtils.inject(this);

		mRightImgBtn.setVisibility(View.VISIBLE);
		mRightImgBtn.setImageResource(R.drawable.icon_toolbar_menu);

		// Without a signed-in user the activity finishes before anything else is set up, which is
		// why onDestroy checks currentUser before unregistering.
		currentUser = App.getUser(this);
		FirebaseApp.initializeApp(this);
		if (currentUser != null) {

			// HMS devices fetch their token on a background thread; all others upload the FCM
			// token and subscribe to a per-user topic, e.g. alias "abc" gives topic "abc_ANDROID".
			if (App.IsHuaweiPhone()){
				uploadPushInfo();
			} else {
				postFCMToken();
				String topic =  currentUser.getAlias() + "_ANDROID";
				Task<Void> task = FirebaseMessaging.getInstance().subscribeToTopic(topic);
				task.addOnSuccessListener(new OnSuccessListener<Void>() {
					@Override
					public void onSuccess(Void aVoid) {
					}
				});

				task.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
					}
				});
			}

			// Both replies arrive later in onApiResult; the holder list goes through
			// initDeviceList.
			SWHttpApi.getHolderList(this, currentUser.getId());
			SWHttpApi.checkUpdate(this, CommonUtils.getVersionCode(this));

		} else {
			finish();
			return;
		}

		// Must be set before the setCurrentHolder call below, which looks fragments up by tag; at
		// that point none are added yet, so no fragment gets an update.
		fm = getSupportFragmentManager();

		if (JPushInterface.isPushStopped(this)) {
			JPushInterface.resumePush(this);
		}

		// Without an alias the push alias is the MD5 of the mobile number; if MD5 is unavailable
		// the raw mobile number is used.
		String alias = currentUser.getAlias();
		if (StringUtil.isEmpty(alias)) {
			alias = currentUser.getMobile();
			try {
				alias = MD5.getMD5(alias);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		PushUtils.getInstance().setAlias(alias);

		// 初始化腕表信息。
		setCurrentHolder(DBAdapter.getCurrentHolder(this));

		// 注册广播接收器。
		registerReceiver();

		// The isFinishing check stops a queued run from changing tabs or broadcasting after
		// finish.
		mChangeRGRunable = new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}

				mRadioGroup.check(R.id.rbMsg);

				Intent intent = new Intent("android.brasavel.message.change");
				sendBroadcast(intent);
			}
		};

		// Fragments are built after the stored holder is loaded so each receives it in
		// newInstance.
		initView();
		initEvent();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs again once creation is complete, now with mCurrentFrag set to the home fragment.
		updateToolbar();
	}

	private void initView() {
		// All five fragments are created up front, but only home is added now; the rest are added
		// on their first switchContent.
		mainFragment = MainContentFrag.newInstance(mCurrentHolder, currentUser);
		msgFragment = MessageFrag.newInstance(mCurrentHolder);
		chatFragment = ChatFragment.newInstance(mCurrentHolder, currentUser);
		goWebFragment = GoWebFragment.newInstance();
		settingFragment = SettingFrag.newInstance(mCurrentHolder);

		mCurrentFrag = mainFragment;

		// Added under tags[0] so setCurrentHolder can find it later.
		fm.beginTransaction().add(R.id.contentFrame, mCurrentFrag, tags[0])
				.commit();

		mLeftBtn.setImageResource(R.drawable.icon_main_tab_left);
		initSlidingMenu();
	}

	private void initEvent() {
		mRadioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see this one.
		setIntent(intent);

		handleStartIntent(intent);
	}

	private void handleStartIntent(Intent intent) {
		// A holderId of 0 or less, including an absent extra, falls back to the stored current
		// holder.
		long holderId = intent.getLongExtra("holderId", 0);
		int cmd = intent.getIntExtra("cmd", 0);

		LazyFragment gotoFrag = mainFragment;

		// 是否需要重新拉取holder
		boolean needReloadHolder = intent.getBooleanExtra(
				"com.brasavel.capsule.REFRESH_DEVICE_LIST", false);

		if (needReloadHolder) {
			SWHttpApi.getHolderList(this, currentUser.getId());
		}

		// false keeps setCurrentHolder from returning to the previous tab; the target tab is
		// chosen below from cmd.
		HolderBean h = (holderId > 0) ? DBAdapter.getHolderById(this, holderId)
				: DBAdapter.getCurrentHolder(this);
		setCurrentHolder(h, false);

		// A count of 1 means the menu holds only the add row, so the holder list is requested
		// again.
		if (mRightMenuAdapter.getCount() == 1) {
			SWHttpApi.getHolderList(this, currentUser.getId());
		}

		// cmd 2 opens chat, a cmd that PushMessageData.isSaveMsg accepts opens messages, and
		// anything else, including 0, stays on home.
		if (cmd > 0) {
			if (2 == cmd) {
				gotoFrag = chatFragment;
			} else if (PushMessageData.isSaveMsg(cmd)) {
				gotoFrag = msgFragment;
			}
		}

		// The switch happens through a radio-button check, which fires onCheckedChanged.
		gotoTargetFragment(gotoFrag);
	}

	/**
	 * Unread dots are recomputed each time the screen returns, and the current fragment is told it
	 * is visible again.
	 */
	protected void onResume() {
		super.onResume();
		resetUnreadMark();
		if (mCurrentFrag != null) {
			mCurrentFrag.setViewVisibleHint(true);
		}
		// A holder switch that onSaveInstanceState took off the queue runs now.
		if (mUpdateRunable != null) {
			// Removing first keeps a single copy queued, so the holder switch runs once.
			mRightMenuLv.removeCallbacks(mUpdateRunable);
			mRightMenuLv.postDelayed(mUpdateRunable, 100);
		}
	}

	protected void onSaveInstanceState(Bundle outState) {
		// Both runnables can reach switchContent through a radio-button check, and a fragment
		// commit after state is saved throws IllegalStateException, so they are dropped here.
		mRadioGroup.removeCallbacks(mChangeRGRunable);
		if (mUpdateRunable != null) {
			mRightMenuLv.removeCallbacks(mUpdateRunable);
		}
		super.onSaveInstanceState(outState);
	}

	protected void onDestroy() {
		// This pairs with registerReceiver in onCreate, which a start with no user never reaches;
		// a second unregister would throw.
		if (currentUser != null) {
			unregisterReceiver(newReceiver);
		}
		super.onDestroy();
	}

	private void initSlidingMenu() {
		// The menu opens only from the toolbar button or the swipe detected in dispatchTouchEvent,
		// since touch mode NONE turns off dragging on the content.
		setBehindContentView(R.layout.frag_rightmenu);

		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setSlidingEnabled(true);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		// The content keeps this much width visible, leaving a 100 dp menu; for example, if 100 dp
		// is 300 px on a 1080 px screen the offset is 780 px.
		mSlidingMenu.setBehindOffset(ScreenUtils.getScreenWidth(this)
				- ScreenUtils.dpToPxInt(this, 100));
		mSlidingMenu.setFadeEnabled(false);

		mSlidingMenu.setBehindScrollScale(0.25f);
		mSlidingMenu.setFadeDegree(0.5f);
		mSlidingMenu.setMode(SlidingMenu.RIGHT);
		mSlidingMenu.setSecondaryMenu(R.layout.frag_rightmenu);

		mRightMenuLv = (ListView) mSlidingMenu.getSecondaryMenu();

		// A 50 dp blank header sits above the rows, so ListView click positions are one higher
		// than adapter positions; onItemClick subtracts 1 for that.
		View blankHolder = new View(this);
		int headerHeight = ScreenUtils.dpToPxInt(this, 50);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
		blankHolder.setLayoutParams(lp);
		mRightMenuLv.addHeaderView(blankHolder);

		mRightMenuAdapter = new RightMenuAdapter();
		mRightMenuLv.setAdapter(mRightMenuAdapter);
		mRightMenuLv.setOnItemClickListener(mRightMenuAdapter);

		mSlidingMenu.setBackgroundResource(R.color.main_color);
		mSlidingMenu.setOnClosedListener(this);
		mSlidingMenu.setOnOpenedListener(this);
		mSlidingMenu
				.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
					@Override
					public void transformCanvas(Canvas canvas, float percentOpen,
							float direction) {
						// The menu grows from 0.75 when closed to 1.0 when fully open; half open
						// gives 0.875.
						float scale = (float) (percentOpen * 0.25 + 0.75);
						canvas.scale(scale, scale, -canvas.getWidth() / 2,
								canvas.getHeight() / 2);
					}
				});
		mSlidingMenu
				.setAboveCanvasTransformer(new SlidingMenu.CanvasTransformer() {
					@Override
					public void transformCanvas(Canvas canvas, float percentOpen,
							float direction) {
						// The content shrinks to 0.85 when the menu is fully open. It pivots on
						// the left or right edge depending on the sign of direction.
						float scale = (float) (1 - percentOpen * 0.15);
						if (direction < 0) {
							canvas.scale(scale, scale, 0,
									canvas.getHeight() / 2);
						} else {
							canvas.scale(scale, scale, canvas.getWidth(),
									canvas.getHeight() / 2);
						}
					}
				});
	}

	/**
	 * Does nothing when either fragment is null or both are the same. A fragment is added under
	 * tags[index] on first use and only shown afterwards; the previous one is hidden, not removed,
	 * so its state stays.
	 */
	public void switchContent(LazyFragment from, LazyFragment to, int index) {
		if (from != null && to != null && from != to) {

			mCurrentFrag = to;

			FragmentTransaction ft = fm.beginTransaction();
			if (!to.isAdded()) { // 先判断是否被add过
				ft.hide(from).add(R.id.contentFrame, to, tags[index]).commit(); // 隐藏当前的fragment，add下一个到Activity中
			} else {
				ft.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
			}

			from.setViewVisibleHint(false);
			mCurrentFrag.setViewVisibleHint(true);
		}
	}

	/**
	 * Three cases: an empty list clears the DB and the menu and opens the add screen; a non-empty
	 * list replaces the DB rows and keeps the prior selection if still present; null, sent on
	 * request failure, falls back to what the DB already holds.
	 */
	private void initDeviceList(List<HolderBean> holderList) {
		if (holderList != null) {
			if (holderList.size() == 0) {
				DBAdapter.deleteAllHolder(this);
				mRightMenuAdapter.updateList(null);
				setCurrentHolder(null);
				startAddAct();
			} else {
				HolderBean currentHolder = DBAdapter.getCurrentHolder(this);
				HolderBean selected = null;

				// The current holder must be read before this delete, since it comes from the same
				// table.
				DBAdapter.deleteAllHolder(this);
				if (currentHolder != null) {
					for (HolderBean h : holderList) {
						if (h.getHolderId() == currentHolder.getHolderId()) {
							selected = h;

							// The chosen entry is marked with select 1 before the list is saved.
							selected.setSelect(1);

							break;
						}
					}
				}

				// If the old holder is gone, or none was stored, the first server entry becomes
				// current.
				if (selected == null) {
					selected = holderList.get(0);

					selected.setSelect(1);
				}

				DBAdapter.saveHolders(this, holderList);
				setCurrentHolder(selected);

				mRightMenuAdapter.updateList(DBAdapter.getHolders(this));
			}
		} else {
			HolderBean currentHolder = DBAdapter.getCurrentHolder(this);
			setCurrentHolder(currentHolder);

			if (currentHolder == null) {
				startAddAct();
			} else {
				mRightMenuAdapter.updateList(DBAdapter.getHolders(this));
			}
		}
	}

	/**
	 * Omitting the flag means true. An incoming holder whose JSON matches the current one returns
	 * early, skipping the DB write, fragment updates and toolbar refresh; two nulls do not match,
	 * so a null holder always runs through.
	 */
	private void setCurrentHolder(HolderBean currentHolder,
			boolean... isAutoGoBack) {

		LogUtils.e("当前设备信息【" + (mCurrentHolder != null ? mCurrentHolder.toJson() : "") + "】");
		LogUtils.e("传过来的设备信息【" + (currentHolder != null ? currentHolder.toJson() : "") + "】");

		if (currentHolder != null && mCurrentHolder != null && currentHolder.toJson().equals(mCurrentHolder.toJson())) {
			return;
		} else {
			this.mCurrentHolder = currentHolder;
		}


		boolean isAuto = true;
		if (isAutoGoBack != null && isAutoGoBack.length > 0) {
			isAuto = isAutoGoBack[0];
		}

		DBAdapter.setCurrentHolder(this, currentHolder);

		for (int i = 0; i < tags.length; i++) {
			// Every fragment found under a tag must implement UpdateAble, or this cast throws
			// ClassCastException.
			Fragment frag = fm.findFragmentByTag(tags[i]);
			if (frag != null) {
				((UpdateAble) frag).onUpdate(currentHolder);
			}
		}

		// With no holder, the chat tab is hidden and the messages tab shown.
		boolean withChat = false;
		boolean withMsg = true;
		if(mCurrentHolder!=null){
			withChat = App.hasChat(mCurrentHolder.getDevicetype());
			withMsg = App.hasMsg(mCurrentHolder.getDevicetype());
		}
		if (withChat) {
			findViewById(R.id.rbChat).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.rbChat).setVisibility(View.GONE);
			findViewById(R.id.ivUnreadChatMsg).setVisibility(View.GONE);
		}

		if (withMsg) {
			findViewById(R.id.rbMsg).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.rbMsg).setVisibility(View.GONE);
			findViewById(R.id.ivUnreadSysMsg).setVisibility(View.GONE);
		}

		// If the visible tab was just hidden, the previous tab is checked instead, but only when
		// auto-return is on.
		if (isAuto && !withChat && mCurrentFrag instanceof ChatFragment) {
			gotoPrevFragment();
		} else if (isAuto && !withMsg && mCurrentFrag instanceof MessageFrag) {
			gotoPrevFragment();
		}

		updateToolbar();
	}

	/**
	 * The no-fragment and settings-tab cases show the left settings button; other tabs show the
	 * holder's avatar in its place.
	 */
	public void updateToolbar() {
		boolean mainContent = false;
		if (mCurrentFrag == null || mCurrentFrag instanceof SettingFrag) {
			mainContent = true;
		}

		if (mainContent) {
			mLeftBtn.setVisibility(View.VISIBLE);
			mHeadImg.setVisibility(View.GONE);
		} else {
			mLeftBtn.setVisibility(View.GONE);
			mHeadImg.setVisibility(View.VISIBLE);
		}

		String imgUrl = (mCurrentHolder != null) ? mCurrentHolder
				.getFullAvatar() : "";

		// avatar_2_def stays when there is no holder or the device type passes App.isBabyK7;
		// otherwise the default follows the sex field.
		int defAvatarId = R.drawable.avatar_2_def;

		if (mCurrentHolder != null && !App.isBabyK7(mCurrentHolder.getDevicetype())) {
			if (mCurrentHolder.getSex() == null) {
				// 没设置性别，显示男第一个头像
				defAvatarId = R.drawable.avatar_1_def;
			} else if (mCurrentHolder.isBoy()) {
				// 男
				defAvatarId = R.drawable.avatar_1_holder_boy;
			} else {
				defAvatarId = R.drawable.avatar_1_holder_girl;
			}
		}

		if (!isDestroyed()) {
			GlideUtil.showImage(MainTabActivity.this, imgUrl, mHeadImg, defAvatarId);
		}

		// A positive getTitleRes wins; otherwise the holder name, or the app name when there is no
		// holder. A fragment returning 0 therefore shows the holder name.
		int titleId = -1;
		if (mCurrentFrag != null) {
			titleId = ((UpdateAble) mCurrentFrag).getTitleRes();
		}

		if (titleId > 0) {
			setTitle(titleId);
		} else {
			if (mCurrentHolder != null) {
				setTitle(mCurrentHolder.getHolderName());
			} else {
				setTitle(R.string.app_name);
			}
		}
	}

	private void startAddAct() {
		Intent intent = new Intent(this, AddCapsuleActivity.class);
		intent.putExtra(AddCapsuleActivity.EXTRA_CAN_GO_BACK, true);
		startActivity(intent);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Recorded before switching so gotoPrevFragment can return here.
		mPrevFrag = mCurrentFrag;

		switch (checkedId) {
			case R.id.rbHome: // 首页
				// 初始化
				if (!mainFragment.isPrepared()) {
					Bundle data = new Bundle();
					data.putSerializable("current_holder", mCurrentHolder);
					data.putSerializable("current_user", currentUser);
					mainFragment.setArguments(data);
				}

				resetUnreadMark();
				switchContent(mPrevFrag, mainFragment, 0);
				break;
			case R.id.rbChat: // 聊天
				if (!chatFragment.isPrepared()) {
					Bundle data = new Bundle();
					data.putSerializable("current_holder", mCurrentHolder);
					data.putSerializable("current_user", currentUser);
					chatFragment.setArguments(data);
				}
				// The chat tab flag for this holder is then cleared, and chat receives onUpdate
				// again after the switch.
				switchContent(mPrevFrag, chatFragment, 2);
				if (mCurrentHolder != null) {
					NotificationCenter.setTabNew(this, NotificationCenter.TYPE_CHAT, false, mCurrentHolder.getHolderId());
				}
				chatFragment.onUpdate(mCurrentHolder);
				break;
			case R.id.rbMsg: // 系统消息
				// Sets the shared static refresh flag before showing messages.
				Extras.NEED_REFRESH = true;
				if (!msgFragment.isPrepared()) {
					Bundle data = new Bundle();
					data.putSerializable("current_holder", mCurrentHolder);
					data.putSerializable("current_user", currentUser);
					msgFragment.setArguments(data);
				}
				resetUnreadMark();
				switchContent(mPrevFrag, msgFragment, 1);
				break;
			case R.id.rbSetting: // 设置
				if (!settingFragment.isPrepared()) {
					Bundle data = new Bundle();
					data.putSerializable("current_holder", mCurrentHolder);
					data.putSerializable("current_user", currentUser);
					settingFragment.setArguments(data);
				}

				resetUnreadMark();
				switchContent(mPrevFrag, settingFragment, 3);
				break;
			// No branch in gotoTargetFragment checks this tab, so it is reached only by tapping
			// it.
			case R.id.go_web:
				if (!goWebFragment.isPrepared()) {
					Bundle data = new Bundle();
					goWebFragment.setArguments(data);
				}

				switchContent(mPrevFrag, goWebFragment, 4);
				break;
			default:
				break;
		}

		updateToolbar();
	}

	/**
	 * 切换Fragment
	 *
	 * @param frag
	 */
	public void gotoTargetFragment(LazyFragment frag) {
		// null goes home; types not listed leave the tabs as they are. Checking a button that is
		// already checked fires no change event, so no switch happens then.
		if (frag == null || frag instanceof MainContentFrag) {
			rbHome.setChecked(true);
		} else if (frag instanceof MessageFrag) {
			rbMsg.setChecked(true);
		} else if (frag instanceof ChatFragment) {
			rbChat.setChecked(true);
		} else if (frag instanceof SettingFrag) {
			rbSetting.setChecked(true);
		}
	}

	public void gotoPrevFragment() {
		gotoTargetFragment(mPrevFrag);
	}

	@Override
	@OnClick({ R.id.act_abs_btn_left, R.id.act_abs_btn_right })
	public void onClick(View v) {
		// The left button opens system settings; the right one redraws the menu rows, so their
		// unread dots are recomputed, and opens the menu.
		switch (v.getId()) {
			case R.id.act_abs_btn_left: {
				startActivity(new Intent(this, SystemSettingsActivity.class));
			}
			break;

			case R.id.act_abs_btn_right:
				Extras.NEED_REFRESH = true;
				if (mRightMenuAdapter != null) {
					mRightMenuAdapter.notifyDataSetChanged();
				}
				showSecondaryMenu();
				break;
			default:
				break;
		}
	}

	/**
	 * Adapter row 0 is the add-capsule row, and rows 1 to n are the holders, so the count is n +
	 * 1, or 1 with no list.
	 */
	private class RightMenuAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {
		private List<HolderBean> mHolderList;

		public void updateList(List<HolderBean> list) {
			this.mHolderList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			if (mHolderList != null) {
				return mHolderList.size() + 1;
			}

			return 1;
		}

		@Override
		public HolderBean getItem(int position) {
			if (position == 0) {
				return null;
			} else {
				// Shifted by one to skip the add row: adapter position 1 is the first holder.
				return mHolderList.get(position - 1);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.listitem_rightmenu, null);
				holder.nameTv = (TextView) convertView
						.findViewById(R.id.frag_rightmenu_tv_name);
				holder.iconIv = (ImageView) convertView
						.findViewById(R.id.frag_rightmenu_img_head);
				holder.iconAdd = (ImageView) convertView
						.findViewById(R.id.frag_rightmenu_img_add);
				holder.iv_isread = (ImageView) convertView
						.findViewById(R.id.iv_isread);
				holder.rl_image = (RelativeLayout) convertView
						.findViewById(R.id.rl_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			int defAvatarId = R.drawable.avatar_2_def;
			if (position == 0) {
				holder.iconAdd.setVisibility(View.VISIBLE);
				holder.iv_isread.setVisibility(View.GONE);
				holder.iconIv.setVisibility(View.GONE);
				holder.nameTv.setText(R.string.add_capsule);
				// Recycled views may carry a highlight from a holder row, so the add row resets
				// its background.
				holder.rl_image.setBackgroundColor(getResources().getColor(R.color.transparent));
			} else {
				holder.iconAdd.setVisibility(View.GONE);
				holder.iconIv.setVisibility(View.VISIBLE);

				HolderBean h = getItem(position);
				holder.nameTv.setText(h.getHolderName());

				String imgUrl = (h != null) ? h.getFullAvatar() : "";

				if (h != null && !App.isBabyK7(h.getDevicetype())) {
					if (h.getSex() == null) {
						// 没设置性别，显示男第一个头像
						defAvatarId = R.drawable.avatar_1_def;
					} else if (h.isBoy()) {
						// 男
						defAvatarId = R.drawable.avatar_1_holder_boy;
					} else {
						defAvatarId = R.drawable.avatar_1_holder_girl;
					}
				}

				GlideUtil.showImage(MainTabActivity.this, imgUrl, holder.iconIv, defAvatarId);
				// Only the row for the current holder gets the selection background.
				if (mCurrentHolder != null && h.getHolderId() == mCurrentHolder.getHolderId()) {
					// 当前列表背景
					holder.rl_image.setBackgroundResource(R.drawable.listitem_choice_bg);
				} else {
					holder.rl_image.setBackgroundColor(getResources().getColor(R.color.transparent));
				}

				// A holder row shows the unread dot if it has stored push data, a new messages-tab flag
				// (not counted when the current holder is an Android device), or a new chat-tab flag.
				boolean showUnread = DBAdapter.countAllPushData(MainTabActivity.this, h.getHolderId()) > 0;
				showUnread = showUnread || (NotificationCenter.isTabNew(MainTabActivity.this, NotificationCenter.TYPE_MSG, h.getHolderId())
						&& mCurrentHolder != null && !App.isAndroidDevice(mCurrentHolder.getDevicetype()));
				showUnread = showUnread || NotificationCenter.isTabNew(MainTabActivity.this, NotificationCenter.TYPE_CHAT, h.getHolderId());

				if (showUnread) {
					holder.iv_isread.setVisibility(View.VISIBLE);
				} else {
					holder.iv_isread.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parentView, View itemView, int position,
								long itemId) {
			// Hides the soft keyboard before the menu action.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(MainTabActivity.this.getWindow()
							.getDecorView().getWindowToken(),
					0);
			// 列表首行为头部占位视图
			position -= 1;
			// After the shift, header clicks are -1 and ignored, 0 is the add row and higher
			// values are holders.
			if (position == 0) {
				startAddAct();
			} else if (position > 0) {
				final HolderBean h = getItem(position);

				// Picking another holder queues a switch that onClosed posts once the menu closes;
				// picking the same holder cancels any earlier pending switch.
				if (mCurrentHolder.getHolderId() != h.getHolderId()) {
					mUpdateRunable = new Runnable() {
						@Override
						public void run() {
							mUpdateRunable = null;
							setCurrentHolder(h);

							resetUnreadMark();
						}
					};
				} else {
					mUpdateRunable = null;
				}

				// Closes the menu, which leads to onClosed.
				showContent();
			}
		}

		class ViewHolder {
			public TextView nameTv;
			public ImageView iconIv;
			public ImageView iconAdd;
			public ImageView iv_isread;
			public RelativeLayout rl_image;
		}
	}

	/**
	 * Dispatches by API name; failures are handled only for the holder list request.
	 */
	@Override
	public void onApiResult(boolean success, String msg, ApiEnum apiName,
							ReturnBean<?> data, Object entity) {
		if (success) {
			switch (apiName) {
				case GET_HOLDER_LIST:
					initDeviceList((List<HolderBean>) data.getObject());
					break;
				case CHECK_UPDATE:
					// Skipped while App.isDownload is set; a non-zero status is passed to
					// showCheckDialog, and status 0 shows nothing.
					if (data != null && !App.isDownload) {
						CheckUpdateBean bean = (CheckUpdateBean) data.getObject();
						if (bean != null && bean.getStatus() != 0) {
							DownloadManager manager = new DownloadManager(this, bean.getDownload(), bean.getContent());
							manager.showCheckDialog(bean.getStatus(), this);
						}
					}
					break;
				case POST_fCM_REGISTID: {
						// The stored token is removed once the server accepts it, so the next
						// start sends nothing unless a new token is stored.
						Hawk.delete(MyFirebaseMessagingService.REFRESHED_TOKEN);
					}
					break;
				default:
					break;
			}
		} else {
			switch (apiName) {
				case GET_HOLDER_LIST: {
					// The menu first falls back to DB data. Code "40102" then shows a toast and
					// sends the user to login; other failures show the server message or a generic
					// network error.
					initDeviceList(null);
					if (data != null) {
						if ("40102".equals(data
								.getCode())) {
							ToastUtil.show(MainTabActivity.this, getResources()
									.getString(R.string.invalid_token));
							App.exitToLogin(MainTabActivity.this);
						} else {
							ProgressHUD.dismissProgress(this, false,
									data.getMessage());
						}
					} else {
						ProgressHUD.dismissProgress(this, false,
								R.string.unknown_network_error);
					}
				}
				break;

				default:
					break;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				if (mTracker == null) {
					mTracker = VelocityTracker.obtain();  // 获取用于追踪滑动的VelocityTracker对象
				} else {
					mTracker.clear();
				}

				mTracker.addMovement(event);

				startX = event.getX();
				startY = event.getY();

			}
			break;

			case MotionEvent.ACTION_MOVE: {
				mTracker.addMovement(event);
				// Units of 1000 give velocities in pixels per second.
				mTracker.computeCurrentVelocity(1000);
				xSpeed = (int) Math.abs(mTracker.getXVelocity());
				ySpeed = (int) Math.abs(mTracker.getYVelocity());
			}
			break;

			case MotionEvent.ACTION_UP: {
				if (mTracker != null) {
					// Released at each up event; the next down obtains a new tracker.
					mTracker.recycle();  // 回收VelocityTracker对象
					mTracker = null;
				}

				endX = event.getX();
				endY = event.getY();

				if ((startX - endX > 50) && Math.abs(startY - endY) < 150
						&& xSpeed > 100) {

					// The swipe is ignored on the messages and chat tabs.
					if (mCurrentFrag == null || (!(mCurrentFrag instanceof MessageFrag) && !(mCurrentFrag instanceof ChatFragment))) {
						findViewById(R.id.act_abs_btn_right).performClick();

						return true;
					}
				}
			}
			break;
		}

		// All other events, including an up event that is not a qualifying swipe, go through
		// normal dispatch.
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onOpened() {
	}

	@Override
	public void onClosed() {
		if (mUpdateRunable != null) {
			// The switch runs 100 ms after the menu closes and clears the field when it runs, so
			// each selection is applied once and onSaveInstanceState can still remove it.
			mRightMenuLv.postDelayed(mUpdateRunable, 100);
		}
	}

	/**
	 * Handles four actions: unread refresh, a server reload of holders, a reload from the DB, and
	 * a location refresh on the home fragment.
	 */
	private BroadcastReceiver newReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("action_tab_new".equals(action)) {
				resetUnreadMark();
			} else if ("com.brasavel.capsule.REFRESH_DEVICE_LIST".equals(action)) {
				SWHttpApi.getHolderList(MainTabActivity.this,
						currentUser.getId());
			} else if ("refresh_holder".equals(action)) {
				// The menu is rebuilt from the DB, and the holder shown is kept by id when it
				// still exists.
				List<HolderBean> holders = DBAdapter.getHolders(context);
				mRightMenuAdapter.updateList(holders);
				HolderBean currentHolder = mCurrentHolder == null ? null : DBAdapter.getHolderById(context,
						mCurrentHolder.getHolderId());
				// With no holder shown, or one no longer in the DB, the stored current holder is used.
				if (currentHolder == null) {
					currentHolder = DBAdapter.getCurrentHolder(context);
				}
				setCurrentHolder(currentHolder);
			} else if ("refresh_position".equals(action)) {
				// Nothing happens unless the intent carries a holder and the home fragment exists.
				HolderBean currentHolder = (HolderBean) intent
						.getSerializableExtra("current_holder");
				if (mainFragment != null && currentHolder != null) {
					mainFragment.getLocation(currentHolder.getDevicetype(), currentHolder.getHolderId());
				}
			}
		}
	};

	/**
	 * RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions; onDestroy unregisters
	 * it.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addCategory("com.brasavel.wherecom");
		filter.addAction("refresh_position");
		filter.addAction("refresh_record");
		filter.addAction("refresh_holder");
		filter.addAction("com.brasavel.capsule.REFRESH_DEVICE_LIST");
		filter.addAction("action_tab_new");
		ContextCompat.registerReceiver(this, newReceiver, filter,
				ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * 重置未读状态标志
	 *
	 */
	private void resetUnreadMark() {
		/**
		 * 是否需要展示当前腕表未读标志
		 */
		boolean need_show_unread_flag = false;

		// 下面检查当前腕表的情况
		if (mCurrentHolder != null) {
			// 当前腕表是否有未读聊天消息
			boolean unread_chat_msg = NotificationCenter.isTabNew(
					this, NotificationCenter.TYPE_CHAT, mCurrentHolder.getHolderId());
			// 当前腕表是否有未读系统消息
			boolean unread_sys_msg = DBAdapter.countAllPushData(
					this, mCurrentHolder.getHolderId()) > 0 || NotificationCenter
					.isTabNew(this, NotificationCenter.TYPE_MSG, mCurrentHolder.getHolderId());
			// 当前腕表是手表类型则屏蔽显示未读系统消息标签
			unread_sys_msg = unread_sys_msg
					&& !App.isAndroidDevice(mCurrentHolder.getDevicetype());

			// The chat dot uses the chat tab flag of the current holder only.
			ivUnreadChatMsg
					.setVisibility(unread_chat_msg ? View.VISIBLE : View.GONE);
			// The system dot counts stored push data or the messages tab flag, and is always off
			// for Android device types.
			ivUnreadSysMsg
					.setVisibility(unread_sys_msg ? View.VISIBLE : View.GONE);
		}

		// mUnreadFlag is turned on when some holder other than the current one has unread items;
		// with no current holder every row is skipped and the flag stays off.
		List<HolderBean> holders = DBAdapter.getHolders(this);

		if (holders != null && !holders.isEmpty()) {
			for (HolderBean h : holders) {
				if (mCurrentHolder == null
						|| h.getHolderId() == mCurrentHolder.getHolderId()) {
					continue;
				}

				// The first other holder with a chat flag turns the flag on and stops the scan.
				if (NotificationCenter.isTabNew(this, NotificationCenter.TYPE_CHAT, h.getHolderId())) {
					need_show_unread_flag = true;
					break;
				}

				boolean hasUnreadSysMsg = DBAdapter.countAllPushData(this,
						h.getHolderId()) > 0
						|| NotificationCenter.isTabNew(this, NotificationCenter.TYPE_MSG, h.getHolderId());

				if (hasUnreadSysMsg) {
					// The scan also stops at the first other holder with unread system items, and
					// the flag is on only if that holder is not an Android device.
					need_show_unread_flag = !App.isAndroidDevice(h.getDevicetype());
					break;
				}
			}

		}

		mUnreadFlag.setVisibility(need_show_unread_flag ? View.VISIBLE
				: View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to exitBy2Click; other keys get no handling here.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// 跳转到桌面一般是Activity栈底，所以应该规定当在桌面按下2次返回键退出
				exitBy2Click();
				break;

			default:
				break;
		}
		return false;
	}

	/**
	 * True only while the chat fragment exists, is prepared and is visible.
	 */
	public boolean isChatFragmentVisibale() {
		return chatFragment != null && chatFragment.isPrepared() && chatFragment.isVisible();
	}

	/**
	 * Static, so it is shared by every instance; the Timer thread sets it back to false.
	 */
	private static Boolean isExit = false;

	/**
	 * A first back press shows a toast and opens a 2000 ms window; a second press inside it
	 * finishes the activity, e.g. presses 1.5 s apart exit and 2.5 s apart only show the toast
	 * again.
	 */
	private void exitBy2Click() {
		if (!isExit) {
			isExit = true;
			// 利用Toast来显示提示信息
			Toast.makeText(MainTabActivity.this,
					getResources().getString(R.string.exit_program),
					Toast.LENGTH_SHORT).show();
			// 利用Timer延时
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;// 取消退出
				}
			}, 2000); // 如果2000ms内没有按下返回键则取消退出
		} else {
			finish(); // 退出程序
		}
	}

	/**
	 * Every fragment registered under a tag implements this: onUpdate receives each holder change,
	 * and a positive getTitleRes sets the toolbar title.
	 */
	public interface UpdateAble {
		void onUpdate(HolderBean holderBean);
		int getTitleRes();
	}

	/**
	 * If the version lookup fails, mAppVersion stays null and is sent as it is. The device fields
	 * are built as "Android_" plus the release, and "Brand_" plus the brand joined directly to the
	 * board name.
	 */
	private void postFCMToken() {
		try {
			mAppVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		//传送刷新的Token
		if (refreshedToken != null && App.getUser(this).getId() != 0) {
			SWHttpApi.postFCMRegistId(MainTabActivity.this, App.getUser(this).getId(), getPackageName(), refreshedToken, 0,
					mAppVersion, 1, ("Android_" + android.os.Build.VERSION.RELEASE), ("Brand_" + Build.BRAND + Build.BOARD));
		}
	}

	/**
	 * Subscribes to an HMS topic; the result is only logged, and exceptions are caught and logged.
	 */
	public void huaweiSubscribe(String topic){
		try {
			HmsMessaging hms = HmsMessaging.getInstance(this);
			hms.subscribe(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
				@Override
				public void onComplete(com.huawei.hmf.tasks.Task<Void> task) {
					if (task.isSuccessful()) {
						LogUtils.i("subscribe topic successfully");
					} else {
						LogUtils.i("subscribe topic failed, return value is " + task.getException().getMessage());
					}
				}
			});
		} catch (Exception e) {
			LogUtils.i("subscribe failed, catch exception : " + e.getMessage());
		}
	}

	private void uploadPushInfo(){
		// getToken is a blocking call, so it runs on a new thread; the upload is then started from
		// that thread.
		new Thread() {
			@Override
			public void run() {
				try {
					// read from agconnect-services.json
					String appId = AGConnectServicesConfig.fromContext(MainTabActivity.this).getString("client/app_id");
					String token = HmsInstanceId.getInstance(MainTabActivity.this).getToken(appId, "HCM");
					Log.i(TAG, "get token:" + (TextUtils.isEmpty(token) ? "empty" : "ok"));
					// An empty token is logged and nothing is uploaded.
					if(!TextUtils.isEmpty(token)) {
						upTokenToBrasavelService(token);
					}
				} catch (ApiException e) {
					Log.i(TAG, "get token failed, " + e.toString());
				}
			}
		}.start();
	}

	/**
	 * Uploads the HMS token with the current user's id, a fixed package string and type 4.
	 */
	private void upTokenToBrasavelService(String token){
		long userId = App.getUser(this).getId();
		String phoneBrand = Build.BRAND;

		SWHttpApi.uploadPushInfo(this, userId, token, "com.oaxis.myfirstfone", 4);
	}

	/**
	 * 设置底部tab显示状态
	 * @param visibility 可选值 View.VISIBLE/View.GONE
     */
	public void setTabVisibility(int visibility) {
		// Shows or hides the whole tab bar, for example View.GONE.
		mRadioGroup.setVisibility(visibility);
	}
}
