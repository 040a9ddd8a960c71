/*
 * Callback through which stored login credentials are pushed into the login form.
 */
package com.evdevex.btc.member.Login.View;

import com.evdevex.btc.core.BView;

public interface LoginView extends BView {
    void setLoginNameAndPassword(String loginName, String password, boolean showPassword);
}
