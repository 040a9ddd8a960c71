/*
 * Callback for the invoice details screen to redraw its order list.
 */
package com.evdevex.btc.payment.Invoice.View;

import com.evdevex.btc.core.BView;

public interface InvoiceDetailsView extends BView {
    void flashList();
}
