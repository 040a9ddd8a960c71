/*
 * Shows the wallet screen: the balance, frozen, usable and overdue amounts are read from spUser,
 * and buttons open withdrawal or transaction details or ask PursePresenter for a recharge dialog.
 * init creates the presenter and asks it for the wallet right away, and onResume redraws the
 * figures from spUser each time. Recharge results arrive two ways. onActivityResult packs the
 * returned extras into a PayResultBean for the presenter, while onResp only logs the result code
 * of a WeChat pay response.
 */
package com.evdevex.btc.payment.Purse.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.evdevex.btc.R;
import com.evdevex.btc.bean.PayResultBean;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.payment.Purse.Presenter.PursePresenter;

import utils.Inf;
import utils.LogUtilsCustoms;
import utils.UIOperateTools;

public class PurseActivity extends BActivity implements PurseView, View.OnClickListener, IWXAPIEventHandler {


    @ViewInject(R.id.tv_account_balance) private TextView tv_account_balance;
    @ViewInject(R.id.tv_freeze_money) private TextView tv_freeze_money;
    @ViewInject(R.id.tv_canuse_money) private TextView tv_canuse_money;
    @ViewInject(R.id.tv_overdue_money) private TextView tv_overdue_money;

    private PursePresenter pursePresenter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purse);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        setBackFinish();
        setActivityTitle(getString(R.string.myPurse));
        setActivityTitleRight(getString(R.string.detail));
        // The presenter gets this activity as both context and PurseView, and it must exist before
        // a click reaches the recharge branch of onClick.
        pursePresenter = new PursePresenter(this, this);
        pursePresenter.getUserWallet();
    }

    @Override protected void onResume() {
        super.onResume();
        // Re-reads spUser each time the screen comes back to the front, so values stored while
        // another screen was open appear here.
        updateBalance();
    }

    @Override
    @OnClick({R.id.ll_withdraw_cash, R.id.tv_title_right, R.id.ll_recharge})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_withdraw_cash:
                sta(this, WithdrawActivity.class);
                break;
            case R.id.tv_title_right :
                sta(this, TransactionDetailActivity.class);
                break;
            case R.id.ll_recharge:
                // The presenter's dialog handles recharge; payment results come back through
                // onActivityResult or onResp.
                pursePresenter.showRechargeDialog();
                break;
        }
    }

    @Override public void updateBalance() {
        // Each amount is formatted by UIOperateTools and prefixed with the full-width yuan sign.
        tv_account_balance.setText("￥"+UIOperateTools.getInstance().formatMoney(spUser.getBalance()));
        tv_freeze_money.setText("￥"+UIOperateTools.getInstance().formatMoney(spUser.getReserveFrozen()));
        tv_canuse_money.setText("￥"+UIOperateTools.getInstance().formatMoney(spUser.getCanUse()));
        // The overdue line is made visible only for a nonzero amount; when the amount is zero,
        // this method leaves its visibility as it was.
        if(spUser.getOverdueMoney()!=0)
        {
            tv_overdue_money.setVisibility(View.VISIBLE);
            tv_overdue_money.setText(getString(R.string.overdueMoney)+": ￥"+UIOperateTools.getInstance().formatMoney(spUser.getOverdueMoney()));
        }
    }

    @Override public void onReq(BaseReq baseReq) {

    }

    // 回调处理，当结束该微信页面后进行的操作
    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are handled: the error code is logged, and ERR_OK takes no further
        // action here.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            LogUtilsCustoms.e(getClassTag(),
                    "onPayFinish, errCode = " + resp.errCode);
            switch (resp.errCode) {

                case BaseResp.ErrCode.ERR_OK:
                    break;
            }
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtilsCustoms.i(getClassTag(), "requestCode:" + requestCode);

        // Any request code is accepted; the result is forwarded only when an Intent with a
        // non-null extras Bundle came back.
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {


                PayResultBean prb=new PayResultBean();
                // Each extra is copied only if present, so a missing key leaves that field of the
                // bean unset.
                if (data.hasExtra("pay_result")) {
                    prb.setResultStatus(data.getExtras().getString("pay_result", ""));
                }
                if (data.hasExtra("result_data")) {
                    prb.setResultInfo(data.getExtras().getString("result_data", ""));
                }
                // Forwarded as a recharge paid through Inf.payByUnionPay, with the "reCharge" tag
                // and an empty last argument.
                pursePresenter.onPayResult(Inf.payByUnionPay, prb,"reCharge","");


            }
        }
    }
}
