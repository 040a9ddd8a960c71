/*
 * Covers the settings screen: each entry it opens, logging out, the version check and cache
 * clearing, the hidden debug-log password, the crash handler, the legal-provisions web view, and
 * the refusals while driving. Tests that change static state, such as Build.MANUFACTURER or
 * LogUtilsCustoms.DEBUG, rely on the @After method to put it back. The settings helper is
 * package-visible, signs in and opens the screen. The web-view test drives the Robolectric WebView
 * shadow and its client directly, to check reloads, link handling and the script interface.
 */
package com.evdevex.btc;

import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.widget.TextView;

import com.evdevex.btc.bean.LocationBean;
import com.evdevex.btc.core.BApp;
import com.evdevex.btc.core.BModel;
import com.evdevex.btc.core.Settings.View.SettingsActivity;
import com.evdevex.btc.core.WebView.JavaScript.JSInterface;
import com.evdevex.btc.core.WebView.View.ShowWebViewActivity;
import com.evdevex.btc.member.About.View.AboutActivity;
import com.evdevex.btc.member.Feedback.View.FeedbackActivity;
import com.evdevex.btc.member.Login.View.LoginActivity;
import com.evdevex.btc.member.Password.View.ChangePassWordActivity;
import com.evdevex.btc.member.UserGuide.View.MustReadActivity;
import com.evdevex.btc.member.UserGuide.View.UserGuideActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.Scanner;

import server.AppServer;
import utils.LogUtilsCustoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8 and 9: the settings screen and the web view it opens; slips.md 7 (the crash handler). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    static final String ME = "13800000001";
    /**
     * The maker is captured per test, since JUnit builds a new instance for every test method.
     */
    private final String manufacturer = Build.MANUFACTURER;

    @After
    public void restore() {
        // The maker and the debug flag are restored so that later tests in the same run never see
        // the faked maker or logging left on.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        LogUtilsCustoms.DEBUG = false;
    }

    /** Signed in, from the personal centre to the settings. */
    static AppDriver settings(AppDriver app) {
        return app.signIn(ME, "abc123").click(R.id.ll_personal_center).click(R.id.ll_settings);
    }

    @Test
    public void theEntriesAndLogOut() {
        // The maker is replaced through reflection because Build.MANUFACTURER is a static final
        // field.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Meizu"); // the must-read row shows there
        AppDriver app = settings(new AppDriver());
        assertEquals("系统设置", ((TextView) app.find(R.id.tv_title)).getText().toString());
        // Each pair holds a row and the activity class it must open. After each check the test
        // goes back to settings so the next click finds its row.
        for (Object[] entry : new Object[][]{{R.id.ll_change_password, ChangePassWordActivity.class},
                {R.id.ll_feedback, FeedbackActivity.class}, {R.id.ll_user_help, UserGuideActivity.class},
                {R.id.ll_must_read, MustReadActivity.class}, {R.id.ll_about_us, AboutActivity.class}}) {
            app.click((Integer) entry[0]);
            assertEquals(entry[1], app.top().getClass());
            app.back().top(SettingsActivity.class);
        }
        app.click(R.id.ll_logout).top(LoginActivity.class);
        assertTrue(AppServer.state().calls.contains("logOut"));
        // Logging out clears both the login state and the stored mobile.
        assertFalse(BApp.getInstance().getSharedPreUserUtil().getLoginState());
        assertEquals("", BApp.getInstance().getSharedPreUserUtil().getMobile());
    }

    @Test
    public void theVersionCheckAndClearingTheCache() throws Exception {
        AppDriver app = settings(new AppDriver()).click(R.id.ll_version_update);
        assertTrue(app.toast(), app.toast().contains("已是最新版本"));
        // The version check also downloaded the station list, which is seven rows here.
        assertEquals(7, new BModel().getLocationDb().findAll(LocationBean.class).size()); // the station list came along
        app.click(R.id.ll_clear_cache);
        assertTrue(app.toast(), app.toast().contains("清除完成"));
        // Clearing the cache empties that table.
        assertEquals(0, new BModel().getLocationDb().findAll(LocationBean.class).size());
    }

    @Test
    public void theDebugLogPassword() {
        AppDriver app = settings(new AppDriver());
        // A long click on the title opens the password dialog.
        app.find(R.id.tv_title).performLongClick();
        // The settle lets the dialog appear before the password is typed.
        app.settle().type(R.id.et_uiot_password, "btc2016").click(R.id.bt_uiot_positive);
        assertTrue(LogUtilsCustoms.DEBUG);
        assertTrue(app.toast(), app.toast().contains("已开启"));
        app.find(R.id.tv_title).performLongClick();
        app.settle().type(R.id.et_uiot_password, "btc2015").click(R.id.bt_uiot_positive);
        // Any other password turns debug logging off again.
        assertFalse(LogUtilsCustoms.DEBUG);
    }

    @Test
    public void theTitlesCrashTestEndsTheAppThroughTheCrashHandler() {
        AppDriver app = settings(new AppDriver());
        RuntimeException crash = null;
        try {
            // The title's click handler throws a NullPointerException, which reaches the test
            // through the click.
            app.click(R.id.tv_title);
        } catch (RuntimeException e) {
            crash = e;
        }
        assertTrue(String.valueOf(crash), crash instanceof NullPointerException);
        // the runtime hands an uncaught exception to the default handler, which BApp installed
        Throwable uncaught = crash;
        // The test passes the crash to the default handler itself, the way the runtime would;
        // exits reports whether the app ended.
        assertTrue(app.exits(() -> Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), uncaught)));
        assertTrue(app.top().isFinishing());
    }

    @Test
    public void theLegalProvisionsInTheWebView() throws Exception {
        AppDriver app = settings(new AppDriver()).click(R.id.ll_legal_provisions);
        app.top(ShowWebViewActivity.class);
        assertEquals("注册协议", ((TextView) app.find(R.id.tv_title)).getText().toString());
        WebView web = (WebView) app.find(R.id.wv_show);
        // The shadow records the last URL the view was asked to load.
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/btc/agreement.html"));
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The "\A" delimiter makes the scanner return the whole page as a single token.
            assertTrue(in.useDelimiter("\\A").next().contains("用户协议"));
        }
        PushTest.push(app, "{\"type\":\"en_station\"}"); // taken by its presenter (slips.md 5)
        // pulled down, it loads again and the spinner stops a second later
        app.pull(R.id.sr_show_webview);
        // Pulling the layout down reloads the page once.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        SwipeRefreshLayout layout = (SwipeRefreshLayout) app.find(R.id.sr_show_webview);
        // The spinner stops after a delay, so the test waits rather than checking at once.
        app.until(() -> !layout.isRefreshing());
        // a link to another site opens in the browser, one to the app's server in the view
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // The client returns true for a foreign link, meaning the view does not load it itself.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org/"));
        // The settle lets the browser intent be recorded in outside before it is read.
        assertEquals("https://example.org/", app.settle().outside.get(app.outside.size() - 1).getDataString());
        client.shouldOverrideUrlLoading(web, url + "#top");
        // A link on the app's own server loads inside the view.
        assertEquals(url + "#top", shadowOf(web).getLastLoadedUrl());
        // the page's script closes it
        ((JSInterface) shadowOf(web).getJavascriptInterface("JSInterface")).closeWin();
        app.settle().top(SettingsActivity.class);
    }

    @Test
    public void whileDrivingNeitherLogOutNorPasswordChange() {
        // This setup starts with a car entered at a station and driving.
        AppDriver app = LocationTest.driving(true); // entered at 821, driving
        app.click(R.id.ll_personal_center).click(R.id.ll_settings).click(R.id.ll_logout);
        assertTrue(app.dialog(), app.dialog().contains("预约或行驶中不能退出登录"));
        app.click(R.id.bt_uiot_positive).click(R.id.ll_change_password);
        assertTrue(app.dialog(), app.dialog().contains("预约或行驶中不能修改密码"));
        app.click(R.id.bt_uiot_positive).top(SettingsActivity.class);
        // Refusing the logout means the server never received logOut.
        assertFalse(AppServer.state().calls.contains("logOut"));
    }
}
