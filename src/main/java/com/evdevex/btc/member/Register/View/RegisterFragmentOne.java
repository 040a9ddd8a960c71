/*
 * First registration step: the user enters a mobile number and the SMS code sent to it. Views are
 * filled in by xUtils injection, and all the work is handed to RegisterPresenterFragmentOne: the
 * read-phone permission check, SMS setup and teardown tied to onStart and onStop, sending the code
 * and submitting number and code. The presenter reports back through the RegisterFragmentOneView
 * callbacks, which fill in the number or the received code and drive the send button's countdown
 * state. A failed code request, which arrives through onMobAfterEvent, resets the countdown so the
 * user can try again.
 */
package com.evdevex.btc.member.Register.View;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evdevex.btc.R;
import com.evdevex.btc.core.BFragment;
import com.evdevex.btc.member.Register.Presenter.RegisterPresenterFragmentOne;

import utils.UIOperateTools;

public class RegisterFragmentOne extends BFragment implements View.OnClickListener, RegisterFragmentOneView {

    @ViewInject(R.id.et_mobile)
    private EditText et_mobile;// 电话号码

    @ViewInject(R.id.et_code)
    private EditText et_code;// 验证码
    @ViewInject(R.id.tv_send_code)
    private TextView tv_send_code;//发送验证码
    @ViewInject(R.id.tv_regist_protocol)
    private TextView tv_regist_protocol;//注册协议

    private View mRootView;
    private RegisterPresenterFragmentOne registerPresenterFragmentOne;
    public RegisterFragmentOne() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_register_step1,
                container, false);
        // Injection must run before the presenter and initView touch the fields, which are null
        // until then.
        ViewUtils.inject(this, mRootView);
        registerPresenterFragmentOne = new RegisterPresenterFragmentOne(this, this);
        initView();
        return mRootView;
    }

    private void initView() {
        // Runs once per view creation; any grant or denial reaches this fragment through
        // RegisterActivity, which forwards permission callbacks to the current step.
        registerPresenterFragmentOne.checkReadPhonePermission();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so the SMS setup and the receiver are registered only while the
        // fragment is started.
        registerPresenterFragmentOne.initMob();
        registerPresenterFragmentOne.registerSMSReceiver();
    }

    @OnClick({R.id.tv_send_code, R.id.tv_next, R.id.tv_regist_protocol})
    @Override
    public void onClick(View v) {
        // The soft keyboard is closed before any of the three actions runs.
        UIOperateTools.getInstance().hideSoftInputFromWindow(getActivity(), v, 0);
        switch (v.getId()) {
            case R.id.tv_regist_protocol:// 注册协议
                registerPresenterFragmentOne.toLawAndPrivacy();
                break;
            case R.id.tv_send_code://短信验证
                // The number is read from the field at click time, so a number filled in by
                // updatePhoneNum is used as well.
                registerPresenterFragmentOne.checkMoblie(et_mobile.getText().toString());
                break;
            case R.id.tv_next:
                registerPresenterFragmentOne.submitCode(et_mobile.getText().toString(),et_code.getText().toString());
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // unregisterMob also runs in onStop, so a stop followed by a destroy calls it twice.
        registerPresenterFragmentOne.unregisterMob();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        registerPresenterFragmentOne.unregisterMob();
        registerPresenterFragmentOne.unregisterSMSReceiver();
        super.onStop();
    }

    /**************************************倒计时****************************************/
    @Override
    public void setCountdown(String text, boolean enabled) {
        // Countdown ticks can arrive after the fragment has left its activity; with no activity
        // the update is skipped to avoid a null getResources.
        if (getActivity() != null){
            tv_send_code.setText(text);
            tv_send_code.setEnabled(enabled);
            // Enabled shows the orange background, disabled the gray one, so the look matches
            // whether a new code can be requested.
            if (enabled){
                UIOperateTools.getInstance().setBackgroundDrawable(tv_send_code,getActivity().getResources().getDrawable(R.drawable.bg_onrange_solid_corner));
            }else {
                UIOperateTools.getInstance().setBackgroundDrawable(tv_send_code,getActivity().getResources().getDrawable(R.drawable.bg_disable_gray_solid_corner));
            }
        }
    }

    /**************************************获取到手机号****************************************/
    @Override
    public void updatePhoneNum(String phoneNum) {
        et_mobile.setText(phoneNum);
    }
    @Override
    public void updateSms(String message) {
        et_code.setText(message);
    }
    @Override
    public void onMobAfterEvent(int event, int result, Object data) {
        super.onMobAfterEvent(event, result, data);
        // 获取验证码失败
        if (result == SMSSDK.RESULT_ERROR && event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
            registerPresenterFragmentOne.resetCountDown();
        }
    }
}
