/*
 * Callbacks the address-choosing screen offers: redraw its list and show a payment method.
 */
package com.evdevex.btc.payment.Invoice.View;

import com.evdevex.btc.core.BView;

public interface InvoiceChooseAddressView extends BView {
    void flashList();

    void updatePayWays(int payWaysSelected);
}
