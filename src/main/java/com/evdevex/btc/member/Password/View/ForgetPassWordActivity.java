/*
 * Drives the forgot-password screen: the phone number, SMS code and new password entered twice are
 * read on tap and passed to ForgetPassWordPresenter, which is also asked to check phone-read
 * permission at creation. The presenter's SMS service and SMS receiver are set up in onStart and
 * released in onStop, so they are only live while the screen is visible. The presenter calls back
 * through setCountdown, updatePhoneNum and updateSms to change the send-code view and fill the
 * number and code fields.
 */
package com.evdevex.btc.member.Password.View;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evdevex.btc.R;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.member.Password.Presenter.ForgetPassWordPresenter;

import utils.UIOperateTools;

/**
 *ForgetPassWordActivity：忘记密码
 **/
public class ForgetPassWordActivity extends BActivity implements ForgetPassWordActivityView,View.OnClickListener{

    @ViewInject(R.id.et_mobile)
    private EditText et_mobile;
    @ViewInject(R.id.et_verification_code)
    private EditText et_verification_code;
    @ViewInject(R.id.tv_send_code)
    private TextView tv_send_code;
    @ViewInject(R.id.et_new_password)
    private EditText et_new_password;
    @ViewInject(R.id.et_confirm_new_password)
    private EditText et_confirm_new_password;
    @ViewInject(R.id.tv_submit)
    private TextView tv_submit;

    private ForgetPassWordPresenter forgetPassWordPresenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        setBackFinish();
        setActivityTitle(getResources().getString(R.string.forgetPassword));
        forgetPassWordPresenter = new ForgetPassWordPresenter(this, this);
        tv_send_code.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        // init runs once per creation, so the permission check happens once, not on every return
        // to the screen.
        forgetPassWordPresenter.checkReadPhonePermission();
    }


    @Override
    public void onStart() {
        super.onStart();
        //初始化MOB短信
        forgetPassWordPresenter.initMob();
        // This pairs with the two unregister calls in onStop, so each start adds one registration
        // that the next stop removes.
        forgetPassWordPresenter.registerSMSReceiver();
    }


    @Override
    protected void onStop() {
        // Both releases run before super.onStop, while the activity is still fully
        // stopped-in-progress and the presenter still holds its references.
        forgetPassWordPresenter.unregisterMob();
        forgetPassWordPresenter.unregisterSMSReceiver();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // unregisterMob runs again here, so it is reached both on stop and on destroy.
        forgetPassWordPresenter.unregisterMob();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                forgetPassWordPresenter.submit(et_mobile.getText().toString(), et_verification_code.getText().toString(),
                        et_new_password.getText().toString(), et_confirm_new_password.getText().toString());
                break;
            case R.id.tv_send_code:
                // The number is read at tap time; the keyboard is hidden afterwards using the
                // tapped view.
                forgetPassWordPresenter.sendCode(et_mobile.getText().toString());
                UIOperateTools.getInstance().hideSoftInputFromWindow(this, v, 0);
                break;
        }
    }



    /**
     * Text and enabled state both come from the presenter; the background is swapped with them so
     * a disabled button always shows the gray drawable and an enabled one the other.
     */
    @Override
    public void setCountdown(String countdownStr, boolean isEnabled) {
        tv_send_code.setText(countdownStr);
        tv_send_code.setEnabled(isEnabled);
        if(isEnabled){
            UIOperateTools.getInstance().setBackgroundDrawable(tv_send_code,
                    getResources().getDrawable(R.drawable.bg_onrange_solid_corner));
        }else{
            UIOperateTools.getInstance().setBackgroundDrawable(tv_send_code,
                    getResources().getDrawable(R.drawable.bg_disable_gray_solid_corner));
        }
    }



    /**
     * 更改手机号码
     */
    @Override
    public void updatePhoneNum(String phoneNum) {
        // Called by the presenter to fill in a number it obtained; replaces whatever the user
        // typed.
        et_mobile.setText(phoneNum);
    }

    /**
     * 更改手机验证码
     */
    @Override
    public void updateSms(String sms) {
        // Lets a received code be written into the field without the user typing it.
        et_verification_code.setText(sms);
    }
}
