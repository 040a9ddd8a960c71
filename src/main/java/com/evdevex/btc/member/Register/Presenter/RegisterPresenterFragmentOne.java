/*
 * Drives the first registration step: it validates a mobile number, asks the server whether the
 * number is already registered, sends an SMS code with a 60-second resend countdown, and posts the
 * entered code for validation. Server replies come back through dealJsonObject, which branches on
 * the oid string given to each doPost, so each request's oid must match a branch there. Tips
 * dialog answers return through onTipsDialogSelected, which branches on oid in the same way. The
 * number and code are stored on RegisterActivity before validation so later steps can read them.
 */
package com.evdevex.btc.member.Register.Presenter;

import android.Manifest;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.evdevex.btc.R;
import com.evdevex.btc.core.BFragment;
import com.evdevex.btc.core.BPresenter;
import com.evdevex.btc.core.WebView.View.ShowWebViewActivity;
import com.evdevex.btc.member.Register.View.RegisterActivity;
import com.evdevex.btc.member.Register.View.RegisterFragmentOneView;
import com.evdevex.btc.notification.receiver.SMSReceiver;

import java.util.List;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import utils.Inf;
import utils.LogUtilsCustoms;
import utils.MobUtil;
import utils.PhoneInformationUtil;
import utils.UIOperateTools;

public class RegisterPresenterFragmentOne extends BPresenter {

    private RegisterFragmentOneView registerFragmentOneView;

    public RegisterPresenterFragmentOne(BFragment fragment, RegisterFragmentOneView mView) {
        super(fragment, mView);
        registerFragmentOneView = mView;
    }

    /**
     * Requests the agreement with an empty parameter map; the reply is handled under oid
     * getAgreement, which opens the content in a web view.
     */
    public void toLawAndPrivacy() {
        initBmap();
        doPost(Inf.getAgreement, bMap, true, true,
                "getAgreement", "");
    }

    /**
     * Checks run in order: exact length 11, then the phone-number pattern. A number that fails
     * only the pattern is not rejected; the dialog carries it as extra data under oid sendCode, so
     * the user can still go on to the registration check.
     */
    public void checkMoblie(String mobile) {
        if (mobile.length() != 11) {
            tt(fragment.getResources().getString(R.string.wrongNumber));
        } else if (!UIOperateTools.getInstance().checkPhoneNo(mobile)) {
            showTipsDialog("", getString(R.string.phoneNumWrongProbably_ifContinute),
                    2, true,
                    Inf.changeDialogButtonText + "," + getString(R.string.cancel) + ","
                            + getString(R.string.sendContinute), "sendCode", mobile);
        } else {
            checkMoblieIfRegister(mobile);
        }
    }

    /**
     * Posts the number with oid isMobileRegister and passes the number itself as the extra value,
     * which dealJsonObject later hands to sendCode when the number is free.
     */
    public void checkMoblieIfRegister(String mobile) {
        initBmap();
        bMap.put("mobile", mobile);
        doPost(Inf.isMobileRegister, bMap, true, true,
                "isMobileRegister", mobile);
    }

    /**
     * Asks Mob to send the SMS, then runs a countdown on the main looper that ticks once a second
     * using the shared timeSec.
     */
    public void sendCode(String mobile) {
        MobUtil.getInstance().sendCode(getActivity(), mobile);
        final Handler handler = new Handler(getActivity().getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                // Trace from 60: the first tick shows 59 and reposts, and so on down to 0. The
                // tick after that resets timeSec to 60, shows the send text with true and stops
                // reposting.
                if (timeSec <= 0) {
                    timeSec = 60;
                    registerFragmentOneView.setCountdown(getActivity().getResources().getString(R.string.sendVerificationCode),true);
                } else {
                    timeSec = timeSec - 1;
                    registerFragmentOneView.setCountdown(timeSec + getActivity().getResources().getString(R.string.reSendAfterSeconds), false);
                    handler.postDelayed(this, 1000);
                }
            }
        });
    }

    /**
     * Setting 0 makes the running countdown's next tick take the reset branch, so it ends within
     * one second.
     */
    public void resetCountDown() {
        timeSec = 0;
    }

    /**
     * Shared by every countdown runnable; 60 is both the starting value and the value restored on
     * reset.
     */
    private int timeSec = 60;

    /**
     * Validation stops at the first failure: empty number, a length other than 11, empty code,
     * then a code shorter than 4.
     */
    public void submitCode(String mobile, String code) {
        if (mobile.isEmpty()) {
            tt(getActivity().getResources().getString(R.string.inputMobilePlease));
        } else if (mobile.length() != 11) {
            tt(getActivity().getResources().getString(R.string.wrongNumber));
        } else if (code.isEmpty()) {
            tt(getActivity().getResources().getString(R.string.inputVerificationCodePlease));
        } else if (code.length() < 4) {
            tt(getActivity().getResources().getString(R.string.versionCodeLengthIsWrong));
        } else {
            ((RegisterActivity) getActivity()).setMobileNum(mobile);
            ((RegisterActivity) getActivity()).setCode(code);
            // The number and code were saved on the activity just before this, so later steps can
            // reuse them. type and device_type are sent as fixed strings.
            initBmap();
            bMap.put("mobile", mobile);
            bMap.put("valid_code", code);
            bMap.put("type", "1");
            bMap.put("device_type", "2");

            doPost(Inf.validCode, bMap, true, true,
                    "validCode", "");
        }
    }

    public void initMob() {
        MobUtil.getInstance().initMob(getActivity());
    }

    public void unregisterMob() {
        MobUtil.getInstance().unregisterMob();
    }

    @Override
    public void onTipsDialogSelected(int dialogSelected, String oid, Object extraObject) {
        super.onTipsDialogSelected(dialogSelected, oid,
                extraObject);
        // Only dialog result 260 acts here. The oid tells which dialog answered, and for sendCode
        // the extra object is the mobile number.
        if (dialogSelected == 260) {
            if (oid.equals("sendCode")) {
                checkMoblieIfRegister(extraObject.toString());
            } else if (oid.equals("ContactsPermission")) {
                // Below Android M no runtime request is made; 113 is the request code the
                // permission callback receives.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissions = {Manifest.permission.READ_PHONE_STATE};
                    EasyPermissions.requestPermissions(getActivity(), getString(R.string.thisIsANeedPermission),
                            113, permissions);
                }
            }
        }
    }

    @Override
    public void dealJsonObject(JSONObject result, String oid, Object extraStr) {
        super.dealJsonObject(result, oid, extraStr);
        // A null result is ignored. org.json's optInt yields 0 when code is missing, so such a
        // reply takes the success branch. ttBaseCodeAndOid runs for every code before that branch.
        if (result != null) {
            String msg = result.optString("msg");
            int code = result.optInt("code");
            ttBaseCodeAndOid(code, msg, oid);
            if (code == 0) {
                if (oid.equals("validCode")) {
                    ((RegisterActivity) getActivity()).changeFragment(1);
                } else if (oid.equals("getAgreement")) {
                    JSONObject jsonData = result.optJSONObject("data");
                    if (jsonData != null) {
                        String content = jsonData.optString("content", "");
                        Bundle bd = new Bundle();
                        bd.putString("title", getString(R.string.registProtocol));
                        // Absolute links are used as they are. A relative path is appended to
                        // APP_URL_HEAD cut just before its last /api/; for example, a head ending
                        // in host/api/v1/ keeps host, and the path follows it.
                        if (content.startsWith("http")) {
                            bd.putString("url", content);
                        } else {
                            bd.putString("url", Inf.APP_URL_HEAD.substring(0, Inf.APP_URL_HEAD.lastIndexOf("/api/")) + content);
                        }
                        getActivity().staWBd(getActivity(), ShowWebViewActivity.class, bd);
                    }
                } else if (oid.equals("isMobileRegister")) {
                    JSONObject jsonData = result.optJSONObject("data");
                    if (jsonData != null) {
                        // is_reg defaults to 0, so a missing flag is treated as unregistered and
                        // the code is sent. extraStr is the number that checkMoblieIfRegister
                        // passed as extra.
                        int is_reg = jsonData.optInt("is_reg", 0);
                        if (is_reg == 1) {
                            tt(msg);
                        } else {
                            sendCode(extraStr.toString());
                        }
                    }
                }
            }
        }
    }

    public void readPhoneNum() {
        LogUtilsCustoms.e(getClassTag(), " readPhoneNum");
        String phoneNum = PhoneInformationUtil.getInstance().getPhoneNumber();
        LogUtilsCustoms.e(getClassTag(), " phoneNum" + phoneNum);
        // Only a non-null, non-empty number overwrites the view's field.
        if (phoneNum != null && (!phoneNum.isEmpty())) {
            registerFragmentOneView.updatePhoneNum(phoneNum);
        }
    }

    private SMSReceiver mSMSBroadcastReceiver;

    public void registerSMSReceiver() {
        //实例化过滤器并设置要过滤的广播
        mSMSBroadcastReceiver = new SMSReceiver();
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Highest filter priority, so this receiver gets the SMS broadcast ahead of lower-priority
        // receivers.
        intentFilter.setPriority(Integer.MAX_VALUE);
        getActivity().registerReceiver(mSMSBroadcastReceiver, intentFilter);
        mSMSBroadcastReceiver.setOnReceivedMessageListener(new SMSReceiver.MessageListener() {
            @Override
            public void onReceived(String message) {
                final String finalMessage;
                // Takes four characters starting four past the place where the verification-code
                // string begins. For example, if it starts at index 10, the message must be at
                // least 18 long, and characters 14 to 17 are taken. Otherwise an empty string goes
                // to the view.
                if (message.contains(getString(R.string.verificationCode))) {
                    int begin = message.indexOf(getString(R.string.verificationCode));
                    if (begin + 8 <= message.length()) {
                        finalMessage = message.substring(begin + 4, begin + 8);
                    } else {
                        finalMessage = "";
                    }
                } else {
                    finalMessage = "";
                }
                // Posting through runOnUiThread keeps the view update on the UI thread, whichever
                // thread delivered the message.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        registerFragmentOneView.updateSms(finalMessage);
                    }
                });
            }
        });
    }

    /**
     * Uses the receiver stored by registerSMSReceiver, so it must follow a registration call.
     */
    public void unregisterSMSReceiver() {
        getActivity().unregisterReceiver(mSMSBroadcastReceiver);
    }

    /**
     * If the permission is already held, the number is read at once. Otherwise a dialog with oid
     * ContactsPermission is shown, and its 260 answer triggers the runtime request.
     */
    public void checkReadPhonePermission() {
        if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
            readPhoneNum();
        } else {
            showTipsDialog("", getString(R.string.requestContactsPermission),
                    2, false, "",
                    "ContactsPermission", "");
        }
    }

    /**
     * Reads the number for any granted request code, not only 113.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        LogUtilsCustoms.e(getClassTag(), " Have permission");
        readPhoneNum();
    }
}
