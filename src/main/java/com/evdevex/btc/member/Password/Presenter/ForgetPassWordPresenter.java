/*
 * Handles password recovery: form validation, sending an SMS code with a resend countdown, reading
 * the device number and the code from incoming SMS, then a reset in two requests. submit posts
 * validCode first, and only its success reply in dealJsonObject posts forgetPassword with the same
 * bMap. That second success saves the new login and closes the screen. Results reach the screen
 * through ForgetPassWordActivityView, registerSMSReceiver must come before unregisterSMSReceiver,
 * and reading the phone number goes through a permission check that may pass through a tips
 * dialog.
 */
package com.evdevex.btc.member.Password.Presenter;

import android.Manifest;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import com.evdevex.btc.R;
import com.evdevex.btc.bean.LoginBean;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.BPresenter;
import com.evdevex.btc.member.Password.View.ForgetPassWordActivityView;
import com.evdevex.btc.notification.receiver.SMSReceiver;

import java.util.List;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import utils.Inf;
import utils.LogUtilsCustoms;
import utils.MobUtil;
import utils.PhoneInformationUtil;

public class ForgetPassWordPresenter extends BPresenter {

    /**
     * Seconds left before a resend is allowed. It is shared by the countdown runnable and reset to
     * 60 when the countdown ends.
     */
    private int timeSec = 60;

    private SMSReceiver mSMSBroadcastReceiver;


    private ForgetPassWordActivityView forgetPassWordActivityView;

    public ForgetPassWordPresenter(BActivity context, ForgetPassWordActivityView mIView) {
        super(context, mIView);
        this.forgetPassWordActivityView = mIView;
    }

    public void initMob() {
        MobUtil.getInstance().initMob(getActivity());
    }

    public void unregisterMob() {
        MobUtil.getInstance().unregisterMob();
    }


    /**
     * 发送验证码
     *
     * @param mobile
     */
    public void sendCode(String mobile) {
        // Only an 11-character number is accepted; in any other case nothing is sent.
        if (mobile.isEmpty()) {
            tt(getActivity().getResources().getString(R.string.inputMobilePlease));
        } else if (mobile.length() != 11) {
            tt(getActivity().getResources().getString(R.string.wrongNumber));
        } else {
            MobUtil.getInstance().sendCode(getActivity(), mobile);
            // The runnable runs at once and then every 1000 ms. The first tick shows 59 and the
            // sixtieth shows 0; the next tick sees 0, resets to 60 and re-enables sending, about
            // 60 s after the tap.
            new Handler(getActivity().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (timeSec <= 0) {
                        timeSec = 60;
                        forgetPassWordActivityView.setCountdown(getActivity().getResources().getString(R.string.sendVerificationCode), true);
                    } else {
                        timeSec--;
                        forgetPassWordActivityView.setCountdown(timeSec + getActivity().getResources().getString(R.string.reSendAfterSeconds), false);
                        new Handler(getActivity().getMainLooper()).postDelayed(this, 1000);
                    }
                }

            });

        }
    }

    /**
     * 提交找回密码
     *
     * @param mobile
     * @param verificationCode
     */
    public void submit(String mobile, String verificationCode, String password, String confirmPassword) {
        // Checks stop at the first failure: the number must be present and 11 characters, the code
        // present and at least 4 characters, and both passwords present and equal.
        if (mobile.isEmpty()) {
            tt(getActivity().getResources().getString(R.string.inputMobilePlease));
        } else if (mobile.length() != 11) {
            tt(getActivity().getResources().getString(R.string.wrongNumber));
        } else if (verificationCode.isEmpty()) {
            tt(getActivity().getResources().getString(R.string.verificationCodeIsEmpty));
        } else if (verificationCode.length() < 4) {
            tt(getActivity().getResources().getString(R.string.versionCodeLengthIsWrong));
        } else if (password.isEmpty()) {
            tt(getActivity().getResources().getString(R.string.passwordIsEmpty));
        } else if (confirmPassword.isEmpty()) {
            tt(getActivity().getResources().getString(R.string.confirmPasswordIsEmpty));
        } else if (!confirmPassword.equals(password)) {

            tt(getActivity().getResources().getString(R.string.passwordIsNotEqual));
        } else {
            initBmap();
            bMap.put("mobile", mobile);
            bMap.put("valid_code", verificationCode);
            bMap.put("new_password", password);
            bMap.put("type", "2");
            bMap.put("device_type", "2");
            bMap.put("device_token", sp.getDeviceToken());
            // bMap must stay unchanged after this call, because the forgetPassword request in
            // dealJsonObject reuses it as is.
            doPost(Inf.validCode, bMap, true, true, "validCode", "");
        }
    }

    @Override
    public void dealJsonObject(JSONObject result, String oid, Object extraStr) {
        super.dealJsonObject(result, oid, extraStr);
        if (result != null) {
            String msg = result.optString("msg");
            int code = result.optInt("code");
            ttBaseCodeAndOid(code, msg, oid);
            if (code == 0) {
                if (oid.equals("validCode")) {
                    // Second step, sent only after the code check succeeds, with the same fields
                    // including the new password.
                    doPost(Inf.forgetPassword, bMap, true, true, "forgetPassword", "");
                } else if (oid.equals("forgetPassword")) {
                    LoginBean lb = new LoginBean();
                    // The values are read back from bMap, so the saved login is exactly the mobile
                    // number and password that were submitted.
                    lb.setUserName(String.valueOf(bMap.get("mobile")));
                    lb.setPassWord(String.valueOf(bMap.get("new_password")));
                    lb.setShowPassword("1");
                    lb.setUpdateTime(System.currentTimeMillis() + "");
                    mBModel.saveOrUpdateLoginUser(lb);

                    tt(msg);
                    getActivity().finish();
                }
            }

        }
    }

    // 读手机号
    public void readPhoneNum() {
        String phoneNum = PhoneInformationUtil.getInstance().getPhoneNumber();
        // The view is updated only with a non-null, non-empty number; the log line is written
        // either way.
        if(phoneNum!= null && !phoneNum.isEmpty()){
            forgetPassWordActivityView.updatePhoneNum(phoneNum);
        }
        LogUtilsCustoms.e(getClassTag(),"phone:"+phoneNum);
    }

    // 注册验证码监听
    public void registerSMSReceiver() {
        // A new receiver is created on each call and replaces the previous reference, so each
        // registration needs its own unregister before the next one.
        mSMSBroadcastReceiver = new SMSReceiver();
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Maximum priority puts this receiver first among the ordered receivers of the SMS
        // broadcast.
        intentFilter.setPriority(Integer.MAX_VALUE);
        getActivity().registerReceiver(mSMSBroadcastReceiver, intentFilter);
        mSMSBroadcastReceiver.setOnReceivedMessageListener(new SMSReceiver.MessageListener() {
            @Override
            public void onReceived(String message) {
                String mess = "";
                // Takes the 4 characters that start 4 positions after the marker text. For
                // example, a marker at index 10 in a 30-character message yields characters 14 to
                // 17. With no marker, or with fewer than 8 characters from the marker to the end,
                // the code is the empty string.
                if (message.contains(getString(R.string.verificationCode))) {
                    int index = message.indexOf(getString(R.string.verificationCode));
                    if (index + 8 <= message.length()) {
                        mess = message.substring(index + 4, index + 8);
                    }
                }
                final String finalMessage = mess;
                // The view is touched only from the UI thread.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        forgetPassWordActivityView.updateSms(finalMessage);
                    }
                });
            }
        });
    }

    // 取消注册验证码监听
    public void unregisterSMSReceiver() {

        getActivity().unregisterReceiver(mSMSBroadcastReceiver);
    }

    @Override
    public void onTipsDialogSelected(int dialogButton, String oid, Object extraObj) {
        super.onTipsDialogSelected(dialogButton, oid, extraObj);
        // Acts only when the dialog reports button 260 for the ContactsPermission dialog opened by
        // checkReadPhonePermission.
        if (dialogButton == 260) {
            if (oid.equals("ContactsPermission")) {
                // 读取手机状态权限，并且版本为6.0及以上
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On API 23 and later the permission is requested with request code 113; below
                    // that, nothing is requested.
                    String[] perms = {Manifest.permission.READ_PHONE_STATE};
                    EasyPermissions.requestPermissions(getActivity(), getString(R.string.thisIsANeedPermission),
                            113,
                            perms);
                }
            }
        }
    }

    // 动态权限检测 读取手机状态权限
    public void checkReadPhonePermission() {

        String[] perms = {Manifest.permission.READ_PHONE_STATE};
        // If the permission is already held, the number is read now. Otherwise a tips dialog
        // explains the request, and the user's choice comes back through onTipsDialogSelected.
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            readPhoneNum();
        } else {
            showTipsDialog("", getString(R.string.requestContactsPermission),
                    2,
                    false, "", "ContactsPermission", "");
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // The number is read for any granted request code, not only 113.
        readPhoneNum();
    }
}
