/*
 * Covers how the app starts: the storage permission, the welcome guide, the version check with its
 * update offer, the downloads of the point and city lists, and automatic sign-in on later
 * launches. toWelcome and continueFromWelcome are package-visible steps that other tests chain to
 * reach the login screen. Every launch first asks for storage, and refusing it ends the app.
 * Server state set before a launch decides whether an update is offered, whether it can be
 * dismissed, and which lists are downloaded again.
 */
package com.evdevex.btc;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevex.btc.bean.LocationBean;
import com.evdevex.btc.core.BApp;
import com.evdevex.btc.core.BModel;
import com.evdevex.btc.core.Main.View.MainActivity;
import com.evdevex.btc.core.Splash.View.SplashActivity;
import com.evdevex.btc.core.Welcome.View.WelcomeActivity;
import com.evdevex.btc.member.Login.View.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-3: the start (splash, storage permission, version check, sign-in again), the update offer, the welcome guide. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The first start up to the welcome guide: the storage tips dialog answered, the system's request granted. */
    static AppDriver toWelcome(AppDriver app) {
        // launch starts the app the way a launcher would.
        app.launch();
        assertTrue(app.dialog(), app.dialog().contains("需要存储权限"));
        // The positive button on the tips dialog leads to the system request, which is then
        // granted.
        return app.click(R.id.bt_uiot_positive).answerPermissions(true);
    }

    /** Swipes to the last page of the guide and continues. */
    static AppDriver continueFromWelcome(AppDriver app) {
        ((ViewPager) app.top(WelcomeActivity.class).findViewById(R.id.vp_welcome)).setCurrentItem(2);
        // Page index 2 is the last of the three pages. Settling lets its continue button appear
        // before it is clicked.
        return app.settle().click(R.id.iv_continue);
    }

    @Test
    public void firstRunShowsTheWelcomeGuideThenTheLoginScreen() {
        AppDriver app = toWelcome(new AppDriver());
        // There is one dot for each page of the guide.
        assertEquals(3, ((LinearLayout) app.find(R.id.ll_dot)).getChildCount());
        // find returns null because the continue button is not in the view tree before the last
        // page.
        assertNull(app.find(R.id.iv_continue)); // not shown before the last page
        // a push reaching the guide is taken by its presenter (slips.md 5)
        PushTest.push(app, "{\"type\":\"en_station\"}");
        ((ViewPager) app.find(R.id.vp_welcome)).setCurrentItem(2);
        app.settle();
        assertEquals(View.VISIBLE, app.find(R.id.iv_continue).getVisibility());
        app.click(R.id.iv_continue);
        // the splash checks the version (no update), nobody is signed in
        app.top(LoginActivity.class);
        // With no update and nobody signed in, the start ends on the login screen after the
        // version check.
        assertTrue(AppServer.state().calls.contains("checkVersion"));
    }

    @Test
    public void laterRunsSignInAgainWithTheStoredLogin() {
        AppDriver app = continueFromWelcome(toWelcome(new AppDriver()));
        AppServer.state().addMember("13800000001", "张三", "abc123");
        // Ticking "remember password" is what lets the next launch sign in without the user.
        app.type(R.id.et_name, "13800000001").type(R.id.et_password, "abc123").click(R.id.cb_remember_password)
                .click(R.id.bt_login);
        app.top(MainActivity.class);
        // the next start: permission held, no welcome, the stored login signs in again
        AppServer.state().calls.clear();
        // On the second launch the permission is already held and the welcome guide is not shown.
        app.launch();
        app.top(MainActivity.class);
        assertTrue(AppServer.state().calls.toString(), AppServer.state().calls.contains("login"));
    }

    @Test
    public void refusingStorageEndsTheApp() {
        AppDriver app = new AppDriver().launch().click(R.id.bt_uiot_positive);
        // exits reports that refusing the system request ended the app; the toast explains why.
        assertTrue(app.exits(() -> app.answerPermissions(false)));
        assertTrue(app.toast(), app.toast().contains("权限被拒绝，无法继续"));
        // the tips dialog refused the same way
        AppDriver again = new AppDriver().launch();
        // Declining the tips dialog ends the app without the system request ever being shown.
        assertTrue(again.exits(() -> again.click(R.id.bt_uiot_negative)));
    }

    @Test
    public void aNewerVersionIsOfferedAndThePointAndCityListsAreDownloaded() throws Exception {
        AppDriver app = toWelcome(new AppDriver());
        // The last argument is false, so the update can be declined.
        AppServer.state().setLatestVersion(2, "2.0", new byte[]{1, 2, 3}, "修复若干问题", false);
        continueFromWelcome(app);
        String offer = app.dialog();
        assertTrue(offer, offer.contains("更新提示") && offer.contains("2.0") && offer.contains("修复若干问题")
                && offer.contains("取消"));
        // The first start downloaded all seven points, and the cities into the cache folder.
        assertEquals(7, new BModel().getLocationDb().findAll(LocationBean.class).size());
        String cities = new String(Files.readAllBytes(new File(BApp.getInstance().getdBCache() + "city.json").toPath()), "UTF-8");
        assertTrue(cities, cities.contains("杭州"));
        // not now: the app goes on
        app.click(R.id.bt_uiot_negative).top(LoginActivity.class);

        // enforced, and only the point list changed
        AppServer.state().setLatestVersion(2, "2.0", new byte[]{1, 2, 3}, "修复若干问题", true);
        // Only the point version changes, so the points are downloaded again and the cities are
        // not.
        AppServer.state().setPointVersion("2");
        AppServer.state().calls.clear();
        app.launch();
        offer = app.dialog();
        assertTrue(offer, offer.contains("立即更新") && !offer.contains("取消"));
        // An enforced update's dialog cannot be dismissed, and it has no cancel button.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        // The splash behind the offer still shows the installed version.
        assertEquals("V1.0", ((TextView) app.top(SplashActivity.class).findViewById(R.id.tv_version_name)).getText().toString());
        assertTrue(AppServer.state().calls.contains("getAllPoints"));
        assertFalse(AppServer.state().calls.contains("getAllAddress"));
    }
}
