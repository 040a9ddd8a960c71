/*
 * Presenter for the SMS verification step of login. sendCode checks an 11-character number, asks
 * the Mob SDK to send a code and starts a 60-second countdown on the main thread; submit checks
 * the entered code and posts it. When that post succeeds, dealJsonObject hands the same parameter
 * map to addReLogin under the login id, and when the login reply succeeds it stores the token and
 * the car, user and reserve data, marks the user logged in and closes with a result code. An SMS
 * receiver pulls a code out of incoming messages for the view; initMob/unregisterMob and
 * registerSMSReceiver/unregisterSMSReceiver are paired calls.
 */
package com.evdevex.btc.member.Login.Presenter;

import android.content.IntentFilter;
import android.os.Handler;

import com.evdevex.btc.R;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.BPresenter;
import com.evdevex.btc.member.Login.View.LoginActivity;
import com.evdevex.btc.member.Login.View.LoginValidateView;
import com.evdevex.btc.notification.receiver.SMSReceiver;

import org.json.JSONObject;

import utils.Inf;
import utils.MobUtil;

/**
 * @description:Login verification page Presenter
 */
public class LoginValidatePresenter extends BPresenter {


    /**
     * Seconds left on the resend countdown, shared with the runnable in sendCode and reset to 60
     * when it reaches 0.
     */
    private int timeSec = 60;
    private LoginValidateView loginValidateView;

    public LoginValidatePresenter(BActivity activity, LoginValidateView view) {
        super(activity, view);
        loginValidateView = view;
    }

    /**
     * initMob:Initialize the Mob SDK. <br/>
     */
    public void initMob() {
        MobUtil.getInstance().initMob(getActivity());
    }

    /**
     * unregisterMob:Unregister the Mob SDK. <br/>
     */
    public void unregisterMob() {
        MobUtil.getInstance().unregisterMob();
    }

    public void sendCode(String phone) {
        // A valid number here means exactly 11 characters; anything else toasts and sends nothing.
        if (phone.length() != 11) {
            tt(getActivity().getResources().getString(R.string.wrongNumber));
            return;
        }
        MobUtil.getInstance().sendCode(getActivity(), phone);
        // The first run happens at once and shows 59 with false; each run re-posts itself after
        // 1000 ms, so after 60 runs the display reaches 0, and the next run resets timeSec to 60
        // and shows the resend text with true.
        new Handler(getActivity().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (timeSec <= 0) {
                    timeSec = 60;
                    loginValidateView.setCountdown(getActivity().getResources().getString(R.string.reSend), true);
                } else {
                    timeSec--;
                    loginValidateView.setCountdown(timeSec + getActivity().getResources().getString(R.string.reSendAfterSeconds), false);
                    new Handler(getActivity().getMainLooper()).postDelayed(this, 1000);
                }
            }
        });
    }

    /**
     * @description: Commit to server verification code
     */
    public void submit(String uniqueCode, String phone) {
        // Same number check as sendCode, then the code must be non-empty and at least 4
        // characters; each failure toasts and returns.
        if (phone.length() != 11) {
            tt(getActivity().getResources().getString(R.string.wrongNumber));
            return;
        }
        if (uniqueCode.isEmpty()) {
            tt(getActivity().getResources().getString(R.string.verificationCodeIsEmpty));
            return;
        }
        if (uniqueCode.length() < 4) {
            tt(getActivity().getResources().getString(R.string.versionCodeLengthIsWrong));
            return;
        }
        initBmap();
        bMap.put("mobile", phone);
        bMap.put("valid_code", uniqueCode);
        // bMap stays set after this post and is passed on by dealJsonObject for the relogin
        // request.
        bMap.put("type", "3");
        bMap.put("device_type", "2");
        bMap.put("device_token", sp.getDeviceToken());
        doPost(Inf.validCode, bMap, true, true, "validCode" + Inf.toTop, "");
    }

    /**
     * @description: Resolve the return result
     */
    @Override
    public void dealJsonObject(JSONObject result, String oid, Object extraStr) {
        super.dealJsonObject(result, oid, extraStr);
        if (result == null) {
            return;
        }
        String msg = result.optString("msg");
        int code = result.optInt("code");
        ttBaseCodeAndOid(code, msg, oid);
        if (code == 0) {
            if (oid.equals("validCode" + Inf.toTop)) {
                // Reuses the parameters built in submit, tagged with the login id that the branch
                // below matches.
                addReLogin(bMap, "login" + Inf.toTop, "");
            } else if (oid.equals("login" + Inf.toTop)) {
                JSONObject jsonData = result.optJSONObject("data");
                // Without a data object the token and cached info are left as they are, but the
                // user is still marked logged in and the screen closes.
                if (jsonData != null) {
                    String token = jsonData.optString("token");
                    spUser.setToken(token);
                    mBModel.resolveCarInfo(jsonData, "login");
                    mBModel.resolveUserInfo(jsonData, "login");
                    mBModel.resolveReserveInfo(jsonData, "login");
                }
                spUser.setLoginState(true);
                // This result code tells the calling activity that verification finished.
                getActivity().setResult(Inf.resultCodeFormLoginValidate);
                getActivity().finish();
            }
        }
    }

    private SMSReceiver mSMSBroadcastReceiver;

    public void registerSMSReceiver() {
        // 注册短信广播
        mSMSBroadcastReceiver = new SMSReceiver();
        // Listens for incoming SMS broadcasts at the highest priority value.
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        intentFilter.setPriority(Integer.MAX_VALUE);
        getActivity().registerReceiver(mSMSBroadcastReceiver, intentFilter);
        mSMSBroadcastReceiver.setOnReceivedMessageListener(new SMSReceiver.MessageListener() {
            @Override
            public void onReceived(String message) {
                final String finalMessage;
                if (message.contains(getString(R.string.verificationCode))) {
                    int index = message.indexOf(getString(R.string.verificationCode));
                    // Takes the four characters that start four after the keyword's index; e.g.
                    // with the keyword at index 10 it needs length at least 18 and returns
                    // characters 14 to 17, otherwise an empty string.
                    if (index + 8 <= message.length()) {
                        finalMessage = (message.substring(index + 4, index + 8));
                    } else {
                        finalMessage = "";
                    }
                } else {
                    finalMessage = "";
                }
                // An empty string is still delivered to the view when no code is found.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginValidateView.updateSms(finalMessage);
                    }
                });
            }
        });
    }

    /**
     * toLogin:Start the login page Sign in. <br/>
     */
    public void toLogin() {
        getActivity().sta(getActivity(), LoginActivity.class);
        getActivity().finish();
    }

    public void unregisterSMSReceiver() {
        // Must follow registerSMSReceiver, which creates the receiver this call removes.
        getActivity().unregisterReceiver(mSMSBroadcastReceiver);
    }
}
