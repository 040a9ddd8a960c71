/*
 * Shows the change-password form and, when the submit view is tapped, hands the old, new and
 * confirmation entries to ChangePassWordPresenter, with no checks done here.
 */
package com.evdevex.btc.member.Password.View;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evdevex.btc.R;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.member.Password.Presenter.ChangePassWordPresenter;

/**
 *ChangePassWordActivity：修改密码
 **/
public class ChangePassWordActivity extends BActivity implements ChangePassWordActivityView,View.OnClickListener{

    @ViewInject(R.id.et_old_password)
    private EditText et_old_password;
    @ViewInject(R.id.et_new_password)
    private EditText et_new_password;
    @ViewInject(R.id.et_confirm_new_password)
    private EditText et_confirm_new_password;
    @ViewInject(R.id.tv_submit)
    private TextView tv_submit;

    private ChangePassWordPresenter changePassWordPresenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // Injection must come after setContentView and before init, because init dereferences
        // tv_submit, which stays null until ViewUtils fills the annotated fields.
        ViewUtils.inject(this);
        init();
    }

    private void init(){
        setBackFinish();
        setActivityTitle(getResources().getString(R.string.changePassword));
        // The activity is passed twice, once as the host activity and once as the view callback.
        changePassWordPresenter = new ChangePassWordPresenter(this,this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_submit:
                // Text is read at tap time and passed as-is, so empty fields arrive as empty
                // strings, never null.
                changePassWordPresenter.submit(et_old_password.getText().toString(),et_new_password.getText().toString(),
                        et_confirm_new_password.getText().toString());
                break;
        }
    }
}
