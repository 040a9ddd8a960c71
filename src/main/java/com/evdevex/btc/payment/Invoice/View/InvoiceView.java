/*
 * Callbacks for an invoice screen: redraw the list, recompute the total, and react to a missing
 * network during a post.
 */
package com.evdevex.btc.payment.Invoice.View;

import com.evdevex.btc.core.BView;

public interface InvoiceView extends BView {
    void flashList();
    void calculateTotal();
    void onNetWorkDisableWhenDoingPost();
}
