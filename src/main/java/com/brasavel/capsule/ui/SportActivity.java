/*
 * Shows a holder's step statistics: an all-time step total, the shown day's steps against a goal,
 * distance, calories and achievement badges, with day navigation, goal editing and screenshot
 * sharing. Setup runs in handleIntent, which requests reward info, builds the calendar popup, goal
 * dialog and option menu, and then posts messages to myHandler. Step loading goes through
 * myHandler: MSG_GET_TOTAL and MSG_GET_DATA issue sportCount requests, onApiResult turns the
 * responses into MSG_INIT_* messages, and initData or the goal branch update the views.
 * currentTimeInMillis records which day is shown; getLastDate, getNextDate and OnItemClick move it
 * before MSG_GET_DATA is posted.
 */
package com.brasavel.capsule.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.content.FileProvider;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.orhanobut.hawk.Hawk;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.StepCount;
import com.brasavel.capsule.bean.StepRewardInfoBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.constants.Extras;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.map.CalendarPopView;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.ImageUtils;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.CalendarView;
import com.brasavel.widget.CircularProgressBar;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.TextEditDialog;
import com.brasavel.widget.popupmenu.OptionMenu;
import com.brasavel.widget.popupmenu.OptionMenuView;
import com.brasavel.widget.popupmenu.PopupMenuView;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * @Description: 运动
 */
public class SportActivity extends BaseActivity implements View.OnClickListener, CalendarView.OnItemClickListener {

    /**
     * Date label above the day views; it shows the today string or the MM-dd of
     * currentTimeInMillis, and clicking it toggles the calendar popup.
     */
    @ViewInject(R.id.tvCalendar)
    private TextView tvCalendar;

    /**
     * All-time step total, filled only from the type 4 sportCount response.
     */
    @ViewInject(R.id.tvStepCount)
    private TextView tvStepCount;

    /**
     * Goal progress in percent; callers clamp the value to 0.1..100 before setting it.
     */
    @ViewInject(R.id.stepProgress)
    private CircularProgressBar stepProgress;

    /**
     * Holds the formatted stepsGoal string, or is empty when there is no goal; the set-target menu
     * reads the number back out of this text.
     */
    @ViewInject(R.id.tvTargetSteps)
    private TextView tvTargetSteps;

    /**
     * Step count of the shown day; the goal branch of myHandler parses it back to an int to
     * recompute progress.
     */
    @ViewInject(R.id.tvTodaySteps)
    private TextView tvTodaySteps;

    /**
     * Distance of the shown day, in meters or converted to miles depending on the METRIC_METERS
     * preference.
     */
    @ViewInject(R.id.tvDistance)
    private TextView tvDistance;

    @ViewInject(R.id.tvUnitDistance)
    private TextView tvUnitDistance;

    @ViewInject(R.id.tvCalorie)
    private TextView tvCalorie;

    /**
     * Badge row; a click opens the achievement list.
     */
    @ViewInject(R.id.achievenments_liner)
    private LinearLayout achieveLiner;

    @ViewInject(R.id.total_distance)
    private ImageView totalDistanceImage;

    @ViewInject(R.id.total_days)
    private ImageView totalDaysImage;

    @ViewInject(R.id.steps_in_one_day)
    private ImageView oneDayImage;

    /**
     * Popup opened by the right title-bar button; its menu resource depends on whether the holder
     * is an admin.
     */
    private PopupMenuView menuView;

    /**
     * Captured as a bitmap when the share item is chosen.
     */
    @ViewInject(R.id.contentFrame)
    private View rootView;

    /**
     * Day currently shown, in epoch millis; 0 counts as unset and is replaced by the current time
     * in getLastDate and getNextDate.
     */
    private long currentTimeInMillis;
    /**
     * Holder and user come from the intent extras; handleIntent stops before any request when
     * either is null.
     */
    private HolderBean currentHolder;
    private User currentUser;
    private TextEditDialog setTargetDialog;

    /**
     * Date popup with this activity as its item listener, so date picks arrive in OnItemClick.
     */
    private CalendarPopView mCalendarView;
    /**
     * Latest reward info from GET_STEP_REWARD_INFO; setAchieveIco writes badge position flags into
     * it, and it is handed to the achievement list.
     */
    private StepRewardInfoBean mStepInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithRightImg(R.layout.act_sport,
                R.string.stepsTitle, R.drawable.icon_sport_setting, this, true);
        ViewUtils.inject(this);
        handleIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent so that handleIntent, which reads getIntent(), sees
        // the new extras.
        setIntent(intent);
        handleIntent();
    }

    /**
     * Reads the holder and user extras and bails out when either is missing; otherwise it rebuilds
     * the popup, dialog and menu and queues the first data loads. A missing user sends the app to
     * login, and a missing holder shows the add-capsule screen and closes this one.
     */
    private void handleIntent() {
        currentHolder = (HolderBean) getIntent()
                .getSerializableExtra("current_holder");
        currentUser = (User) getIntent()
                .getSerializableExtra("current_user");
        if (currentUser == null) {
            App.exitToLogin(this);
            return;
        }
        if (currentHolder == null) {
            App.showAddCapsule(this);
            finish();
            return;
        }
        // Reward info for today is requested first; the response comes back in onApiResult as
        // GET_STEP_REWARD_INFO and drives the badge icons.
        SWHttpApi.getStepRewardInfo(this,currentHolder.getHolderId(),currentUser.getId(),getCurrentDate());
        // Resets the shown day to now, so day navigation starts from today.
        currentTimeInMillis = System.currentTimeMillis();
        mCalendarView = new CalendarPopView(this, this);
        // The goal dialog takes numeric input of at most 8 characters, so the largest value,
        // 99999999, still fits in an int.
        setTargetDialog = TextEditDialog.builder(this)
                .setTitle(getResources().getString(R.string.stepsSetGoal))
                .setDefaultText("").setHintText(R.string.stepsInputGoalHint)
                .setLimit("[，,#]")
                .setMaxlength(8)
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .setGravity(Gravity.CENTER)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog instanceof TextEditDialog) {
                                    String text = ((TextEditDialog) dialog).getCurrentText();
                                    // Empty or non-positive input shows the hint again and returns
                                    // before dismiss is called, so the dialog stays open for a new
                                    // entry.
                                    if (StringUtil.isEmpty(text) || Integer.valueOf(text) <= 0) {
                                        ToastUtil.show(SportActivity.this,
                                                R.string.stepsInputGoalHint);
                                        return;
                                    } else {
                                        // The new goal goes to the server, and the saving progress
                                        // is dismissed when UPDATE_SPORT_GOAL comes back in
                                        // onApiResult.
                                        SWHttpApi.updateSportGoal(SportActivity.this,
                                                currentHolder.getHolderId(), Integer.valueOf(text));
                                        ProgressHUD.showProgress(SportActivity.this,
                                                R.string.saving);
                                    }
                                }
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        // Admins get the sport_options menu resource; everyone else gets photo_share.
        if (currentHolder != null && currentHolder.isAdmin()) {
            menuView = new PopupMenuView(this, R.menu.sport_options,
                    new MenuBuilder(this));
        } else {
            menuView = new PopupMenuView(this, R.menu.photo_share,
                    new MenuBuilder(this));
        }
        menuView.setOrientation(LinearLayout.VERTICAL);
        menuView.setOnMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {

            @Override
            public boolean onOptionMenuClick(int position, OptionMenu menu) {
                switch (menu.getId()) {
                    case R.id.menuSetTarget:
                    // The target text is the formatted stepsGoal string, and the number starts
                    // where %1$d sits in the template; for example, a template "Goal: %1$d"
                    // formatted as "Goal: 8000" gives index 6, leaving "8000". Empty text goes
                    // into the dialog unchanged.
                    String sourceText = tvTargetSteps.getText().toString();
                    if (!StringUtil.isEmpty(tvTargetSteps.getText().toString())) {
                        int index = getString(R.string.stepsGoal).indexOf("%1$d");
                        sourceText = sourceText.substring(index);
                    }
                    setTargetDialog.setCurrentText(sourceText);
                    setTargetDialog.show();
                    break;

                    case R.id.menuShare:
                        // The content view is captured, written as a JPEG at quality 100 under the
                        // app pictures directory with a timestamped name, then offered to a share
                        // chooser.
                        Bitmap bitmap = ScreenUtils.takeScreenShot(rootView);
                        String pathName = App.getAppSDDir(Environment.DIRECTORY_PICTURES) + "/babyPicture" + System.currentTimeMillis() + ".jpg";
                        if (ImageUtils.writeToFile(pathName, bitmap, 100)) {
                            Intent picture = new Intent(Intent.ACTION_SEND);
                            File fp = new File(pathName);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Uri photoUri = FileProvider.getUriForFile((getApplication()), "com.oaxis.myfirstfone.fileProvider",
                                        fp);
                                picture.putExtra(Intent.EXTRA_STREAM, photoUri);
                            } else {
                                Uri uri = Uri.fromFile(fp);
                                picture.putExtra(Intent.EXTRA_STREAM, uri);
                            }
                            picture.setType("image/*");
                            Intent intent = Intent.createChooser(picture, "Share screen shot");
                            // The chooser starts only if some activity can handle the send intent.
                            if (picture.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            }
                        } else {
                            LogUtils.e(getString(R.string.share_error));
                        }
                        // The bitmap is recycled whether the write succeeded or failed.
                        bitmap.recycle();
                        break;
                    default:
                        break;
                }
                // Returning true marks each menu click as handled.
                return true;
            }
        });
        // Views are reset to zero before any data arrives, then the total request and the today
        // request are queued on myHandler in that order.
        initData(null,0);
        myHandler.sendEmptyMessage(MSG_GET_TOTAL);
        Message msg = myHandler.obtainMessage();
        msg.what = MSG_GET_DATA;
        msg.obj = getCurrentDate();
        myHandler.sendMessage(msg);
    }

    // type: 4 为总计, 其他为单日数据
    private void initData(StepCount stepCount,int type) {
        // A null stepCount resets every display to zero and the progress to 0.1. Type 4 updates
        // only the total step count; any other type fills the day views.
        if (stepCount != null) {
            if(type == 4) {
                tvStepCount.setText(stepCount.getStepValue()+"");
            }else {
                // Progress is steps over plan as a percent, clamped to 0.1..100: 2500 of 10000
                // gives 25.0, 12000 of 10000 gives 100, and zero steps or no plan stays at 0.1, so
                // the bar never shows as empty.
                float percent = 0.1F;
                if (stepCount.getPlanValue() > 0) {
                    percent = stepCount.getStepValue() * 100.0F / stepCount.getPlanValue();
                }
                if (percent <= 0.1) {
                    percent = 0.1F;
                } else if (percent >= 100.0F) {
                    percent = 100.0F;
                }
                stepProgress.setProgressWithAnimation(percent, 500);
                tvTodaySteps.setText("" + stepCount.getStepValue());
                // The METRIC_METERS preference counts as true when it is unset.
                if (Hawk.get(Extras.METRIC_METERS, true)) {
                    tvDistance.setText("" + stepCount.getDistance());
                    tvUnitDistance.setText(getString(R.string.sports_distance_unit_meters));
                } else {
                    // The miles view multiplies the meter value by 0.0006214 and prints two
                    // decimals, so 5000 becomes 3.11.
                    tvDistance.setText("" + String.format(Locale.getDefault(), "%.2f", (float) stepCount.getDistance() * 0.0006214));
                    tvUnitDistance.setText(getString(R.string.sports_distance_unit_miles));
                }
                tvCalorie.setText(String.format(Locale.getDefault(), "%.2f", stepCount.getCalory()));
                // Goal text stays empty when the plan is zero or less.
                String goal = "";
                if (stepCount.getPlanValue() > 0) {
                    goal = String.format(getString(R.string.stepsGoal), stepCount.getPlanValue());
                }
                tvTargetSteps.setText(goal);
            }
        } else {
            stepProgress.setProgress(0.1F);
            tvTargetSteps.setText("");
            tvTodaySteps.setText("0");
            tvStepCount.setText("0");
            tvDistance.setText("0");
            tvCalorie.setText("0");
        }
    }

    /**
     * GET codes start requests, and INIT codes carry a StepCount or a goal into the views.
     */
    final static private int MSG_GET_TOTAL = 0;
    final static private int MSG_GET_DATA = 2;
    final static private int MSG_INIT_TOTAL = 3;
    final static private int MSG_INIT_GOAL = 4;
    final static private int MSG_INIT_DATA = 5;
    /**
     * Created with the no-argument constructor, so it is tied to the looper of the thread that
     * constructs the activity; API results reach the views only through this queue.
     */
    private Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // sportCount 类型: 4 为总计, 0 为单日
            if (msg.what == MSG_GET_TOTAL) {
                // Type 4 with empty start and end dates requests the all-time total.
                SWHttpApi.sportCount(SportActivity.this, currentUser.getId(),
                        currentHolder.getHolderId(), 4, "", "");
            } else if (msg.what == MSG_GET_DATA) {
                String dateString = msg.obj.toString();
                // The label shows the today string when the requested date equals today's
                // yyyy-MM-dd, otherwise the MM-dd of currentTimeInMillis, which callers update
                // before posting.
                if (getCurrentDate().equals(dateString)) {
                    tvCalendar.setText(getString(R.string.today));
                } else {
                    tvCalendar.setText(CommonUtils.time2Date(
                            currentTimeInMillis, "MM-dd"));
                }
                // Type 0 with the same start and end date requests a single day.
                SWHttpApi.sportCount(SportActivity.this, currentUser.getId(),
                        currentHolder.getHolderId(), 0,
                        dateString, dateString);
                ProgressHUD.showProgress(SportActivity.this, R.string.loading,
                        false);
            } else if (msg.what == MSG_INIT_DATA) {
                StepCount count = (StepCount) msg.obj;
                initData(count,0);
            } else if (msg.what == MSG_INIT_TOTAL) {
                StepCount count = (StepCount) msg.obj;
                initData(count,4);
            } else if (msg.what == MSG_INIT_GOAL) {
                // The goal arrives as the Integer sent with the update; progress is recomputed
                // from the shown day's steps with the same 0.1..100 clamp as initData, so 3000
                // steps with a goal of 6000 gives 50.
                int goal = (Integer) msg.obj;
                String count = tvTodaySteps.getText().toString();
                int today = StringUtil.isEmpty(count) ? 0 : Integer
                        .valueOf(count);
                tvTargetSteps.setText(goal > 0 ? String.format(
                        getString(R.string.stepsGoal), goal)
                        : "");
                float percent = 0.1F;
                if (goal > 0) {
                    percent = today * 100F / goal;
                }
                if (percent <= 0.1) {
                    percent = 0.1F;
                } else if (percent >= 100.0F) {
                    percent = 100.0F;
                }
                stepProgress.setProgressWithAnimation(percent, 500);
            }
        }
    };

    /**
     * Dispatches HTTP callbacks by apiMethod; when any request fails, the progress is dismissed
     * with the failed message.
     */
    @Override
    public void onApiResult(boolean success, String errorMessage,
                            ApiEnum apiMethod, ReturnBean<?> result, Object object) {
        if (success) {
            switch (apiMethod) {
                case SPORT_COUNT:
                    ProgressHUD.dismissProgress(this);
                    StepCount step = (StepCount) result.getObject();
                    // For SPORT_COUNT the extra object is the type passed to sportCount: 0 becomes
                    // MSG_INIT_DATA and 4 becomes MSG_INIT_TOTAL.
                    int command = (Integer) object;
                    Message msg = myHandler.obtainMessage();
                    msg.obj = step;
                    if (command == 0) {
                        msg.what = MSG_INIT_DATA;
                    } else if (command == 4) {
                        msg.what = MSG_INIT_TOTAL;
                    }
                    myHandler.sendMessage(msg);
                    break;
                case UPDATE_SPORT_GOAL:
                    ProgressHUD.dismissProgress(this);
                    msg = myHandler.obtainMessage();
                    msg.what = MSG_INIT_GOAL;
                    // The extra object is forwarded as the goal, and the goal branch of myHandler
                    // casts it to Integer.
                    msg.obj = object;
                    myHandler.sendMessage(msg);
                    break;

                case GET_STEP_REWARD_INFO:
                    // Badges are set only when the response carries an info object.
                    mStepInfo = (StepRewardInfoBean)result.getObject();
                    if(mStepInfo!=null){
                        setAchieveIco(mStepInfo.getNowDateDistance() , mStepInfo.getTotalDistance() , mStepInfo.getTotalDay());
                    }
                    break;

                default:
                    break;
            }
        } else {
            ProgressHUD.dismissProgress(this, false, R.string.failed);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After any started activity returns RESULT_OK, the goal is fetched again.
        if (resultCode == Activity.RESULT_OK) {
            SWHttpApi.getSportGoal(this, currentHolder.getHolderId());
        }
    }

    /**
     * Clicks on the right title button, both day arrows, the date label and the badge row arrive
     * here through the OnClick injection.
     */
    @Override
    @OnClick({R.id.act_abs_btn_right, R.id.tvLastDay, R.id.tvNextDay, R.id.tvCalendar ,R.id.achievenments_liner})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.achievenments_liner:
                Intent intent = new Intent();
                // Reward info is attached only once it has loaded; otherwise the list opens
                // without it.
                if(mStepInfo!=null){
                    intent.putExtra(Extras.STEP_INFO , mStepInfo);
                }
                intent.setClass(SportActivity.this, AchievenmentListActivity.class);
                startActivity(intent);
                break;

            case R.id.act_abs_btn_right:
                menuView.show(v);
                break;
            case R.id.tvCalendar:
                if (mCalendarView.isShowing()) {
                    mCalendarView.dismiss();
                } else {
                    mCalendarView.showAsDropDown(v);
                }
                break;

            case R.id.tvLastDay:
                // Going back has no lower bound; getLastDate moves currentTimeInMillis back one
                // day before the message is posted.
                Message lastMsg = myHandler.obtainMessage();
                lastMsg.what = MSG_GET_DATA;
                lastMsg.obj = getLastDate();
                myHandler.sendMessage(lastMsg);
                break;

            case R.id.tvNextDay:
                // getNextDate returns empty when the next day would be after today, so forward
                // navigation stops at today.
                String nextDate = getNextDate();
                if (StringUtil.isEmpty(nextDate)) {
                    break;
                }
                Message nextMsg = myHandler.obtainMessage();
                nextMsg.what = MSG_GET_DATA;
                nextMsg.obj = nextDate;
                myHandler.sendMessage(nextMsg);
                break;
        }
    }

    @Override
    public void OnItemClick(Date itemDate) {
        // currentTimeInMillis is set first so that the MM-dd label built in MSG_GET_DATA matches
        // the picked day.
        currentTimeInMillis = itemDate.getTime();
        Message nextMsg = myHandler.obtainMessage();
        nextMsg.what = MSG_GET_DATA;
        nextMsg.obj = CommonUtils.getNowDateYMD(itemDate);
        myHandler.sendMessage(nextMsg);
        mCalendarView.dismiss();
    }

    /**
     * date与今日比较
     *
     * @param date
     * @return -n表示提前天数  0表示今日  1表示今日之后
     */
    private int compareToday(Date date) {
        // Same year and day-of-year returns 0, and a later year or a later day in the same year
        // returns 1. Otherwise both calendars are cut to midnight and the whole-day difference is
        // negated, so a date three days back returns -3.
        Calendar toady = GregorianCalendar.getInstance();
        Calendar itemDate = GregorianCalendar.getInstance();
        itemDate.setTimeInMillis(date.getTime());
        if (toady.get(Calendar.YEAR) == itemDate.get(Calendar.YEAR) &&
                toady.get(Calendar.DAY_OF_YEAR) == itemDate.get(Calendar.DAY_OF_YEAR)) {
            return 0;
        }
        if (toady.get(Calendar.YEAR) < itemDate.get(Calendar.YEAR) ||
                (toady.get(Calendar.YEAR) == itemDate.get(Calendar.YEAR) &&
                        toady.get(Calendar.DAY_OF_YEAR) < itemDate.get(Calendar.DAY_OF_YEAR))) {
            return 1;
        }
        // Cutting to midnight stops the time of day from shrinking the count: 23:00 two days back
        // against 01:00 now is 26 hours, which would divide to 1 instead of 2.
        toady.set(Calendar.HOUR_OF_DAY, 0);
        toady.set(Calendar.MINUTE, 0);
        toady.set(Calendar.SECOND, 0);
        toady.set(Calendar.MILLISECOND, 0);
        itemDate.set(Calendar.HOUR_OF_DAY, 0);
        itemDate.set(Calendar.MINUTE, 0);
        itemDate.set(Calendar.SECOND, 0);
        itemDate.set(Calendar.MILLISECOND, 0);
        long temp = (toady.getTimeInMillis() - itemDate.getTimeInMillis()) / (1000 * 60 * 60 * 24);
        int distance = (int) temp;
        distance = -distance;
        return distance;
    }

    /**
     * Moves currentTimeInMillis back one calendar day and returns it as yyyy-MM-dd.
     */
    private String getLastDate() {
        if (currentTimeInMillis == 0) {
            currentTimeInMillis = System.currentTimeMillis();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTimeInMillis);
        calendar.add(Calendar.DATE, -1);
        currentTimeInMillis = calendar.getTimeInMillis();
        return CommonUtils.time2Date(currentTimeInMillis, "yyyy-MM-dd");
    }

    /**
     * Today as yyyy-MM-dd, the same format MSG_GET_DATA compares against and sends as the start
     * and end date.
     */
    private String getCurrentDate() {
        return CommonUtils.time2Date(System.currentTimeMillis(),
                "yyyy-MM-dd");
    }

    /**
     * Advances one day only when compareToday says the result is not after today; otherwise
     * currentTimeInMillis is left unchanged and an empty string is returned.
     */
    private String getNextDate() {
        if (currentTimeInMillis == 0) {
            currentTimeInMillis = System.currentTimeMillis();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTimeInMillis);
        calendar.add(Calendar.DATE, 1);
        Date itemDate = calendar.getTime();
        if (compareToday(itemDate) == 1) {
            return "";
        }
        currentTimeInMillis = calendar.getTimeInMillis();
        return CommonUtils.time2Date(currentTimeInMillis, "yyyy-MM-dd");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are removed so that queued requests and view updates are not handled
        // after the activity is gone.
        myHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 设置成就等级图标
     * @param currentSum
     */
    private void setAchieveIco(double currentSum , double TotalSum , int totalDay){
        // 当日距离奖励
        if (currentSum<0.6){
            // Bands are half-open [low, high): the day distance picks one of seven icons and a
            // flag from -1 (below 0.6, gray icon) to 5 (10 and over), so 4.2 falls in [3,5) and
            // gets flag 2. mStepInfo must be non-null here, and its one caller checks that.
            oneDayImage.setImageResource(R.drawable.steps_in_one_day_10km_gray);
            mStepInfo.setNowDateDistancePositionFlag(-1);
        }else if (currentSum>=0.6 && currentSum<1.5){
            oneDayImage.setImageResource(R.drawable.steps_in_one_day_10km);
            mStepInfo.setNowDateDistancePositionFlag(0);
        }else if (currentSum>=1.5 && currentSum<3){
            oneDayImage.setImageResource(R.drawable.steps_in_one_day_20km);
            mStepInfo.setNowDateDistancePositionFlag(1);
        }else if (currentSum>=3 && currentSum<5){
            oneDayImage.setImageResource(R.drawable.steps_in_one_day_30km);
            mStepInfo.setNowDateDistancePositionFlag(2);
        }else if (currentSum >=5 && currentSum <8){
            oneDayImage.setImageResource(R.drawable.steps_in_one_day_40km);
            mStepInfo.setNowDateDistancePositionFlag(3);
        }else if (currentSum >=8 && currentSum<10){
            oneDayImage.setImageResource(R.drawable.steps_in_one_day_50km);
            mStepInfo.setNowDateDistancePositionFlag(4);
        }else {
            oneDayImage.setImageResource(R.drawable.steps_in_one_day_60km);
            mStepInfo.setNowDateDistancePositionFlag(5);
        }

        // 总距离奖励
        if (TotalSum<4.7){
            // Total distance uses ten bands with flags from -1 to 8; exactly 42.2 falls in
            // [42.2,150) and gets flag 2.
            totalDistanceImage.setImageResource(R.drawable.total_distance_4km_gray);
            mStepInfo.setTotalDistancePositionFlag(-1);
        }else if (TotalSum>=4.7 && TotalSum<25.75){
            totalDistanceImage.setImageResource(R.drawable.total_distance_4km);
            mStepInfo.setTotalDistancePositionFlag(0);
        }else if (TotalSum >=25.75 && TotalSum<42.2){
            totalDistanceImage.setImageResource(R.drawable.total_distance_25km);
            mStepInfo.setTotalDistancePositionFlag(1);
        }else if (TotalSum>=42.2 && TotalSum<150){
            totalDistanceImage.setImageResource(R.drawable.total_distance_42km);
            mStepInfo.setTotalDistancePositionFlag(2);
        }else if (TotalSum>=150 && TotalSum<1185){
            totalDistanceImage.setImageResource(R.drawable.total_distance_150km);
            mStepInfo.setTotalDistancePositionFlag(3);
        }else if (TotalSum>=1185 && TotalSum<2021){
            totalDistanceImage.setImageResource(R.drawable.total_distance_1185km);
            mStepInfo.setTotalDistancePositionFlag(4);
        }else if (TotalSum>=2021 && TotalSum<4184){
            totalDistanceImage.setImageResource(R.drawable.total_distance_2021km);
            mStepInfo.setTotalDistancePositionFlag(5);
        }else if (TotalSum>=4184 && TotalSum<6700){
            totalDistanceImage.setImageResource(R.drawable.total_distance_4184km);
            mStepInfo.setTotalDistancePositionFlag(6);
        }else if (TotalSum>=6700 && TotalSum<12742){
            totalDistanceImage.setImageResource(R.drawable.total_distance_6700km);
            mStepInfo.setTotalDistancePositionFlag(7);
        }else {
            totalDistanceImage.setImageResource(R.drawable.total_distance_12742km);
            mStepInfo.setTotalDistancePositionFlag(8);
        }

        // 运动天数奖励
        if (totalDay<3){
            // Active days use ten bands with flags from -1 to 8; 30 days gets flag 5, and 365 or
            // more gets flag 8.
            totalDaysImage.setImageResource(R.drawable.total_days_3_gray);
            mStepInfo.setTotalDayPositionFlag(-1);
        }else if (totalDay>=3 && totalDay<5){
            totalDaysImage.setImageResource(R.drawable.total_days_3);
            mStepInfo.setTotalDayPositionFlag(0);
        }else if (totalDay>=5 && totalDay<7){
            totalDaysImage.setImageResource(R.drawable.total_days_5);
            mStepInfo.setTotalDayPositionFlag(1);
        }else if (totalDay>=7 && totalDay<14){
            totalDaysImage.setImageResource(R.drawable.total_days_7);
            mStepInfo.setTotalDayPositionFlag(2);
        }else if (totalDay>=14 && totalDay<21){
            totalDaysImage.setImageResource(R.drawable.total_days_14);
            mStepInfo.setTotalDayPositionFlag(3);
        }else if (totalDay>=21 && totalDay<30){
            totalDaysImage.setImageResource(R.drawable.total_days_21);
            mStepInfo.setTotalDayPositionFlag(4);
        }else if (totalDay>=30 && totalDay<50){
            totalDaysImage.setImageResource(R.drawable.total_days_30);
            mStepInfo.setTotalDayPositionFlag(5);
        }else if (totalDay>=50 && totalDay<100){
            totalDaysImage.setImageResource(R.drawable.total_days_50);
            mStepInfo.setTotalDayPositionFlag(6);
        }else if (totalDay >=100 && totalDay<365){
            totalDaysImage.setImageResource(R.drawable.total_days_100);
            mStepInfo.setTotalDayPositionFlag(7);
        }else {
            totalDaysImage.setImageResource(R.drawable.total_days_365);
            mStepInfo.setTotalDayPositionFlag(8);
        }



    }
}
