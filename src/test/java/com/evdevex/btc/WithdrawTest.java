/*
 * Checks withdrawals from the wallet through AppDriver. Each test starts from a 100.00 balance
 * booked through AppServer, with the withdraw screen open. One test withdraws 30 to a debit card
 * after the password dialog and checks both the shown balance and the server balance. The other
 * walks through refusals: a credit card, more than the balance, a negative amount, a wrong
 * password and an unbound Alipay. It then checks that the server balance is untouched. toast()
 * strips the view-id prefix so toasts compare with plain text.
 */
package com.evdevex.btc;

import com.evdevex.btc.payment.Purse.View.PurseActivity;
import com.evdevex.btc.payment.Purse.View.WithdrawActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

import static org.junit.Assert.assertEquals;

/** Job 3: withdraw from the wallet, to a bank card or to Alipay. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {
    private static final String MOBILE = "13800000011";
    private AppDriver app;

    @Before
    public void openWithdraw() {
        app = new AppDriver().signIn(MOBILE, "abc123", true); // withdraw checks the remembered password
        // 10000 hundredths gives a balance of 100.00.
        AppServer.state().book(MOBILE, 10000);
        app.start(PurseActivity.class).click(R.id.ll_withdraw_cash).top(WithdrawActivity.class);
    }

    @Test
    public void withdrawToADebitCardLowersTheBalance() {
        app.type(R.id.et_bank_card, "6222021234567890");
        // The card number is shown in groups of four.
        assertEquals("6222 0212 3456 7890", app.text(R.id.et_bank_card));
        // The bank name is filled in from the card number without being typed.
        assertEquals("中国工商银行", app.text(R.id.et_bank_name));
        app.type(R.id.et_withdraw_money, "30").click(R.id.btn_withdraw_submit);
        app.type(R.id.et_uiot_password, "abc123").click(R.id.bt_uiot_positive);
        app.top(PurseActivity.class);
        assertEquals("提现申请已提交", toast());
        // 100.00 - 30 = 70.00, both on screen and on the server.
        assertEquals("￥70.00", app.text(R.id.tv_account_balance));
        assertEquals(70.0, AppServer.state().member(MOBILE).optDouble("balance"), 0.001);
    }

    @Test
    public void creditCardTooMuchWrongPasswordAndUnboundAlipayAreRefused() {
        app.type(R.id.et_bank_card, "6221551234567890").type(R.id.et_withdraw_money, "30").click(R.id.btn_withdraw_submit);
        // This card number is expected to count as a credit card and to be refused before any
        // password is asked.
        assertEquals(str(R.string.canNotWithdrawWithCreditCard), toast());
        app.type(R.id.et_bank_card, "6222021234567890").type(R.id.et_withdraw_money, "200").click(R.id.btn_withdraw_submit);
        // 200 is over the 100.00 balance, and the message names the most that can be drawn.
        assertEquals(str(R.string.inputMoneyCanNotOut) + "100.0元", toast());
        app.type(R.id.et_withdraw_money, "-30").click(R.id.btn_withdraw_submit);
        assertEquals(str(R.string.inputCorrectFormatMoneyPlease), toast());
        app.type(R.id.et_withdraw_money, "30").click(R.id.btn_withdraw_submit);
        app.type(R.id.et_uiot_password, "abc124").click(R.id.bt_uiot_positive);
        assertEquals(str(R.string.passwordIsWrong), toast());
        // With Alipay chosen, the refusal comes only after the correct password.
        app.click(R.id.tv_to_alipay).click(R.id.btn_withdraw_submit);
        app.type(R.id.et_uiot_password, "abc123").click(R.id.bt_uiot_positive);
        assertEquals("请先绑定支付宝账号", toast());
        // None of the refusals touched the server balance.
        assertEquals(100.0, AppServer.state().member(MOBILE).optDouble("balance"), 0.001);
    }

    private String toast() {
        // String.valueOf turns a missing toast into "null", so the comparison fails instead of
        // throwing.
        return String.valueOf(app.toast()).replace("tv_toast: ", "");
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
