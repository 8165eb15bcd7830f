/*
 * Runs the home screen for one selected wearer: avatar and name, a full-size or small map, a
 * two-by-two grid of function buttons, and a strip of recommended pictures, all chosen by the
 * wearer's device type. Per-wearer data lives in a HolderCache that Hawk stores under
 * "key_cache_<holderId>". onUpdate saves the outgoing wearer's cache before loading the new one.
 * lazyLoad schedules two handler loops, one for recent pictures and one for location. Replies
 * return through mCallback into onApiResult, which updates the cache or Hawk and posts handler
 * messages that redraw the views. The remote-monitor and take-picture buttons keep a per-wearer
 * pending flag in Hawk that drives their clickability and progress bars.
 */
package com.brasavel.capsule.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.orhanobut.hawk.Hawk;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.LazyFragment;
import com.brasavel.capsule.bean.Baby2MainData;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderCache;
import com.brasavel.capsule.bean.HolderPositionDto;
import com.brasavel.capsule.bean.RecommendInfo;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.constants.DeviceType;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.map.MapFragment;
import com.brasavel.capsule.ui.map.MapInterface;
import com.brasavel.capsule.ui.picture.BabyPictureActivity;
import com.brasavel.capsule.ui.setting.watch.ClockListActivity;
import com.brasavel.capsule.ui.setting.watch.FamilyNumberActivity;
import com.brasavel.capsule.ui.setting.watch.FollowMember4Gen1Activity;
import com.brasavel.capsule.ui.setting.watch.FollowMember4Gen2Activity;
import com.brasavel.capsule.ui.setting.watch.FollowMemberAndFamilyNumberActivity;
import com.brasavel.capsule.ui.setting.watch.HistoryLocActivity;
import com.brasavel.capsule.ui.setting.watch.LocationModeActivity;
import com.brasavel.capsule.ui.setting.watch.SecurityZoneListActivity;
import com.brasavel.capsule.ui.setting.watch.WatchSetTimeRangeActivity;
import com.brasavel.capsule.ui.video.AgoraVideoActivity;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.GlideUtil;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.RemindDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 首页内容fragment
 */
public class MainContentFrag extends LazyFragment implements View.OnClickListener, MainTabActivity.UpdateAble, MapInterface.MapOnClickListener {

    private static final String TAG = MainContentFrag.class.getSimpleName();
    private Handler mHandler;
    private RemindDialog remindDialog;
    /**
     * What codes mHandler handles: MSG_INIT_VIEW redraws the picture strip and both command
     * buttons, MSG_INIT_VIEW_PIC redraws only the pictures, and the two visibility codes forward
     * the fragment's visibility to both map fragments.
     */
    private static final int MSG_INIT_VIEW = 0;
    private static final int MSG_INIT_VIEW_PIC = 1;
    private static final int MSG_INIT_VIEW_STEP = 2;
    private static final int MSG_ONVISIBLE = 3;
    private static final int MSG_ONINVISIBLE = 4;
    /**
     * Set by onUpdate and read by lazyLoad. setViewVisibility flips it on every call. Example: it
     * starts false, the call in onCreateView makes it true, and the first lazyLoad that passes its
     * guard calls setViewVisibility again, which leaves it false.
     */
    private boolean adjustViewFlag = false;

    /**
     * 最新位置刷新间隔
     */
    private static final long REFRESH_INTERVAL_MILLIS = 120 * 1000L;

    @ViewInject(R.id.smallMapFrame)
    private RelativeLayout smallMapFrame;
    @ViewInject(R.id.mapFrame)
    private RelativeLayout mapFrame;

    /**
     * The four grid icons. setViewVisibility picks their images by device type, and onClick maps
     * both each icon id and its surrounding layout id to the same action.
     */
    @ViewInject(R.id.ivRow1Cloumn1)
    private ImageView ivRow1Cloumn1;
    @ViewInject(R.id.ivRow1Cloumn2)
    private ImageView ivRow1Cloumn2;
    @ViewInject(R.id.ivRow2Cloumn1)
    private ImageView ivRow2Cloumn1;
    @ViewInject(R.id.ivRow2Cloumn2)
    private ImageView ivRow2Cloumn2;
    /**
     * Progress bars for the two command buttons. initRmonLayout and initTakePicLayout show them
     * only while the matching Hawk flag equals 1.
     */
    @ViewInject(R.id.pbRow2Cloumn1)
    private ProgressBar pbRow2Cloumn1;
    @ViewInject(R.id.pbRow2Cloumn2)
    private ProgressBar pbRow2Cloumn2;
    @ViewInject(R.id.picFrame)
    private View picFrame;
    @ViewInject(R.id.funFrame)
    private View funFrame;
    @ViewInject(R.id.main_page_picture_1)
    private ImageView picure1;          // 图片1
    @ViewInject(R.id.main_page_picture_2)
    private ImageView picure2;          // 图片2
    @ViewInject(R.id.main_page_picture_3)
    private ImageView picure3;          // 图片3
    @ViewInject(R.id.main_page_picture_4)
    private ImageView picure4;          // 图片4

    /**
     * Badge for new files. initPicLayout shows "99+" for counts above 99 and hides it for counts
     * of zero or less.
     */
    @ViewInject(R.id.tvFileUpdateNum)
    private TextView tvFileUpdateNum;       // 新文件个数

    /**
     * Both map fragments are always created and added. setViewVisibility decides which of their
     * frames is visible, and position updates go only to the visible one.
     */
    private MapFragment smallMapFrag;
    private MapFragment mapFrag;

    private volatile List<String> fileList;       //新添加的照片列表
    private volatile int stepValue = 0;           //今日步数

    private volatile int stepRank = 0;            //今日排名
    private volatile long lastLocaTime = 0;       //上次的定位时间
    private volatile long lastViewTime = 0;       //上次查看照片的时间
    private volatile int fileUpdateNum = 0;       //新添加的文件数量
    private User currentUser;       //当前用户
    private HolderBean currentHolder;   // 当前佩戴人

    /**
     * Cache for the current wearer only. It is replaced in initHolderCache and written back in
     * saveHolderCache. Replies about any other wearer are written straight to that wearer's Hawk
     * entry instead.
     */
    private HolderCache holderCache;              //缓存对象

    /**
     * Every success goes to onApiResult. Failures reach it only for the two command APIs, and then
     * with a null ReturnBean.
     */
    private BaseApi.SampleCallback mCallback;
    private Context mContext;
    private LinearLayout mRootView;
    @ViewInject(R.id.main_portrait)
    private ImageView mPortrait;
    @ViewInject(R.id.main_username)
    private TextView mUsername;
    @ViewInject(R.id.K10pro_four_picture_liner)
    private LinearLayout k10proLiner;

    /**
     * Set to true once onCreateView has built the view and the child map fragments. lazyLoad and
     * HiddenProcessBarRunnable check it before drawing.
     */
    public boolean isPrepared;

    public boolean isPrepared() {
        return isPrepared;
    }

    /**
     * Called when the selected wearer changes. The layout is re-evaluated only when a wearer
     * arrives where there was none, or when the getDevicetype values of the old and new wearer
     * compare as different under !=.
     */
    @Override
    public void onUpdate(HolderBean holder) {
        adjustViewFlag = false;
        if (currentHolder != null && holder != null && (currentHolder.getDevicetype() != holder.getDevicetype())) {
            adjustViewFlag = true;
        } else if (currentHolder == null && holder != null) {
            adjustViewFlag = true;
        }
        // Stops both polling loops so that no request for the old wearer starts after the switch.
        // lazyLoad at the end schedules them again for the new wearer.
        mHandler.removeCallbacks(refreshRecommend);
        mHandler.removeCallbacks(refreshLocRunnable);
        // Order matters here: saveHolderCache keys by currentHolder's id, so it must run before
        // currentHolder is replaced. Otherwise the old wearer's data would be stored under the new
        // wearer's key.
        saveHolderCache();
        currentHolder = holder;
        initHolderCache();
        // A non-null mapFrame means injection has run, and injection happens in the same
        // onCreateView that creates mapFrag. So the fragment exists here, and likewise for
        // smallMapFrag below.
        if (mapFrame != null) {
            mapFrag.refreshHolderInfo(currentHolder);
        }

        if (smallMapFrame != null) {
            smallMapFrag.refreshHolderInfo(currentHolder);
        }

        lazyLoad();
    }


    /**
     * Returns -1 whenever a wearer is selected, and the Home string resource only when none is.
     */
    @Override
    public int getTitleRes() {
        if (currentHolder != null) {
            return -1;
        }
        return R.string.Home;
    }

    /**
     * Two callbacks for pushing a wearer and a position fix into a view. The shown code calls
     * methods with these names on MapFragment.
     */
    public interface IRefresh {
        void refreshHolderInfo(HolderBean bean);

        void refreshPosition(HolderPositionDto dto);
    }

    /**
     * Both values go into the arguments under "current_holder" and "current_user", the keys
     * onCreate reads back. The holder may be null, which the rest of the class treats as "no
     * wearer added yet".
     */
    public static MainContentFrag newInstance(HolderBean holder, User currentUser) {
        MainContentFrag fragment = new MainContentFrag();
        Bundle bundle = new Bundle();
        bundle.putSerializable("current_holder", holder);
        bundle.putSerializable("current_user", currentUser);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Requires arguments set through newInstance, because getArguments() is dereferenced without a
     * check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // A Handler built with no Looper argument binds to the calling thread's looper. onCreate
        // runs on the main thread, so every message and posted runnable below runs on the UI
        // thread and may touch views.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_INIT_VIEW) {
                    initView();
                } else if (msg.what == MSG_INIT_VIEW_PIC) {
                    initPicLayout();
                } else if (msg.what == MSG_INIT_VIEW_STEP) {
                } else if (msg.what == MSG_ONVISIBLE) {
                    if (null != mapFrag)
                        mapFrag.setViewVisibleHint(true);
                    if (null != smallMapFrag)
                        smallMapFrag.setViewVisibleHint(true);
                } else if (msg.what == MSG_ONINVISIBLE) {
                    if (null != mapFrag)
                        mapFrag.setViewVisibleHint(false);
                    if (null != smallMapFrag)
                        smallMapFrag.setViewVisibleHint(false);
                }
            }
        };

        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mCallback = new BaseApi.SampleCallback() {
            @Override
            public void onApiResult(boolean isSuccess, String message, ApiEnum api, ReturnBean<?> b, Object obj) {
                MainContentFrag.this.onApiResult(isSuccess, message, api, b, obj);
            }

            @Override
            public void onFailure(Exception exception, ApiEnum api, Object obj) {
                // A command the user sent gets its button back and an error; polls stay quiet.
                if (api == ApiEnum.CMD_RMON || api == ApiEnum.CMD_TAKE_PIC) {
                    MainContentFrag.this.onApiResult(false, exception.getMessage(), api, null, obj);
                }
            }
        };
        remindDialog = new RemindDialog(getActivity());

        // The holder and user from the arguments are the starting state. onUpdate and the monitor
        // click later replace them.
        Bundle data = getArguments();
        currentHolder = (HolderBean) data.getSerializable("current_holder");
        currentUser = (User) data.getSerializable("current_user");

        // Clears the pending-command flags and location stamps of every stored wearer. Without
        // this, a flag left at 1 would keep a command button disabled and its progress bar
        // spinning on the first draw.
        List<HolderBean> list = DBAdapter.getHolders(mContext);
        if (list != null && !list.isEmpty()) {
            // 清除各佩戴人的命令状态和定位时间缓存
            for (HolderBean holder : list) {
                Hawk.delete("rmon_cmd_sended_" + holder.getHolderId());
                Hawk.delete("take_pic_cmd_sended_" + holder.getHolderId());
                Hawk.delete("last_location_time_" + holder.getHolderId());
            }
        }
        // Loads the cache for the starting wearer, falling back to an empty HolderCache.
        initHolderCache();
    }

    /**
     * Builds the view, injects the annotated fields and click handlers, and attaches both map
     * fragments as children. It then calls lazyLoad, which loads data only if the fragment is
     * already visible.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        mRootView = (LinearLayout) inflater.inflate(R.layout.act_main_content, container, false);
        ViewUtils.inject(this, mRootView);   //控件的注入
        // Both map fragments get the same holder and user. They differ only in which frame holds
        // them.
        mapFrag = MapFragment.newInstance(currentHolder, currentUser, true);
        smallMapFrag = MapFragment.newInstance(currentHolder, currentUser, true);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.smallMapFrame, smallMapFrag);
        transaction.add(R.id.mapFrame, mapFrag);
        // commit() is asynchronous, so the child fragments attach later. Setting the click
        // listener directly on the instances works regardless of that timing.
        transaction.commit();
        mapFrag.setMapOnClickListener(this);
        smallMapFrag.setMapOnClickListener(this);
        // Runs before isPrepared is set, so the layout is correct even when lazyLoad returns
        // early.
        setViewVisibility();
        isPrepared = true;
        lazyLoad();
        return mRootView;
    }


    /*******************************缓存数据结构*************************************/

    /**
     * 从Hawk中读取缓存数据
     */
    private void initHolderCache() {
        // Hawk.get(key) with no default returns null for a missing key. When a wearer is selected,
        // the second read replaces the first result. Example: holder id 42 reads "key_cache_42".
        // Without a wearer, only the plain "key_cache" entry is read, and nothing in this class
        // writes that key.
        holderCache = Hawk.get("key_cache",null);
        if (currentHolder != null) {
            holderCache = Hawk.get("key_cache" + "_" + currentHolder.getHolderId());
        }
        // Guarantees that holderCache is never null after this method, so later reads need no null
        // check.
        if (holderCache == null) {
            holderCache = new HolderCache();
        }
    }

    /**
     * 将holderCache中的数据写到Hawk缓存中
     */
    private void saveHolderCache() {
        // With no wearer selected, nothing is saved. Changes made in memory are kept only when
        // onUpdate switches wearer or onSaveInstanceState runs.
        if (currentHolder != null) {
            Hawk.put("key_cache" + "_" + currentHolder.getHolderId(), holderCache);
        }
    }


    /***********************************************************************************/


    /**
     * 初始化首页内容
     */
    private void initView() {
        // Reached through MSG_INIT_VIEW, which lazyLoad sends 200 ms after it runs. Both button
        // redraws read their state from Hawk, so a command flag changed while the fragment was
        // hidden shows up here.
        initPicLayout();
        initRmonLayout();
        initTakePicLayout();
    }

    /**
     * 初始化图片模块
     */
    private void initPicLayout() {
        // Server pictures are used only when the list has exactly four entries. Any other length,
        // including null, falls back to the four bundled placeholders. Each Glide load also falls
        // back to its matching placeholder.
        if (holderCache.getRecommendPicList() == null || holderCache.getRecommendPicList().length != 4) {
            picure1.setImageResource(R.drawable.pic_1);
            picure2.setImageResource(R.drawable.pic_2);
            picure3.setImageResource(R.drawable.pic_3);
            picure4.setImageResource(R.drawable.pic_4);
        } else {
            GlideUtil.showImage(getActivity(), holderCache.getRecommendPicList()[0], picure1, R.drawable.pic_1);
            GlideUtil.showImage(getActivity(), holderCache.getRecommendPicList()[1], picure2, R.drawable.pic_2);
            GlideUtil.showImage(getActivity(), holderCache.getRecommendPicList()[2], picure3, R.drawable.pic_3);
            GlideUtil.showImage(getActivity(), holderCache.getRecommendPicList()[3], picure4, R.drawable.pic_4);
        }
        // Examples: a count of 150 shows "99+", a count of 7 shows "7", and 0 hides the badge.
        if (holderCache.getFileUpdateNum() > 0) {
            tvFileUpdateNum.setText(holderCache.getFileUpdateNum() > 99 ? "99+" : ("" + holderCache.getFileUpdateNum()));
            tvFileUpdateNum.setVisibility(View.VISIBLE);
        } else {
            tvFileUpdateNum.setVisibility(View.GONE);
        }
    }

    /**
     * 设置上下两部分内容可见性
     */
    private void setViewVisibility() {
        // Picks one of three layouts. With no wearer, or a K7, K8W, K8C or K15, the picture strip
        // and the small map are shown. A K10 Pro or K11 shows the four-picture row and the small
        // map. Every other type shows only the full map.
        if (currentHolder == null || App.isBabyK7(currentHolder.getDevicetype())
                || DeviceType.DEVICE_TYPE_K8W.equals(currentHolder.getDevicetype())
                || DeviceType.DEVICE_TYPE_K8C.equals(currentHolder.getDevicetype())
                || DeviceType.DEVICE_TYPE_K15.equals(currentHolder.getDevicetype())) {
            picFrame.setVisibility(View.VISIBLE);
            mapFrame.setVisibility(View.GONE);
            smallMapFrame.setVisibility(View.VISIBLE);
            k10proLiner.setVisibility(View.GONE);
        } else if (DeviceType.DEVICE_TYPE_K10_PRO.equals(currentHolder.getDevicetype()) || DeviceType.DEVICE_TYPE_K11.equals(currentHolder.getDevicetype())) {
            picFrame.setVisibility(View.GONE);
            mapFrame.setVisibility(View.GONE);
            k10proLiner.setVisibility(View.VISIBLE);
            smallMapFrame.setVisibility(View.VISIBLE);
        } else {
            picFrame.setVisibility(View.GONE);
            mapFrame.setVisibility(View.VISIBLE);
            smallMapFrame.setVisibility(View.GONE);
            k10proLiner.setVisibility(View.GONE);
        }

        // 设置首页功能模块按钮显示内容,根据型号确认
        if (currentHolder != null && !App.isBabyK7(currentHolder.getDevicetype())
                && !DeviceType.DEVICE_TYPE_K10_PRO.equals(currentHolder.getDevicetype()) && !DeviceType.DEVICE_TYPE_K15.equals(currentHolder.getDevicetype())) {
            // The row-one icon chains test the same conditions in the same order as the matching
            // onClick cases. A change to one side usually needs the same change on the other.
            if (DeviceType.DEVICE_TYPE_CANDY1.equals(currentHolder.getDevicetype())) {
                ivRow1Cloumn1.setImageResource(R.drawable.icon_fun_block_family);
            } else {
                ivRow1Cloumn1.setImageResource(R.drawable.icon_fun_block_call);
            }
            if (App.hasStepCount(currentHolder.getDevicetype()) && !App.isCandy(currentHolder.getDevicetype())) {
                ivRow1Cloumn2.setImageResource(R.drawable.icon_fun_block_step_counts);
            } else if (App.isCandy(currentHolder.getDevicetype()) || DeviceType.DEVICE_TYPE_K1.equals(currentHolder.getDevicetype())) {
                if (DeviceType.DEVICE_TYPE_CANDY1.equals(currentHolder.getDevicetype())) {
                    ivRow1Cloumn2.setImageResource(R.drawable.icon_fun_block_safe_area);
                } else {
                    ivRow1Cloumn2.setImageResource(R.drawable.icon_fun_block_sos_contact);
                }
            } else if (App.isBabyK5(currentHolder.getDevicetype())) {
                // 如果是k5的设备，显示闹钟管理
                ivRow1Cloumn2.setImageResource(R.drawable.icon_fun_block_clock);
            } else {
                ivRow1Cloumn2.setImageResource(R.drawable.icon_fun_block_safe_area);
            }
            // Example: a K8C whose user is admin and whose mcc is "262" gets the family icon here.
            // Another admin K8C gets the remote-monitor icon, and a non-admin K8C gets the family
            // icon.
            if (DeviceType.DEVICE_TYPE_K8C.equals(currentHolder.getDevicetype()) || DeviceType.DEVICE_TYPE_K8W.equals(currentHolder.getDevicetype())) {
                if (currentHolder.isAdmin()) {
                    if (currentHolder.getMcc() != null && "262".equals(currentHolder.getMcc())) {
                        ivRow2Cloumn1.setImageResource(R.drawable.icon_fun_block_family);
                    } else {
                        ivRow2Cloumn1.setImageResource(R.drawable.icon_fun_block_rmon);
                    }
                } else {
                    ivRow2Cloumn1.setImageResource(R.drawable.icon_fun_block_family);
                }
            } else if (DeviceType.DEVICE_TYPE_CANDY1.equals(currentHolder.getDevicetype())) {
                ivRow2Cloumn1.setImageResource(R.drawable.icon_fun_block_frequency);
            } else if (App.remoteStart(currentHolder.getDevicetype())) {
                ivRow2Cloumn1.setImageResource(R.drawable.icon_fun_block_family);
            } else {
                ivRow2Cloumn1.setImageResource(R.drawable.icon_fun_block_rmon);
            }
            // Row two, column two. Gen1, Candy and K1 WiFi wearers get the position-history icon.
            // K8C, K8W and remoteStart types get video call. Other admins get a time-range icon,
            // and other non-admins get position history.
            if (!App.isGen1(currentHolder.getDevicetype()) && !App.isCandy(currentHolder.getDevicetype()) && !DeviceType.DEVICE_TYPE_K1_WIFI.equals(currentHolder.getDevicetype())) {
                if (!DeviceType.DEVICE_TYPE_K8C.equals(currentHolder.getDevicetype())
                        && !DeviceType.DEVICE_TYPE_K8W.equals(currentHolder.getDevicetype()) && !App.remoteStart(currentHolder.getDevicetype())) {
                    if (currentHolder.isAdmin()) {
                        if (!App.isBabyK5(currentHolder.getDevicetype()) && !App.isBabyK6(currentHolder.getDevicetype()) &&
                                !DeviceType.DEVICE_TYPE_K8W.equals(currentHolder.getDevicetype())
                                && !DeviceType.DEVICE_TYPE_K8C.equals(currentHolder.getDevicetype())
                                && !DeviceType.DEVICE_TYPE_Q50.equals(currentHolder.getDevicetype())) {
                            ivRow2Cloumn2.setImageResource(R.drawable.icon_fun_block_specialtime);
                        } else {
                            ivRow2Cloumn2.setImageResource(R.drawable.icon_fun_block_class_banned);
                        }
                    } else {
                        ivRow2Cloumn2.setImageResource(R.drawable.icon_fun_block_his_position);
                    }
                } else {
                    ivRow2Cloumn2.setImageResource(R.drawable.icon_fun_block_video_call);
                }
            } else {
                ivRow2Cloumn2.setImageResource(R.drawable.icon_fun_block_his_position);
            }
       } else {
            // Covers no wearer, K7, K10 Pro and K15. Only the row-two icons vary here, and only
            // for K10 Pro and K15.
            ivRow1Cloumn1.setImageResource(R.drawable.icon_fun_block_call);
            ivRow1Cloumn2.setImageResource(R.drawable.icon_fun_block_step_counts);
            if (currentHolder != null && DeviceType.DEVICE_TYPE_K10_PRO.equals(currentHolder.getDevicetype())) {
                ivRow2Cloumn1.setImageResource(R.drawable.icon_fun_block_rmon);
            } else if (currentHolder != null && DeviceType.DEVICE_TYPE_K15.equals(currentHolder.getDevicetype())) {
                ivRow2Cloumn1.setImageResource(R.drawable.k15_care_time);
            } else {
                ivRow2Cloumn1.setImageResource(R.drawable.icon_set_frag_family);
            }

            if (currentHolder != null && (
                    DeviceType.DEVICE_TYPE_K15.equals(currentHolder.getDevicetype())
                            || DeviceType.DEVICE_TYPE_K10_PRO.equals(currentHolder.getDevicetype()))) {
                // 上课模式
                ivRow2Cloumn2.setImageResource(R.drawable.main_ico_go_class_model);
            } else {
                ivRow2Cloumn2.setImageResource(R.drawable.icon_fun_block_rmon_pic);
            }

        }
        // A flip rather than a reset, so the next lazyLoad redraws the layout only if the flag was
        // false before this call.
        adjustViewFlag = !adjustViewFlag;
    }

    /**
     * 初始化远程监听按钮
     */
    private void initRmonLayout() {
        // With no wearer the state stays 0. A stored 1 disables the button and shows the spinner.
        // Any other value disables the button without a spinner.
        int state = 0;
        if (currentHolder != null) {
            state = Hawk.get("rmon_cmd_sended_" + currentHolder.getHolderId(), 0);
        }
        ivRow2Cloumn1.setClickable(state == 0);
        pbRow2Cloumn1.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * 初始化定时拍照按钮
     */
    private void initTakePicLayout() {
        // Uses the same state rules as initRmonLayout, read from the take-picture flag.
        int state = 0;
        if (currentHolder != null) {
            state = Hawk.get("take_pic_cmd_sended_" + currentHolder.getHolderId(), 0);
        }
        ivRow2Cloumn2.setClickable(state == 0);
        pbRow2Cloumn2.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * 加载当前佩戴人的首页数据
     */
    @Override
    protected void lazyLoad() {
        // Does nothing until the view is built, the fragment is visible, a wearer is selected and
        // injection has filled mUsername. Callers such as onCreateView and onUpdate can therefore
        // call it at any time.
        if (!isPrepared || !isVisible || currentHolder == null || mUsername == null) {
            return;
        }
        if (adjustViewFlag) {
            setViewVisibility();
        }
        if (currentHolder != null) {
            String url = currentHolder.getFullAvatar();
            // The default avatar is avatar_2_def for K7 wearers. Other types use avatar_1_def when
            // sex is unknown, and otherwise a boy or girl avatar.
            int res = R.drawable.avatar_2_def;
            if (currentHolder != null && !App.isBabyK7(currentHolder.getDevicetype())) {
                if (currentHolder.getSex() == null) {
                    res = R.drawable.avatar_1_def;
                } else {
                    res = currentHolder.isBoy() ? R.drawable.avatar_1_holder_boy
                            : R.drawable.avatar_1_holder_girl;
                }
            }
            if (mUsername != null && currentHolder != null) {
                GlideUtil.showImage(getContext(), url, mPortrait, res);
                mUsername.setText(currentHolder.getHolderName());
            }
        }

        // The recent-picture loop starts only for the device types whose layout shows the picture
        // strip or the four-picture row.
        if (App.isBabyK7(currentHolder.getDevicetype())
                || DeviceType.DEVICE_TYPE_K8C.equals(currentHolder.getDevicetype())
                || DeviceType.DEVICE_TYPE_K8W.equals(currentHolder.getDevicetype())
                || DeviceType.DEVICE_TYPE_K10_PRO.equals(currentHolder.getDevicetype())
                || DeviceType.DEVICE_TYPE_K15.equals(currentHolder.getDevicetype())
                || DeviceType.DEVICE_TYPE_K11.equals(currentHolder.getDevicetype())) {
            mHandler.postDelayed(refreshRecommend, 300L);
        }
        // Staggered delays: the view redraw at 200 ms, pictures at 300 ms and location at 600 ms.
        // A second lazyLoad can queue duplicate copies of these runnables; each runnable's first
        // run removes the others.
        mHandler.postDelayed(refreshLocRunnable, 600L);
        mHandler.sendEmptyMessageDelayed(MSG_INIT_VIEW, 200L);
    }

    @Override
    protected void onInvisible() {
        // Hides the maps and stops both polling loops. The next lazyLoad starts them again.
        super.onInvisible();
        mHandler.sendEmptyMessage(MSG_ONINVISIBLE);
        mHandler.removeCallbacks(refreshRecommend);
        mHandler.removeCallbacks(refreshLocRunnable);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // The maps are told they are visible only after 500 ms. onInvisible sends its message
        // without delay.
        mHandler.sendEmptyMessageDelayed(MSG_ONVISIBLE, 500L);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists in-memory changes such as the cleared badge count, which no other path saves
        // until the wearer changes.
        saveHolderCache();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending messages and runnables are dropped with the view. The handler and runnables are
        // kept, since a recreated view's lazyLoad and late replies still post to them.
        mHandler.removeCallbacksAndMessages(null);
    }

    @OnClick({R.id.row1Cloumn1Layout, R.id.row1Cloumn2Layout, R.id.row2Cloumn1Layout, R.id.row2Cloumn2Layout,
            R.id.main_page_picture_1, R.id.main_page_picture_2, R.id.main_page_picture_3, R.id.main_page_picture_4,
            R.id.ivRow2Cloumn1, R.id.ivRow2Cloumn2})
    @Override
    public void onClick(View v) {
        // Both the icon and its surrounding layout map to one case, so a tap anywhere on a cell
        // has the same effect. Every case first sends a user without a wearer to the add-device
        // screen.
        switch (v.getId()) {
            case R.id.row1Cloumn1Layout:
                if (currentHolder == null) {
                    App.showAddCapsule(mContext);
                    break;
                }
                if (DeviceType.DEVICE_TYPE_CANDY1.equals(currentHolder.getDevicetype())) {
                    //    跳转关注成员及号码界面
                    Intent intent = new Intent(mContext, FollowMember4Gen1Activity.class);
                    intent.putExtra("current_holder", currentHolder);
                    intent.putExtra("current_user", currentUser);
                    startActivity(intent);
                } else {
                    // An empty or null SIM only shows a toast. ACTION_DIAL opens the dialer with
                    // the number filled in and does not place the call.
                    String tel = currentHolder.getSim();
                    if (TextUtils.isEmpty(tel)) {
                        ToastUtil.show(App.appContext, getString(R.string.home_no_phone));
                        break;
                    }
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                    startActivity(intent);
                }
                break;
            case R.id.row1Cloumn2Layout:
                if (currentHolder == null) {
                    App.showAddCapsule(getActivity());
                    break;
                }

                if (App.hasStepCount(currentHolder.getDevicetype()) && !App.isCandy(currentHolder.getDevicetype())) {
                    Intent intent = new Intent(mContext, SportActivity.class);
                    intent.putExtra("current_holder", currentHolder);
                    intent.putExtra("current_user", currentUser);
                    startActivity(intent);
                } else if (App.isCandy(currentHolder.getDevicetype()) || DeviceType.DEVICE_TYPE_K1.equals(currentHolder.getDevicetype())) {
                    //   跳转安全区域设置列表界面或家庭号码界面
                    if (DeviceType.DEVICE_TYPE_CANDY1.equals(currentHolder.getDevicetype())) {
                        Intent intent = new Intent(mContext, SecurityZoneListActivity.class);
                        intent.putExtra("current_holder", currentHolder);
                        intent.putExtra("current_user", currentUser);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, FamilyNumberActivity.class);
                        intent.putExtra("current_holder", currentHolder);
                        intent.putExtra("current_user", currentUser);
                        startActivity(intent);
                    }
                } else if (App.isBabyK5(currentHolder.getDevicetype())) {
                    //   点击跳转闹钟列表
                    Intent intent = new Intent(mContext, ClockListActivity.class);
                    intent.putExtra("current_holder", currentHolder);
                    intent.putExtra("current_user", currentUser);
                    startActivity(intent);
                } else {
                    //   点击安全区域设置，跳转安全区域设置列表界面
                    Intent intent = new Intent(mContext, SecurityZoneListActivity.class);
                    intent.putExtra("current_holder", currentHolder);
                    intent.putExtra("current_user", currentUser);
                    startActivity(intent);
                }
                break;
            case R.id.main_page_picture_1:
            case R.id.main_page_picture_2:
            case R.id.main_page_picture_3:
            case R.id.main_page_picture_4:
                if (currentHolder == null) {
                    App.showAddCapsule(getActivity());
                    return;
                }
                Intent pictureIntent = new Intent(mContext, BabyPictureActivity.class);
                startActivity(pictureIntent);
                // 清空新文件数并记录查看时间
                holderCache.setFileUpdateNum(0);
                // Only the in-memory cache changes here. The badge updates at the next
                // initPicLayout. Because lastViewTime is now the current time, refreshRecommend
                // skips its request for the next 5 s and then asks only about files after this
                // view.
                holderCache.setLastViewTime(System.currentTimeMillis());
                break;
            case R.id.ivRow2Cloumn1:
            case R.id.row2Cloumn1Layout:
                if (currentHolder == null) {
                    App.showAddCapsule(getActivity());
                    return;
                }

                // Types other than K7, K8C, K8W and K10 Pro open a settings screen chosen by type.
                // Those four go to the monitor branch below.
                if (!App.isBabyK7(currentHolder.getDevicetype()) && !DeviceType.DEVICE_TYPE_K8C.equals(currentHolder.getDevicetype())
                        && !DeviceType.DEVICE_TYPE_K8W.equals(currentHolder.getDevicetype()) && !DeviceType.DEVICE_TYPE_K10_PRO.equals(currentHolder.getDevicetype())) {
                    if (DeviceType.DEVICE_TYPE_K15.equals(currentHolder.getDevicetype())) {
                        Intent intent = new Intent();
                        intent.putExtra("type", 1);
                        intent.putExtra("current_holder", currentHolder);
                        intent.putExtra("current_user", currentUser);
                        intent.setClass(getActivity(), WatchSetTimeRangeActivity.class);
                        startActivity(intent);
                    } else if (DeviceType.DEVICE_TYPE_CANDY1.equals(currentHolder.getDevicetype())) {
                        //    定位模式设置
                        Intent intent = new Intent(mContext, LocationModeActivity.class);
                        intent.putExtra("current_holder", currentHolder);
                        intent.putExtra("current_user", currentUser);
                        startActivity(intent);
                    } else if (App.isGen1(currentHolder.getDevicetype()) || App.isCandy(currentHolder.getDevicetype())) {
                        //    跳转关注成员及号码界面
                        Intent intent = new Intent(mContext, FollowMember4Gen1Activity.class);
                        intent.putExtra("current_holder", currentHolder);
                        intent.putExtra("current_user", currentUser);
                        startActivity(intent);
                    } else if (DeviceType.DEVICE_TYPE_K1_WIFI.equals(currentHolder.getDevicetype())) {
                        //    跳转关注成员及号码界面
                        Intent intent = new Intent(mContext, FollowMemberAndFamilyNumberActivity.class);
                        intent.putExtra("current_holder", currentHolder);
                        intent.putExtra("current_user", currentUser);
                        startActivity(intent);
                    } else {
                        //    跳转关注成员及号码界面
                        Intent intent = new Intent(mContext, FollowMember4Gen2Activity.class);
                        intent.putExtra("current_holder", currentHolder);
                        intent.putExtra("current_user", currentUser);
                        startActivity(intent);
                    }
                } else {
                    //    监听设备
                    User user = App.getUser(mContext);
                    // The user is reloaded from App and replaces currentUser. Without a user or a
                    // phone number, the tap does nothing.
                    currentUser = user;
                    if (user == null || StringUtil.isEmpty(user.getTel())) {
                        break;
                    }
                    // K7 sends the monitor command directly. The button stays disabled until
                    // onApiResult handles success or failure for CMD_RMON.
                    if (App.isBabyK7(currentHolder.getDevicetype())) {
                        ivRow2Cloumn1.setClickable(false);
                        pbRow2Cloumn1.setVisibility(View.VISIBLE);
                        SWHttpApi.sendCmdRmon(mCallback, currentHolder.getHolderId(), currentUser.getId(), currentUser.getTel(), currentHolder);
                    }
                    // For K8C, K8W and K10 Pro, only an admin whose mcc is not "262" sends the
                    // monitor command. Everyone else gets the member and number screen.
                    if (DeviceType.DEVICE_TYPE_K8C.equals(currentHolder.getDevicetype()) ||
                            DeviceType.DEVICE_TYPE_K8W.equals(currentHolder.getDevicetype()) || DeviceType.DEVICE_TYPE_K10_PRO.equals(currentHolder.getDevicetype())) {
                        if (currentHolder.isAdmin()) {
                            if (currentHolder.getMcc() != null&& "262".equals(currentHolder.getMcc())) {
                                Intent intent = new Intent(mContext, FollowMember4Gen1Activity.class);
                                intent.putExtra("current_holder", currentHolder);
                                intent.putExtra("current_user", currentUser);
                                startActivity(intent);
                            } else {
                                ivRow2Cloumn1.setClickable(false);
                                pbRow2Cloumn1.setVisibility(View.VISIBLE);
                                SWHttpApi.sendCmdRmon(mCallback, currentHolder.getHolderId(), currentUser.getId(), currentUser.getTel(), currentHolder);
                            }
                        } else {
                            Intent intent = new Intent(mContext, FollowMember4Gen1Activity.class);
                            intent.putExtra("current_holder", currentHolder);
                            intent.putExtra("current_user", currentUser);
                            startActivity(intent);
                        }

                    }
                }
                break;
            case R.id.ivRow2Cloumn2:
            case R.id.row2Cloumn2Layout:
                if (currentHolder == null) {
                    App.showAddCapsule(getActivity());
                    break;
                }

                // K15 and K10 Pro open the time-range screen with type 0. K7 sends the
                // take-picture command instead.
                if (App.isBabyK7(currentHolder.getDevicetype()) || DeviceType.DEVICE_TYPE_K10_PRO.equals(currentHolder.getDevicetype())
                        || DeviceType.DEVICE_TYPE_K15.equals(currentHolder.getDevicetype())) {
                    if (DeviceType.DEVICE_TYPE_K15.equals(currentHolder.getDevicetype()) || DeviceType.DEVICE_TYPE_K10_PRO.equals(currentHolder.getDevicetype())) {
                        //    跳转上课模式设置界面
                        Intent intent = new Intent(mContext, WatchSetTimeRangeActivity.class);
                        intent.putExtra("current_holder", currentHolder);
                        intent.putExtra("current_user", currentUser);
                        intent.putExtra("type", 0);
                        startActivity(intent);
                    } else {
                        //    正在请求拍照中，处理用户的多次点击，不再发送请求
                        ivRow2Cloumn2.setClickable(false);
                        // The button is disabled and the flag written so that repeated taps send
                        // no further requests. Because the flag lives in Hawk, the disabled state
                        // survives a view rebuild.
                        pbRow2Cloumn2.setVisibility(View.VISIBLE);
                        SWHttpApi.sendCmdTakePic(mCallback, currentHolder.getHolderId(), currentUser.getId(), currentHolder);
                        Hawk.put("take_pic_cmd_sended_" + currentHolder.getHolderId(), 1);
                        // Example: after a tap at time T, the flag is cleared and the button
                        // redrawn at T+30 s. A failure reply clears it earlier through
                        // onApiResult.
                        mHandler.postDelayed(new HiddenProcessBarRunnable("take_pic_cmd_sended_" + currentHolder.getHolderId()), 30 * 1000L);
                    }
                    break;
                }

                // Video call receives only the holder id, not the holder and user objects the
                // other screens get.
                if (DeviceType.DEVICE_TYPE_K8C.equals(currentHolder.getDevicetype()) ||
                        DeviceType.DEVICE_TYPE_K8W.equals(currentHolder.getDevicetype()) ||
                        DeviceType.DEVICE_TYPE_K11.equals(currentHolder.getDevicetype())) {
                    //    视频通话
                    Intent intent = new Intent(mContext, AgoraVideoActivity.class);
                    intent.putExtra("holderId", currentHolder.getHolderId());
                    startActivity(intent);
                    break;
                }
                // These types open position history regardless of admin status.
                if (App.isGen1(currentHolder.getDevicetype()) || App.isCandy(currentHolder.getDevicetype())
                        || DeviceType.DEVICE_TYPE_K1_WIFI.equals(currentHolder.getDevicetype())) {
                    Intent intent = new Intent(mContext, HistoryLocActivity.class);
                    intent.putExtra("current_holder", currentHolder);
                    startActivity(intent);
                    break;
                }
                // For the remaining types, admins open the time-range screen with type 0 for K5,
                // K6, K8C, Q50 and K8W, and with type 1 for all others. Non-admins open position
                // history.
                if (currentHolder.isAdmin()) {
                    if (App.isBabyK5(currentHolder.getDevicetype()) || App.isBabyK6(currentHolder.getDevicetype()) ||
                            DeviceType.DEVICE_TYPE_K8C.equals(currentHolder.getDevicetype())
                                    || DeviceType.DEVICE_TYPE_Q50.equals(currentHolder.getDevicetype())
                                    || DeviceType.DEVICE_TYPE_K8W.equals(currentHolder.getDevicetype())) {
                        Intent intent = new Intent(mContext, WatchSetTimeRangeActivity.class);
                        intent.putExtra("current_holder", currentHolder);
                        intent.putExtra("type", 0);
                        startActivity(intent);
                        break;
                    }

                    Intent intent = new Intent(mContext, WatchSetTimeRangeActivity.class);
                    intent.putExtra("current_holder", currentHolder);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                } else {
                    //    普通用户点击界面，跳转历史轨迹界面
                    Intent intent = new Intent(mContext, HistoryLocActivity.class);
                    intent.putExtra("current_holder", currentHolder);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onMapClick() {
        // Without a wearer, a map tap leads to the add-device screen, the same as the grid cells.
        if (currentHolder == null) {
            App.showAddCapsule(getActivity());
            return;
        }
        Intent intent = new Intent(mContext, LocationActivity.class);
        intent.putExtra("current_user", currentUser);
        intent.putExtra("current_holder", currentHolder);
        startActivity(intent);
    }

    /**
     * 定位刷新Runnable
     */
    private Runnable refreshLocRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing itself before reposting drops any other pending copy, such as one queued by
            // a second lazyLoad, so exactly one copy stays scheduled.
            refreshLocation();
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this, REFRESH_INTERVAL_MILLIS);
        }
    };

    /**
     * 拉取最新位置
     */
    private void refreshLocation() {
        // Queries only when the cached fix is at least 120 s old. The stamp is set when the reply
        // arrives, slightly after the tick that sent the request, so the next tick 120 s later can
        // find under 120 s elapsed and skip. Queries then go out every other tick.
        if (currentHolder == null) {
            return;
        }
        if (System.currentTimeMillis() - holderCache.getLastLocationTime() >= REFRESH_INTERVAL_MILLIS) {
            queryLocationFromServer(currentHolder.getDevicetype(), currentHolder.getHolderId());
        }
    }

    /**
     * 刷新位置
     *
     * @param holderId 佩戴者ID
     */
    public void getLocation(String devicetype, long holderId) {
        // Public entry point that skips the age check. It only rejects an empty device type or a
        // holder id of zero or less.
        if (StringUtil.isEmpty(devicetype) || holderId <= 0L) {
            return;
        }
        queryLocationFromServer(devicetype, holderId);
    }

    /**
     * 调用服务器接口拉取数据
     *
     * @param holderId 佩戴者ID
     */
    private void queryLocationFromServer(String devicetype, long holderId) {
        // Gen1 wearers fetch the day's position list. All other types fetch the combined main
        // data, which carries position, steps and rank and is stamped with the current time. Both
        // paths need a non-null currentUser.
        if (App.isGen1(devicetype)) {
            queryTodayPositionsByHolderFromServer(holderId);
        } else {
            // 非Gen1设备拉取首页数据
            SWHttpApi.getBaby2MainData(mCallback, currentUser.getId(), holderId,
                    StringUtil.getFormatDate("yyyy-MM-dd HH:mm:ss"));
        }
    }

    /**
     * 查询该用户今天的位置
     */
    private void queryTodayPositionsByHolderFromServer(long holderId) {
        // The range runs from local midnight today to local midnight tomorrow in the device's
        // default time zone. Calendar.add rolls the day over month and year ends. For example, a
        // call at 15:30 asks for 00:00:00 of today up to 00:00:00 of the next day.
        Calendar c = GregorianCalendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        String start = CommonUtils.time2Date(c.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
        c.add(Calendar.DAY_OF_YEAR, 1);
        String end = CommonUtils.time2Date(c.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
        // The holder id is passed again as the extra object, and onApiResult casts it back to Long
        // for GET_HOLDER_POSITION.
        SWHttpApi.getHolderPositionList(mCallback, currentUser.getMobile(), holderId, start, end, holderId);
    }


    /**
     * 最新照片刷新间隔
     */
    private static final long REFRESH_INTERVAL_RECOMMEND_MILLIS = 5 * 1000L;

    /**
     * 刷新推荐信息Runnable
     */
    private Runnable refreshRecommend = new Runnable() {
        @Override
        public void run() {
            // The loop repeats every 10 s, twice the 5 s constant, which refreshRecommend also
            // uses as its minimum gap after the last view.
            refreshRecommend();
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this, REFRESH_INTERVAL_RECOMMEND_MILLIS * 2);
        }
    };

    /**
     * 拉取最新信息
     */
    private void refreshRecommend() {
        if (currentHolder == null) {
            return;
        }
        // lastViewTime is both the age check and the "since" value sent to the server. With a
        // fresh cache it is 0, so the check passes and 0 is sent.
        if (System.currentTimeMillis() - holderCache.getLastViewTime() >= REFRESH_INTERVAL_RECOMMEND_MILLIS) {
            SWHttpApi.getRecommend(mCallback, currentUser.getId(), currentHolder.getHolderId(), holderCache.getLastViewTime());
        }
    }


    /**
     * 接口调用结果回调
     *
     * @param isSuccess 调用成功与否flag
     * @param message   错误消息
     * @param api       接口
     * @param b         返回值
     * @param obj       额外参数
     */
    public void onApiResult(boolean isSuccess, String message, ApiEnum api, ReturnBean<?> b, Object obj) {
        // Each success case checks whether the reply belongs to the current wearer. If so, it
        // updates holderCache and the views. Otherwise it writes to that wearer's own Hawk cache,
        // since the wearer may have changed while the request was in flight.
        if (isSuccess) {
            switch (api) {
                case GET_HOLDER_POSITION:
                    // obj is the Long that queryTodayPositionsByHolderFromServer passed in, so
                    // this cast holds only for that caller.
                    long holderId = (Long) obj;
                    List<HolderPositionDto> dtoList = (List<HolderPositionDto>) b.getObject();
                    if (holderId > 0 && dtoList != null && !dtoList.isEmpty()) {
                        // The last entry of the list is the one shown on the map. Every entry is
                        // tagged with the holder id before being stored, because the stored rows
                        // are tied to a wearer.
                        HolderPositionDto dto = dtoList.get(dtoList.size() - 1);
                        for (HolderPositionDto item : dtoList) {
                            item.setHolderID(holderId);
                        }
                        DBAdapter.addPositions(mContext, dtoList);

                        if (currentHolder != null && holderId == currentHolder.getHolderId()) {
                            holderCache.setLastLocationTime(System.currentTimeMillis());
                            if (mapFrag != null) {
                                // Only the full map is refreshed here. When the small map is the
                                // visible one, this reply updates the stamp and the database but
                                // not the map.
                                if (mapFrame.getVisibility() == View.VISIBLE) {
                                    mapFrag.refreshPosition(dto);
                                }
                            }
                        } else {   // 更新缓存对象
                            HolderCache cache = Hawk.get("key_cache" + "_" + holderId, null);
                            if (cache == null) {
                                cache = new HolderCache();
                            }
                            cache.setLastLocationTime(System.currentTimeMillis());
                            Hawk.put("key_cache" + "_" + holderId, cache);
                        }
                    }
                    break;
                case GET_RECOMMEND:
                    RecommendInfo recommendInfo = (RecommendInfo) b.getObject();

                    // For the current wearer, the first reply sets lastViewTime only if it is
                    // still 0. Later requests then ask for files newer than that moment.
                    if (recommendInfo != null && currentHolder != null && currentHolder.getHolderId() == recommendInfo.getHolderId()) {
                        if (holderCache.getLastViewTime() == 0L) {
                            holderCache.setLastViewTime(System.currentTimeMillis());
                        }
                        holderCache.setFileUpdateNum(recommendInfo.getFileUpdateNum());
                        holderCache.setRecommendPicList(recommendInfo.getFileList());
                        mHandler.sendEmptyMessage(MSG_INIT_VIEW_PIC);
                    } else {
                        // For another wearer, the view time is always reset to now, and the count
                        // and list replace what that cache held.
                        if (recommendInfo != null && recommendInfo.getHolderId() > 0L) {
                            HolderCache cache = Hawk.get("key_cache" + "_" + recommendInfo.getHolderId(), null);
                            if (cache == null) {
                                cache = new HolderCache();
                            }
                            cache.setLastViewTime(System.currentTimeMillis());
                            cache.setFileUpdateNum(recommendInfo.getFileUpdateNum());
                            cache.setRecommendPicList(recommendInfo.getFileList());
                            Hawk.put("key_cache" + "_" + recommendInfo.getHolderId(), cache);
                        }
                    }
                    break;
                case BABY2_GET_MAIN:
                    if (b.getObject() == null) {
                        break;
                    }
                    Baby2MainData mainData = (Baby2MainData) b.getObject();
                    // Any latitude outside ±90 or longitude outside ±180, or either value exactly
                    // 0.0, rejects the whole reply. Example: latitude 0.0 with a valid step count
                    // stores nothing, not even the steps.
                    if (mainData.getLatitude() < -90.0 || mainData.getLatitude() > 90.0 || mainData.getLongitude() < -180.0 || mainData.getLongitude() > 180.0 || mainData.getLatitude() == 0.0 || mainData.getLongitude() == 0.0) {
                        break;
                    }
                    if (currentHolder != null && currentHolder.getHolderId() == mainData.getHolderId()) {
                        holderCache.setTodayStepValue(mainData.getStepValue());
                        holderCache.setStepRank(mainData.getRank());
                        holderCache.setLastLocationTime(System.currentTimeMillis());
                        HolderPositionDto dto = mainData.convertToHolderPosition();
                        DBAdapter.addHolderPosition(mContext, dto);
                        // The full map is preferred. The small map gets the position only when the
                        // full map is hidden and the small one is shown.
                        if (mapFrame.getVisibility() == View.VISIBLE) {
                            mapFrag.refreshPosition(dto);
                        } else if(smallMapFrame.getVisibility() == View.VISIBLE) {
                            smallMapFrag.refreshPosition(dto);
                        }
                        mHandler.sendEmptyMessageDelayed(MSG_INIT_VIEW_PIC, 0L);
                        mHandler.sendEmptyMessageDelayed(MSG_INIT_VIEW_STEP, 200L);
                    } else {   // 读取缓存对象
                        HolderCache cache = Hawk.get("key_cache" + "_" + mainData.getHolderId(), null);
                        if (cache == null) {
                            cache = new HolderCache();
                        }
                        cache.setTodayStepValue(mainData.getStepValue());
                        cache.setStepRank(mainData.getRank());
                        cache.setLastLocationTime(System.currentTimeMillis());
                        Hawk.put("key_cache" + "_" + mainData.getHolderId(), cache);
                    }
                    break;
                case CMD_RMON:
                    // Success shows the monitoring tip with the user's number. The spinner is
                    // cleared at once by running HiddenProcessBarRunnable immediately, and the
                    // dialog closes after 5 s.
                    remindDialog.show(String.format(getString(R.string.remote_call_tip), currentUser.getTel()));
                    mHandler.post(new HiddenProcessBarRunnable("rmon_cmd_sended_" + currentHolder.getHolderId()));
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            remindDialog.dismiss();
                        }
                    }, 5 * 1000);
                    break;
                default:
                    break;
            }
        } else {
            switch (api) {
                case CMD_RMON:
                    // obj is read as the HolderBean passed to the command. Deleting its flag and
                    // redrawing re-enables the button, after which the failure toast below is
                    // shown.
                    HolderBean holder = (HolderBean) obj;
                    if (holder != null) {
                        Hawk.delete("rmon_cmd_sended_" + holder.getHolderId());
                        initRmonLayout();
                    }
                    break;
                case CMD_TAKE_PIC:
                    holder = (HolderBean) obj;
                    if (holder != null) {
                        Hawk.delete("take_pic_cmd_sended_" + holder.getHolderId());
                        initTakePicLayout();
                    }
                    break;
                default:
                    break;
            }
            // Only the ReturnBean's own message is shown. When b is null, as it is for calls from
            // mCallback.onFailure, the generic network-error string is used instead.
            if (b != null && !StringUtil.isEmpty(b.getMessage())) {
                ToastUtil.show(mContext, b.getMessage());
            } else {
                ToastUtil.show(mContext, getResources().getString(R.string.unknown_network_error));
            }
        }
    }


    /**
     * Clears a command's pending flag in Hawk and, when the fragment can draw, redraws the
     * matching button. The button is chosen by whether the key contains "rmon_cmd_sended" or
     * "take_pic_cmd_sended".
     */
    private class HiddenProcessBarRunnable implements Runnable {
        private String key;

        public HiddenProcessBarRunnable(String k) {
            key = k;
        }

        @Override
        public void run() {
            // 从缓存中将该key状态删除，认为命令已经发送
            int sended = Hawk.get(key, 0);
            // The flag is deleted even while the fragment is hidden, so the button comes back
            // enabled when initView next runs after lazyLoad.
            if (sended != 0) {
                Hawk.delete(key);
            }
            // When the view is not built or not visible, the redraw is skipped and left to
            // initView.
            if (!isPrepared || !isVisible) {
                return;
            }
            if (key.indexOf("rmon_cmd_sended") > -1) {
                initRmonLayout();
            }
            if (key.indexOf("take_pic_cmd_sended") > -1) {
                initTakePicLayout();
            }
        }
    }

}
