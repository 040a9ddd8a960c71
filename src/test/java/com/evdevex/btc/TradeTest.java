/*
 * Covers the wallet's trade list and Alipay binding through AppDriver, with AppServer.state()
 * booking trades for one mobile before the screens load them. The first test pages through twelve
 * trades, ten at a time. It then checks that a pull-down refresh and a withdraw_fee push broadcast
 * each reload the first page with the newest trade on top. The second test types accounts into the
 * bind screen and follows the toast and dialog answers for a too-short account, a first binding
 * and a repeat of the bound account. list(), row() and text() look the ListView up again on each
 * call, so they read the list as last redrawn.
 */
package com.evdevex.btc;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdevex.btc.core.BApp;
import com.evdevex.btc.core.Main.View.MainActivity;
import com.evdevex.btc.payment.AlipayBind.View.AlipayBindActivity;
import com.evdevex.btc.payment.Purse.View.PurseActivity;
import com.evdevex.btc.payment.Purse.View.TransactionDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;
import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 4 (trade records) and 5 (Alipay binding). */
@RunWith(RobolectricTestRunner.class)
public class TradeTest {
    private static final String MOBILE = "13800000012";
    private AppDriver app;

    @Before
    public void signIn() {
        app = new AppDriver().signIn(MOBILE, "abc123");
    }

    @Test
    public void tradesPageByMonthRefreshOnPullAndOnAWithdrawFeePush() {
        // Amounts are booked in hundredths: the last one, 100 * 12 = 1200, shows as +12.00 and is
        // the newest, hence row 0.
        for (int i = 1; i <= 12; i++) AppServer.state().book(MOBILE, 100 * i);
        app.start(PurseActivity.class).click(R.id.tv_title_right).top(TransactionDetailActivity.class);
        // Ten per page: 10 of the 12 trades.
        assertEquals(10, list().getCount());
        assertEquals("充值 +12.00 交易成功", row(0));
        assertTrue(text(0, R.id.tv_month).endsWith("月"));
        // The month header shows only on a month's first row; row 1 falls in the same month, so
        // its header is gone.
        assertEquals(View.GONE, list().getChildAt(1).findViewById(R.id.tv_month).getVisibility());
        // Dragging up by 3000 reaches the end and loads the remaining 2 trades.
        app.drag(list(), 0, -3000); // to the end: the next page
        assertEquals(12, list().getCount());
        app.drag(list(), 0, -3000);
        // A third page comes back empty, which gives the no-more-data toast.
        assertTrue(app.toast().endsWith(str(R.string.noMoreData)));

        AppServer.state().book(MOBILE, -500);
        app.drag(list(), 0, 3000).drag((View) list().getParent(), 0, 400); // back to the top, pull down: refresh
        // The refresh put the new -500 booking, shown as -5.00, on top.
        assertEquals("扣费 -5.00 交易成功", row(0));
        AppServer.state().book(MOBILE, -300);
        String me = BApp.getInstance().getSharedPreUserUtil().getMemberid();
        // Sent as the push service's received-notification broadcast, limited to the app's
        // package, with a withdraw_fee extra for this member; the list should reload with no drag
        // at all.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .setPackage("com.evdevex.btc").putExtra(JPushInterface.EXTRA_EXTRA,
                        "{\"type\":\"withdraw_fee\",\"member_id\":\"" + me + "\"}"));
        app.settle();
        assertEquals("扣费 -3.00 交易成功", row(0));
        // Back to one page: 14 trades are booked now, yet the reload shows only the first 10.
        assertEquals(10, list().getCount());
    }

    @Test
    public void alipayAccountIsCheckedConfirmedBoundAndShown() {
        app.start(AlipayBindActivity.class);
        // Before binding, the bound-account block is not there to find.
        assertNull(app.find(R.id.ll_binded));
        app.type(R.id.et_alipay_account, "pay@ex").click(R.id.btn_alipay_bind_sure);
        // pay@ex is refused for its length, and nothing is bound yet.
        assertTrue(app.toast().endsWith(str(R.string.alipay_account_length_must)));
        app.type(R.id.et_alipay_account, "pay@example.com").click(R.id.btn_alipay_bind_sure);
        assertTrue(app.dialog().contains("pay@example.com"));
        // Confirming the dialog binds the account and leads to MainActivity.
        app.click(R.id.bt_uiot_positive).top(MainActivity.class);
        assertTrue(app.toast().endsWith("绑定成功"));

        app.start(AlipayBindActivity.class); // bound: the account is shown; the same one again is refused
        assertEquals(View.VISIBLE, app.find(R.id.ll_binded).getVisibility());
        assertEquals("pay@example.com", app.text(R.id.tv_alipay_account));
        app.click(R.id.tv_change_bind).type(R.id.et_alipay_account, "pay@example.com").click(R.id.btn_alipay_bind_sure);
        // Rebinding to the account already bound is refused in a dialog, not a toast.
        assertTrue(app.dialog().contains(str(R.string.newAccountIsEqualsOldAccount)));
        app.click(R.id.bt_uiot_positive).top(AlipayBindActivity.class);
    }

    private ListView list() {
        return (ListView) app.find(R.id.lv_purse);
    }

    private String row(int i) {
        return text(i, R.id.tv_online_type) + " " + text(i, R.id.tv_trade_amount) + " " + text(i, R.id.tv_status);
    }

    private String text(int row, int id) {
        return ((TextView) list().getChildAt(row).findViewById(id)).getText().toString();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
