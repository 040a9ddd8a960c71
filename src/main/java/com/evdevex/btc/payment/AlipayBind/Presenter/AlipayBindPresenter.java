/*
 * Loads the member's wallet data and binds a new Alipay account for the binding screen.
 * getAlipayAccount posts a wallet query tagged "memberWalletInfo". Its reply refreshes the stored
 * user fields and the shown account. preSubmit checks the typed account and raises a tips dialog.
 * Only a "confirmNewAccount" dialog answered with selection 260 leads, through
 * onTipsDialogSelected, to submitNewAccount. The account string rides along as the extra object at
 * each step, so dealJsonObject can store exactly the submitted value after an "aliAccountBind"
 * success and then close the activity.
 */
package com.evdevex.btc.payment.AlipayBind.Presenter;

import com.evdevex.btc.R;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.BPresenter;
import com.evdevex.btc.payment.AlipayBind.View.AlipayBindActivityView;

import org.json.JSONObject;

import utils.Inf;

public class AlipayBindPresenter extends BPresenter {

    /**
     * Kept typed as AlipayBindActivityView so that wallet replies can call updateAlipayAccount.
     */
    private AlipayBindActivityView mView;

    public AlipayBindPresenter(BActivity activity, AlipayBindActivityView baseView) {
        super(activity, baseView);
        this.mView = baseView;
    }

    /**
     * 获取绑定的支付宝账号
     */
    public void getAlipayAccount() {
        initBmap();
        doPost(Inf.memberWalletInfo, bMap, true, true, "memberWalletInfo", "");
    }

    /**
     * 提交绑定的支付宝账号信息
     */
    public void preSubmit(String newAccount, String oldAccount) {
        // Accounts shorter than 8 characters only get a toast and no dialog; for example "1234567"
        // (7 characters) stops here.
        if (newAccount.length() < 8) {
            tt(getString(R.string.alipay_account_length_must));
        } else if (newAccount.equals(oldAccount)) {
            // Resubmitting the account already shown opens a type-1 dialog tagged
            // "newAccountIsEqualsOldAccount". onTipsDialogSelected ignores that tag because it
            // only reacts to tags starting with "confirmNewAccount".
            showTipsDialog("", getString(R.string.newAccountIsEqualsOldAccount), 1, true, "", "newAccountIsEqualsOldAccount", newAccount);
        } else {
            showTipsDialog("", getString(R.string.dialog_alipay_bind) + "\n" + newAccount + "\n" + getString(R.string.dialog_alipay_confirm), 2, true, "", "confirmNewAccount", newAccount);
        }
    }

    /**
     * 提交绑定的支付宝账号
     * @param ali_account 支付宝账号
     */
    public void submitNewAccount(String ali_account) {
        initBmap();
        bMap.put("ali_account", ali_account);
        // Posts through mBModel rather than doPost and passes the account as the extra value,
        // which dealJsonObject later saves into spUser on success.
        mBModel.doPost(Inf.aliAccountBind, bMap, true, true, "aliAccountBind", ali_account);
    }

    @Override
    public void dealJsonObject(JSONObject result, String oid, Object extraStr) {
        super.dealJsonObject(result, oid, extraStr);
        if (result != null) {
            String msg = result.optString("msg");
            int code = result.optInt("code");
            // Base code handling runs for every reply; only code 0 goes on to the per-tag branches
            // below.
            ttBaseCodeAndOid(code, msg, oid);
            if (code == 0) {
                if (oid.equals("aliAccountBind")) {
                    tt(msg);
                    spUser.setAlipayAccount(extraStr.toString());
                    getActivity().finish();
                } else if (oid.equals("memberWalletInfo")) {
                    JSONObject jsonData = result.optJSONObject("data");
                    if (jsonData != null) {
                        // An absent or empty amount is replaced by "0" before parsing, so
                        // "balance":"" stores 0.0f.
                        spUser.setBalance(Float.parseFloat(jsonData.optString("balance", "").isEmpty()?"0":jsonData.optString("balance")));
                        spUser.setCanUse(Float.parseFloat(jsonData.optString("use", "").isEmpty()?"0":jsonData.optString("use")));
                        spUser.setReserveFrozen(Float.parseFloat(jsonData.optString("reserve_frozen", "").isEmpty()?"0":jsonData.optString("reserve_frozen")));
                        spUser.setOverdueMoney(Float.parseFloat(jsonData.optString("overdue_money", "").isEmpty()?"0":jsonData.optString("overdue_money")));
                        spUser.setAlipayAccount(jsonData.optString("alipay_account", ""));
                        // optDouble returns NaN for a missing key, so the cast then stores
                        // Float.NaN.
                        spUser.setMaxWithdrawMoney((float) jsonData.optDouble("max_withdraw_money"));
                        spUser.setMinRechargeMoney((float) jsonData.optDouble("min_recharge_money"));
                        mView.updateAlipayAccount(spUser.getAlipayAccount());
                    }
                }
            }
        }
    }

    @Override
    public void onTipsDialogSelected(int dialogSelected, String oid, Object extraObject) {
        super.onTipsDialogSelected(dialogSelected, oid, extraObject);
        // Submits only for selection 260 on a tag beginning "confirmNewAccount", using the account
        // that preSubmit passed as the extra object.
        if (dialogSelected == 260) {
            if (oid.startsWith("confirmNewAccount")) {
                submitNewAccount(extraObject.toString());
            }
        }
    }
}
