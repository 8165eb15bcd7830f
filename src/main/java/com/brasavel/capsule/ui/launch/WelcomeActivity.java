/*
 * Drives the app's launch screen through three visual states: a splash, a swipeable guide shown
 * once per new version, and a login form. onCreate first fills the shared HTTP statics and asks
 * for location and storage permissions. After a delay it calls nextStep with any cached User,
 * which either opens the next screen or starts the guide or the splash animation, whose end
 * reveals the login form. Logging in is a two-call chain through onApiResult: the token request,
 * then the user-info request, whose result is cached and passed to nextStep again.
 */
package com.brasavel.capsule.ui.launch;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.orhanobut.hawk.Hawk;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.Oauth2LoginBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.setting.UserInfoActivity;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.ImageUtils;
import com.brasavel.utils.MD5;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.edittext.CommonEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks,
        EasyPermissions.RationaleCallbacks {

    /**
     * setState stores only STATE_GUIDE and STATE_LOGIN in mState, and onBackPressed switches on
     * these values.
     */
    private static final int STATE_SPLASH = 0;
    private static final int STATE_GUIDE = 1;
    private static final int STATE_LOGIN = 2;
    /**
     * Also used as the splash logo animation length, so the login form appears one second after
     * the animation starts.
     */
    private static final long TIME_DELAYED = 1000;
    /**
     * Splash wait used when some permission is still missing, leaving time to answer the system
     * dialog before nextStep runs.
     */
    private static final long TIME_DELAYED_NO_PERMISSION = 8000;
    /**
     * Hawk key holding the last version code for which the guide was shown.
     */
    private static final String VERSION_PREF = "version";

    private static final int REQUEST_REGISTER = 101;
    private static final int REQUEST_FORGET = 102;

    /**
     * Shared by the permission request and the AfterPermissionGranted annotation, so
     * EasyPermissions can re-run requestPermissionTask once every permission in the request is
     * granted.
     */
    private static final int ARRAY_PERM = 124;

    public static final String CLIENT_ID = "client_id";
    public static final String CLIENT_SECRET = "client_secret";
    public static final String ACCESS_TOKEN = "access_token";

    private static final String UPTOKEN = "uptoken";

    private static final String FILEURL = "fileurl";

    public static final String MOBILE = "mobile";

    /**
     * Statics filled by initHttpBaseData and read by login when it sends the token request;
     * Authorization is updated again after a successful login.
     */
    public static String client_id;
    public static String client_secret;
    public static String version;
    public static String Authorization;
    public static String timezone;
    public static String lang;

    @ViewInject(R.id.act_login_layout_splash)
    private View mSplashLayout;
    @ViewInject(R.id.act_login_layout_login)
    private View mLoginLayout;
    @ViewInject(R.id.act_login_iv_splashlogo)
    private ImageView mSplashLogo;
    @ViewInject(R.id.act_login_tv_welcome)
    private TextView mSplashTv;
    @ViewInject(R.id.act_login_iv_loginlogo)
    private ImageView mLoginLogo;
    @ViewInject(R.id.act_login_edt_username)
    private CommonEditText mUsernameEdt;
    @ViewInject(R.id.act_login_edt_password)
    private CommonEditText mPasswordEdt;
    @ViewInject(R.id.welcom_guide_pager)
    private ViewPager mPager;

    /**
     * Read by onBackPressed to decide whether Back is ignored, skips the guide, or leaves the
     * screen.
     */
    private int mState = STATE_SPLASH;
    private String mUserName = null;
    /**
     * After login runs this holds the MD5 hash rather than the typed text, and that hash is what
     * gets stored as the User password.
     */
    private String mPassword = null;
    private String mobile;

    /**
     * hasAllPermissions requires all four to be granted; missing any one lengthens the splash wait
     * and triggers the request.
     */
    static final String[] PERMISSION_ARRAY = new String[]{
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_welcome);
        ViewUtils.inject(this);

        // Runs before anything else because login and the App-wide HTTP data read these statics.
        initHttpBaseData();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// Android版本大于等于6.0
            requestPermissionTask();//检查相应的权限
        } else {
            ImageUtils.init(this, App.getAppSDDir(Environment.DIRECTORY_PICTURES), R.drawable.follow_member_default, R.drawable.follow_member_default);
        }
        // Only the key-up of Enter submits, so one press doesn't send two logins; returning true
        // consumes the key.
        mPasswordEdt.setOnKeyListener(new CommonEditText.OnCommonEditTextKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    login(true);
                    return true;
                }
                return false;
            }
        });


        // A logout relaunch goes straight to the login form and skips the cached-user check, so
        // the previous account is not logged back in automatically.
        if (getIntent().getBooleanExtra("isLogout", false)) {
            setState(STATE_LOGIN);
        } else {
            if (hasAllPermissions()) {
                // The user is read when the task runs, not now; with a cached user the wait is
                // halved to 500 ms, without one it is 1000 ms.
                mSplashLayout.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        nextStep(App.getUser(WelcomeActivity.this));
                    }
                }, (App.getUser(this) == null) ? TIME_DELAYED : TIME_DELAYED / 2);
            } else {
                mSplashLayout.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        nextStep(App.getUser(WelcomeActivity.this));
                    }
                }, TIME_DELAYED_NO_PERMISSION);
            }

        }
    }

    private void initHttpBaseData() {
        // For example, a version code of 57 gives "android-57".
        version = "android-" + CommonUtils.getVersionCode(this);
        // Empty until a login stores a token under ACCESS_TOKEN.
        Authorization = Hawk.get(ACCESS_TOKEN, "");

        // Language comes from the resource configuration and country from the default locale, so
        // "zh" and "CN" give "zh-CN".
        lang = getResources().getConfiguration().locale.getLanguage() + "-" + Locale.getDefault().getCountry();
        timezone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);

        client_id = Hawk.get(CLIENT_ID, "YOUR_CLIENT_ID");

        // Pushes the same values into App so other requests send the same data.
        App.setHttpData(version, Authorization, lang, timezone, client_id);
    }

    /**
     * Slides the splash logo onto the login logo's position and drops the welcome text off the
     * bottom of the screen. When the logo animation ends, the login form is shown, so the logo
     * appears to land in place. The views must already be laid out for getLocationOnScreen to
     * return real positions, which is why this only runs from delayed or click callbacks.
     */
    private void startSplashAnimation() {
        int[] splashLogoLocation = new int[2];
        mSplashLogo.getLocationOnScreen(splashLogoLocation);
        int[] loginLogoLocation = new int[2];
        mLoginLogo.getLocationOnScreen(loginLogoLocation);
        int[] splashTextLocation = new int[2];
        mSplashTv.getLocationOnScreen(splashTextLocation);

        // Vertical offset only: a splash logo at y=800 and a login logo at y=300 give -500, moving
        // the logo up 500 pixels.
        TranslateAnimation logoAnim = new TranslateAnimation(0, 0, 0, loginLogoLocation[1] - splashLogoLocation[1]);
        // Distance from the text's top to the screen bottom, so the text ends just off screen.
        TranslateAnimation textAnim = new TranslateAnimation(0, 0, 0, ScreenUtils.getScreenHeight(this) - splashTextLocation[1]);
        logoAnim.setDuration(TIME_DELAYED);
        logoAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setState(STATE_LOGIN);
            }
        });
        // One millisecond shorter so the text finishes before the logo's end listener swaps
        // layouts.
        textAnim.setDuration(TIME_DELAYED - 1);
        textAnim.setInterpolator(new AccelerateInterpolator(2));
        mSplashLogo.startAnimation(logoAnim);
        mSplashTv.startAnimation(textAnim);
    }

    private void setState(int state) {
        switch (state) {
            case STATE_SPLASH:
                // INVISIBLE rather than GONE keeps the login layout measured, so the login logo
                // still has a screen position for the splash animation to target.
                mLoginLayout.setVisibility(View.INVISIBLE);
                mPager.setVisibility(View.GONE);
                mSplashLayout.setVisibility(View.VISIBLE);
                break;
            case STATE_GUIDE:
                mState = STATE_GUIDE;
                mPager.setVisibility(View.VISIBLE);
                mLoginLayout.setVisibility(View.INVISIBLE);

                // A fresh adapter is set each time this state is entered, building all guide pages
                // at once.
                mPager.setAdapter(new GuidePagerAdapter(this));
                break;
            case STATE_LOGIN:
                mState = STATE_LOGIN;
                mSplashLayout.setVisibility(View.GONE);
                mPager.setVisibility(View.GONE);
                mLoginLayout.setVisibility(View.VISIBLE);
                // Prefills the last account saved by nextStep.
                String account = Hawk.get("pref_account", null);
                mUsernameEdt.setText(account);
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure: empty user name, a name that fails
     * CommonUtils.isEmail, then empty password; showToast only controls whether the failing check
     * is reported. When all pass, the request is sent and a progress dialog is shown, which
     * onApiResult dismisses.
     */
    private void login(boolean showToast) {
        mUserName = mUsernameEdt.getText().toString().trim();
        mPassword = mPasswordEdt.getText().toString();

        if (StringUtil.isEmpty(mUserName)) {
            if (showToast) {
                ToastUtil.show(this, R.string.login_username_empty);
            }
        } else if (!CommonUtils.isEmail(mUserName)) {
            if (showToast) {
                ToastUtil.show(this, R.string.register_first_step_false_number);
            }
        } else if (StringUtil.isEmpty(mPassword)) {
            if (showToast) {
                ToastUtil.show(this, R.string.login_password_empty);
            }
        } else {
            User user = App.getUser(this);
            // Logging in with a different account than the cached one clears the local database
            // first.
            if (user != null && !mUserName.equals(user.getMobile())) {
                DBAdapter.delAllData(this);
            }
            Hawk.put(CLIENT_ID, client_id);
            // The hash replaces the member value and is what later goes into the cached User.
            mPassword = MD5.MD5Hash(mPassword);
            SWHttpApi.oauth2TokenLogin(this, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", CommonUtils.respaceAtoJ(mUserName), mPassword, version, lang, timezone);
            ProgressHUD.showProgress(this, R.string.login_logining);
        }
    }

    /**
     * With a cached user, refills the form from it and saves the account for the login form. It
     * then opens UserInfoActivity and finishes this screen when the user has no tel, or opens the
     * main screen otherwise. Without a user, the guide is shown once per newer version and the
     * splash animation otherwise.
     */
    private void nextStep(User user) {
        if (user != null) {
            mUsernameEdt.setText(CommonUtils.respaceJtoA(user.getMobile()));
            // Puts the stored password into the field, which is the MD5 hash saved at login.
            mPasswordEdt.setText(user.getPassword());
            Hawk.put("pref_account", mUsernameEdt.getText().toString());
            if(StringUtil.isEmpty(user.getTel())){
                Intent intent = new Intent(this, UserInfoActivity.class);
                intent.putExtra("requested_by_app", true);
                startActivity(intent);
                finish();
            }else {
                App.startMain(this, true);
            }
        } else {
            int lastVersion = Hawk.get(VERSION_PREF, 0);
            int code = CommonUtils.getVersion(this);
            // With nothing stored, lastVersion is 0, so version code 12 shows the guide and stores
            // 12; the next launch with 12 goes to the splash animation.
            if (code > lastVersion) {
                Hawk.put(VERSION_PREF, code);
                setState(STATE_GUIDE);
            } else {
                startSplashAnimation();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child screen changes nothing here.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_REGISTER:
                // The registered credentials are written into the fields because login re-reads
                // the fields rather than these members.
                mUserName = data.getStringExtra("username");
                mPassword = data.getStringExtra("password");
                mUsernameEdt.setText(mUserName);
                mPasswordEdt.setText(mPassword);
                setState(STATE_SPLASH);
                login(true);
                break;
            case REQUEST_FORGET:
                // Returns to the form with the name the reset screen sent back.
                mUserName = data.getStringExtra("username");
                setState(STATE_LOGIN);
                mUsernameEdt.setText(mUserName);
                break;
            case AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE:
                String yes = getString(R.string.yes);
                String no = getString(R.string.no);
                break;
        }
    }

    /**
     * Binds this handler to the three login buttons and the listed ids; the guide's start button
     * is wired separately by GuidePagerAdapter.
     */
    @OnClick({R.id.act_login_btn_forget, R.id.act_login_btn_login, R.id.act_login_btn_register, 2131296342, 2131296341, 2131296955, 2131296957, 2131296956})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Start button on the guide's last page: skip to the splash and animate into the login
            // form.
            case R.id.btn_start:
                setState(STATE_SPLASH);
                startSplashAnimation();
                break;
            case R.id.act_login_btn_forget:
                mUserName = mUsernameEdt.getText().toString().trim();
                Intent intent = new Intent();
                // The current name is passed so the reset screen can prefill it; its result
                // arrives as REQUEST_FORGET.
                intent.setClass(this, ForgotPasswordActivity.class);
                intent.putExtra("username", mUserName);
                startActivityForResult(intent, REQUEST_FORGET);
                break;
            case R.id.act_login_btn_login:
                login(true);
                break;
            case R.id.act_login_btn_register:
                startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_REGISTER);
                break;
        }
    }


    @Override
    public void onApiResult(boolean success, String ret, ApiEnum action, ReturnBean<?> bean, Object data) {
        // Every success dismisses the progress dialog, including the token step that immediately
        // starts the user-info request.
        if (success) {
            ProgressHUD.dismissProgress(this);
            switch (action) {
                case OAUTH2_LOGIN:
                    // The token response supplies the access token, upload token and file host.
                    // The token is set in both App and this class's static, and all three values
                    // are persisted in Hawk for later launches.
                    Oauth2LoginBean loginBean = (Oauth2LoginBean) bean.getObject();
                    App.Authorization = Authorization = loginBean.getAccess_token();
                    App.REAL_FILE_HOST = loginBean.getFileUrl();
                    Hawk.put(ACCESS_TOKEN, loginBean.getAccess_token());
                    Hawk.put(UPTOKEN, loginBean.getUpToken());
                    Hawk.put(FILEURL, loginBean.getFileUrl());

                    // Second step of login: fetch the profile for the member id returned with the
                    // token.
                    SWHttpApi.getUserInfo(this, loginBean.getMemberId());
                    break;
                case GET_USERINFO:

                    Oauth2LoginBean oauth2LoginBean = (Oauth2LoginBean) bean.getObject();

                    // mPassword still holds the hash computed in login, so the cached User stores
                    // the hash.
                    User user = new User();
                    user.setId((int) oauth2LoginBean.getMemberId());
                    user.setPassword(mPassword);
                    user.setAlias(oauth2LoginBean.getAlias());
                    user.setNickName(oauth2LoginBean.getNickName());
                    user.setMobile(oauth2LoginBean.getMobile());
                    user.setAvatar(oauth2LoginBean.getAvatar());
                    user.setGender(oauth2LoginBean.getGender());
                    user.setTel(oauth2LoginBean.getTel());

                    App.setUser(this, user);
                    // Takes the same path as a launch with a cached user.
                    nextStep(user);
                    break;
            }
        } else {
            if (bean != null) {
                // Code "20002" gets its own message; any other server error code is reported as a
                // wrong user name or password, and a missing bean as a network error.
                if (bean.getCode().equals("20002")) {
                    ProgressHUD.dismissProgress(this, false, R.string.no_has_member);
                } else {
                    ProgressHUD.dismissProgress(this, false, R.string.userorpassword_error);
                }
            } else {
                ProgressHUD.dismissProgress(this, false, R.string.unknown_network_error);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    /**
     * Builds every guide page up front from one layout, one page per background image; the view
     * list doubles as the page objects.
     */
    private class GuidePagerAdapter extends PagerAdapter {

        private int[] pic_bg = {
                R.drawable.welcome1,
                R.drawable.welcome2,
                R.drawable.welcome3,
                R.drawable.welcome4,
                R.drawable.welcome5
        };

        private List<View> listViews;

        public GuidePagerAdapter(Context context) {
            listViews = new ArrayList<View>();
            for (int i = 0; i < pic_bg.length; i++) {

                View view = LayoutInflater.from(context).inflate(
                        R.layout.navigation_last_page, null);
                view.findViewById(R.id.image_welcome_bg).setBackgroundResource(pic_bg[i]);

                Button btn_start = (Button) view.findViewById(R.id.btn_start);
                TextView tv_title = (TextView) view.findViewById(R.id.tv_wel_page_title);
                TextView tv_content = (TextView) view.findViewById(R.id.tv_wel_page_content);
                // Title and content strings are resolved through CommonUtils.getRecourseId from a
                // base name and the 1-based page number i + 1.
                tv_title.setText(getResources().getText(CommonUtils.getRecourseId(WelcomeActivity.this, "welPageTitle", "string", i + 1)));
                tv_content.setText(getResources().getText(CommonUtils.getRecourseId(WelcomeActivity.this, "welPageContent", "string", i + 1)));

                // Only the last page shows the start button, and it is routed to this activity's
                // onClick under btn_start.
                if (i == pic_bg.length - 1) {
                    btn_start.setVisibility(View.VISIBLE);
                    btn_start.setOnClickListener(WelcomeActivity.this);
                } else {
                    btn_start.setVisibility(View.INVISIBLE);
                }

                listViews.add(view);
            }
        }

        public int getCount() {
            return listViews.size();
        }

        public void destroyItem(ViewGroup container, int position, Object obj) {
            // Removes the page view from the container but keeps it in listViews, so it can be
            // re-added when the page comes back.
            container.removeView(listViews.get(position));
        }

        @SuppressWarnings("deprecation")
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(listViews.get(position), 0);
            return listViews.get(position);
        }

        public boolean isViewFromObject(View view, Object object) {
            // The page object is the view itself, so an identity check is enough.
            return view == object;
        }
    }


    @Override
    public void onBackPressed() {
        // Back is ignored during the splash, skips ahead from the guide, and only leaves the
        // screen from the login form.
        switch (mState) {
            case STATE_SPLASH:
                break;
            case STATE_GUIDE:
                setState(STATE_SPLASH);
                startSplashAnimation();
                break;
            case STATE_LOGIN:
                super.onBackPressed();
                break;
        }
    }

    /**
     * 动态申请权限
     */
    @AfterPermissionGranted(ARRAY_PERM)
    public void requestPermissionTask() {
        // Also re-entered by EasyPermissions after the request completes with everything granted,
        // which is when image setup runs on Android 6 to 9.
        if (hasAllPermissions()) {// 有所有的权限
            // 图片使用的相关内容
            ImageUtils.init(this, App.getAppSDDir(Environment.DIRECTORY_PICTURES), R.drawable.follow_member_default, R.drawable.follow_member_default);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {//Android版本大于等于6.0小于10.0
                EasyPermissions.requestPermissions(this, getString(R.string.please_allow_permission), ARRAY_PERM, PERMISSION_ARRAY);
            } else {
                // From Android 10 on, image setup runs right away without waiting for the answer.
                EasyPermissions.requestPermissions(this, getString(R.string.please_allow_permission), ARRAY_PERM, PERMISSION_ARRAY);
                ImageUtils.init(this, App.getAppSDDir(Environment.DIRECTORY_PICTURES), R.drawable.follow_member_default, R.drawable.follow_member_default);
            }
        }
    }

    // 如果有所有的权限，则返回true
    private boolean hasAllPermissions() {
        return EasyPermissions.hasPermissions(this, PERMISSION_ARRAY);
    }

    // 默认权限请求成功的回调处理
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Below Android 10, image setup waits for this callback; from 10 on it already ran when
        // the request was made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {//Android版本小于10.0
            // 图片使用的相关内容
            ImageUtils.init(this, App.getAppSDDir(Environment.DIRECTORY_PICTURES), R.drawable.follow_member_default, R.drawable.follow_member_default);
        }
    }

    // 默认权限请求失败的回调处理
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding is what makes EasyPermissions call the granted or denied callback and re-run
        // requestPermissionTask.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
    }

    @Override
    public void onRationaleDenied(int requestCode) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Records in App that this screen was destroyed.
        App.setReCreatedWelcomeActivity(true);
    }
}
