/*
 * Runs the wallet screen's data flow: it loads the stored wallet figures, takes a recharge amount
 * and channel from a dialog, asks the server for payment parameters, and hands them to the payment
 * step. getUserWallet and getPayInfo post requests tagged with an oid string, and dealJsonObject
 * routes each answer by that oid. The amount and the balances seen before paying are kept in
 * fields so that onPaySuccess can update the stored balance without another request. Every change
 * to the stored figures in spUser is followed by mView.updateBalance so the screen shows the new
 * values.
 */
package com.evdevex.btc.payment.Purse.Presenter;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.evdevex.btc.R;
import com.evdevex.btc.bean.PayBean;
import com.evdevex.btc.bean.PayResultBean;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.BPresenter;
import com.evdevex.btc.payment.Purse.View.PurseView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

import utils.Inf;
import utils.UIOperateTools;
import utils.ui.view.DialogWithOutView;

public class PursePresenter extends BPresenter {

    /**
     * Kept typed as PurseView so answers can call updateBalance on it after the stored figures
     * change.
     */
    private PurseView mView;

    /**
     * Balance and usable money as stored when a payment order was handed to pay(); onPaySuccess
     * adds the recharge to these snapshots rather than to whatever is stored at that moment.
     */
    private float rechargeMoneyBefore = 0;
    private float rechargeCanUseMoneyBefore = 0;
    /**
     * Last amount that getPayInfo accepted, read back in onPaySuccess to credit the wallet.
     */
    private double rechargeMoney = 0;

    public PursePresenter(BActivity activity, PurseView mView) {
        super(activity, mView);
        this.mView = mView;
    }

    /**
     * The answer comes back to dealJsonObject under oid "memberWalletInfo", which writes every
     * wallet figure, including the recharge minimum used by showRechargeDialog, into spUser.
     */
    public void getUserWallet() {
        initBmap();
        doPost(Inf.memberWalletInfo, bMap, true, true, "memberWalletInfo", "");
    }

    /**
     * 充值
     */
    public void showRechargeDialog() {
        final DialogWithOutView dlwv = new DialogWithOutView(getActivity(), R.style.CustomDialog);
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_withdraw_crash, null);
        final EditText money = dialogView.findViewById(R.id.et_money);
        // The hint shows the minimum held in spUser, so it is current only after a
        // memberWalletInfo answer has been stored.
        money.setHint(getString(R.string.please_input_money) + "(" + getString(R.string.atleast) + getString(R.string.recharge) + spUser.getMinRechargeMoney() + getString(R.string.yuan) + ")");
        final RadioGroup radioGroup = dialogView.findViewById(R.id.rg_recharge_way);
        UIOperateTools.getInstance().setPricePoint(money);
        dialogView.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String inputMoney = money.getText().toString().trim();
                // Checks run in order: empty text, then zero, then below the stored minimum; with
                // a minimum of 10, an input of 5 is refused with a toast and 10 goes through.
                if (inputMoney.isEmpty()) {
                    tt(getString(R.string.please_input_money));
                } else {
                    double amount = Double.parseDouble(inputMoney);
                    if (amount == 0) {
                        tt(getString(R.string.inputMoneyIsZero) + getString(R.string.yuan));
                    } else if (amount < spUser.getMinRechargeMoney()) {
                        tt(getString(R.string.inputMoneyMustMore) + spUser.getMinRechargeMoney() + getString(R.string.yuan));
                    } else {
                        // The keyboard is hidden and the dialog closed before the request starts,
                        // so a refused input keeps the dialog open for another try.
                        UIOperateTools.getInstance().hideSoftInputFromWindow(getActivity(), money, 0);
                        dlwv.dismiss();
                        // The checked radio button id is passed on as is; getPayInfo maps it to a
                        // payment channel.
                        getPayInfo(amount, radioGroup.getCheckedRadioButtonId());
                    }
                }
            }
        });
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIOperateTools.getInstance().hideSoftInputFromWindow(getActivity(), money, 0);
                dlwv.dismiss();
            }
        });
        dlwv.setView(dialogView);
        dlwv.setCanceledOnTouchOutside(true);
        dlwv.setBgTransparent();
        dlwv.setWidthMatch();
        dlwv.show();
    }

    /**
     * Repeats the zero check because it is public and can be called without the dialog. The amount
     * is stored for onPaySuccess, the order fields are filled, and the radio id picks one of three
     * endpoints; an id matching none of them sends no request. The amount also travels as the
     * extra string so dealJsonObject can hand it to pay().
     */
    public void getPayInfo(double rechargeMoney, int checkedRadioButtonId) {
        if (rechargeMoney == 0) {
            tt(getActivity().getResources().getString(R.string.inputMoneyIsZero));
        } else {
            this.rechargeMoney = rechargeMoney;
            initBmap();
            bMap.put("subject", "充值subject");
            bMap.put("total_fee", UIOperateTools.getInstance().formatMoney(rechargeMoney));
            bMap.put("show_url", "http://www.shop.example");
            bMap.put("body", "static test");
            if (checkedRadioButtonId == R.id.rb_recharge_alipay) {
                doPost(Inf.getPayInfoByAliPay, bMap, true, true, "getPayInfoByAliPay", String.valueOf(rechargeMoney));
            } else if (checkedRadioButtonId == R.id.rb_recharge_wechat) {
                // Only the rb_recharge_wechat and rb_recharge_union_pay requests carry the "type"
                // field; the rb_recharge_alipay request does not.
                bMap.put("type", "1");
                doPost(Inf.getPayInfoByWeChat, bMap, true, true, "getPayInfoByWeChat", String.valueOf(rechargeMoney));
            } else if (checkedRadioButtonId == R.id.rb_recharge_union_pay) {
                bMap.put("type", "1");
                doPost(Inf.getPayInfoByUnionPay, bMap, true, true, "getPayInfoByUnionPay", String.valueOf(rechargeMoney));
            }
        }

    }

    /**
     * Payment bean for the latest order; each successful pay-info answer replaces it.
     */
    private PayBean pb;

    @Override
    public void dealJsonObject(JSONObject result, String oid, Object extraStr) {
        super.dealJsonObject(result, oid, extraStr);
        if (result != null) {
            String msg = result.optString("msg");
            int code = result.optInt("code");
            ttBaseCodeAndOid(code, msg, oid);
            if (code == 0) {
                if (oid.equals("getPayInfoByAliPay")) {
                    JSONObject jsonData = result.optJSONObject("data");
                    if (jsonData != null) {
                        String sign = "";
                        try { //sign也有需要转译字符的数据
                            // If encoding fails the exception is only printed and the order still
                            // goes to pay() with the sign left at its initial value.
                            sign = URLEncoder.encode(jsonData.optString("sign"), "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        String sign_type = jsonData.optString("sign_type");
                        String orderInfo = jsonData.optString("orderInfo");
                        pb = new PayBean();
                        pb.setSign(sign);
                        pb.setSign_type(sign_type);
                        pb.setOrderInfo(orderInfo);
                        // The "reCharge" oid and the amount in extraStr go along with the bean to
                        // the payment step.
                        pay(Inf.payByAlipay, pb, "reCharge", extraStr);

                        // The snapshot is taken on each channel's branch only when an order was
                        // actually built, so onPaySuccess always works from the figures of the
                        // last order sent.
                        rechargeMoneyBefore = spUser.getBalance();
                        rechargeCanUseMoneyBefore = spUser.getCanUse();
                    }
                } else if (oid.equals("getPayInfoByWeChat")) {
                    JSONObject jsonData = result.optJSONObject("data");
                    if (jsonData != null) {
                        String appId = jsonData.optString("appid");
                        String nonceStr = jsonData.optString("noncestr");
                        String partnerId = jsonData.optString("partnerid");
                        String packageValue = jsonData.optString("package");
                        String prepayId = jsonData.optString("prepayid");
                        String sign = jsonData.optString("sign");
                        String timeStamp = jsonData.optString("timestamp");
                        pb = new PayBean();
                        pb.setAppId(appId);
                        pb.setPartnerId(partnerId);
                        pb.setPrepayId(prepayId);
                        pb.setPackageValue(packageValue);
                        pb.setNonceStr(nonceStr);
                        pb.setTimeStamp(timeStamp);
                        pb.setSign(sign);
                        pay(Inf.payByWeChat, pb, "reCharge", extraStr);

                        rechargeMoneyBefore = spUser.getBalance();
                        rechargeCanUseMoneyBefore = spUser.getCanUse();
                    }
                } else if (oid.equals("getPayInfoByUnionPay")) {
                    JSONObject jsonData = result.optJSONObject("data");
                    if (jsonData != null) {
                        String tn = jsonData.optString("tn");
                        pb = new PayBean();
                        pb.setTn(tn);
                        pay(Inf.payByUnionPay, pb, "reCharge", extraStr);

                        rechargeMoneyBefore = spUser.getBalance();
                        rechargeCanUseMoneyBefore = spUser.getCanUse();
                    }
                } else if (oid.equals("withdraw")) {
                    // extraStr carries the withdrawn amount as text; only the balance is lowered
                    // here, the usable amount is left as stored.
                    spUser.setBalance(spUser.getBalance() - Float.parseFloat(extraStr.toString()));
                    mView.updateBalance();
                } else if (oid.equals("memberWalletInfo")) {
                    JSONObject jsonData = result.optJSONObject("data");
                    if (jsonData != null) {
                        // An absent or empty field is read as "0", so "balance": "" stores 0
                        // instead of failing in parseFloat.
                        spUser.setBalance(Float.parseFloat(jsonData.optString("balance", "").isEmpty() ? "0" : jsonData.optString("balance")));
                        spUser.setCanUse(Float.parseFloat(jsonData.optString("use", "").isEmpty() ? "0" : jsonData.optString("use")));
                        spUser.setReserveFrozen(Float.parseFloat(jsonData.optString("reserve_frozen", "").isEmpty() ? "0" : jsonData.optString("reserve_frozen")));
                        spUser.setAlipayAccount(jsonData.optString("alipay_account", ""));
                        spUser.setOverdueMoney(Float.parseFloat(jsonData.optString("overdue_money", "").isEmpty() ? "0" : jsonData.optString("overdue_money")));

                        // Limits are read as doubles and narrowed to float for storage; the
                        // recharge dialog and WithdrawPresenter check amounts against them.
                        spUser.setMaxWithdrawMoney((float) jsonData.optDouble("max_withdraw_money"));
                        spUser.setMinRechargeMoney((float) jsonData.optDouble("min_recharge_money"));

                        mView.updateBalance();
                    }
                }
            }
        }
    }

    @Override
    protected void onPaySuccess(int payWay, PayResultBean payResultBean, String oid, Object extraObject) {
        super.onPaySuccess(payWay, payResultBean, oid, extraObject);
        spUser.setBalance(rechargeMoneyBefore + Float.parseFloat("" + rechargeMoney));
        spUser.setCanUse(rechargeCanUseMoneyBefore + Float.parseFloat("" + rechargeMoney));
        mView.updateBalance();
    }
}
