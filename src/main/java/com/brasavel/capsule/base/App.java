/*
 * Holds process-wide state in static fields. onCreate sets up Hawk storage and BaseApi and stores
 * the context that getAppSDDir uses. The lifecycle callbacks keep the list of live activities that
 * getActivity searches, and they count started activities to flag when the app is in the
 * background. Header values arrive through setHttpData and are read back by the getters, while the
 * signed-in user is kept in Hawk under KEY_USER_DATA. The device-type predicates build generation
 * groups out of isType checks and derive the feature flags from those groups.
 */
package com.brasavel.capsule.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.orhanobut.hawk.Hawk;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.constants.DeviceType;
import com.brasavel.capsule.constants.Extras;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.capsule.ui.friend.AddCapsuleActivity;
import com.brasavel.capsule.ui.launch.WelcomeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * The application: the signed-in user, the HTTP header data, the running activities and the
 * rules of what each device type can do.
 */
public class App extends Application implements Application.ActivityLifecycleCallbacks {
    /** The API host, with its trailing "/". It points at this machine; tests point it elsewhere. */
    public static String REAL_API_HOST = "http://127.0.0.1:8090/";
    /** The file host that login reports as fileUrl. */
    public static String REAL_FILE_HOST = "";
    /**
     * This is public and is written both by setHttpData and by exitToLogin, which resets it to an
     * empty string.
     */
    public static String Authorization = "";
    /**
     * This is null until onCreate runs, and getAppSDDir depends on it.
     */
    public static Context appContext;
    public static boolean isHuaweiPhone = false;
    /**
     * This is set by the started and stopped callbacks below.
     */
    public static boolean appRunBackGround = false;
    public static boolean isDownload = false;

    private static String version = "";
    private static String lang = "";
    private static String timezone = "";
    private static boolean cancelCall;
    private static boolean videoing;
    private static boolean haveVideoCall;
    private static boolean screenOn = true;
    private static boolean reCreatedWelcomeActivity;
    private static String appPushPeerId;
    private static String appPushChannelId;
    /**
     * Activities are added when created and removed when destroyed, so the list is kept in
     * creation order.
     */
    private static final List<Activity> activities = new LinkedList<Activity>();
    private int startedCount;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        // Hawk must be built before getUser, setUser or exitToLogin touch it, which is why this
        // comes first in onCreate.
        Hawk.init(this).build();
        BaseApi.init(this);
        isHuaweiPhone = IsHuaweiPhone();
        registerActivityLifecycleCallbacks(this);
    }

    public static boolean IsHuaweiPhone() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void setHttpData(String version, String authorization, String lang, String timezone, String clientId) {
        App.version = version;
        App.Authorization = authorization;
        App.lang = lang;
        App.timezone = timezone;
    }

    public static String getVersion() {
        return version;
    }

    public static String getAuthorization() {
        return Authorization;
    }

    public static String getLang() {
        return lang;
    }

    public static String getTimezone() {
        return timezone;
    }

    public static User getUser(Context context) {
        // Returns the user that setUser saved, or null when none was saved or after exitToLogin.
        return Hawk.get(Extras.KEY_USER_DATA, null);
    }

    public static void setUser(Context context, User user) {
        // For a null user the key is deleted rather than stored as null, so getUser falls back to
        // its null default.
        if (user == null) {
            Hawk.delete(Extras.KEY_USER_DATA);
        } else {
            Hawk.put(Extras.KEY_USER_DATA, user);
        }
    }

    /** Clears the signed-in user and goes back to the login form. */
    public static void exitToLogin(Activity activity) {
        // The stored user, the saved token and the in-memory header are all cleared before the
        // welcome screen starts, so it starts with no credentials.
        setUser(activity, null);
        Hawk.delete(WelcomeActivity.ACCESS_TOKEN);
        Authorization = "";
        Intent intent = new Intent(activity, WelcomeActivity.class);
        intent.putExtra(Extras.EXTRA_LOGOUT, true);
        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with NEW_TASK, and together they
        // empty the back stack beneath the welcome screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void showAddCapsule(Context context) {
        Intent intent = new Intent(context, AddCapsuleActivity.class);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startMain(Activity activity, boolean finish) {
        Intent intent = new Intent(activity, MainTabActivity.class);
        // CLEAR_TOP brings an existing MainTabActivity forward and finishes the activities above
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        if (finish) {
            activity.finish();
        }
    }

    /** Keeps the holders whose device types the app supports. */
    public static List<HolderBean> processHolderList(Context context, List<HolderBean> list) {
        // Always returns a new list that keeps the input order; a null input gives an empty list.
        List<HolderBean> beans = new ArrayList<HolderBean>();
        if (list != null) {
            for (HolderBean h : list) {
                // Android watches are kept even when isSupportDevice rejects their type.
                if (DeviceType.isSupportDevice(h.getDevicetype()) || isAndroidDevice(h.getDevicetype())) {
                    beans.add(h);
                }
            }
        }
        return beans;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T getActivity(Class<T> cls) {
        // Returns the oldest live instance, because the list is in creation order; returns null
        // when none is alive.
        for (Activity a : activities) {
            if (cls.isInstance(a)) {
                return (T) a;
            }
        }
        return null;
    }

    public static String getAppSDDir(String type) {
        // getExternalFilesDir returns null when shared storage is unavailable, and the app's
        // internal files folder is used instead.
        File dir = appContext.getExternalFilesDir(type);
        if (dir == null) {
            dir = new File(appContext.getFilesDir(), type);
        }
        // mkdirs creates the folder on first use and leaves an existing folder as it is.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getSdCardPath(Context context) {
        File dir = context.getExternalCacheDir();
        // Falls back to the internal cache when the external cache is unavailable.
        return (dir != null ? dir : context.getCacheDir()).getAbsolutePath();
    }

    private static boolean isType(String deviceType, String... types) {
        // A null type never matches, and the comparison is exact, case-sensitive string equality.
        return deviceType != null && Arrays.asList(types).contains(deviceType);
    }

    public static boolean isCandy(String t) {
        return isType(t, DeviceType.DEVICE_TYPE_CANDY1, DeviceType.DEVICE_TYPE_CANDY2, DeviceType.DEVICE_TYPE_CANDY2C);
    }

    public static boolean isBabyK5(String t) {
        return isType(t, DeviceType.DEVICE_TYPE_K5, DeviceType.DEVICE_TYPE_K5S);
    }

    public static boolean isBabyK6(String t) {
        return isType(t, DeviceType.DEVICE_TYPE_K6);
    }

    public static boolean isBabyK7(String t) {
        return isType(t, DeviceType.DEVICE_TYPE_K7);
    }

    public static boolean isBabyK8(String t) {
        return isType(t, DeviceType.DEVICE_TYPE_K8C, DeviceType.DEVICE_TYPE_K8W);
    }

    /**
     * The first generation: the candy watches, K1, K2 and the student card. The K1 Wi-Fi (type 8)
     * is not one: the settings tab and the home tile ask for it after this, to give it its own
     * followers and family numbers screen.
     */
    public static boolean isGen1(String t) {
        return isCandy(t) || isType(t, DeviceType.DEVICE_TYPE_K1, DeviceType.DEVICE_TYPE_K2,
                DeviceType.DEVICE_TYPE_K2C, DeviceType.DEVICE_TYPE_STUDENTCARD);
    }

    public static boolean isGen2(String t) {
        // Any non-null type that is not listed in isGen1 or isAndroidDevice counts as second
        // generation, including types this class never names.
        return t != null && !isGen1(t) && !isAndroidDevice(t);
    }

    /** The watches that run Android. */
    public static boolean isAndroidDevice(String t) {
        return isType(t, DeviceType.DEVICE_TYPE_K10, DeviceType.DEVICE_TYPE_K10_PRO, DeviceType.DEVICE_TYPE_K11,
                DeviceType.DEVICE_TYPE_K15);
    }

    /**
     * Every has* check and remoteStart returns false for a null type, so a missing type shows none
     * of these features.
     */
    public static boolean hasChat(String t) {
        return t != null && !isCandy(t);
    }

    /** False for the smart watches that chat through the "2" endpoints (GET_CHAT_LIST2, SEND_CHAT_MSG2). */
    public static boolean hasMsg(String t) {
        return t != null && !isType(t, DeviceType.DEVICE_TYPE_K8C, DeviceType.DEVICE_TYPE_K8W, DeviceType.DEVICE_TYPE_K11);
    }

    /** The K5 types have the alarms in the step counter's place. */
    public static boolean hasStepCount(String t) {
        // Android watches are let in separately, because isGen2 excludes them.
        return (isGen2(t) && !isBabyK5(t)) || isAndroidDevice(t);
    }

    public static boolean hasAlarm(String t) {
        return t != null && !isCandy(t);
    }

    /** Type 41 lists change admin in its own rows; the other Android watches have none. */
    public static boolean hasChangeAdmin(String t) {
        return isGen2(t);
    }

    public static boolean hasClassMode(String t) {
        return t != null && !isCandy(t);
    }

    public static boolean hasConcernTime(String t) {
        return isGen2(t);
    }

    public static boolean hasContacts(String t) {
        return t != null;
    }

    public static boolean hasFriends(String t) {
        return isGen2(t);
    }

    public static boolean hasGeofencing(String t) {
        return t != null;
    }

    public static boolean hasShutdown(String t) {
        return t != null && !isCandy(t);
    }

    public static boolean hasTrackingMode(String t) {
        // Only the Android watches lose tracking mode; every other non-null type keeps it.
        return t != null && !isAndroidDevice(t);
    }

    public static boolean remoteStart(String t) {
        return isGen2(t) || isAndroidDevice(t);
    }

    /**
     * The call, video, screen and push fields below are static and unsynchronized, and are read
     * and written without locking.
     */
    public static void setCancelCall(boolean cancel) {
        cancelCall = cancel;
    }

    public static boolean isCancelCall() {
        return cancelCall;
    }

    public static void setIsVideoing(boolean isVideoing) {
        videoing = isVideoing;
    }

    public static boolean isVideoing() {
        return videoing;
    }

    public static void setHaveVideoCall(boolean have) {
        haveVideoCall = have;
    }

    public static void setIsScreenOn(boolean isScreenOn) {
        screenOn = isScreenOn;
    }

    public static void setReCreatedWelcomeActivity(boolean reCreated) {
        reCreatedWelcomeActivity = reCreated;
    }

    public static void setAppPushPeerId(String peerId) {
        appPushPeerId = peerId;
    }

    public static void setAppPushChannelId(String channelId) {
        appPushChannelId = channelId;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Runs before the activity's own onCreate finishes, so getActivity can find it from then
        // on.
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        // Any start puts the app back in the foreground.
        appRunBackGround = false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // The app counts as in the background only once every started activity has stopped.
        // Example: A starts (1), B starts (2), A stops (1) keeps it in the foreground, and B stops
        // (0) sends it to the background.
        appRunBackGround = startedCount <= 0;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
