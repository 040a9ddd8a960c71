/*
 * View contract for the tracking screen, with one callback that redraws the list.
 */
package com.evdevex.btc.payment.Invoice.View;

import com.evdevex.btc.core.BView;

public interface DeliverDetailsView extends BView {
    void flashList();
}
