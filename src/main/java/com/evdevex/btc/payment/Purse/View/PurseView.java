/*
 * View contract that lets the purse presenter ask the screen to redraw balances.
 */
package com.evdevex.btc.payment.Purse.View;

import com.evdevex.btc.core.BView;

public interface PurseView extends BView {

    //刷新余额
    void updateBalance();
}
