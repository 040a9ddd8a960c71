/*
 * Checks the QR scanner's outcomes: leaving at a station while driving shows a verification code,
 * and an unrecognised code shows a server message before scanning resumes. The scanner asks for
 * the camera permission through a tips dialog and then the system request, and both must be
 * answered before app.scan feeds decoded text in. The accepted flow ends on the scan-success
 * screen, which is closed twice to return to the main screen.
 */
package com.evdevex.btc;

import com.evdevex.btc.core.Main.View.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import module.scanner.view.ScanChargeSuccessActivity;
import module.scanner.view.ScannerActivity;

import static com.evdevex.btc.DriveRecordTest.ME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    /** Opens the scanner and gives the camera permission it asks for. */
    private static AppDriver openScanner(AppDriver app) {
        // The scanner is started directly, without going through the main screen.
        app.start(ScannerActivity.class);
        assertTrue(app.dialog(), app.dialog().contains("需要相机权限"));
        return app.click(R.id.bt_uiot_positive).answerPermissions(true);
    }

    @Test
    public void leavingAtAStationsCodeShowsTheChargingVerifyCode() throws Exception {
        // LocationTest's setup leaves a car driving after entering at a station, so the scan
        // counts as leaving.
        AppDriver app = LocationTest.driving(true); // since 东城, location granted on the main screen
        app.click(R.id.iv_scan);
        assertTrue(app.dialog(), app.dialog().contains("需要相机权限"));
        // The permission granted earlier on the main screen covered location, so the camera
        // permission needs its own request.
        app.click(R.id.bt_uiot_positive).answerPermissions(true); // a second request on that screen

        // scan hands the text to the scanner as if the camera had read it.
        app.scan("BTC-STATION:822").top(ScanChargeSuccessActivity.class);
        // The verification code must be exactly six digits.
        assertTrue(app.screen(), app.text(R.id.tv_tips).matches("\\d{6}"));
        assertEquals("入口：东城收费站", app.text(R.id.tv_en_station_name));
        assertEquals("出口：西岭收费站", app.text(R.id.tv_ex_station_name));
        // The first close sends the code and shows the confirmation in the same tips view.
        app.click(R.id.tv_close);
        assertEquals("扫码缴费信息已发送", app.text(R.id.tv_tips));
        // The second close returns to the main screen.
        app.click(R.id.tv_close).top(MainActivity.class);
    }

    @Test
    public void aCodeTheServerRefusesShowsItsMessageThenScansAgain() throws Exception {
        AppDriver app = openScanner(new AppDriver().signIn(ME, "abc123"));
        app.scan("hello");
        // Text that is not a station code is refused, and the refusal is shown in a dialog.
        assertTrue(app.dialog(), app.dialog().contains("无法识别的二维码"));
        app.click(R.id.bt_uiot_positive);
        // Dismissing the dialog re-arms the scanner, so a second scan is handled.
        app.scan("BTC-STATION:823"); // re-armed: no car is reserved
        assertTrue(app.dialog(), app.dialog().contains("没有预约中的车辆"));
    }
}
