/*
 * Validates a change-password form and posts the old and new passwords. On a success reply it
 * clears the stored password, marks the user logged out and returns to the login screen.
 */
package com.evdevex.btc.member.Password.Presenter;

import com.evdevex.btc.R;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.BPresenter;
import com.evdevex.btc.core.BView;
import com.evdevex.btc.member.Login.View.LoginActivity;

import org.json.JSONObject;

import utils.Inf;

/**
 * @Description:修改密码
 *
 */
public class ChangePassWordPresenter extends BPresenter {

    public ChangePassWordPresenter(BActivity context, BView mBView) {
        super(context, mBView);
    }

    /**
     * Checks run in order and stop at the first failure with a single toast: old empty, new empty,
     * confirm empty, then confirm differing from new.
     */
    public void submit(String oldPassword, String password, String confirmPassword) {
        if (oldPassword.isEmpty()) {
            tt(getActivity().getResources().getString(R.string.oldPasswordIsEmpty));
        } else if (password.isEmpty()) {
            tt(getActivity().getResources().getString(R.string.passwordIsEmpty));
        } else if (confirmPassword.isEmpty()) {
            tt(getActivity().getResources().getString(R.string.confirmPasswordIsEmpty));
        } else if (!confirmPassword.equals(password)) {
            tt(getActivity().getResources().getString(R.string.passwordIsNotEqual));
        } else {
            initBmap();
            bMap.put("old_password", oldPassword);
            bMap.put("new_password", password);

            // The new password is sent along as the extra object, tagged with the oid
            // changePassword that dealJsonObject matches.
            doPost(Inf.changePassword, bMap, true, true, "changePassword", password);
        }
    }

    @Override
    public void dealJsonObject(JSONObject result, String oid, Object extraStr) {
        super.dealJsonObject(result, oid, extraStr);
        if (result != null) {
            String msg = result.optString("msg");
            // optInt returns 0 when code is missing, so such a reply also takes the success
            // branch.
            int code = result.optInt("code");
            ttBaseCodeAndOid(code, msg, oid);
            if (code == 0) {
                if (oid.equals("changePassword")) {
                    tt(msg);
                    // The saved password and login state are cleared before LoginActivity opens,
                    // so the user has to log in again with the new password.
                    mBModel.updateUserPassWord("");
                    spUser.setLoginState(false);
                    getActivity().sta(getActivity(), LoginActivity.class);
                    getActivity().finish();
                }
            }

        }
    }
}
