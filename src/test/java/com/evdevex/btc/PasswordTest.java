/*
 * Covers resetting a forgotten password by SMS and changing the password while signed in. Both end
 * on the login screen and then sign in with the new password. told and string are reused from
 * LoginTest, and the code comes from the SMS SDK's issued code.
 */
package com.evdevex.btc;

import com.evdevex.btc.core.Main.View.MainActivity;
import com.evdevex.btc.member.Login.View.LoginActivity;
import com.evdevex.btc.member.Password.View.ChangePassWordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.smssdk.SMSSDK;
import server.AppServer;

import static com.evdevex.btc.LoginTest.string;
import static com.evdevex.btc.LoginTest.told;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    static final String MOBILE = "13800000001";

    /** Job 4: SMS code and the new password twice (a mismatch is told); the new login is saved and signs in. */
    @Test
    public void forgottenPasswordIsResetBySms() {
        AppDriver app = new AppDriver().openLogin();
        AppServer.state().addMember(MOBILE, "张三", "old123");
        app.click(R.id.tv_forgetPassword).click(R.id.bt_uiot_negative); // no reading of the phone's number
        app.type(R.id.et_mobile, MOBILE).click(R.id.tv_send_code);
        // The SMS text carries the code issued for this mobile.
        app.receiveSms("【通行】您的" + string(R.string.verificationCode) + SMSSDK.issuedCode(MOBILE) + "，请勿泄露。");
        // The repeat swaps two digits (new465), so submit is refused.
        app.type(R.id.et_new_password, "new456").type(R.id.et_confirm_new_password, "new465").click(R.id.tv_submit);
        told(app, string(R.string.passwordIsNotEqual));
        app.type(R.id.et_confirm_new_password, "new456").click(R.id.tv_submit).top(LoginActivity.class);
        // The reset returns to login with the new password already filled in.
        assertEquals("new456", app.text(R.id.et_password));
        app.click(R.id.bt_login).until(() -> app.top() instanceof MainActivity);
    }

    /** Job 5: old and new password twice (an empty repeat is told), then signed out to the login screen. */
    @Test
    public void changedPasswordSignsOut() {
        AppDriver app = new AppDriver().signIn(MOBILE, "old123", true).start(ChangePassWordActivity.class);
        // Submit with the old and new passwords but no repeat is refused.
        app.type(R.id.et_old_password, "old123").type(R.id.et_new_password, "new456").click(R.id.tv_submit);
        told(app, string(R.string.confirmPasswordIsEmpty));
        app.type(R.id.et_confirm_new_password, "new456").click(R.id.tv_submit).top(LoginActivity.class);
        // After the change the password field is left empty, so the new one must be typed.
        assertEquals("", app.text(R.id.et_password));
        app.type(R.id.et_password, "new456").click(R.id.bt_login).until(() -> app.top() instanceof MainActivity);
    }
}
