/*
 * Collects a withdrawal: the target (bank card or the tv_to_alipay option), the card number and
 * the amount, which go to WithdrawPresenter.submit. While the card number is typed,
 * afterTextChanged asks the presenter for the card's bank name. From that string it sets
 * suportThisBankCard and isCreditCard, and submit receives them with the inputs. toBankCard starts
 * true, matching the bank-card button that init highlights.
 */
package com.evdevex.btc.payment.Purse.View;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evdevex.btc.R;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.payment.Purse.Presenter.WithdrawPresenter;

import utils.UIOperateTools;

public class WithdrawActivity extends BActivity implements WithdrawView, TextWatcher, View.OnClickListener {

    @ViewInject(R.id.tv_to_bank_card) private TextView tv_to_bank_card;
    @ViewInject(R.id.tv_to_alipay) private TextView tv_to_alipay;
    @ViewInject(R.id.tv_canuse_money) private TextView tv_canuse_money;
    @ViewInject(R.id.et_withdraw_money) private EditText et_withdraw_money;
    @ViewInject(R.id.et_bank_card) private EditText et_bank_card;
    @ViewInject(R.id.et_bank_name) private EditText et_bank_name;
    @ViewInject(R.id.ll_about_bank_card) private LinearLayout ll_about_bank_card;



    private WithdrawPresenter withdrawPresenter;
    private boolean toBankCard=true;
    /**
     * Set only by afterTextChanged from the bank-name lookup; stays false until at least 16 digits
     * are entered.
     */
    private boolean suportThisBankCard=false;
    private boolean isCreditCard=false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_money);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        setBackFinish();
        setActivityTitle(getString(R.string.withdraw));
        withdrawPresenter = new WithdrawPresenter(this, this);
        // The card field gets space separators, which is why every reader of its text strips
        // spaces first.
        UIOperateTools.getInstance().bankCardNumAddSpace(et_bank_card);
        UIOperateTools.getInstance().setPricePoint(et_withdraw_money);
        // The hint shows the maximum withdrawable amount from spUser.
        et_withdraw_money.setHint(getString(R.string.canWithdrawMoneyThisTime)+ UIOperateTools.getInstance().formatMoney(spUser.getMaxWithdrawMoney()));

        tv_to_bank_card.setBackgroundResource(R.drawable.bg_lightblue_solid_corner);
        et_bank_card.addTextChangedListener(this);
        tv_canuse_money.setText(getString(R.string.left)+ getString(R.string.can_use_money)+ "¥"+
                UIOperateTools.getInstance().formatMoney(spUser.getCanUse()));

    }



    @OnClick({R.id.btn_withdraw_submit, R.id.tv_to_alipay, R.id.tv_to_bank_card}) @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Choosing bank card shows the card fields and swaps the highlight background and text
            // colors between the two options; the tv_to_alipay case does the mirror image.
            case R.id.tv_to_bank_card:
                toBankCard=true;
                ll_about_bank_card.setVisibility(View.VISIBLE);

                tv_to_bank_card.setBackgroundResource(R.drawable.bg_lightblue_solid_corner);
                tv_to_alipay.setBackgroundResource(R.color.bg_theme_gray);

                tv_to_alipay.setTextColor(getResources().getColor(R.color.text_dark));
                tv_to_bank_card.setTextColor(getResources().getColor(R.color.white));

                break;

            case R.id.tv_to_alipay:
                toBankCard=false;
                ll_about_bank_card.setVisibility(View.GONE);

                tv_to_alipay.setBackgroundResource(R.drawable.bg_lightblue_solid_corner);
                tv_to_bank_card.setBackgroundResource(R.color.bg_theme_gray);

                tv_to_alipay.setTextColor(getResources().getColor(R.color.white));
                tv_to_bank_card.setTextColor(getResources().getColor(R.color.text_dark));

                break;

            case R.id.btn_withdraw_submit:
                // Spaces are removed from the card number and the amount text is passed as typed.
                // The two card flags are passed even when the tv_to_alipay option hides the card
                // fields.
                String bankCardNum=et_bank_card.getText().toString().replaceAll(" ", "");
                String withdrawMoney=et_withdraw_money.getText().toString();
                withdrawPresenter.submit(toBankCard,suportThisBankCard,isCreditCard,bankCardNum,withdrawMoney);
                break;
        }
    }

    @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override public void afterTextChanged(Editable editable) {
       String bankCardCode=(editable.toString()).replaceAll(" ","") ;


        // Below 16 digits the card is not looked up: the bank name is cleared and the card counts
        // as unsupported.
        if (bankCardCode.length() >= 16) {
            // The name string carries the result: a leading "(" marks an unsupported card, and a
            // trailing "(借记卡)" (debit card) marks a non-credit card. For example, "Name(借记卡)"
            // gives supported, not credit, and shows "Name"; "(x)" gives unsupported and an empty
            // name.
            String bankName = withdrawPresenter.getCardName(bankCardCode);
            suportThisBankCard=!bankName.startsWith("(");
            isCreditCard=!bankName.endsWith("(借记卡)");
            // Only the text before the first "(" is shown as the bank name.
            et_bank_name.setText(bankName.substring(0, bankName.indexOf("(")));
        }else {
            et_bank_name.setText("");
            suportThisBankCard=false;
        }
    }
}
