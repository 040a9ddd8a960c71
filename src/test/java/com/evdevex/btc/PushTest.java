/*
 * Simulates JPush notifications by broadcasting the library's "notification received" intent, then
 * checks which server calls and screen changes follow. The push helper settles the app so that
 * receivers and the calls they start finish before the assertions run. A push's member_id decides
 * whether the app acts on it, so the tests read real ids from the server instead of hard-coding
 * them. The helpers are package-visible and are reused by other tests.
 */
package com.evdevex.btc;

import android.content.Intent;
import android.widget.TextView;

import com.evdevex.btc.core.Main.View.MainActivity;
import com.evdevex.btc.core.Settings.View.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;
import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 10: a push refreshes what it tells of, in any screen, when it is for the member signed in. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    static final String ME = "13800000001";

    /** The push service delivers a notification with these key-values (JSON) to the app. */
    static void push(AppDriver app, String extra) {
        // The JSON string goes in as the notification's extra, which is where the app reads the
        // type and member_id.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "通知").putExtra(JPushInterface.EXTRA_ALERT, "内容")
                .putExtra(JPushInterface.EXTRA_EXTRA, extra));
        app.settle();
    }

    static String memberId(String mobile) {
        // Ids are assigned by the server when members are added, so they are looked up here.
        return AppServer.state().member(mobile).optString("member_id");
    }

    @Test
    public void aPushForThisMemberRefreshesTheCarsOneForAnotherIsIgnored() {
        AppDriver app = new AppDriver();
        AppServer.state().addMember("13800000002", "李四", "abc123");
        AppServer.state().addMember(ME, "张三", "abc123");
        // The car is added but not yet audited, so after sign-in the car list shows "审核中".
        int car = AppServer.state().addCar(ME, "粤A12345", new byte[]{1});
        app.signIn(ME, "abc123");
        assertTrue(app.screen(), app.screen().contains("审核中"));
        AppServer.state().checkCar(car, true, "");
        // Clearing the calls makes the next assertions count only the calls a push triggers.
        AppServer.state().calls.clear();
        push(app, "{\"type\":\"audit_car_success\",\"member_id\":\"" + memberId("13800000002") + "\"}");
        // A push for the other member starts no call, so the screen stays stale even though the
        // server has already approved the car.
        assertTrue(AppServer.state().calls.isEmpty());
        assertTrue(app.screen(), app.screen().contains("审核中"));
        push(app, "{\"type\":\"audit_car_success\",\"member_id\":\"" + memberId(ME) + "\"}");
        // The push for the signed-in member triggers exactly one car refresh.
        assertEquals("[getCarInfo]", AppServer.state().calls.toString());
        assertFalse(app.screen(), app.screen().contains("审核中"));
    }

    @Test
    public void aPushInAnotherScreenRefreshesTheMember() {
        AppDriver app = new AppDriver().signIn(ME, "abc123").click(R.id.ll_personal_center).click(R.id.ll_settings);
        // 5000 cents is booked, which shows as ￥50.00.
        AppServer.state().book(ME, 5000);
        push(app, "{\"type\":\"recharge_success\",\"member_id\":\"" + memberId(ME) + "\"}");
        app.top(SettingsActivity.class);
        // The push arrives while the settings screen is on top, yet the main screen's balance is
        // already refreshed when the user goes back.
        app.back().top(MainActivity.class);
        assertEquals("余额:￥50.00", ((TextView) app.find(R.id.tv_balance)).getText().toString());
    }
}
