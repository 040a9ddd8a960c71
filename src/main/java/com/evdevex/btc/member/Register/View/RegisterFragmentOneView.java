/*
 * Callbacks the step-one presenter uses to update the number field, the received code and the
 * send-button countdown.
 */
package com.evdevex.btc.member.Register.View;

import com.evdevex.btc.core.BView;

public  interface  RegisterFragmentOneView extends BView{
    void updatePhoneNum(String phoneNum);//更新手机号
    void setCountdown(String text,boolean enabled);
    void updateSms(String message);
}
