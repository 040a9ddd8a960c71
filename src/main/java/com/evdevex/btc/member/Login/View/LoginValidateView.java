/*
 * Callbacks a presenter uses to update the resend button and fill in the received code.
 */
package com.evdevex.btc.member.Login.View;

import com.evdevex.btc.core.BView;

public interface LoginValidateView extends BView {
    void setCountdown(String countdown, boolean isEnabled);

    void updateSms(String sms);
}
