/*
 * Drives the settings screen's actions. Logout and password change are blocked while the stored
 * drive state is 6; otherwise logout and agreement requests are posted. The base presenter calls
 * dealJsonObject with the oid given to doPost, and this class handles the replies there. A
 * successful logout resets the stored user fields and returns to the login screen, and a
 * successful agreement reply opens a web view. It also maps the device builder to a label for the
 * activity, toggles debug logging from a password dialog and can throw a deliberate crash.
 */
package com.evdevex.btc.core.Settings.Presenter;

import android.os.Bundle;

import com.evdevex.btc.R;
import com.evdevex.btc.bean.LocationBean;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.BPresenter;
import com.evdevex.btc.core.BView;
import com.evdevex.btc.core.WebView.View.ShowWebViewActivity;
import com.evdevex.btc.member.Login.View.LoginActivity;
import com.evdevex.btc.member.Password.View.ChangePassWordActivity;

import org.json.JSONObject;

import utils.Inf;
import utils.LogUtilsCustoms;
import utils.PhoneInformationUtil;

/**
 * 设置界面的逻辑处理类
 */
public class SettingsPresenter extends BPresenter {
    /**
     * Passes the hosting activity and view to the base presenter, which holds the shared stores
     * and request helpers used below.
     */
    public SettingsPresenter(BActivity activity, BView mView) {
        super(activity, mView);

    }

    /**
     * 退出登录
     */
    public void logOut() {
        // A drive state of 6 stops logout with a single-button notice and returns early; only
        // other states reach the request.
        if (spUser.getUserDriveState() == 6) {
            showTipsDialog("", getString(R.string.appointingAndDrivingCanNotLogOut), 1, true,
                    Inf.changeDialogButtonText + "," + getString(R.string.iKnow), "", "");
            return;
        }
        // Resets the shared request map before posting; the "logOut" oid is what routes the reply
        // to the logout branch of dealJsonObject.
        initBmap();
        doPost(Inf.logOut, bMap, true, true, "logOut", "");
    }

    /**
     * 清除缓存
     */
    public void clearCache() {
        // Clears cached data through the base presenter, then confirms with a toast; no request is
        // sent.
        clearImageAndLocationCache();
        tt(getActivity().getResources().getString(R.string.clearCompleted));
    }

    /**
     * 修改登录密码的合理性检查
     */
    public void preChangePassWord() {
        // Same drive-state guard as logOut; with a state of 6 the password screen is never opened.
        if (spUser.getUserDriveState() == 6) {
            showTipsDialog("", getString(R.string.appointingAndDrivingCanNotChangePassWord), 1, true,
                    Inf.changeDialogButtonText + "," + getString(R.string.iKnow), "", "");
            return;
        }
        getActivity().sta(getActivity(), ChangePassWordActivity.class);


    }

    /**
     * 法律隐私
     */
    public void toLawAndPrivacy() {
        // The web view is not opened here; it opens only when the "getAgreement" reply arrives in
        // dealJsonObject with code 0 and a data object.
        initBmap();
        doPost(Inf.getAgreement, bMap, true, true, "getAgreement", "");
    }


    /**
     * 检查更新
     */
    public void checkUpdate() {
        // A successful version reply comes back with oid "checkVersion", which dealJsonObject
        // shows as a toast.
        checkVersion(true, true, "");
    }


    @Override
    public void dealJsonObject(JSONObject result, String oid, Object extraStr) {
        // Base handling runs first, then ttBaseCodeAndOid reports code and message; the branches
        // below act only when code is 0, so a failed reply changes no stored state.
        super.dealJsonObject(result, oid, extraStr);
        if (result != null) {
            String msg = result.optString("msg");
            int code = result.optInt("code");
            ttBaseCodeAndOid(code, msg, oid);
            if (code == 0) {
                if (oid.equals("logOut")) {
                    // Clears each stored user field and the car count so the user is treated as
                    // logged out, then starts the login screen before finishing this activity.
                    spUser.setLoginState(false);
                    spUser.setAvatar("");
                    spUser.setBalance(0);
                    spUser.setMobile("");
                    spUser.setMemberName("");
                    spUser.setAuditStatus(0);
                    spUser.setUserDriveState(0);
                    sp.setCarAddNum("");

                    getActivity().sta(getActivity(), LoginActivity.class);
                    getActivity().finish();
                } else if (oid.equals("checkVersion")) {
                    tt(msg);
                } else if (oid.equals("getAgreement")) {
                    JSONObject jsonData = result.optJSONObject("data");
                    if (jsonData != null) {
                        String content = jsonData.optString("content", "");
                        Bundle bd = new Bundle();
                        bd.putString("title", getString(R.string.registProtocol));
                        // Content that already starts with "http" is used as the page address
                        // unchanged; anything else is treated as a relative path.
                        if (content.startsWith("http")) {
                            bd.putString("url", content);
                        } else {
                            // The API head is cut at its last "/api/" and the content appended, so
                            // a head of "H/api/v1" and content "/p" give "H/p"; the head must
                            // contain "/api/", or substring receives -1 and throws.
                            bd.putString("url", Inf.APP_URL_HEAD.substring(0, Inf.APP_URL_HEAD.lastIndexOf("/api/")) + content);
                        }
                        getActivity().staWBd(getActivity(), ShowWebViewActivity.class, bd);
                    }

                }
            }
        }
    }

    /**
     * 自定义测试
     */
    public void doCrashTest() {
        // Shows a toast and then dereferences a null bean on purpose, throwing a
        // NullPointerException to exercise crash handling.
        tt("自定义奔溃测试");
        //模拟空指针
        LocationBean lb = null;
        lb.getFlagId();
    }


    public String getPhoneBuilderString() {
        // The builder must not be null, since a switch on a null String throws; any builder other
        // than the two cases yields an empty string, which the activity reads as hiding the
        // must-read row.
        String phoneBuilder = PhoneInformationUtil.getInstance().getPhoneBuilder();
        LogUtilsCustoms.i(getClassTag(), "phoneBuilder" + phoneBuilder);

        String string = "";
        switch (phoneBuilder) {
            case "Xiaomi":
                string = getString(R.string.xiaomi);
                break;
            case "Meizu":
                string = getString(R.string.meizu);
                break;
        }

        return string;
    }

    /**
     * 显示开启调试日志的密码dialog
     */
    public void showChangeLogDialog() {
        // The entered text comes back through onPasswordReturn with oid "ChangeLog".
        showPassWordDialog("ChangeLog", "");
    }

    @Override
    public void onPasswordReturn(String password, String oid, Object extraObject) {
        super.onPasswordReturn(password, oid, extraObject);
        // A match turns on the global debug log flag and confirms with a toast; any other entry
        // turns it off without a message, and the oid is not checked.
        if (password.equals("btc2016")) {
            LogUtilsCustoms.DEBUG = true;
            tt(getString(R.string.alreadyOpen));
        } else {
            LogUtilsCustoms.DEBUG = false;
        }

    }
}
