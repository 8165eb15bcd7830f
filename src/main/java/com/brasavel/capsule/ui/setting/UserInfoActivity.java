/*
 * Shows and edits the signed-in user's profile: avatar, account, nickname and phone. Each load, on
 * create or on a new intent, takes the cached user from App, fills the views and asks the server
 * for a fresh copy. The reply comes back in onApiResult, which stores the returned user and fills
 * the views again. A picked picture only records its path. Save sends nickname, phone and that
 * path in one update call. On success the user is cached again, and the screen then opens main or
 * goes back, depending on the intent extra read at load time.
 */
package com.brasavel.capsule.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.PictureActivity;
import com.brasavel.capsule.bean.Oauth2LoginBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.GlideUtil;
import com.brasavel.utils.JsonUtil;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.edittext.CommonEditText;
import com.brasavel.widget.imageview.CircleImageView;

import java.io.File;

import org.json.JSONObject;

public class UserInfoActivity extends PictureActivity implements View.OnClickListener {


    @ViewInject(R.id.userAvatar)
    private CircleImageView userAvatar;
    @ViewInject(R.id.userAccount)
    private TextView userAccount;
    @ViewInject(R.id.userNickname)
    private CommonEditText userNickname;
    @ViewInject(R.id.userTel)
    private CommonEditText userTel;
    @ViewInject(R.id.btSave)
    private Button btSave;

    /**
     * Starts as the cached user and is replaced by the server's copy on GET_USERINFO; Save edits
     * it in place so it can be cached again once the update succeeds.
     */
    private User currentUser;
    /**
     * Stays null until handleTakePicture runs; it is passed to the update call whether or not a
     * picture was picked.
     */
    private String picPath;
    //是否是APP打开界面
    private boolean needTelFlag = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_userinfo, R.string.myInfo, true);
        // Injection has to follow setContentView so the annotated fields point at views in
        // act_userinfo; initUserInfo uses them right after.
        ViewUtils.inject(this);

        initUserInfo();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replacing the stored intent makes initUserInfo read "requested_by_app" from this new
        // intent instead of the one that first started the activity.
        setIntent(intent);


        initUserInfo();
    }

    private void initUserInfo()
    {
        currentUser = App.getUser(this);
        // Read on every load; when true, a successful save continues to the main screen instead of
        // going back.
        needTelFlag = getIntent().getBooleanExtra("requested_by_app", false);


        // Without a cached user there is no id to query, so the screen hands off to login instead.
        if (currentUser == null)App.exitToLogin(this);
        else {
            initData();
            initView();
            // onApiResult dismisses this dialog on success and on failure of GET_USERINFO.
            ProgressHUD.showProgress(this, R.string.loading);
            SWHttpApi.getUserInfo(this, currentUser.getId());
        }


    }


    private void initView() {
        userNickname.addTextChangedListener(new CommonEditText.CommonTextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Save stays enabled only while the nickname has at least one character; clearing
                // the field disables it again.
                if (userNickname.getText().length() > 0) {
                    setSubmitEnable(true);
                } else {
                    setSubmitEnable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
    }

    private void initData() {

        // The guard matters because initData also runs from onApiResult, which can be reached
        // after the activity is destroyed.
        if (!isDestroyed())
            GlideUtil.showImage(this, currentUser.getAvatar(), userAvatar, R.drawable.app_avatar_def);

        String mobile = currentUser.getMobile();
        // The stored account uses "$" where the screen shows "@", so "name$host" is displayed as
        // "name@host".
        mobile = mobile.replace("$", "@");
        userAccount.setText(mobile);
        userNickname.setText(currentUser.getNickName());
        userTel.setText(currentUser.getTel());
    }

    private void setSubmitEnable(boolean status) {
        if (status) {
            btSave.setEnabled(true);
            btSave.setBackgroundResource(R.drawable.bg_corner_verification_click);
        } else {
            btSave.setEnabled(false);
            btSave.setBackgroundResource(R.drawable.bg_corner_verification);
        }
    }

    @OnClick({R.id.userAvatar, R.id.btSave})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userAvatar:
                showPopupMenu();
                break;
            case R.id.btSave:

                String nickname = this.userNickname.getText().toString();

                String phone = this.userTel.getText().toString();
                // Spaces are stripped before validation and sending, so "138 0000 0000" goes out
                // as "13800000000".
                phone = phone.replace(" ", "");

                // Nickname is checked before phone, so when both are empty only the nickname toast
                // shows.
                if (StringUtil.isEmpty(nickname)) {
                    ToastUtil.show(this, R.string.add_capsule_nickname_hint);
                    return;
                } else if (StringUtil.isEmpty(phone)) {
                    ToastUtil.show(this, R.string.register_cell_phone_empty);
                    return;
                }


                boolean isExistAvatar = false;
                if (!StringUtil.isEmpty(picPath)) {
                    File file = new File(picPath);
                    if (file.exists()) {
                        isExistAvatar = true;
                    }
                }

                // The in-memory user takes the new values before the server answers; the
                // UPDATE_USERINFO branch then caches this same object.
                currentUser.setNickName(nickname);
                currentUser.setTel(phone);
                SWHttpApi.updateUserInfo(this, currentUser.getId(), nickname, phone, picPath);


                ProgressHUD.showProgress(this, R.string.saving);
                break;
            default:
                break;
        }

    }

    @Override
    public void handleTakePicture(String path) {
        picPath = path;

        if (!isDestroyed())
            GlideUtil.showImage(this, picPath, userAvatar, R.drawable.head_iamge_bg);

        // A new picture enables Save even if the nickname and phone are unchanged.
        setSubmitEnable(true);
        LogUtils.e("handleTakePicture");
    }


    @Override
    public void onApiResult(boolean isSuceed, String api, ApiEnum event, ReturnBean<?> bean, Object tag) {

        if (isSuceed) {

            // Every successful result closes the progress dialog before it is handled.
            ProgressHUD.dismissProgress(this);

            switch (event) {
                case GET_USERINFO:
                    // The user is rebuilt field by field from the login bean; the member id is
                    // narrowed to int by the cast.
                    Oauth2LoginBean loginBean = (Oauth2LoginBean) bean.getObject();
                    User user = new User();
                    user.setId((int) loginBean.getMemberId());
                    user.setAlias(loginBean.getAlias());
                    user.setNickName(loginBean.getNickName());
                    user.setMobile(loginBean.getMobile());
                    user.setAvatar(loginBean.getAvatar());
                    user.setGender(loginBean.getGender());
                    user.setTel(loginBean.getTel());
                    // The fresh copy becomes both the cached user and currentUser, then initData
                    // refills the views from it.
                    App.setUser(this, user);
                    currentUser = user;
                    initData();
                    break;
                case UPDATE_USERINFO:
                    try {
                        JSONObject json = JsonUtil.fromObject(bean.getObject());
                        // "fileUrl" is read as the new avatar only when "isUploadFile" equals 1.
                        // Any JSON exception skips the avatar change, but the user is still cached
                        // and the screen still navigates.
                        int isUploadImage = json.getInt("isUploadFile");
                        if (isUploadImage == 1) {
                            String avatar = json.getString("fileUrl");
                            currentUser.setAvatar(avatar);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    App.setUser(this, currentUser);

                    // The flag set by the caller picks the next screen: main when opened with
                    // "requested_by_app", otherwise a normal back.
                    if (needTelFlag) {
                        App.startMain(this, true);
                    } else {
                        this.onBackPressed();
                    }

                    break;
                default:
                    break;
            }
        } else {
            // Each failed request closes the dialog with its own message; other events leave it as
            // it is.
            switch (event) {
                case GET_USERINFO:
                    ProgressHUD.dismissProgress(this, false, R.string.progress_dialog_msg_failed_default);
                    break;
                case UPDATE_USERINFO:
                    ProgressHUD.dismissProgress(this, false, R.string.revise_failed);
                    break;
                default:
                    break;
            }
        }
    }

}
