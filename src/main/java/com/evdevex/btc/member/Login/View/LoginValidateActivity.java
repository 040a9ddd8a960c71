/*
 * Second login step: sends an SMS code to the mobile number passed in the launching intent and
 * submits the code through LoginValidatePresenter. The presenter drives the resend countdown and
 * reports SMS text back through the LoginValidateView callbacks setCountdown and updateSms. SMS
 * listening is tied to onStart and onStop, and the Mob setup to init and onDestroy, so the
 * receiver is registered only while the screen is visible.
 */
package com.evdevex.btc.member.Login.View;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evdevex.btc.R;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.member.Login.Presenter.LoginValidatePresenter;

import utils.UIOperateTools;

public class LoginValidateActivity extends BActivity implements LoginValidateView, View.OnClickListener {

    @ViewInject(R.id.et_verification_code)
    private EditText et_verification_code;

    @ViewInject(R.id.tv_send_code)
    private TextView tv_send_code;

    @ViewInject(R.id.tv_submit)
    private TextView tv_submit;

    @ViewInject(R.id.tv_tips)
    private TextView tv_tips;

    private LoginValidatePresenter loginValidatePresenter;

    /**
     * Target number, taken from the mobile extra. It stays empty when no extras were passed, which
     * skips the automatic send.
     */
    private String mobile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_validate);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        setActivityTitleRight(getResources().getString(R.string.changeAccount));
        setActivityTitle(getResources().getString(R.string.validDateCheck));
        loginValidatePresenter = new LoginValidatePresenter(this, this);
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            mobile = bd.getString("mobile");
        }

        // With a number present, the tip is shown and a code is sent at once; initMob is called
        // first so the SMS service is set up before sendCode.
        if (!mobile.isEmpty()) {
            tv_tips.setText(getResources().getString(R.string.alreadySendCodeTo) + " " + mobile + "\n" + getResources().getString(R.string.rememberToCheckPlease));
            loginValidatePresenter.initMob();

            loginValidatePresenter.sendCode(mobile);
        }
        findViewById(R.id.tv_send_code).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
    }


    @Override
    public void onStart() {
        super.onStart();
        loginValidatePresenter.registerSMSReceiver();
    }

    @Override
    protected void onStop() {
        // Unregistering before super.onStop pairs with the registration in onStart, and each start
        // registers again.
        loginValidatePresenter.unregisterSMSReceiver();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        loginValidatePresenter.unregisterMob();
        super.onDestroy();
    }

    @OnClick({R.id.tv_submit, R.id.tv_send_code, R.id.iv_back, R.id.tv_title_right})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_submit:
                UIOperateTools.getInstance().hideSoftInputFromWindow(this, view, 0);
                loginValidatePresenter.submit(et_verification_code.getText().toString(), mobile);
                break;
            case R.id.tv_send_code:
                loginValidatePresenter.sendCode(mobile);
                break;
            case R.id.iv_back:
            // The back arrow and the change-account title button both return to login rather than
            // just closing this screen.
            case R.id.tv_title_right:
                loginValidatePresenter.toLogin();
                break;
        }
    }

    @Override
    public void setCountdown(String countdown, boolean isEnabled) {
        // When enabled, the resend label is large and theme blue. During the countdown it is
        // smaller and lighter, and the view is disabled so taps are ignored.
        if (isEnabled) {
            tv_send_code.setTextColor(getResources().getColor(R.color.themeBlue));
            tv_send_code.setTextSize(18f);
        } else {
            tv_send_code.setTextColor(getResources().getColor(R.color.text_light));
            tv_send_code.setTextSize(11f);
        }
        tv_send_code.setText(countdown);
        tv_send_code.setEnabled(isEnabled);
    }

    @Override
    public void updateSms(String sms) {
        et_verification_code.setText(sms);
        // A received code of exactly 4 characters is submitted automatically; any other length is
        // only shown, for manual submit.
        if (sms.length() == 4) {
            loginValidatePresenter.submit(sms, mobile);
        }
    }

    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // 点击的是返回键
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // A second back press within 2000 ms calls app.finish(); otherwise the hint toast
            // shows and the timer restarts.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                tt(getResources().getString(R.string.clickOnceMoreToExit) + "\"" + getResources().getString(R.string.app_name) + "\"");
                exitTime = System.currentTimeMillis();
            } else {
                app.finish();
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

}
