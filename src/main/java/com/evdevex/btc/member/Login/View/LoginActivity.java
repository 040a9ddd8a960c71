/*
 * Login screen that collects a name and password, passes them to LoginPresenter, and gets stored
 * credentials back through the LoginView callback setLoginNameAndPassword. The activity is itself
 * the listener for clicks, for the remember-password checkbox and for text changes in both fields,
 * and these listeners share the isRememberPassword and nameLength fields. The presenter must exist
 * before onResume runs, which init ensures from onCreate after view injection. Back presses are
 * caught so that the app exits only on a second press within two seconds.
 */
package com.evdevex.btc.member.Login.View;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evdevex.btc.R;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.member.Login.Presenter.LoginPresenter;
import com.evdevex.btc.member.Password.View.ForgetPassWordActivity;
import com.evdevex.btc.member.Register.View.RegisterActivity;

import utils.Inf;
import utils.LogUtilsCustoms;
import utils.UIOperateTools;

public class LoginActivity extends BActivity implements View.OnClickListener, LoginView, CompoundButton.OnCheckedChangeListener, TextWatcher {


    @ViewInject(R.id.et_name)
    private EditText et_name;
    @ViewInject(R.id.et_password)
    private EditText et_Password;
    @ViewInject(R.id.bt_login)
    private Button bt_login;
    @ViewInject(R.id.iv_regist)
    private ImageView iv_regist;
    @ViewInject(R.id.tv_forgetPassword)
    private TextView tv_forgetPassword;
    @ViewInject(R.id.cb_remember_password)
    private CheckBox cb_remember_password;


    /**
     * Mirrors the checkbox. It is kept in step by onCheckedChanged and by setLoginNameAndPassword,
     * and read when the login button is tapped.
     */
    private boolean isRememberPassword = false;
    /**
     * Name length captured before each text change in either field, then compared in
     * afterTextChanged.
     */
    private int nameLength = 0;
    private LoginPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Injection must happen before init, which uses the injected views.
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        mPresenter = new LoginPresenter(this, this);
        UIOperateTools.getInstance().setTextViewUnderLine(tv_forgetPassword);
        bt_login.setOnClickListener(this);
        iv_regist.setOnClickListener(this);
        tv_forgetPassword.setOnClickListener(this);
        cb_remember_password.setOnCheckedChangeListener(this);

        et_name.addTextChangedListener(this);
        et_Password.addTextChangedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only once, so the presenter's fill-in step repeats each time
        // the screen comes back to the foreground.
        mPresenter.setLoginNameAndPassword();
    }

    /**
     * 点击事件处理
     *
     * @param v
     */
    @Override
    @OnClick({R.id.bt_login, R.id.ll_login_parent, R.id.iv_login_logo, R.id.tv_forgetPassword, R.id.iv_regist})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                String name = et_name.getText().toString();
                String password = et_Password.getText().toString();
                // Fields are passed as typed, with no trimming or empty checks here; with no
                // break, control then continues into the keyboard-hiding case.
                mPresenter.login(name, password, isRememberPassword);
                // 登录后同样收起软键盘
            case R.id.ll_login_parent:
                UIOperateTools.getInstance().hideSoftInputFromWindow(this, v, 0);
                break;
            case R.id.iv_login_logo:
                // Only in debug builds: each tap on the logo flips the staging flag in sp, and the
                // toast says a restart is needed for it to take effect.
                if (LogUtilsCustoms.DEBUG) {
                    if (sp.isStaging()) {
                        sp.setStaging(false);
                        tt("已经切换到测试环境75，重启app生效");
                    } else {
                        sp.setStaging(true);
                        tt("已经切换到staging环境160,重启app生效");
                    }
                }
                break;
            case R.id.tv_forgetPassword:
                sta(this, ForgetPassWordActivity.class);
                break;
            case R.id.iv_regist:
                sta(this, RegisterActivity.class);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen only for the login-validate result code; any other result leaves it
        // open.
        if (resultCode == Inf.resultCodeFormLoginValidate) {
            finish();
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        isRememberPassword = isChecked;
    }

    @Override
    public void setLoginNameAndPassword(String loginName, String password, boolean showPassword) {
        // Setting the name fires afterTextChanged, which unchecks and disables the checkbox if the
        // password field is still empty. The flag and checkbox are then set from showPassword, and
        // the password is filled only when that is true; its own afterTextChanged then re-enables
        // the checkbox. With showPassword false the password field keeps its current text.
        et_name.setText(loginName);
        isRememberPassword = showPassword;
        cb_remember_password.setChecked(showPassword);
        if (showPassword) {
            et_Password.setText(password);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Fires for edits in either field but always records the name length, so a password edit
        // also refreshes nameLength.
        nameLength = et_name.getText().length();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Clears the password only when the name shrinks from exactly 11 to 10 characters, for
        // example when one digit of an 11-digit name is deleted. A jump from 12 to 10 does not
        // match.
        if (et_name.getText().length() == 10 && nameLength == 11) {
            et_Password.setText("");
        }
        // The checkbox is usable only while both fields have text. Emptying either one unchecks
        // it, which also resets isRememberPassword through onCheckedChanged.
        if (et_name.getText().toString().length() != 0 && et_Password.getText().toString().length() != 0) {
            cb_remember_password.setEnabled(true);
        } else {
            cb_remember_password.setChecked(false);
            cb_remember_password.setEnabled(false);
        }
    }


    /**
     * Time of the last back press that showed the exit hint; 0 means there has been none yet.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // 点击的是返回键
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Example: the hint shows at t=5000 ms, and a press at 6500 ms is 1500 ms later, so
            // app.finish() runs. A press at 7500 ms instead is 2500 ms later, so the hint shows
            // again and the window restarts.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                tt(getResources().getString(R.string.clickOnceMoreToExit) + "\"" + getResources().getString(R.string.app_name) + "\"");
                exitTime = System.currentTimeMillis();
            } else {
                app.finish();
            }
            // Back is consumed either way, so the default back handling never runs.
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
