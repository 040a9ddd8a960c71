/*
 * Marker view contract for the withdrawal screen; it adds nothing to BView.
 */
package com.evdevex.btc.payment.Purse.View;

import com.evdevex.btc.core.BView;

public interface WithdrawView extends BView {


}
