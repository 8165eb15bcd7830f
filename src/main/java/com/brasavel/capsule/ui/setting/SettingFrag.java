/*
 * Shows the settings tab for the selected watch holder: its avatar and name, a three-column grid
 * of menu entries that depends on the holder's device type and admin status, and a block of
 * switches for device type "41". onCreate reads the holder and user from the arguments,
 * onCreateView injects the views and builds the API callback, and lazyLoad then draws everything
 * through setViewContent and updateMenu. The draw happens only once the view exists and the
 * fragment is visible. For type "41", updateMenu also requests the holder parameters, and
 * onApiResult copies them into the switches through setCheckState. Toggling a switch sends one
 * parameter to the server, and a failed send sets the switch back. When no holder is set, entries
 * that need one open AddCapsuleActivity instead.
 */
package com.brasavel.capsule.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.LazyFragment;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderSetting;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.capsule.ui.friend.AddCapsuleActivity;
import com.brasavel.capsule.ui.setting.watch.ChangeAdminActivity;
import com.brasavel.capsule.ui.setting.watch.ClassModelListActivity;
import com.brasavel.capsule.ui.setting.watch.ClockListActivity;
import com.brasavel.capsule.ui.setting.watch.FamilyNumberActivity;
import com.brasavel.capsule.ui.setting.watch.FollowMember4Gen1Activity;
import com.brasavel.capsule.ui.setting.watch.FollowMember4Gen2Activity;
import com.brasavel.capsule.ui.setting.watch.FollowMemberAndFamilyNumberActivity;
import com.brasavel.capsule.ui.setting.watch.HistoryLocActivity;
import com.brasavel.capsule.ui.setting.watch.HolderBaseInfoActivity;
import com.brasavel.capsule.ui.setting.watch.HolderQRActivity;
import com.brasavel.capsule.ui.setting.watch.LocationModeActivity;
import com.brasavel.capsule.ui.setting.watch.RemoteRestartActivity;
import com.brasavel.capsule.ui.setting.watch.SecurityZoneListActivity;
import com.brasavel.capsule.ui.setting.watch.ShutdownActivity;
import com.brasavel.capsule.ui.setting.watch.UnitActivity;
import com.brasavel.capsule.ui.setting.watch.WatchFriendActivity;
import com.brasavel.capsule.ui.setting.watch.WatchSetTimeRangeActivity;
import com.brasavel.capsule.ui.setting.watch.WatchSettingActivity;
import com.brasavel.capsule.ui.setting.watch.WiFiSettingActivity;
import com.brasavel.utils.CommonRecyclerAdapter;
import com.brasavel.utils.GlideUtil;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.utils.ViewHolder;
import com.brasavel.widget.DividerGridItemDecoration;
import com.brasavel.widget.imageview.CircleImageView;
import com.brasavel.widget.textview.SuperTextView;

import java.util.ArrayList;
import java.util.List;

public class SettingFrag extends LazyFragment implements MainTabActivity.UpdateAble, View.OnClickListener {

    private static final String TAG = "SettingFrag";
    @ViewInject(R.id.ivHolderAvatar)
    private CircleImageView holderAvatar;
    @ViewInject(R.id.tvHolderNickname)
    private TextView tvHolderNickname;
    @ViewInject(R.id.gvMenus)
    private RecyclerView gvMenus;
    /**
     * Set to true in onCreateView right after view injection. Until then lazyLoad returns early,
     * so no injected field is touched while it is still null.
     */
    public boolean isPrepared;
    public static final int ADD_REQUEST_CODE = 2;
    /**
     * Read from the "current_user" argument. Its id goes into every SWHttpApi call, and the object
     * is passed on to most opened activities.
     */
    private User currentUser;

    /**
     * Null means no watch is bound. Click paths that call checkHolderNull then open
     * AddCapsuleActivity, and the grid shows placeholder entries.
     */
    private HolderBean currentHolder;
    private MenuAdapter mMenuAdapter;
    /**
     * One list reused across redraws: updateMenu clears and refills it, and each new MenuAdapter
     * is built over this same list.
     */
    private List<MenuItem> mItemList = new ArrayList<>();
    private Context mContext;
    @ViewInject(R.id.stvWatchSetting)
    private SuperTextView stvWatchSetting;
    @ViewInject(R.id.video_call_forbidden_super)
    private SuperTextView videoCallForbiddenSuper;
    @ViewInject(R.id.sport_unit_super)
    private SuperTextView setUnitSuper;
    @ViewInject(R.id.restart_remotely_super)
    private SuperTextView restartRemotelySuper;
    @ViewInject(R.id.shutdown_forbidden_super)
    private SuperTextView shutDownSuper;
    @ViewInject(R.id.shutdown_forbidden_text)
    private TextView shutDownText;
    @ViewInject(R.id.watch_removal_alert_super)
    private SuperTextView removalAlertSuper;
    /**
     * Container of the extra switch rows, made visible only for device type "41".
     */
    @ViewInject(R.id.k11_setting_liner)
    private LinearLayout k11Liner;


    /**
     * Created in updateMenu in the type-"41" branch, before the parameter request whose answer
     * calls setCheckState. So by the time a switch is updated it is non-null and can be
     * reattached.
     */
    private SuperTextViewCheckboxClickListener onSuperTextViewClickListener;
    /**
     * Forwards both callback methods to onApiResult. It is assigned in onCreateView before the
     * first lazyLoad, so updateMenu always has it when it sends a request.
     */
    private BaseApi.SampleCallback mCallback;

    public boolean isPrepared() {
        return isPrepared;
        
    }

    /**
     * Stores the new holder and redraws only if the view is prepared and visible. Otherwise the
     * holder is just kept for the next lazyLoad.
     */
    @Override
    public void onUpdate(HolderBean currentHolder) {
        this.currentHolder = currentHolder;
        lazyLoad();
    }

    /**
     * Stores the holder under "current_holder", the key that onCreate reads back.
     */
    public static SettingFrag newInstance(HolderBean holder) {
        SettingFrag settingFrag = new SettingFrag();
        Bundle bundle = new Bundle();
        bundle.putSerializable("current_holder", holder);
        settingFrag.setArguments(bundle);
        return settingFrag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity is cached as the context for intents, Glide and toasts.
        mContext = getActivity();
        final Bundle arguments = getArguments();
        // getArguments() is dereferenced directly, so this fragment must be created with an
        // arguments Bundle, as newInstance does.
        currentHolder = (HolderBean) arguments.getSerializable("current_holder");
        currentUser = (User) arguments.getSerializable("current_user");

    }

    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mRootView = inflater.inflate(R.layout.frag_setting, container, false);
        // Fills every @ViewInject field from mRootView and binds the @OnClick ids. It must run
        // before any of those fields is used below.
        ViewUtils.inject(this, mRootView);

        // Three columns. The padding step in updateMenu also uses 3, so both must change together.
        // Scrolling is disabled, so all rows are laid out inside the surrounding layout.
        gvMenus.setLayoutManager(new MyGridLayoutManager(mContext, 3));
        gvMenus.addItemDecoration(new DividerGridItemDecoration(mContext, false, false));
        isPrepared = true;
        // onFailure is turned into an unsuccessful result with the exception message as the tag
        // and a null returnBean, so onApiResult falls back to the generic network-error toast.
        mCallback = new BaseApi.SampleCallback() {
            @Override
            public void onApiResult(boolean success, String tag, ApiEnum apiEnum, ReturnBean<?> returnBean, Object object) {
                SettingFrag.this.onApiResult(success, tag, apiEnum, returnBean, object);
            }

            @Override
            public void onFailure(Exception e, ApiEnum apiEnum, Object object) {
                SettingFrag.this.onApiResult(false, e.getMessage(), apiEnum, null, object);
            }
        };

        // Draws at once if the fragment is already visible. Otherwise the first draw waits for a
        // later lazyLoad.
        lazyLoad();
        return mRootView;
    }


    @Override
    protected void lazyLoad() {
        // isVisible is kept by LazyFragment. Both flags must be true before setViewContent touches
        // views.
        if (!isPrepared || !isVisible) {
            return;
        }
        setViewContent();
    }

    @Override
    public void onDestroyView() {
        // Detaches the cached root from its parent, if it still has one, before the base teardown
        // runs.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        super.onDestroyView();
    }

    private void setViewContent() {
        // Defaults used when there is no holder: empty URL and name, avatar_2_def, and isAdmin
        // false, which hides the watch-setting row.
        String holderAvatarUrl = "";
        String holderNickName = "";
        boolean isAdmin = false;
        int defResid;
        if (currentHolder != null) {
            holderAvatarUrl = currentHolder.getFullAvatar();
            holderNickName = currentHolder.getHolderName();
            isAdmin = currentHolder.isAdmin();
        }
        defResid = R.drawable.avatar_2_def;
        // Picks the placeholder avatar. Devices for which App.isBabyK7 is true keep avatar_2_def.
        // Other devices get avatar_1_def when sex is null, otherwise the boy or girl image.
        // Example: a non-K7 holder with sex set and isBoy() true gets avatar_1_holder_boy.
        if(currentHolder != null){
            if (!App.isBabyK7(currentHolder.getDevicetype())) {
                if (currentHolder.getSex() == null) {
                    defResid = R.drawable.avatar_1_def;
                } else {
                    defResid = currentHolder.isBoy() ? R.drawable.avatar_1_holder_boy : R.drawable.avatar_1_holder_girl;
                }
            }
        }

        GlideUtil.showImage(mContext, holderAvatarUrl, holderAvatar, defResid);
        tvHolderNickname.setText(holderNickName);

        // Rebuilds the grid on every draw. For type "41" this also sends a new parameter request
        // each time the content is set.
        updateMenu(currentHolder);

        // Visible only when the user is admin, a holder exists and App.isAndroidDevice is false
        // for its device type.
        stvWatchSetting.setVisibility(isAdmin && currentHolder != null && !App.isAndroidDevice(currentHolder.getDevicetype()) ? View.VISIBLE : View.GONE);

    }

    @Override
    @OnClick({R.id.stvWatchSetting, R.id.stvAddWatch, R.id.stvSysSetting, R.id.set_frag_base_info, R.id.stvMyinfoSetting, R.id.stvAboutWatch, R.id.sport_unit_super, R.id.other_setting, R.id.restart_remotely_super, 2131297272})
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.stvAddWatch://添加手表
                startActivity(new Intent(mContext, AddCapsuleActivity.class));
                break;
            case R.id.stvSysSetting://系统设置
                startActivity(new Intent(mContext, SystemSettingsActivity.class));
                break;
            case R.id.set_frag_base_info://基本信息
                if (checkHolderNull()) {
                    return;
                }
                intent = new Intent(mContext, HolderBaseInfoActivity.class);
                intent.putExtra("current_holder", currentHolder);
                startActivity(intent);
                break;
            case R.id.stvMyinfoSetting://我的信息
                // Needs no holder, so it opens even when none is bound.
                intent = new Intent(mContext, UserInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.stvWatchSetting://手表设置
                if (checkHolderNull()) {
                    return;
                }
                intent = new Intent(mContext, WatchSettingActivity.class);
                intent.putExtra("current_holder", currentHolder);
                intent.putExtra("current_user", currentUser);
                startActivity(intent);
                break;
            case R.id.stvAboutWatch://查看详情
                if (checkHolderNull()) {
                    return;
                }
                intent = new Intent(mContext, HolderQRActivity.class);
                intent.putExtra("current_holder", currentHolder);
                intent.putExtra("current_user", currentUser);
                startActivity(intent);
                break;
                //k11其他设置中的设置 运动单位
            case R.id.sport_unit_super:
                // Opens without extras and without a holder check.
                intent = new Intent(mContext, UnitActivity.class);
                startActivity(intent);
                break;
            // Opens the same activity as restart_remotely_super, but checks for a holder first.
            case R.id.other_setting:
                if (checkHolderNull()) {
                    return;
                }
                intent = new Intent(mContext, RemoteRestartActivity.class);
                intent.putExtra("current_holder", currentHolder);
                intent.putExtra("current_user", currentUser);
                startActivity(intent);
                break;
            case R.id.restart_remotely_super:
                // No holder check here. The row is only made visible in updateMenu when a
                // type-"41" holder whose user is admin is set.
                intent = new Intent(mContext, RemoteRestartActivity.class);
                intent.putExtra("current_holder", currentHolder);
                intent.putExtra("current_user", currentUser);
                startActivity(intent);
                break;


        }
    }

    /**
     * Returns true after redirecting to AddCapsuleActivity. Callers must stop at that point,
     * because they would otherwise pass a null holder on.
     */
    private boolean checkHolderNull() {
        if (currentHolder == null) {
            startActivity(new Intent(getActivity(), AddCapsuleActivity.class));
            return true;
        }
        return false;
    }

    /**
     * The only caller shown passes the field itself, so the null check on the parameter also
     * covers the this.currentHolder reads below.
     */
    public void updateMenu(HolderBean currentHolder) {
        // The list is reused, so clearing it keeps repeated loads from adding duplicate entries.
        mItemList.clear();

        if (currentHolder != null) {
            String devicetype = currentHolder.getDevicetype();
            // Type "41" needs currentUser to be non-null here, since its id goes into the
            // parameter request.
            if ("41".equals(this.currentHolder.getDevicetype())) {
                onSuperTextViewClickListener = new SuperTextViewCheckboxClickListener();
                SWHttpApi.getHolderParams(mCallback, currentUser.getId(), this.currentHolder.getHolderId());
                k11Liner.setVisibility(View.VISIBLE);
            } else {
                k11Liner.setVisibility(View.GONE);
            }

            // Entries appear in the grid in the order they are added, filling rows left to right
            // in threes.
            if (App.hasGeofencing(devicetype)) {
                mItemList.add(new MenuItem(getString(R.string.security_setting), MenuType.Security, SecurityZoneListActivity.class));
            }

            // The family screen depends on the device: App.isGen1 or "9" opens the Gen1 list, "8"
            // opens the combined member and number screen, and any other type opens the Gen2 list.
            if (App.isGen1(devicetype) || "9".equals(devicetype)) {
                mItemList.add(new MenuItem(getString(R.string.family_members), MenuType.Family, FollowMember4Gen1Activity.class));
            } else if ("8".equals(devicetype)) {
                mItemList.add(new MenuItem(getString(R.string.family_members), MenuType.Family, FollowMemberAndFamilyNumberActivity.class));
            } else {
                mItemList.add(new MenuItem(getString(R.string.family_members), MenuType.Family, FollowMember4Gen2Activity.class));
            }
            mItemList.add(new MenuItem(getString(R.string.set_frag_his_location), MenuType.History, HistoryLocActivity.class));
            if (App.hasContacts(devicetype)) {
                mItemList.add(new MenuItem(getString(R.string.sos_set), MenuType.Contacts, FamilyNumberActivity.class));
            }
            if (App.hasTrackingMode(devicetype)) {
                mItemList.add(new MenuItem(getString(R.string.set_frag_positioning_mode), MenuType.Tracking, LocationModeActivity.class));
            }

            if (App.hasAlarm(devicetype)) {
                // For types "34", "42" and "41" the alarm entry is shown only to the admin. Other
                // types with alarms show it to every user.
                if("34".equals(devicetype)||"42".equals(this.currentHolder.getDevicetype())||"41".equals(this.currentHolder.getDevicetype())) {
                    if (this.currentHolder.isAdmin()) {
                        mItemList.add(new MenuItem(getString(R.string.clock_setting), MenuType.Alarm, ClockListActivity.class));
                    }
                }else{
                    mItemList.add(new MenuItem(getString(R.string.clock_setting), MenuType.Alarm, ClockListActivity.class));
                }
            }
            // The five extra rows are shown only when the user is admin and the type is "41". In
            // every other case they are hidden again, so a holder switch does not leave them
            // visible.
            if (this.currentHolder.isAdmin()&& "41".equals(this.currentHolder.getDevicetype())) {
                restartRemotelySuper.setVisibility(View.VISIBLE);
                shutDownSuper.setVisibility(View.VISIBLE);
                shutDownText.setVisibility(View.VISIBLE);
                removalAlertSuper.setVisibility(View.VISIBLE);
                setUnitSuper.setVisibility(View.VISIBLE);
            }else{
                restartRemotelySuper.setVisibility(View.GONE);
                shutDownSuper.setVisibility(View.GONE);
                shutDownText.setVisibility(View.GONE);
                removalAlertSuper.setVisibility(View.GONE);
                setUnitSuper.setVisibility(View.GONE);
            }
            // Everything in this block is admin-only. Non-admins see at most the entries added
            // above.
            if (this.currentHolder.isAdmin()) {
                if (App.hasFriends(devicetype)) {
                    mItemList.add(new MenuItem(getString(R.string.watch_friend), MenuType.Friends, WatchFriendActivity.class));
                }
                // Class mode opens ClassModelListActivity for type "41" and
                // WatchSetTimeRangeActivity otherwise. MenuItem.onClick tells that screen which
                // mode to show.
                if (App.hasClassMode(devicetype) && !App.isBabyK5(devicetype)) {
                    if ("41".equals(this.currentHolder.getDevicetype())){
                        mItemList.add(new MenuItem(getString(R.string.disbale_when_in_class_set_fragment), MenuType.ClassMode, ClassModelListActivity.class));
                    }else{
                        mItemList.add(new MenuItem(getString(R.string.disbale_when_in_class_set_fragment), MenuType.ClassMode, WatchSetTimeRangeActivity.class));
                    }
                }
                if ("41".equals(this.currentHolder.getDevicetype())){
                    mItemList.add(new MenuItem(getString(R.string.wifi_setting), MenuType.WiFi,  WiFiSettingActivity.class));
                    mItemList.add(new MenuItem(getString(R.string.focus_time), MenuType.Care, WatchSetTimeRangeActivity.class));

                    mItemList.add(new MenuItem(getString(R.string.change_admin_icon), MenuType.ChangeAdmin,  ChangeAdminActivity.class));
                }
                if("8".equals(devicetype)){
                    mItemList.add(new MenuItem(getString(R.string.focus_time), MenuType.Care, WatchSetTimeRangeActivity.class));
                }
                // WiFi and Care by type: "18" and "34" get WiFi then Care, "42" gets WiFi only,
                // "21" and "35" get Care then WiFi, "11" gets Care only, and "8" gets Care from
                // the line above.
                if("18".equals(devicetype)||"34".equals(devicetype)||"42".equals(devicetype)){
                    mItemList.add(new MenuItem(getString(R.string.wifi_setting), MenuType.WiFi,  WiFiSettingActivity.class));
                    if("18".equals(devicetype) || "34".equals(devicetype)) {
                        mItemList.add(new MenuItem(getString(R.string.focus_time), MenuType.Care, WatchSetTimeRangeActivity.class));
                    }
                }else {
                    if("21".equals(devicetype) || "11".equals(devicetype) || "35".equals(devicetype)) {
                        mItemList.add(new MenuItem(getString(R.string.focus_time), MenuType.Care, WatchSetTimeRangeActivity.class));
                        if("21".equals(devicetype)||"35".equals(devicetype)){
                            mItemList.add(new MenuItem(getString(R.string.wifi_setting), MenuType.WiFi,  WiFiSettingActivity.class));
                        }
                    }
                }

                if (App.hasShutdown(devicetype)) {
                    mItemList.add(new MenuItem(getString(R.string.shutdown_menue), MenuType.Shutdown, ShutdownActivity.class));
                }

                if (App.hasChangeAdmin(devicetype)) {
                    mItemList.add(new MenuItem(getString(R.string.change_admin_icon), MenuType.ChangeAdmin, ChangeAdminActivity.class));
                }

            }
        } else {
            // With no holder, six placeholder entries are added without a target. Tapping one runs
            // checkHolderNull, which opens the add screen. Six fills two rows exactly, so no
            // padding follows.
            mItemList.add(new MenuItem(getString(R.string.security_setting), MenuType.Security));
            mItemList.add(new MenuItem(getString(R.string.family_members), MenuType.Family));
            mItemList.add(new MenuItem(getString(R.string.set_frag_his_location), MenuType.History));
            mItemList.add(new MenuItem(getString(R.string.watch_friend), MenuType.Friends));
            mItemList.add(new MenuItem(getString(R.string.clock_setting), MenuType.Alarm));
            mItemList.add(new MenuItem(getString(R.string.disbale_when_in_class_set_fragment), MenuType.ClassMode));
        }
        // pad the last grid row with empty cells
        if (0 < mItemList.size() && mItemList.size() % 3 != 0) {
            // Example: 7 entries give left = 1, so 2 None cells are added and the list reaches 9.
            int left = mItemList.size() % 3;
            for (int i = 0; i < 3 - left; i++) {
                mItemList.add(new MenuItem("", MenuType.None));
            }
        }
        // A new adapter is set over the refilled list on each rebuild.
        mMenuAdapter = new MenuAdapter(mContext, R.layout.griditem_set_frag_menu, mItemList);
        gvMenus.setAdapter(mMenuAdapter);
    }

    /**
     * Turns off scrolling in both directions, so the grid only lays out its cells and never
     * scrolls.
     */
    static class MyGridLayoutManager extends GridLayoutManager {
        public MyGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public boolean canScrollHorizontally() {
            return false;
        }

        @Override
        public boolean canScrollVertically() {
            return false;
        }

    }

    /**
     * Each value equals its ordinal. Volume, Sms, FreshChat and Contacts are never added by
     * updateMenu. Types without a case in MenuAdapter.convert are drawn like None.
     */
    enum MenuType {
        Security(0), Family(1), History(2), Contacts(3), Tracking(4), Alarm(5), Friends(6), Care(7), ClassMode(8), Volume(9), WiFi(
                10), Shutdown(11), WhiteList(12), ForbidVideo(13), FallOff(14), RemoteRestart(15), ChangeAdmin(16), Sms(
                        17), FreshChat(18), None(19);

        private int value;

        MenuType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * An inner class, so onClick reads the fragment's holder and user at click time rather than
     * when the menu was built. An item opens its activity, or runs its runnable if it has none, or
     * else only does the holder check.
     */
    public class MenuItem implements View.OnClickListener {
        private String title;
        private MenuType type;
        private Class<? extends Activity> activity;
        private Runnable runnable;

        public MenuItem(String title, MenuType type, Class<? extends Activity> activity) {
            this.title = title;
            this.type = type;
            this.activity = activity;
        }

        public MenuItem(String title, MenuType type, Runnable runnable) {
            this.title = title;
            this.type = type;
            this.runnable = runnable;
        }

        public MenuItem(String title, MenuType type) {
            this.title = title;
            this.type = type;
        }

        public MenuType getType() {
            return type;
        }

        @Override
        public void onClick(View v) {
            // A null holder sends the user to the add screen. This is what the placeholder entries
            // rely on.
            if (checkHolderNull()) {
                return;
            }
            Context context = v.getContext();
            if (activity != null) {
                Intent intent = new Intent(context, activity);
                // WatchSetTimeRangeActivity serves both the ClassMode and Care entries. It tells
                // them apart by the type tag that MenuAdapter.convert stores with setTag.
                if (activity == WatchSetTimeRangeActivity.class) {
                    //tag对应MenuType.ClassMode时表示上课禁用，MenuType.Care时表示特别关心
                    if ((MenuType) v.getTag() == MenuType.ClassMode)
                        intent.putExtra("type", 0);
                    else if ((MenuType) v.getTag() == MenuType.Care)
                        intent.putExtra("type", 1);
                }
                // Both extras are always sent, even when the target screen does not read the user.
                intent.putExtra("current_holder", currentHolder);
                intent.putExtra("current_user", currentUser);
                // Started from the clicked view's context, with no request code and no result back
                // to this fragment.
                context.startActivity(intent);
            } else if (runnable != null) {
                runnable.run();
            }

        }
    }

    /**
     * Binds each MenuItem to a grid cell: title, type tag, background, icon, and the item itself
     * as the click listener.
     */
    private class MenuAdapter extends CommonRecyclerAdapter<MenuItem> {

        public MenuAdapter(Context context, int layoutId, List<MenuItem> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, MenuItem m, int position, int viewType) {
            holder.setText(R.id.grid_item, m.title);
            // The stored type is what MenuItem.onClick later reads back as the view tag to pick
            // the "type" extra.
            holder.setTag(m.type);
            // Every cell gets this background first. The History and Friends cases set it again.
            holder.itemView.setBackgroundResource(R.drawable.menu_family_member_items);
            switch (m.getType()) {
                case Security:
                    holder.setViewVisibility(R.id.grid_img, View.VISIBLE);
                    holder.setImagetSrc(R.id.grid_img, R.drawable.icon_set_frag_safe_area);
                    holder.itemView.setClickable(true);
                    holder.setItemOnClickListener(m);
                    break;
                case Family:
                    holder.setViewVisibility(R.id.grid_img, View.VISIBLE);
                    holder.setImagetSrc(R.id.grid_img, R.drawable.icon_set_frag_family);
                    holder.itemView.setClickable(true);
                    holder.setItemOnClickListener(m);
                    break;
                case History:
                    holder.setViewVisibility(R.id.grid_img, View.VISIBLE);
                    holder.setImagetSrc(R.id.grid_img, R.drawable.icon_set_frag_his_location);
                    holder.itemView.setBackgroundResource(R.drawable.menu_family_member_items);
                    holder.itemView.setClickable(true);
                    holder.setItemOnClickListener(m);
                    break;
                case Contacts:
                    holder.setViewVisibility(R.id.grid_img, View.VISIBLE);
                    holder.setImagetSrc(R.id.grid_img, R.drawable.icon_set_frag_sos_number);
                    holder.itemView.setClickable(true);
                    holder.setItemOnClickListener(m);
                    break;
                case Tracking:
                    holder.setViewVisibility(R.id.grid_img, View.VISIBLE);
                    holder.setImagetSrc(R.id.grid_img, R.drawable.icon_set_frag_location_mode);
                    holder.itemView.setClickable(true);
                    holder.setItemOnClickListener(m);
                    break;
                case Alarm:
                    holder.setViewVisibility(R.id.grid_img, View.VISIBLE);
                    holder.setImagetSrc(R.id.grid_img, R.drawable.icon_set_frag_clock);
                    holder.itemView.setClickable(true);
                    holder.setItemOnClickListener(m);
                    break;
                case WiFi:
                    holder.setViewVisibility(R.id.grid_img, View.VISIBLE);
                    holder.setImagetSrc(R.id.grid_img, R.drawable.icon_set_frag_wifi);
                    holder.itemView.setClickable(true);
                    holder.setItemOnClickListener(m);
                    break;
                case Shutdown:
                    holder.setViewVisibility(R.id.grid_img, View.VISIBLE);
                    holder.setImagetSrc(R.id.grid_img, R.drawable.icon_switch_on);
                    holder.itemView.setClickable(true);
                    holder.setItemOnClickListener(m);
                    break;
                case WhiteList:
                    holder.setViewVisibility(R.id.grid_img, View.VISIBLE);
                    holder.setImagetSrc(R.id.grid_img, R.drawable.icon_set_call_limit);
                    holder.itemView.setClickable(true);
                    holder.setItemOnClickListener(m);
                    break;
                case ForbidVideo:
                    holder.setViewVisibility(R.id.grid_img, View.VISIBLE);
                    holder.setImagetSrc(R.id.grid_img, R.drawable.app_forbid_video);
                    holder.itemView.setClickable(true);
                    holder.setItemOnClickListener(m);
                    break;
                case Friends:
                    holder.setViewVisibility(R.id.grid_img, View.VISIBLE);
                    holder.setImagetSrc(R.id.grid_img, R.drawable.icon_set_frag_find_watch);
                    holder.itemView.setBackgroundResource(R.drawable.menu_family_member_items);
                    holder.itemView.setClickable(true);
                    holder.setItemOnClickListener(m);
                    break;
                case Care:
                    holder.setViewVisibility(R.id.grid_img, View.VISIBLE);
                    holder.setImagetSrc(R.id.grid_img, R.drawable.icon_set_frag_specialtime);
                    holder.itemView.setClickable(true);
                    holder.setItemOnClickListener(m);
                    break;
                case ClassMode:
                    holder.setViewVisibility(R.id.grid_img, View.VISIBLE);
                    holder.setImagetSrc(R.id.grid_img, R.drawable.icon_set_frag_class);
                    holder.itemView.setClickable(true);
                    holder.setItemOnClickListener(m);
                    break;
                case RemoteRestart:
                    holder.setViewVisibility(R.id.grid_img, View.VISIBLE);
                    holder.setImagetSrc(R.id.grid_img, R.drawable.remote_restart);
                    holder.itemView.setClickable(true);
                    holder.setItemOnClickListener(m);
                    break;
                case FallOff:
                    holder.setViewVisibility(R.id.grid_img, View.VISIBLE);
                    holder.setImagetSrc(R.id.grid_img, R.drawable.icon_set_frag_fall_off);
                    holder.itemView.setClickable(true);
                    holder.setItemOnClickListener(m);
                    break;
                case ChangeAdmin:
                    holder.setViewVisibility(R.id.grid_img, View.VISIBLE);
                    holder.setImagetSrc(R.id.grid_img, R.drawable.change_admin);
                    holder.itemView.setClickable(true);
                    holder.setItemOnClickListener(m);
                    break;
                // Padding cells hide the icon but keep its space. The listener is cleared so a
                // recycled holder cannot keep an earlier entry's listener.
                case None:
                    holder.setViewVisibility(R.id.grid_img, View.INVISIBLE);
                    holder.itemView.setClickable(false);
                    holder.setItemOnClickListener(null);
                    break;
                // Covers the types without a case, such as Volume, Sms and FreshChat, which are
                // drawn as inert cells.
                default:
                    holder.setViewVisibility(R.id.grid_img, View.INVISIBLE);
                    holder.itemView.setClickable(false);
                    holder.setItemOnClickListener(null);
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public int getTitleRes() {
        return R.string.Setting;
    }


    /**
     * Sends one holder parameter per checkbox, with the new checked state as the value. The Pair
     * carries the paramName and the previous state (!isChecked) to the callback as its object
     * argument, so that a failure puts the switch back.
     */
    class SuperTextViewCheckboxClickListener extends SuperTextView.OnSuperTextViewClickListener {

        @Override
        public void onRightChoeckBoxClick(SuperTextView view) {
            boolean isChecked = view.getCbisChecked();
            switch (view.getId()) {
                case R.id.video_call_forbidden_super:
                    SWHttpApi.setHolderParam(mCallback, currentUser.getId(), currentHolder.getHolderId(), 8,
                            isChecked, new Pair<Object, Object>(8, !isChecked));
                    break;
                case R.id.shutdown_forbidden_super:
                    SWHttpApi.setHolderParam(mCallback, currentUser.getId(), currentHolder.getHolderId(), 7, isChecked,
                            new Pair<Object, Object>(7, !isChecked));
                    break;
                case R.id.watch_removal_alert_super:
                    SWHttpApi.setHolderParam(mCallback, currentUser.getId(), currentHolder.getHolderId(), 5, isChecked,
                            new Pair<Object, Object>(5, !isChecked));
                    break;

            }
        }

    }

    // updates the checkbox without triggering the click listener
    private void setCheckState(SuperTextView superTextView, boolean isChecked) {
        // The listener is removed before setCbChecked so this programmatic change does not reach
        // onRightChoeckBoxClick and send a parameter back to the server. The checkbox is left
        // clickable at the end.
        superTextView.setRightCheckboxIsClickable(false);
        superTextView.setOnSuperTextViewClickListener(null);
        superTextView.setRightCheckboxIsClickable(true);
        superTextView.setCbChecked(isChecked);
        // Reattaches the shared listener so later user toggles are sent again.
        superTextView.setOnSuperTextViewClickListener(onSuperTextViewClickListener);
    }

    /**
     * On success, only GET_DEVICE_PARAMS updates the UI. Any failure shows the server message if
     * there is one, otherwise a generic network error; a failed SET_DEVICE_PARAM puts its switch back.
     */
    public void onApiResult(boolean isSuccess, String tag, ApiEnum apiEnum, ReturnBean<?> returnBean, Object object) {
        if (isSuccess) {

            switch (apiEnum) {
                case GET_DEVICE_PARAMS:
                    // For GET_DEVICE_PARAMS the returned object must be a HolderSetting. Its three
                    // flags fill the video-call, removal-alert and shutdown switches.
                    HolderSetting setting = (HolderSetting) returnBean.getObject();
                    setCheckState(videoCallForbiddenSuper, setting.isForbidVideoCall());
                    setCheckState(removalAlertSuper, setting.isDeviceOffAlarm());
                    setCheckState(shutDownSuper, setting.isProhibitShutdown());
                    break;
                default:
                    break;
            }
        } else {
            if (apiEnum == ApiEnum.SET_DEVICE_PARAM && object instanceof Pair) {
                // The Pair comes from SuperTextViewCheckboxClickListener: first is the parameter
                // number, second is the state before the toggle.
                Pair<?, ?> pair = (Pair<?, ?>) object;
                int param = (Integer) pair.first;
                // Parameter 8 maps to the video-call switch, 7 to the shutdown switch, and any
                // other number to the removal-alert switch. Example: Pair(7, true) sets the
                // shutdown switch back to on.
                setCheckState(param == 8 ? videoCallForbiddenSuper : param == 7 ? shutDownSuper : removalAlertSuper,
                        (Boolean) pair.second);
            }
            // The switch has only a default branch, so every failure, including a reverted
            // SET_DEVICE_PARAM, ends with a toast.
            switch (apiEnum) {
                default:
                    if (returnBean != null && !StringUtil.isEmpty(returnBean.getMessage())) {
                        ToastUtil.show(mContext, returnBean.getMessage());
                    } else {
                        ToastUtil.show(mContext, getResources().getString(R.string.unknown_network_error));
                    }
                    break;
            }
        }
    }


}
