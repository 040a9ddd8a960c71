/*
 * Checks the wallet screen and the recharge flow against money booked on the shared AppServer. A
 * fresh driver signs in before every test. The Alipay and UnionPay stubs answer "not paid" until
 * told otherwise, so each channel is tried once as a cancel and once as a success. The helpers
 * strip the toast's view-id prefix and read string resources, so assertions compare plain text.
 */
package com.evdevex.btc;

import android.view.View;

import com.evdevex.btc.payment.Purse.View.PurseActivity;
import com.evdevex.btc.payment.Purse.View.TransactionDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 1 (wallet) and 2 (recharge). */
@RunWith(RobolectricTestRunner.class)
public class PurseTest {
    private static final String MOBILE = "13800000010";
    private AppDriver app;

    @Before
    public void signIn() {
        app = new AppDriver().signIn(MOBILE, "abc123");
    }

    @Test
    public void walletShowsTheServersMoneyAndOverdueOnlyWhenOwed() {
        // Amounts are booked in cents: 8050 shows as ￥80.50, with nothing frozen, so all of it can
        // be used.
        AppServer.state().book(MOBILE, 8050);
        app.start(PurseActivity.class);
        assertEquals("￥80.50 ￥0.00 ￥80.50", app.text(R.id.tv_account_balance) + " " + app.text(R.id.tv_freeze_money) + " " + app.text(R.id.tv_canuse_money));
        // find returns null because the overdue row is not in the layout while nothing is owed.
        assertNull(app.find(R.id.tv_overdue_money));
        // Leaving the screen makes the next start build a new wallet that reads the server again.
        app.back();
        AppServer.state().book(MOBILE, -10000); // a fee beyond the balance leaves money owed
        app.start(PurseActivity.class);
        // 8050 − 10000 = −1950 cents, so the balance shows zero and ￥19.50 appears as owed.
        assertEquals("￥0.00", app.text(R.id.tv_account_balance));
        assertEquals(str(R.string.overdueMoney) + ": ￥19.50", app.text(R.id.tv_overdue_money));
    }

    @Test
    public void rechargeDialogRefusesEmptyZeroAndTooLittle() {
        // A submit with no amount typed is the empty case.
        app.start(PurseActivity.class).click(R.id.ll_recharge).click(R.id.btn_submit);
        assertEquals(str(R.string.please_input_money), toast());
        app.type(R.id.et_money, "0").click(R.id.btn_submit);
        assertEquals(str(R.string.inputMoneyIsZero) + "元", toast());
        app.type(R.id.et_money, "0.5").click(R.id.btn_submit);
        // 0.5 is below the 1.0 minimum, and the toast names that minimum.
        assertEquals(str(R.string.inputMoneyMustMore) + "1.0元", toast());
        app.click(R.id.btn_cancel);
        // Cancel closes the dialog; dialog() returns an empty string when no dialog is open.
        assertEquals("", app.dialog());
    }

    @Test
    public void payAnswersAreToastedAndAlipaysAreReported() {
        app.start(PurseActivity.class);
        // The stub still answers "not paid", so the toast is the cancel message and the balance
        // stays unchanged.
        recharge("50", R.id.rb_recharge_alipay, R.string.payCancel);
        com.alipay.sdk.app.PayTask.answerPaid(true);
        recharge("50", R.id.rb_recharge_alipay, R.string.paySuccess);
        // Only the paid 50 has reached the balance.
        assertEquals("￥50.00", app.text(R.id.tv_account_balance));
        recharge("20", R.id.rb_recharge_union_pay, R.string.payCancel);
        com.unionpay.UPPayAssistEx.answerPaid(true);
        recharge("20", R.id.rb_recharge_union_pay, R.string.paySuccess);
        // The UnionPay success adds 20: 50 + 20 = 70.
        assertEquals("￥70.00", app.text(R.id.tv_account_balance));
        // Alipay's answers reach the server (synchronous); UnionPay's own notice would come from UnionPay
        assertEquals(50.0, AppServer.state().member(MOBILE).optDouble("balance"), 0.001);
        app.click(R.id.tv_title_right).top(TransactionDetailActivity.class);
        // The transaction list shows both the successful and the failed recharges.
        assertTrue(app.screen().contains("交易成功") && app.screen().contains("交易失败"));
    }

    private void recharge(String money, int way, int answer) {
        app.click(R.id.ll_recharge).type(R.id.et_money, money).click(way).click(R.id.btn_submit);
        // The test waits for the expected toast, then settles so that the dialog closes and the
        // balance refreshes before the next recharge begins.
        app.until(() -> str(answer).equals(toast())).settle();
    }

    private String toast() {
        // String.valueOf turns a missing toast into "null", so the comparison inside until never
        // throws.
        return String.valueOf(app.toast()).replace("tv_toast: ", "");
    }

    private static String str(int id) {
        // Reads the string from the app's resources, so the assertions follow the app's own
        // wording.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
