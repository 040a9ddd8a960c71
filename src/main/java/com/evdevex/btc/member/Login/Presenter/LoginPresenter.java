/*
 * Presenter for the login screen. login checks the inputs, clears the stored car tables, saves the
 * login record and posts the credentials under the request id login plus Inf.toTop. dealJsonObject
 * matches that id and, on a successful reply, sets the main fragment index to 0 and closes the
 * activity. setLoginNameAndPassword reads the saved record back into the view.
 */
package com.evdevex.btc.member.Login.Presenter;

import com.lidroid.xutils.exception.DbException;
import com.evdevex.btc.R;
import com.evdevex.btc.bean.CarGrantBean;
import com.evdevex.btc.bean.CarOwnBean;
import com.evdevex.btc.bean.LoginBean;
import com.evdevex.btc.core.BPresenter;
import com.evdevex.btc.member.Login.View.LoginActivity;
import com.evdevex.btc.member.Login.View.LoginView;

import org.json.JSONObject;

import utils.Inf;
import utils.PhoneInformationUtil;

/**
 * @description:login in page
 */
public class LoginPresenter extends BPresenter {

    private LoginView mLoginView;

    public LoginPresenter(LoginActivity mActivity, LoginView mView) {
        super(mActivity, mView);
        mLoginView = mView;
    }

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
            // Matches the id given to doPost in login; replies with other ids get only the base
            // handling above.
            if (oid.equals("login" + Inf.toTop)) {
                sp.setToMainFra(0);
                getActivity().finish();
            }
        }
    }


    /**
     * login:resolve name password. <br/>
     */
    public void login(String name, String password, boolean isRememberPassword) {
        // Checks run in order and stop at the first failure: empty name, empty password, then
        // missing device token, each with its own toast.
        if (name.isEmpty()) {
            tt(getActivity().getResources().getString(R.string.phoneIsEmpty));
        } else if (password.isEmpty()) {
            tt(getActivity().getResources().getString(R.string.passwordIsEmpty));
        } else if (sp.getDeviceToken().isEmpty()) {
            tt(getString(R.string.deviceTokenIsEmpty));
        } else {
            try {
                // Old car records are removed before the request is sent; a database error is only
                // printed and login goes on.
                getModel().getCarDb().deleteAll(CarOwnBean.class);
                getModel().getCarDb().deleteAll(CarGrantBean.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            LoginBean lb = new LoginBean();
            lb.setUserName(name);
            // When not remembering, an empty password is saved with flag 0, which
            // setLoginNameAndPassword reads back as false.
            lb.setPassWord(isRememberPassword ? password : "");
            lb.setShowPassword(isRememberPassword ? "1" : "0");
            lb.setUpdateTime(System.currentTimeMillis() + "");
            mBModel.saveOrUpdateLoginUser(lb);
            initBmap();
            bMap.put("mobile", name);
            bMap.put("password", password);
            bMap.put("plat_form", "2");
            bMap.put("app_version", PhoneInformationUtil.getInstance().getVersionCode());
            bMap.put("device_token", sp.getDeviceToken());
            doPost(Inf.login, bMap, true, true, "login" + Inf.toTop, name);
        }
    }

    /**
     * setLoginNameAndPassword:fill the view with the saved login name and password. <br/>
     */
    public void setLoginNameAndPassword() {
        String[] nameAndPassword = mBModel.getLoginNameAndPassword();
        // Index 0 is the name, 1 the password and 2 the remember flag, true only when it equals 1.
        mLoginView.setLoginNameAndPassword(nameAndPassword[0], nameAndPassword[1], nameAndPassword[2].equals("1"));
    }

}
