/*
 * Exercises the main screen: the four bottom tabs and leaving with two backs, the must-read banner
 * shown for one phone maker only, the home tab's member summary and its car list ordered by state,
 * the home tab's entries, and the personal centre with a new avatar. The maker is changed by
 * writing Build.MANUFACTURER through reflection, and device() writes back the value read when the
 * instance was made after every test. The tall configuration lets the list lay out every row so
 * rows can be inspected.
 */
package com.evdevex.btc;

import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdevex.btc.core.BApp;
import com.evdevex.btc.core.Main.View.MainActivity;
import com.evdevex.btc.core.Settings.View.SettingsActivity;
import com.evdevex.btc.member.Address.View.AddressManagerActivity;
import com.evdevex.btc.member.RealNameAuthentication.View.RealNameAuthenticationActivity;
import com.evdevex.btc.member.UserGuide.View.MustReadActivity;
import com.evdevex.btc.notification.SystemNotification.View.SystemMsgActivity;
import com.evdevex.btc.payment.AlipayBind.View.AlipayBindActivity;
import com.evdevex.btc.payment.Purse.View.PurseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import module.scanner.view.ScannerActivity;
import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 5-7: the main screen's tabs, the home tab and the personal centre (a tall screen shows the whole car list). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MainScreenTest {
    static final String ME = "13800000001";
    /**
     * Read when the instance is created, before any test changes it.
     */
    private final String manufacturer = Build.MANUFACTURER;

    @After
    public void device() {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
    }

    /**
     * False both for a view that is not found and for one hidden by itself or by a parent.
     */
    static boolean shown(AppDriver app, int id) {
        View v = app.find(id);
        return v != null && v.isShown();
    }


    /** Opens a screen from the main screen and comes back with the back key. */
    static void opens(AppDriver app, int id, Class<?> screen) {
        // The opened screen must be exactly this class; if it shows a dialog, one back dismisses
        // the dialog before the back that closes the screen.
        app.click(id);
        assertEquals(screen, app.top().getClass());
        if (!app.dialog().isEmpty()) app.back(); // the back key closes the screen's dialog first
        app.back().top(MainActivity.class);
    }

    @Test
    public void fourTabsTheLastOneComesBackAndBackTwiceExits() {
        AppDriver app = new AppDriver().signIn(ME, "abc123");
        assertTrue(shown(app, R.id.tv_btc_car));
        // The car manager tab hides the home tab's report button.
        app.click(R.id.ll_car_manager);
        assertTrue(shown(app, R.id.tv_myCar) && !shown(app, R.id.tv_btc_car));
        app.click(R.id.ll_drive_record);
        assertTrue(shown(app, R.id.tv_invoice));
        app.click(R.id.ll_personal_center);
        assertTrue(shown(app, R.id.ll_settings));
        // back from another screen, the tab last used is shown again
        app.click(R.id.ll_settings).back().top(MainActivity.class);
        assertTrue(shown(app, R.id.ll_settings) && !shown(app, R.id.tv_btc_car));
        // The selected tab's label is coloured theme blue.
        assertEquals(app.top().getResources().getColor(R.color.themeBlue), ((TextView) app.find(R.id.tv_personal_center)).getCurrentTextColor());
        // The first back only toasts a press-again hint; exits checks that the second back ends
        // the app.
        app.back();
        assertTrue(app.toast(), app.toast().contains("再按一次退出"));
        app.top(MainActivity.class);
        assertTrue(app.exits(app::back));
    }

    @Test
    public void theMustReadBannerOnAMeizuPhone() {
        AppDriver app = new AppDriver().signIn(ME, "abc123");
        assertFalse(shown(app, R.id.tv_must_read)); // not on this device
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Meizu");
        // Main is started again after the maker changes, so the new screen is built with it.
        app.start(MainActivity.class);
        assertEquals("魅族用户必读", app.text(R.id.tv_must_read));
        assertFalse(shown(app, R.id.tv_must_read_close));
        app.click(R.id.tv_must_read).top(MustReadActivity.class);
        // Three OK taps step through the must-read screen and back to Main.
        app.click(R.id.tv_ok).click(R.id.tv_ok).click(R.id.tv_ok).top(MainActivity.class);
        // After reading, a close button appears beside the banner.
        assertTrue(shown(app, R.id.tv_must_read) && shown(app, R.id.tv_must_read_close));
        app.click(R.id.tv_must_read_close);
        assertFalse(shown(app, R.id.tv_must_read) || shown(app, R.id.tv_must_read_close));
        // Once closed, the banner stays hidden on a new Main.
        app.start(MainActivity.class);
        assertFalse(shown(app, R.id.tv_must_read));
    }

    @Test
    public void theHomeTabShowsTheMemberAndTheCarsInTheirStates() {
        AppDriver app = new AppDriver();
        AppServer.state().addMember(ME, "张三", "abc123");
        AppServer.state().addMember("13800000002", "李四", "abc123");
        // 12345 in hundredths shows as ￥123.45.
        AppServer.state().book(ME, 12345);
        AppServer.state().checkMember(ME, false, "照片不清");
        AppServer.state().addCar(ME, "粤A11111", new byte[]{1});
        int failed = AppServer.state().addCar(ME, "粤A22222", new byte[]{1});
        AppServer.state().checkCar(failed, false, "照片不清");
        int lent = AppServer.state().addCar("13800000002", "粤C33333", new byte[]{1});
        AppServer.state().checkCar(lent, true, "");
        // The car granted in from the other member is listed as 永久 (permanent).
        AppServer.state().grantCar(lent, ME, 0, true);
        int reserved = AppServer.state().addCar(ME, "粤B44444", new byte[]{1});
        AppServer.state().checkCar(reserved, true, "");
        AppServer.state().reserveCar(ME, reserved);
        app.signIn(ME, "abc123");
        String home = app.screen();
        assertTrue(home, home.contains("tv_username: 张三\n  tv_user_mobile: 13800000001\n  tv_balance: :￥123.45"));
        assertTrue(shown(app, R.id.iv_identification_fail));
        // the cars by state, highest first: reserved (5), failed (3, with its revise button), granted in (2), waiting (1)
        String cars = home.substring(home.indexOf("tv_car_num"));
        // (?s) lets .* cross rows, so only the order and each row's key text are fixed.
        assertTrue(cars, cars.matches("(?s)tv_car_num: 粤B44444.*预约中 \\(请等待进站提示\\).*tv_car_num: 粤A22222\\n"
                + ".*tv_car_num: 粤C33333.*来自李四的授权.*永久.*tv_car_num: 粤A11111.*审核中.*"));
        android.widget.ListView list = (android.widget.ListView) app.find(R.id.lv_main_activity);
        // Child 1 is the failed car, whose revise button shows; child 2, the granted car, has
        // none.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.iv_car_operate).getVisibility());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.iv_car_operate).getVisibility());
        // a tip of tips.json scrolls by
        String tips = "进站前请确认车辆已预约成功|出站后费用将自动从余额中扣除|余额不足时请及时充值，以免影响通行|授权车辆时可以设置授权期限|通行记录可用于开具发票";
        // The tip must be exactly one of the five, matched as regex alternatives.
        assertTrue(app.text(R.id.tv_tips), app.text(R.id.tv_tips).matches(tips));
        // pulled down, it shows what the server has now
        AppServer.state().book(ME, 100);
        AppServer.state().checkMember(ME, true, "");
        app.pull(R.id.sr_car_list);
        assertEquals(":￥124.45", app.text(R.id.tv_balance));
        assertFalse(shown(app, R.id.iv_identification_fail));
    }

    @Test
    public void theHomeTabsEntries() {
        AppDriver app = new AppDriver();
        AppServer.state().addMember(ME, "张三", "abc123");
        // Failed papers make the identification-failed icon visible, so it can be opened.
        AppServer.state().checkMember(ME, false, "照片不清");
        app.signIn(ME, "abc123");
        opens(app, R.id.iv_system_msg, SystemMsgActivity.class);
        opens(app, R.id.iv_identification_fail, RealNameAuthenticationActivity.class);
        opens(app, R.id.tv_notification, PurseActivity.class);
        app.click(R.id.iv_scan);
        // Scanning first asks for the camera in the app's own dialog, before the system permission
        // request.
        assertTrue(app.dialog(), app.dialog().contains("需要相机权限"));
        app.click(R.id.bt_uiot_positive).answerPermissions(true).top(ScannerActivity.class);
        app.back().top(MainActivity.class);
        app.click(R.id.ll_user_info);
        assertTrue(shown(app, R.id.ll_settings));
        app.click(R.id.ll_index);
        // Back on the home tab, the report button reports station 821.
        app.click(R.id.tv_btc_car);
        assertTrue(app.toast(), app.toast().contains("上报站点821成功"));
    }

    @Test
    public void thePersonalCentreAndANewAvatar() throws Exception {
        AppDriver app = new AppDriver();
        AppServer.state().addMember(ME, "张三", "abc123");
        AppServer.state().book(ME, 12345);
        AppServer.state().checkMember(ME, false, "照片不清");
        app.signIn(ME, "abc123").click(R.id.ll_personal_center);
        assertEquals("张三 13800000001 余额:￥123.45", app.text(R.id.tv_username) + " " + app.text(R.id.tv_user_mobile)
                + " " + app.text(R.id.tv_balance));
        // a new avatar from the gallery, cropped square
        app.click(R.id.iv_headicon).click(R.id.tv_uiot_album).answerPicture().answerPicture();
        // The upload is done once the stored avatar is no longer empty; it must equal the server's
        // value.
        app.until(() -> !BApp.getInstance().getSharedPreUserUtil().getAvatar().isEmpty());
        String avatar = AppServer.state().member(ME).optString("avatar");
        assertEquals(avatar, BApp.getInstance().getSharedPreUserUtil().getAvatar());
        ImageView head = (ImageView) app.find(R.id.iv_headicon);
        // the picture handed over (640x400), not the default head icon
        app.until(() -> head.getDrawable() instanceof BitmapDrawable && head.getDrawable().getIntrinsicWidth() == 640);
        // the entries
        opens(app, R.id.ll_my_balance, PurseActivity.class);
        opens(app, R.id.ll_settings, SettingsActivity.class);
        opens(app, R.id.ll_address_manager, AddressManagerActivity.class);
        opens(app, R.id.ll_alipayBinding, AlipayBindActivity.class);
        opens(app, R.id.ll_msg, SystemMsgActivity.class);
        opens(app, R.id.ll_realNameAuthentication, RealNameAuthenticationActivity.class); // shown as the papers failed
        // The drive record tab still works after the entries.
        app.click(R.id.ll_drive_record);
        assertTrue(shown(app, R.id.tv_invoice));
    }
}
