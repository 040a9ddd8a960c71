/*
 * Hosts the Alipay binding screen. On create it injects views and shows either the entry panel or
 * the bound-account panel, depending on whether a stored account exists. It then asks the
 * presenter to refresh the account from the server. A click either reveals the entry panel or
 * hands both the typed and the currently shown account to preSubmit.
 */
package com.evdevex.btc.payment.AlipayBind.View;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evdevex.btc.R;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.payment.AlipayBind.Presenter.AlipayBindPresenter;

public class AlipayBindActivity extends BActivity implements AlipayBindActivityView, View.OnClickListener{

    private AlipayBindPresenter mAlipayBindPresenter;

    @ViewInject(R.id.tv_alipay_account)
    private TextView tv_alipay_account;
    @ViewInject(R.id.et_alipay_account)
    private EditText et_alipay_account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipay_bind);
        // Injection must follow setContentView, because the annotated fields are looked up in the
        // inflated layout, and it must precede init, which writes to tv_alipay_account.
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        setBackFinish();
        setActivityTitle(getString(R.string.alipayBinding));
        mAlipayBindPresenter = new AlipayBindPresenter(this, this);
        String alipay_account = spUser.getAlipayAccount();
        // An empty stored account means nothing is bound yet, so only the entry panel is shown.
        if (alipay_account.isEmpty()) {
            findViewById(R.id.ll_change_bind).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_binded).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_change_bind).setVisibility(View.GONE);
            findViewById(R.id.ll_binded).setVisibility(View.VISIBLE);
            tv_alipay_account.setText(alipay_account);
        }
        // The server reply later overwrites tv_alipay_account through updateAlipayAccount, but the
        // panel visibility chosen above is not recomputed.
        mAlipayBindPresenter.getAlipayAccount();
    }

    @OnClick({R.id.tv_change_bind, R.id.btn_alipay_bind_sure})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_change_bind:
                // Only reveals the entry panel; the bound panel keeps whatever visibility init
                // gave it.
                findViewById(R.id.ll_change_bind).setVisibility(View.VISIBLE);
                break;
            case R.id.btn_alipay_bind_sure:
                mAlipayBindPresenter.preSubmit(et_alipay_account.getText().toString(), tv_alipay_account.getText().toString());
                break;
        }
    }

    @Override
    public void updateAlipayAccount(String alipay_account) {
        tv_alipay_account.setText(alipay_account);
    }
}
