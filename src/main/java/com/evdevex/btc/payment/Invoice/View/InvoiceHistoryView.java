/*
 * Callback for the invoice history screen to redraw its list.
 */
package com.evdevex.btc.payment.Invoice.View;

import com.evdevex.btc.core.BView;

public interface InvoiceHistoryView extends BView {
    void flashList();
}
