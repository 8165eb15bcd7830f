/*
 * Drives the sign-up screen: text watchers on the username, password, confirmation and
 * verification-code fields keep four flags that decide whether the code button and the submit
 * button are enabled. Tapping the code button checks the username and asks the server for a code,
 * with one request when the name has no "@" and another when it does. A successful code request
 * starts a 60-second countdown that locks the username field and the code button until it
 * finishes. Submitting checks all fields in a fixed order and sends the register request.
 * onApiResult handles each reply and, after a successful registration, returns the username and
 * password to the caller.
 */
package com.brasavel.capsule.ui.launch;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.edittext.CommonEditText;

public class RegisterActivity extends BaseActivity {
    @ViewInject(R.id.et_register_username)
    private CommonEditText mUserEdt;

    @ViewInject(R.id.et_register_password)
    private CommonEditText mPassEdt;

    @ViewInject(R.id.ActRegister_RegisterBtn)
    private Button submit;

    @ViewInject(R.id.cb_is_read)
    private CheckBox cb_choose;

    @ViewInject(R.id.et_register_password_confirm)
    private CommonEditText mPassEdtConfirm;

    @ViewInject(R.id.et_register_verify_code)
    private CommonEditText mVerifyCodeEdt;

    @ViewInject(R.id.et_register_nickname)
    private CommonEditText mNicknameEdt;

    @ViewInject(R.id.et_register_phoneNum)
    private CommonEditText mPhoneNumberEdt;

    /**
     * Countdown length: 60000 ms is 60 seconds before the code button can be used again.
     */
    private final int MILLIS_IN_FUTURE = 60000;
    /**
     * Tick interval; onTick divides the remaining milliseconds by this to show whole seconds.
     */
    private final int COUNT_DOWN_INTERVAL = 1000;

    /**
     * Replaced with a fresh timer on each successful code request; onDestroy cancels whichever one
     * is held at that point.
     */
    private IdentifyingCodeCountDown identifyingCodeCountDown = null;

    private String mNickname = null;
    private String mUserName = null;
    private String mPassword = null;
    private String mPasswordConfirm = null;
    private String mVerifyCode = null;
    private String mPhoneNumber = null;

    /**
     * Input-state flags set by the text watchers and switchToCorrespondState and read by
     * setSubmitEnable; hasUser also decides whether the code button is enabled.
     */
    private boolean hasUser = false;
    private boolean hasPassWord = false;
    private boolean hasPassWordConfirm = false;
    private boolean hasVerification = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_register, R.string.login_register, false);

        // Injection must run before initEvent and the watchers, because they dereference the
        // annotated fields.
        ViewUtils.inject(this);
        initEvent();
        initTextWatcher();
        // Syncs the flags with any text already in the fields at creation, since the watchers only
        // fire on later changes.
        switchToCorrespondState();
        // Created up front so onDestroy has a timer to cancel even when no code was ever
        // requested.
        identifyingCodeCountDown = new
        IdentifyingCodeCountDown(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
        // Outside the CN region the agreement row is stacked vertically; the cast expects the
        // agreement text's parent to be a LinearLayout.
        if (!getResources().getConfiguration().locale.getCountry().equals("CN")) { // 不是中国
            View tvUserAgreement = findViewById(R.id.tv_user_agreement);
            LinearLayout agreementRow = (LinearLayout) tvUserAgreement.getParent();
            agreementRow.setOrientation(LinearLayout.VERTICAL);
        }
    }

    /**
     * Flags only go from false to true here; an empty field keeps its initial false.
     */
    private void switchToCorrespondState() {
        if (mUserEdt.getText().length() > 0) {
            hasUser = true;

        }
        if (mPassEdt.getText().length() > 0) {
            hasPassWord = true;
        }
        if (mPassEdtConfirm.getText().length() > 0) {
            hasPassWordConfirm = true;
        }
        if (mVerifyCodeEdt.getText().length() > 0) {
            hasVerification = true;
        }

        setVerificationBtnEnable(hasUser);
        setSubmitEnable();
    }

    private void initEvent() {

        mVerifyCodeEdt.setOnRightViewClickListener(new CommonEditText.OnCommonRightViewClickListener() {
            @Override
            public void onClick(View v) {
                getVerifyCode(true);
            }
        });
    }

    /**
     * Handles the two annotated views only; the Intent is built for every click but used only to
     * open the agreement screen.
     */
    @OnClick({R.id.tv_user_agreement, R.id.ActRegister_RegisterBtn})
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tv_user_agreement:
                intent.setClass(this, TermsPolicyActivity.class);
                startActivity(intent);
                break;
            case R.id.ActRegister_RegisterBtn:
                register(true);
                break;
        }
    }

    /**
     * 设置验证码按钮是否可用
     */
    private void setVerificationBtnEnable(Boolean active) {
        // The enabled state and its drawable are changed together, so the button's look matches
        // whether it responds.
        if (active) {
            mVerifyCodeEdt.getRightButton().setEnabled(true);
            mVerifyCodeEdt.getRightButton().setBackgroundResource(R.drawable.bg_corner_verification_click);
        } else {
            mVerifyCodeEdt.getRightButton().setEnabled(false);
            mVerifyCodeEdt.getRightButton().setBackgroundResource(R.drawable.bg_corner_verification);
        }
    }

    /**
     * 根据输入状态设置提交按钮是否可用
     */
    private void setSubmitEnable() {
        // Submit needs a username, a password and a confirmation of at least 6 characters each,
        // and a non-empty code; nickname and phone number are not part of this check and are only
        // looked at in register.
        if (hasUser && hasPassWord && hasPassWordConfirm && hasVerification) {
            submit.setEnabled(true);
            submit.setBackgroundResource(R.drawable.bg_corner_verification_click);
        } else {
            submit.setEnabled(false);
            submit.setBackgroundResource(R.drawable.bg_corner_verification);
        }

    }

    /**
     * 初始化输入框监听
     */
    private void initTextWatcher() {
        mUserEdt.addTextChangedListener(new CommonEditText.CommonTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The username drives both buttons: clearing it disables the code button as well
                // as submit.
                if (mUserEdt.getText().length() > 0) {
                    hasUser = true;
                    setVerificationBtnEnable(hasUser);
                    setSubmitEnable();

                } else {
                    hasUser = false;
                    setVerificationBtnEnable(hasUser);
                    setSubmitEnable();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        mPassEdt.addTextChangedListener(new CommonEditText.CommonTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same 6-character minimum as the length check in register, so for example a
                // 5-character password keeps submit disabled.
                if (mPassEdt.getText().length() >= 6) {
                    hasPassWord = true;
                    setSubmitEnable();
                } else {
                    hasPassWord = false;
                    setSubmitEnable();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        mPassEdtConfirm.addTextChangedListener(new CommonEditText.CommonTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only length is checked here; equality with the password is checked in register.
                if (mPassEdtConfirm.getText().length() >= 6) {
                    hasPassWordConfirm = true;
                    setSubmitEnable();
                } else {
                    hasPassWordConfirm = false;
                    setSubmitEnable();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        mVerifyCodeEdt.addTextChangedListener(new CommonEditText.CommonTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mVerifyCodeEdt.getText().length() > 0) {
                    hasVerification = true;
                    setSubmitEnable();
                } else {
                    hasVerification = false;
                    setSubmitEnable();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
    }

    /**
     * Receives the outcome of each request sent from this screen; apienum tells which request
     * answered.
     */
    @Override
    public void onApiResult(boolean success, String msg, ApiEnum apienum, ReturnBean<?> entity,
                                   Object result) {


        if (success) {
            // Dismisses the progress shown by register or getVerifyCode before acting on the
            // reply.
            ProgressHUD.dismissProgress(this);
            switch (apienum) {
                case GET_CHECK_CODE:
                    mVerifyCodeEdt.getRightButton().setEnabled(false);
                    // Starts the 60-second lockout; the username field stays disabled until
                    // onFinish re-enables it.
                    identifyingCodeCountDown = new IdentifyingCodeCountDown(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
                    identifyingCodeCountDown.start();
                    mUserEdt.setEnabled(false);
                    mVerifyCodeEdt.getRightButton().setBackgroundResource(R.drawable.bg_corner_verification);

                    break;
                // Same lockout as GET_CHECK_CODE, reached for usernames that contain "@".
                case GET_GOOGLECHECK_CODE:
                    mVerifyCodeEdt.getRightButton().setEnabled(false);
                    identifyingCodeCountDown = new IdentifyingCodeCountDown(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
                    identifyingCodeCountDown.start();
                    mVerifyCodeEdt.getRightButton().setBackgroundResource(R.drawable.bg_corner_verification);
                    mUserEdt.setEnabled(false);
                    break;

                case REGISTER:
                    // Reuses the launching intent to hand the username and password back to the
                    // caller through setResult; both are read straight from the fields without
                    // trimming.
                    Intent intent = getIntent();
                    intent.putExtra("username", mUserEdt.getText().toString());
                    intent.putExtra("password", mPassEdt.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                default:
                    break;
            }
        } else {
            if (entity != null) {
                // Code 20001 shows the register_has message; any other failure shows the server's
                // message, and a null entity shows a network error.
                if ("20001".equals(entity.getCode())) {
                    ProgressHUD.dismissProgress(this, false, R.string.register_has);
                } else {
                    ProgressHUD.dismissProgress(this, false, entity.getMessage());
                }
            } else
                ProgressHUD.dismissProgress(this, false, R.string.unknown_network_error);
        }
    }

    /**
     * 点击Button注册
     *
     * @param hint 是否提示错误
     */
    private void register(boolean hint) {
        // Nickname, username and phone are trimmed, but the password, confirmation and code are
        // taken exactly as typed.
        mNickname = mNicknameEdt.getText().toString().trim();
        mUserName = mUserEdt.getText().toString().trim();
        mPhoneNumber = mPhoneNumberEdt.getText().toString().trim();
        mPassword = mPassEdt.getText().toString();
        mVerifyCode = mVerifyCodeEdt.getText().toString();
        mPasswordConfirm = mPassEdtConfirm.getText().toString();

        // Checks run in order and only the first failure is reported; for example, an empty phone
        // number together with mismatched passwords reports only the phone. With hint false a
        // failure shows nothing and nothing is sent.
        if (StringUtil.isEmpty(mUserName)) {
            if (hint) {
                ToastUtil.show(this, R.string.login_username_empty);
            }
        } else if (StringUtil.isEmpty(mPhoneNumber)) {
            if (hint) {
                ToastUtil.show(this, R.string.register_cell_phone_empty);
            }
        } else if (!(mPassword.equals(mPasswordConfirm))) {
            if (hint) {
                ToastUtil.show(this, getResources().getString(R.string.register_password_inconsistent));
            }
        } else if (StringUtil.isEmpty(mVerifyCode)) {
            if (hint) {
                ToastUtil.show(this, getResources().getString(R.string.register_second_step_title));
            }
        } else if (StringUtil.isEmpty(mPassword)) {
            if (hint) {
                ToastUtil.show(this, R.string.login_password_empty);
            }
        } else if (mPassword.length() < 6) {
            if (hint) {
                ToastUtil.show(this, getResources().getString(R.string.change_password_new_password_false));
            }
        } else {
            // The username goes through CommonUtils.respaceAtoJ before sending; the progress shown
            // next is dismissed in onApiResult.
            SWHttpApi.register(this, CommonUtils.respaceAtoJ(mUserName), mNickname, mPhoneNumber, mPassword, mVerifyCode);
            ProgressHUD.showProgress(this, getString(R.string.loading));
        }
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode(boolean hint) {
        // Only the username is read here, and it alone decides which code request is sent.
        mUserName = mUserEdt.getText().toString().trim();

        if (StringUtil.isEmpty(mUserName)) {
            if (hint) {
                ToastUtil.show(this, R.string.login_username_empty);
            }
        } else if (StringUtil.isEmpty(mUserName)) {
            if (hint) {
                ToastUtil.show(this, R.string.check_username);
            }
        } else {
            // Names without "@" use getCheckCode and names with it use getGoogleCheckCode; both
            // receive the same converted username and 0.
            if (!mUserName.contains("@")) {
                SWHttpApi.getCheckCode(this, CommonUtils.respaceAtoJ(mUserName), 0);
            } else {
                SWHttpApi.getGoogleCheckCode(this, CommonUtils.respaceAtoJ(mUserName), 0);
            }
            ProgressHUD.showProgress(this, R.string.register_first_step_getting_identifying_code);
        }
    }

    @Override
    protected void onDestroy() {
        // The countdown holds the activity and writes to its views, so it ends with the screen.
        identifyingCodeCountDown.cancel();
        super.onDestroy();
    }

    public class IdentifyingCodeCountDown extends CountDownTimer {

        public IdentifyingCodeCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * The button is first enabled and then set again from whether the username has text, so an
         * empty name leaves it disabled; submit is recomputed from the current flags.
         */
        @Override
        public void onFinish() {
            mVerifyCodeEdt.getRightButton().setText(R.string.register_second_step_retry_2);
            mVerifyCodeEdt.getRightButton().setEnabled(true);
            mUserEdt.setEnabled(true);
            setVerificationBtnEnable(mUserEdt.getText().length() > 0);
            setSubmitEnable();
        }

        @Override
        public void onTick(long millisUntilFinished) {


            // Formats the remaining whole seconds into the retry label, e.g. 42000 ms / 1000 gives
            // 42.
            String str = String.format(getResources().getString(R.string.register_second_step_retry_1),
                    millisUntilFinished / COUNT_DOWN_INTERVAL);
            mVerifyCodeEdt.getRightButton().setText(str);
        }
    }
}
