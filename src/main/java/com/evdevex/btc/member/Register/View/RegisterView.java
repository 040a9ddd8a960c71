/*
 * Marker view contract for the registration screens; it adds nothing to BView.
 */
package com.evdevex.btc.member.Register.View;

import com.evdevex.btc.core.BView;

public interface RegisterView extends BView {

}
