/*
 * Checks a withdrawal request, confirms it with the user's password, and updates the stored
 * balance once the server accepts it. submit validates the card and amount, fills bMap and opens
 * the password dialog; onPasswordReturn then sends that same prepared bMap, so submit must run
 * first for the request to carry the amount. The amount is held in moneyCache so dealJsonObject
 * can deduct it locally. getCardName maps a card number to a bank label from a bundled asset file.
 */
package com.evdevex.btc.payment.Purse.Presenter;

import com.evdevex.btc.R;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.BPresenter;
import com.evdevex.btc.payment.Purse.View.WithdrawView;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.AssetsUtil;
import utils.Inf;
import utils.UIOperateTools;

public class WithdrawPresenter extends BPresenter {

    private WithdrawView mView;

    public WithdrawPresenter(BActivity activity, WithdrawView mView) {
        super(activity, mView);
        this.mView = mView;
    }

    /**
     * Amount of the withdrawal waiting for password confirmation, deducted from the stored figures
     * when the server accepts it.
     */
    private double moneyCache = 0;


    /**
     * Card checks apply only when withdrawing to a bank card and stop at the first failure: empty
     * number, fewer than 16 digits, unsupported bank, then credit card. The support and credit
     * flags are supplied by the caller.
     */
    public void submit(boolean toBankCard, boolean suportThisBankCard, boolean isCreditCard, String bankCardNum, String withdrawMoney) {
        if (toBankCard) {
            if (bankCardNum.isEmpty()) {
                tt(getString(R.string.inputBankCardCodePlease));
                return;
            } else if (bankCardNum.length() < 16) {
                tt(getString(R.string.bankCardWrongLength));
                return;
            } else if (!suportThisBankCard) {
                tt(getString(R.string.notSuportThisBankCardPleaseChange));
                return;
            } else if (isCreditCard) {
                tt(getActivity().getResources().getString(R.string.canNotWithdrawWithCreditCard));
                return;
            }
        }
        if (withdrawMoney.isEmpty()) {
            tt(getString(R.string.inputMoneyNull));
        } else {
            double money = 0;
            try {
                money = Double.parseDouble(withdrawMoney);
                // A negative amount or NaN is no amount either.
                if (!(money >= 0)) throw new NumberFormatException(withdrawMoney);
            } catch (Exception e) {
                e.printStackTrace();
                tt(getString(R.string.inputCorrectFormatMoneyPlease));
                return;
            }
            // With a stored maximum of 500, an amount of 600 is refused with a message naming 500,
            // while 500 itself passes.
            if (money == 0) {
                tt(getActivity().getResources().getString(R.string.inputMoneyIsZero));
            } else if (money > spUser.getMaxWithdrawMoney()) {
                tt(getActivity().getResources().getString(R.string.inputMoneyCanNotOut) + spUser.getMaxWithdrawMoney() + getString(R.string.yuan));
            } else {
                moneyCache = money;
                // The request body is built now but sent only after the password is confirmed;
                // "type" is "2" for a bank card and "1" otherwise, and the card number is included
                // either way.
                initBmap();
                bMap.put("money", UIOperateTools.getInstance().formatMoney(money));
                bMap.put("type", toBankCard ? "2" : "1");
                bMap.put("bank_number", bankCardNum);
                showPassWordDialog("withdraw", "");
            }
        }
    }

    @Override
    public void onPasswordReturn(String password, String oid, Object extraObject) {
        super.onPasswordReturn(password, oid, extraObject);
        if (password.isEmpty()) {
            tt(getString(R.string.passwordIsEmpty));
        } else {
            String[] user = mBModel.getLoginNameAndPassword();
            if (user[1].equals(password)) {
                doPost(Inf.withdraw, bMap, true, true, "withdraw", "");
            } else {
                tt(getString(R.string.passwordIsWrong));
            }
        }

    }

    @Override
    public void dealJsonObject(JSONObject result, String oid, Object extraStr) {
        super.dealJsonObject(result, oid, extraStr);
        if (result != null) {
            String msg = result.optString("msg");
            int code = result.optInt("code");
            ttBaseCodeAndOid(code, msg, oid);
            if (code == 0) {
                if (oid.equals("withdraw")) {
                    tt(msg);
                    // The cached amount is subtracted from both balance and usable money before
                    // the activity closes: 200 and 150 with a withdrawal of 50 become 150 and 100.
                    spUser.setBalance(spUser.getBalance() - Float.parseFloat(String.valueOf(moneyCache)));
                    spUser.setCanUse(spUser.getCanUse() - Float.parseFloat(String.valueOf(moneyCache)));
                    getActivity().finish();
                }
            }
        }
    }

    private JSONArray bankCardJsonArray;

    /**
     * Loads the asset array once and keeps it for later calls. The first entry whose cardCode is a
     * prefix of the number wins, giving "bankName(cardType)"; with no match the result is "()".
     */
    public String getCardName(String bankCardCode) {
        if (bankCardJsonArray == null) {
            bankCardJsonArray = AssetsUtil.getInstance().getAssetsJson(getActivity(), "bankCard.json");
        }
        String bankName = "()";
        for (int i = 0; i < bankCardJsonArray.length(); i++) {
            JSONObject job = bankCardJsonArray.optJSONObject(i);
            if (job != null && bankCardCode.startsWith(job.optString("cardCode", "000"))) {
                bankName = job.optString("bankName", "") + "(" + job.optString("cardType", "000") + ")";
                break;
            }
        }
        return bankName;
    }
}
