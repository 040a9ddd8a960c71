/*
 * Covers signing in: checks on the password login and its remembering, then the SMS check required
 * when the member last signed in from another device. toValidate reaches that check by signing in
 * directly on the server under another device token, then logging in through the UI. The SMS tests
 * deliver the code the SMS SDK issued for the mobile. told and string are shared with
 * PasswordTest.
 */
package com.evdevex.btc;

import android.widget.CheckBox;

import com.evdevex.btc.core.Main.View.MainActivity;
import com.evdevex.btc.member.Login.View.LoginActivity;
import com.evdevex.btc.member.Login.View.LoginValidateActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.net.URLEncoder;

import cn.smssdk.SMSSDK;
import server.AppServer;
import utils.Inf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    static final String MOBILE = "13800000001", PASSWORD = "abc123";


    /**
     * Toasts read as "tv_toast: text", so only the end is compared; the toast itself is the
     * failure message.
     */
    static void told(AppDriver app, String message) {
        assertTrue(app.toast(), app.toast().endsWith(message));
    }

    /**
     * Resource strings keep the assertions in step with the app's own texts.
     */
    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Job 1: empty name and wrong password are told; a remembered login opens Main and is filled in on return, the latest of several. */
    @Test
    public void logInRemembersTheLogin() {
        AppDriver app = new AppDriver().openLogin();
        AppServer.state().addMember(MOBILE, "张三", PASSWORD);
        // With both fields empty, the empty phone is the message given.
        app.click(R.id.bt_login);
        told(app, string(R.string.phoneIsEmpty));
        app.type(R.id.et_name, MOBILE).type(R.id.et_password, "wrong1").click(R.id.bt_login);
        told(app, "密码错误");
        // The new password replaces the wrong one, and ticking remember makes later login screens
        // fill in both fields.
        app.type(R.id.et_password, PASSWORD).click(R.id.cb_remember_password).click(R.id.bt_login);
        app.until(() -> app.top() instanceof MainActivity);
        // Starting LoginActivity again over Main shows the remembered values.
        app.start(LoginActivity.class);
        assertEquals(MOBILE, app.text(R.id.et_name));
        assertEquals(PASSWORD, app.text(R.id.et_password));
        assertTrue(((CheckBox) app.find(R.id.cb_remember_password)).isChecked());
        // of several stored logins, the latest is the one filled in
        AppServer.state().addMember("13800000009", "李四", "xyz789");
        app.type(R.id.et_name, "13800000009").type(R.id.et_password, "xyz789").click(R.id.bt_login);
        app.until(() -> app.top() instanceof MainActivity).start(LoginActivity.class);
        assertEquals("13800000009", app.text(R.id.et_name));
    }

    /** The member's other phone signed in last, so this one must pass the SMS check. */
    static AppDriver toValidate() throws Exception {
        AppDriver app = new AppDriver().openLogin();
        AppServer.state().addMember(MOBILE, "张三", PASSWORD);
        // The device token differs from this phone's, so the server records the other phone as the
        // last one.
        String sign = new JSONObject().put("mobile", MOBILE).put("password", PASSWORD).put("device_token", "other-phone").toString();
        // The stream is opened only for the server call and closed unread.
        new URL(Inf.APP_URL_HEAD + Inf.login + "?sign=" + URLEncoder.encode(sign, "UTF-8")).openStream().close();
        app.type(R.id.et_name, MOBILE).type(R.id.et_password, PASSWORD).click(R.id.cb_remember_password).click(R.id.bt_login);
        app.top(LoginValidateActivity.class);
        return app;
    }

    /** Job 2: code sent on open with a countdown, resend after 60 s, the SMS fills the code and signs in. */
    @Test
    public void newDeviceIsCheckedBySms() throws Exception {
        AppDriver app = toValidate();
        // Opening the screen has already sent a code, so the button shows a countdown.
        assertTrue(app.text(R.id.tv_send_code).endsWith(string(R.string.reSendAfterSeconds)));
        app.click(R.id.tv_submit);
        told(app, string(R.string.verificationCodeIsEmpty));
        // Running the main looper for 61 s takes the countdown past its 60 s.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        assertEquals(string(R.string.reSend), app.text(R.id.tv_send_code));
        app.click(R.id.tv_send_code);
        assertTrue(app.text(R.id.tv_send_code).endsWith(string(R.string.reSendAfterSeconds)));
        // The message embeds the code issued for this mobile; no submit follows, so the app fills
        // it in and signs in by itself.
        app.receiveSms("【通行】您的" + string(R.string.verificationCode) + SMSSDK.issuedCode(MOBILE) + "，5分钟内有效。");
        app.until(() -> app.top() instanceof MainActivity);
    }

    /** Job 2: "change account" goes back to the login screen. */
    @Test
    public void changeAccountGoesBackToLogin() throws Exception {
        AppDriver app = toValidate();
        // The title's right button is the change-account action.
        app.click(R.id.tv_title_right);
        app.top(LoginActivity.class);
        // The mobile is kept in the name field.
        assertEquals(MOBILE, app.text(R.id.et_name));
    }
}
