/*
 * Walks through the three-step registration, from the login screen to saving the member and,
 * optionally, a car on AppServer. toStepThree drives steps one and two, including the number
 * checks, the SMS code and the three ID photos, and returns the activity so tests can wait on its
 * uploaded-photo URLs. Each photo goes through the chooser, a pick and a crop, so the helper waits
 * until the app reports a saved copy. The two tests differ only in whether step three adds a car
 * or skips it.
 */
package com.evdevex.btc;

import com.evdevex.btc.core.WebView.View.ShowWebViewActivity;
import com.evdevex.btc.member.Login.View.LoginActivity;
import com.evdevex.btc.member.Register.View.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import cn.smssdk.SMSSDK;
import server.AppServer;

import static com.evdevex.btc.LoginTest.string;
import static com.evdevex.btc.LoginTest.told;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * These values are package-visible so that other tests can sign in with the registered member.
     */
    static final String MOBILE = "12000000001", PASSWORD = "abc123";

    /** A photo for the slot from the chooser's source, cropped by the host; waits for the app's compressed copy. */
    static void photo(AppDriver app, int slot, int source, BooleanSupplier saved) {
        // source is the chooser's album or camera entry. The two answerPicture calls answer the
        // pick and then the crop.
        app.click(slot).click(source).answerPicture().answerPicture().until(saved);
    }

    /** Steps 1 and 2 from the login screen; ends on step 3. */
    static RegisterActivity toStepThree(AppDriver app) {
        // The negative button declines the prompt to read the phone's own number.
        app.openLogin().click(R.id.iv_regist).click(R.id.bt_uiot_negative); // no reading of the phone's number
        RegisterActivity reg = app.top(RegisterActivity.class);
        // A seven-digit number is refused with a toast, and no code is sent.
        app.type(R.id.et_mobile, "1200000").click(R.id.tv_send_code);
        told(app, string(R.string.wrongNumber));
        // The protocol link opens the web view; going back returns to the same registration
        // screen.
        app.click(R.id.tv_regist_protocol).top(ShowWebViewActivity.class);
        app.back().type(R.id.et_mobile, MOBILE).click(R.id.tv_send_code);
        // The app doubts this number but lets the user go on once they confirm.
        assertEquals(string(R.string.phoneNumWrongProbably_ifContinute), app.text(R.id.tv_uiot_tips));
        app.click(R.id.bt_uiot_positive);
        // The SMS is built around the code the SMSSDK stub issued for this mobile, so the app can
        // read the code from the message text.
        app.receiveSms("【通行】您的" + string(R.string.verificationCode) + SMSSDK.issuedCode(MOBILE) + "，请勿泄露。");
        app.click(R.id.tv_next);
        app.type(R.id.et_realname, "李四").type(R.id.et_identification, "11010519491231002X")
                .type(R.id.et_password, PASSWORD).type(R.id.et_repeat_password, PASSWORD);
        // the first camera use asks for the permission (answered by the step's presenter)
        app.click(R.id.ll_identification_front).click(R.id.tv_uiot_camera).click(R.id.bt_uiot_positive).answerPermissions(true);
        // The front photo is waited for here because its first step is the permission request
        // rather than the shared helper.
        app.answerPicture().answerPicture().until(() -> !reg.getIdentificationFrontUrl().isEmpty());
        photo(app, R.id.ll_identification_back, R.id.tv_uiot_album, () -> !reg.getIdentificationBackUrl().isEmpty());
        photo(app, R.id.ll_identification_and_face, R.id.tv_uiot_camera, () -> !reg.getIdentificationFaceUrl().isEmpty());
        app.click(R.id.tv_next);
        return reg;
    }

    /** Job 3: steps 1-3 with a car; the server gets the member's and the car's papers, the login is saved. */
    @Test
    public void registerWithCar() {
        AppDriver app = new AppDriver();
        RegisterActivity reg = toStepThree(app);
        // Item 0 of the plate-prefix grid gives the "京" prefix, which is why the car is looked up
        // below as 京A12345.
        app.click(R.id.tv_car_plate_shorthand).clickItem(R.id.gv_uiot_grid, 0, false).type(R.id.et_car_number, "A12345");
        photo(app, R.id.ll_vehicleLicense_front, R.id.tv_uiot_album, () -> !reg.getVehicleLicenseFrontUrl().isEmpty());
        photo(app, R.id.ll_vehicleLicense_back, R.id.tv_uiot_album, () -> !reg.getVehicleLicenseBackUrl().isEmpty());
        photo(app, R.id.ll_vehicleLicense_people, R.id.tv_uiot_camera, () -> !reg.getVehicleLicensePeopleUrl().isEmpty());
        // Completing registration returns to login with the new mobile and password already filled
        // in.
        app.click(R.id.tv_complete).top(LoginActivity.class);
        assertEquals(MOBILE, app.text(R.id.et_name));
        assertEquals(PASSWORD, app.text(R.id.et_password));
        assertEquals(3, AppServer.state().member(MOBILE).optJSONArray("papers").length());
        // The regex keeps only the "papers=N" part of the server's description of the car.
        assertEquals("papers=3", AppServer.state().describeCar("京A12345").replaceAll(".* (papers=\\d).*", "$1"));
    }

    /** Job 3: skipping the car registers the member without one, even with a plate typed. */
    @Test
    public void registerSkippingTheCar() {
        AppDriver app = new AppDriver();
        toStepThree(app);
        // Skipping ignores the plate that was typed.
        app.type(R.id.et_car_number, "A12345").click(R.id.tv_ignore).top(LoginActivity.class);
        assertEquals("李四", AppServer.state().member(MOBILE).optString("member_name"));
        // describeCar returns null when the server has no such car.
        assertNull(AppServer.state().describeCar("京A12345"));
    }
}
