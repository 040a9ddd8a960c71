/*
 * Callbacks the forgot-password presenter uses to update this screen.
 */
package com.evdevex.btc.member.Password.View;

import com.evdevex.btc.core.BView;

/**
 * Description:忘记密码界面接口
 */

public interface ForgetPassWordActivityView extends BView{

    /**
     * Sets the send-code text and whether it can be tapped.
     */
    void setCountdown(String countdownStr,boolean isEnabled);


    /**
     * 更改手机号码
     */
    void updatePhoneNum(String phoneNum);

    /**
     * 更改手机验证码
     */
    void updateSms(String sms);
}
