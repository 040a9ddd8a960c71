/*
 * Stores one remembered login as a row keyed by user name, so saving the same name again maps to
 * the same row, with the password, the show-password flag and the update time all kept as text.
 */
package com.evdevex.btc.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * A remembered login (one row per user name); showPassword is "1" or "0", updateTime in ms as text.
 */
public class LoginBean {

    @Id
    @NoAutoIncrement
    private String userName = "";
    private String passWord = "";
    private String showPassword = "";
    private String updateTime = "";

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getShowPassword() {
        return showPassword;
    }

    public void setShowPassword(String showPassword) {
        this.showPassword = showPassword;
    }

    /**
     * updateTime has only a setter; it can be written to the table but not read back through this
     * class.
     */
    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
