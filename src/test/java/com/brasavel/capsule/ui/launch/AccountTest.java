/*
 * Covers the account flows reached from the login form under Robolectric, with a StandInServer
 * started from stubs/seed.json before each test. Tests type into CommonEditText fields, tap
 * buttons and follow the screens the login form starts. Verification codes are read back from the
 * server and typed in. Asynchronous replies are awaited with TestSupport.waitFor, and closed
 * screens are handed back to the login form with TestSupport.deliverResult so that the form's
 * handling of their results is exercised.
 */
package com.brasavel.capsule.ui.launch;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.brasavel.capsule.R;
import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.server.StandInServer;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.widget.edittext.CommonEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, reset the password, read the terms, stay logged in: from the login form. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer("stubs/seed.json");
        TestSupport.grantPermissions();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopServer(server);
    }

    @Test
    public void registerWithTheMailedCodeThenTheLoginFormLogsIn() throws Exception {
        WelcomeActivity login = loginForm();
        login.findViewById(R.id.act_login_btn_register).performClick();
        final RegisterActivity reg = TestSupport.next(login, RegisterActivity.class);
        type(reg, R.id.et_register_username, "new5@example.com");
        // The code button is the right-hand button inside the code field, not a separate view.
        final Button codeBtn = codeButton(reg, R.id.et_register_verify_code);
        codeBtn.performClick();
        // After the request the button counts down and stays disabled; the prefix check accepts
        // countdown text starting with "Resend in 5".
        TestSupport.waitFor("the countdown", () -> codeBtn.getText().toString().startsWith("Resend in 5"));
        assertFalse(codeBtn.isEnabled());
        // The server keeps the code it sent, so reading it back replaces reading a mail.
        String code = server.getVerifyCode("new5@example.com");
        assertNotNull(code);

        type(reg, R.id.et_register_phoneNum, "5550555");
        type(reg, R.id.et_register_nickname, "Newbie");
        type(reg, R.id.et_register_password, "secret55");
        type(reg, R.id.et_register_password_confirm, "secret55");
        type(reg, R.id.et_register_verify_code, code);
        reg.findViewById(R.id.ActRegister_RegisterBtn).performClick();
        // The register screen closes itself on success; its result is then handed to the login
        // form, which logs in and starts the main screen.
        TestSupport.waitFor("the register screen to close", reg::isFinishing);

        TestSupport.deliverResult(login, reg);
        TestSupport.waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(login).peekNextStartedActivity().getComponent().getClassName());
        assertEquals("new5$example.com", App.getUser(login).getMobile());
        assertEquals("5550555", App.getUser(login).getTel());
    }

    @Test
    public void aPhoneNumberGetsAnSmsCodeAndTheButtonComesBackAfter60s() throws Exception {
        RegisterActivity reg = registerForm();
        // With a phone number as user name, the code goes to that number, and the name field stays
        // locked while the countdown runs.
        type(reg, R.id.et_register_username, "5550566");
        final Button codeBtn = codeButton(reg, R.id.et_register_verify_code);
        codeBtn.performClick();
        TestSupport.waitFor("the code", () -> server.getVerifyCode("5550566") != null);
        TestSupport.waitFor("the countdown", () -> !codeBtn.isEnabled());
        assertFalse(reg.findViewById(R.id.et_register_username).isEnabled());

        // Sixty-one seconds of looper time take the clock past the 60-second countdown, after
        // which the button is enabled again with the retry label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(codeBtn.isEnabled());
        assertEquals(reg.getString(R.string.register_second_step_retry_2), codeBtn.getText().toString());
    }

    @Test
    public void registerRefusesEmptyFieldsAWrongCodeAndAnExistingAccount() throws Exception {
        final RegisterActivity reg = registerForm();
        View submit = reg.findViewById(R.id.ActRegister_RegisterBtn);
        // Each click gets one field further: empty user name, then empty phone, then passwords
        // that differ, then the password rule, each refused with its own toast.
        submit.performClick();
        assertEquals(reg.getString(R.string.login_username_empty), ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_register_username, "new5@example.com");
        submit.performClick();
        assertEquals(reg.getString(R.string.register_cell_phone_empty), ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_register_phoneNum, "5550555");
        type(reg, R.id.et_register_password, "secret55");
        type(reg, R.id.et_register_password_confirm, "secret56");
        submit.performClick();
        assertEquals(reg.getString(R.string.register_password_inconsistent), ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_register_password, "abc");
        type(reg, R.id.et_register_password_confirm, "abc");
        type(reg, R.id.et_register_verify_code, "1");
        submit.performClick();
        // With the passwords matching as "abc" and a one-digit code, the refusal is
        // change_password_new_password_false.
        assertEquals(reg.getString(R.string.change_password_new_password_false), ShadowToast.getTextOfLatestToast());

        codeButton(reg, R.id.et_register_verify_code).performClick();
        TestSupport.waitFor("the code", () -> server.getVerifyCode("new5@example.com") != null);
        // Picks whichever of 000000 and 111111 differs from the issued code, so the code is wrong
        // on every run.
        String wrong = server.getVerifyCode("new5@example.com").equals("000000") ? "111111" : "000000";
        type(reg, R.id.et_register_password, "secret55");
        type(reg, R.id.et_register_password_confirm, "secret55");
        type(reg, R.id.et_register_verify_code, wrong);
        submit.performClick();
        TestSupport.waitFor("the wrong code message", () -> TestSupport.dialogShows("wrong verification code"));
        // A wrong code leaves the register screen open.
        assertFalse(reg.isFinishing());

        RegisterActivity again = registerForm();
        // An account that already exists is refused as soon as the code is asked for, and the
        // server issues no code for it.
        type(again, R.id.et_register_username, "parent@example.com");
        codeButton(again, R.id.et_register_verify_code).performClick();
        TestSupport.waitFor("the already registered message",
                () -> TestSupport.dialogShows(reg.getString(R.string.register_has)));
        assertNull(server.getVerifyCode("parent@example.com"));
    }

    @Test
    public void theAgreementLinkShowsTheThreePagesFromTheAssets() throws Exception {
        RegisterActivity reg = registerForm();
        reg.findViewById(R.id.tv_user_agreement).performClick();
        TermsPolicyActivity terms = TestSupport.next(reg, TermsPolicyActivity.class);
        int[] rows = {R.id.terms_of_service, R.id.privacy_terms, R.id.cookies_terms};
        String[] pages = {"oaxis_terms_of_service.html", "oaxis_privacy_terms.html", "oaxis_cookies_terms.html"};
        for (int i = 0; i < rows.length; i++) {
            terms.findViewById(rows[i]).performClick();
            PrivacyPolicyActivity page = TestSupport.next(terms, PrivacyPolicyActivity.class);
            WebView web = page.findViewById(R.id.webview);
            // Each row opens PrivacyPolicyActivity loading its file from the assets; the asset is
            // also read to check that it exists and has an HTML body.
            assertEquals("file:///android_asset/" + pages[i], shadowOf(web).getLastLoadedUrl());
            try (InputStream in = page.getAssets().open(pages[i])) {
                assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<body>"));
            }
        }
    }

    @Test
    public void aResetPasswordLogsInAndTheOldOneNoLongerDoes() throws Exception {
        final WelcomeActivity login = loginForm();
        type(login, R.id.act_login_edt_username, "account5@example.com");
        login.findViewById(R.id.act_login_btn_forget).performClick();
        final ForgotPasswordActivity forgot = TestSupport.next(login, ForgotPasswordActivity.class);
        assertEquals("account5@example.com",
                ((CommonEditText) forgot.findViewById(R.id.et_phoneNum)).getText().toString());
        codeButton(forgot, R.id.et_forgot_code).performClick();
        TestSupport.waitFor("the code", () -> server.getVerifyCode("account5@example.com") != null);
        type(forgot, R.id.et_forgot_code, server.getVerifyCode("account5@example.com"));
        type(forgot, R.id.et_forgot_password, "newsecret5");
        type(forgot, R.id.et_forgot_password_again, "newsecret5");
        forgot.findViewById(R.id.ActForgot_ForgotBtn).performClick();
        TestSupport.waitFor("the reset screen to close", forgot::isFinishing);

        // The user name is cleared so that the value seen after the result can only come from the
        // reset screen.
        type(login, R.id.act_login_edt_username, "");
        TestSupport.deliverResult(login, forgot);
        assertEquals("account5@example.com",
                ((CommonEditText) login.findViewById(R.id.act_login_edt_username)).getText().toString());
        // The old password, secret5, must now be refused while the new one logs in.
        type(login, R.id.act_login_edt_password, "secret5");
        login.findViewById(R.id.act_login_btn_login).performClick();
        TestSupport.waitFor("the wrong password message",
                () -> TestSupport.dialogShows(login.getString(R.string.userorpassword_error)));
        assertNotNull(TestSupport.loginToMain("account5@example.com", "newsecret5"));
    }

    @Test
    public void aSavedUserSkipsTheLoginFormAtTheNextStart() throws Exception {
        // Logging in once stores the user; a plain start of WelcomeActivity then opens the main
        // screen within two seconds and finishes itself.
        TestSupport.loginToMain("account5@example.com", "secret5");
        WelcomeActivity start = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    private static WelcomeActivity loginForm() {
        // isLogout true shows the login form even when a user is saved.
        return Robolectric.buildActivity(WelcomeActivity.class, new Intent().putExtra("isLogout", true)).setup().get();
    }

    private static RegisterActivity registerForm() {
        WelcomeActivity login = loginForm();
        login.findViewById(R.id.act_login_btn_register).performClick();
        return TestSupport.next(login, RegisterActivity.class);
    }

    private static Button codeButton(android.app.Activity act, int field) {
        return ((CommonEditText) act.findViewById(field)).getRightButton();
    }

    private static void type(android.app.Activity act, int id, String text) {
        ((CommonEditText) act.findViewById(id)).setText(text);
    }
}
