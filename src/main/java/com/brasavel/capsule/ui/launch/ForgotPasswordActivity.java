/*
 * Walks a user through a password reset: they enter an account name (an all-digit string or
 * anything containing "@"), request a verification code, then enter the code and the new password
 * twice before submitting. Text watchers keep four "has" flags current, and those flags decide
 * when the code button and the submit button are enabled. A code request goes to one of two
 * endpoints depending on "@". A successful reply starts a 60-second countdown that locks the
 * account field and the code button until it ends. A successful reset returns the account name to
 * the caller with RESULT_OK.
 */
package com.brasavel.capsule.ui.launch;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.view.View;
import android.widget.Button;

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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Server replies for the code request and the reset arrive in onApiResult, which decides the next
 * UI state.
 */
public class ForgotPasswordActivity extends BaseActivity {

    @ViewInject(R.id.ActForgot_ForgotBtn)
    private Button submit;
    @ViewInject(R.id.et_phoneNum)
    private CommonEditText mUserNameEdt;
    @ViewInject(R.id.et_forgot_code)
    private CommonEditText mVerifyCodeEdt;
    @ViewInject(R.id.et_forgot_password)
    private CommonEditText mPasswordEdt;
    @ViewInject(R.id.et_forgot_password_again)
    private CommonEditText mPasswordAgainEdt;
    /**
     * The countdown lasts 60000 ms and ticks every 1000 ms, so the button label counts down 59,
     * 58, … 0.
     */
    private final int MILLIS_IN_FUTURE = 60 * 1000;
    private final int COUNT_DOWN_INTERVAL = 1000;
    private IdentifyingCodeCountDown identifyingCodeCountDown = null;
    /**
     * Set from the "username" extra in onCreate and replaced by the trimmed field text on every
     * code request; modifyPassword sends whatever value was stored last.
     */
    private String userName = null;
    private String mPassword = null;
    private String mPasswordAgain = null;
    private String mVerifyCode = null;
    /**
     * Only read in handleBackEvent; while true, a back press finishes the screen.
     */
    private Boolean isOnInputPage = true;
    private boolean hasUserName = false;
    private boolean hasVerifyCode = false;
    private boolean hasPassword = false;
    private boolean hasPasswordAgain = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_forgot_password, R.string.change_password_submit, false);
        ViewUtils.inject(this);
        // Reads whatever the freshly inflated fields hold, so the buttons start in a state that
        // matches the layout.
        getBooleanData();
        setVerifyBtnState(hasUserName);
        setSubmitState();
        initEvent();
        // The watchers are registered before this text is set, so a prefilled name fires the
        // username watcher and enables the code button straight away.
        userName = getIntent().getStringExtra("username");
        if (!StringUtil.isValid(userName)) {
            mUserNameEdt.setText("");
        } else {
            mUserNameEdt.setText(userName);
        }
    }

    private void getBooleanData() {
        // Each flag becomes true once its field is non-empty; the watchers later raise the bar to
        // six characters for the two password fields.
        hasUserName = mUserNameEdt.getText().length() > 0 ? true : false;
        hasVerifyCode = mVerifyCodeEdt.getText().length() > 0 ? true : false;
        hasPassword = mPasswordEdt.getText().length() > 0 ? true : false;
        hasPasswordAgain = mPasswordAgainEdt.getText().length() > 0 ? true : false;
    }

    @OnClick(value = {R.id.ActForgot_ForgotBtn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ActForgot_ForgotBtn:
                modifyPassword(true);
                break;
        }
    }


    @Override
    public void onBackPressed() {
        handleBackEvent();
        super.onBackPressed();
    }

    private void setVerifyBtnState(Boolean hasUserName) {
        if (hasUserName) {
            // The argument is already true on this branch, so the button is enabled.
            mVerifyCodeEdt.getRightButton().setEnabled(hasUserName);
            mVerifyCodeEdt.getRightButton().setBackgroundResource(R.drawable.bg_corner_verification_click);
        } else {
            mVerifyCodeEdt.getRightButton().setEnabled(false);
            mVerifyCodeEdt.getRightButton().setBackgroundResource(R.drawable.bg_corner_verification);
        }
    }

    private void setSubmitState() {
        // Submit needs all four flags, so one empty or short field keeps it disabled and grey.
        if (hasUserName && hasVerifyCode && hasPassword && hasPasswordAgain) {
            submit.setEnabled(true);
            submit.setBackgroundResource(R.drawable.bg_corner_verification_click);
        } else {
            submit.setEnabled(false);
            submit.setBackgroundResource(R.drawable.bg_corner_verification);
        }
    }

    private void initEvent() {
        mUserNameEdt.addTextChangedListener(new CommonEditText.CommonTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reevaluated on every keystroke, so clearing the field disables the code button
                // again immediately.
                if (mUserNameEdt.getText().length() > 0) {
                    hasUserName = true;
                    setVerifyBtnState(hasUserName);
                } else {
                    hasUserName = false;
                    setVerifyBtnState(hasUserName);
                }
                setSubmitState();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
        mVerifyCodeEdt.addTextChangedListener(new CommonEditText.CommonTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                hasVerifyCode = mVerifyCodeEdt.getText().length() > 0 ? true : false;
                setSubmitState();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
        mVerifyCodeEdt.setOnRightViewClickListener(new CommonEditText.OnCommonRightViewClickListener() {

            @Override
            public void onClick(View v) {
                // Validation failures here show a toast and send no request.
                getVerifyCode(true);
            }
        });
        mPasswordEdt.addTextChangedListener(new CommonEditText.CommonTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts untrimmed characters: "abc12" (5) keeps submit disabled, while "  abc "
                // (6) enables it but later fails the trimmed length check in modifyPassword.
                hasPassword = mPasswordEdt.getText().length() >= 6 ? true : false;
                setSubmitState();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
        mPasswordAgainEdt.addTextChangedListener(new CommonEditText.CommonTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                hasPasswordAgain = mPasswordAgainEdt.getText().length() >= 6 ? true : false;
                setSubmitState();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
    }

    private void handleBackEvent() {
        // Cancelling first stops later ticks from writing to a screen that is closing.
        if (null != identifyingCodeCountDown) {
            identifyingCodeCountDown.cancel();
            identifyingCodeCountDown = null;
        }
        // Back also reaches super.onBackPressed after this returns.
        if (isOnInputPage) {
            finish();
        } else {
            isOnInputPage = true;
        }
    }

    @Override
    public void onApiResult(boolean success, String hint, ApiEnum api, ReturnBean<?> bean, Object data) {
        if (success) {
            switch (api) {
                // Both code endpoints are handled the same way.
                case GET_CHECK_CODE:
                case GET_GOOGLECHECK_CODE:
                    // The field is locked so the account cannot change while a code is pending;
                    // onFinish unlocks it.
                    setVerifyBtnState(false);
                    mUserNameEdt.setEnabled(false);
                    identifyingCodeCountDown = new IdentifyingCodeCountDown(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
                    identifyingCodeCountDown.start();
                    ProgressHUD.dismissProgress(ForgotPasswordActivity.this);
                    break;
                case MODIFY_PASSWORD:
                    // The success message is shown first, and the result is delivered only when
                    // the HUD is dismissed.
                    ProgressHUD.dismissProgress(ForgotPasswordActivity.this, true, R.string.forget_password_set_successfully, new ProgressHUD.OnProgressDismissListener() {

                        @Override
                        public void onProgressDismiss(ProgressHUD hud) {
                            Intent intent = getIntent();
                            // Reuses the launching intent so the caller gets the account name
                            // back.
                            intent.putExtra("username", userName);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                    break;
            }

        } else {
            if (bean != null) {
                // This one server code gets a localized message; any other failure shows the
                // server's own text. A null bean falls back to a generic network error.
                if (bean.getCode().equals("20002")) {
                    ProgressHUD.dismissProgress(ForgotPasswordActivity.this, false, R.string.no_has_member);

                } else {
                    ProgressHUD.dismissProgress(ForgotPasswordActivity.this, false, bean.getMessage());
                }
            } else {
                ProgressHUD.dismissProgress(ForgotPasswordActivity.this, false, R.string.unknown_network_error);
            }
        }
    }

    private void getVerifyCode(boolean showToast) {
        // Trimmed, so "  12345 " is checked and sent as "12345".
        userName = mUserNameEdt.getText().toString().trim();
        if (StringUtil.isEmpty(userName)) {
            if (showToast) {
                ToastUtil.show(this, R.string.login_username_empty);
            }
            return;
        }
        if (!isAccountAvailable(userName)) {
            if (showToast) {
                ToastUtil.show(this, R.string.login_username_avaliable);
            }
            return;
        }
        // Addresses with "@" use the other code endpoint, and the raw field text is passed through
        // CommonUtils.respaceAtoJ first.
        if (userName.contains("@")) {
            SWHttpApi.getGoogleCheckCode(ForgotPasswordActivity.this, CommonUtils.respaceAtoJ(mUserNameEdt.getText().toString().trim()), 1);
        } else {
            SWHttpApi.getCheckCode(ForgotPasswordActivity.this, userName, 1);
        }

        // The progress HUD stays up until onApiResult dismisses it on success or failure.
        ProgressHUD.showProgress(ForgotPasswordActivity.this, getResources().getString(R.string.register_first_step_getting_identifying_code));
    }

    private void modifyPassword(boolean showToast) {
        // The checks run in a fixed order and stop at the first failure, so only one toast appears
        // per tap.
        mPassword = mPasswordEdt.getText().toString().trim();
        mPasswordAgain = mPasswordAgainEdt.getText().toString().trim();
        // Unlike the passwords, the code is not trimmed.
        mVerifyCode = mVerifyCodeEdt.getText().toString();

        if (StringUtil.isEmpty(mPassword)) {
            if (showToast) {
                ToastUtil.show(this, R.string.login_password_empty);
            }
            return;
        }
        if (StringUtil.isEmpty(mPasswordAgain)) {
            if (showToast) {
                ToastUtil.show(this, getResources().getString(R.string.forgot_password_third_step_comfirm_password));
            }
            return;
        }
        // Checked after trimming: "abc12" (5 chars) is rejected here.
        if (mPassword.length() < 6) {
            if (showToast) {
                ToastUtil.show(this, getResources().getString(R.string.change_password_new_password_false));
            }
            return;
        }
        if (!mPassword.equals(mPasswordAgain)) {
            if (showToast) {
                ToastUtil.show(this, getResources().getString(R.string.forgot_password_third_step_comfirm_password_false));
            }
            return;
        }
        if (StringUtil.isEmpty(mVerifyCode)) {
            if (showToast) {
                ToastUtil.show(this, getResources().getString(R.string.forgot_password_second_step_title));
            }
            return;
        }
        // The new password is sent once both entries match exactly after trimming.
        SWHttpApi.modifyPassword(ForgotPasswordActivity.this, CommonUtils.respaceAtoJ(userName), mPassword, mVerifyCode);
        ProgressHUD.showProgress(this, getResources().getString(R.string.change_password_title));
    }

    @Override
    protected void onDestroy() {
        // A reset that succeeds finishes the screen with the countdown still running.
        if (null != identifyingCodeCountDown) {
            identifyingCodeCountDown.cancel();
        }
        super.onDestroy();
    }

    /**
     * 计时器
     */
    public class IdentifyingCodeCountDown extends CountDownTimer {

        /**
         * Built again for each successful code request.
         */
        public IdentifyingCodeCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Replaces the countdown text with a retry label and unlocks the account field and the
            // code button.
            mVerifyCodeEdt.getRightButton().setText(R.string.register_second_step_retry_2);
            mUserNameEdt.setEnabled(true);
            setVerifyBtnState(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59400 ms remaining shows as 59.
            String remind = String.format(getResources().getString(R.string.register_second_step_retry_1), (millisUntilFinished / 1000));
            mVerifyCodeEdt.getRightButton().setText(remind);
        }

    }

    private boolean isAccountAvailable(String number) {
        // Empty or invalid input is rejected before any pattern check.
        if (!StringUtil.isValid(number)) {
            return false;
        }
        boolean available = false;
        // Anything with an "@" is accepted without further checks.
        if (number.contains("@")) {
            available = true;
        } else {
            // "\\D" matches any non-digit character, so "12345" passes and "123-45" or "12 45"
            // fail.
            Pattern p = Pattern.compile("\\D");
            Matcher m = p.matcher(number);
            if (m.find()) {
                available = false;
            } else {
                available = true;
            }
        }
        return available;
    }

}
