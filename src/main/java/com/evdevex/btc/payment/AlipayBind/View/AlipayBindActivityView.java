/*
 * View contract that lets the presenter push the refreshed bound account into the screen.
 */
package com.evdevex.btc.payment.AlipayBind.View;

import com.evdevex.btc.core.BView;

public interface AlipayBindActivityView extends BView {
    /**
     * 显示绑定的支付宝账号
     * @param alipayAccount 绑定的支付宝账号
     */
    void updateAlipayAccount(String alipayAccount);
}
