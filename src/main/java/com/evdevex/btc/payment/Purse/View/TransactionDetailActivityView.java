/*
 * View contract that lets the presenter tell the transaction list to redraw itself.
 */
package com.evdevex.btc.payment.Purse.View;

import com.evdevex.btc.core.BView;

public interface TransactionDetailActivityView extends BView {
        public void freshBalanceListView();
}
