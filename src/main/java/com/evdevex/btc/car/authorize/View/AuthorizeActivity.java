/*
 * Shows the authorization form and hands every user action to AuthorizePresenter, which calls back
 * through AuthorizeView to fill the fields. The car id, the number of days and the pay switch are
 * kept in fields here and read when confirm is clicked. The car comes from the intent extras or
 * from the car list, the days from the wheel dialog, and the grantee from typing, contacts or
 * history suggestions.
 */
package com.evdevex.btc.car.authorize.View;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evdevex.btc.R;
import com.evdevex.btc.car.authorize.Presenter.AuthorizePresenter;
import com.evdevex.btc.core.BActivity;

import utils.LogUtilsCustoms;
import utils.ui.view.AutoCompleteTextViewWithZero;
import utils.ui.view.SwitchButton;

/**
 * 授权界面
 */
public class AuthorizeActivity extends BActivity implements AuthorizeView, View.OnClickListener,
        SwitchButton.OnChangeListener {

    @ViewInject(R.id.tv_confilm)
    private TextView tv_confilm;
    @ViewInject(R.id.sw_payForIt)
    private SwitchButton sw_payForIt;
    @ViewInject(R.id.et_validDate)
    private EditText et_validDate;
    @ViewInject(R.id.et_authorizeToWho)
    private AutoCompleteTextViewWithZero et_authorizeToWho;
    @ViewInject(R.id.et_authorizeCarNum)
    private EditText et_authorizeCarNum;

    /**
     * Changed only by the switch listener; sent as grant_type "1" or "0".
     */
    private boolean payForIt = false;
    /**
     * Set from the "carId" extra or by flashCarNum. Empty makes submit show carNumIsEmpty.
     */
    private String carId = "";
    /**
     * Stays 0 until a date is confirmed, and submit rejects 0. The value 31 means forever.
     */
    private int days = 0; // 授权天数

    private AuthorizePresenter authorizePresenter;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_authorize);
        // Injection has to follow setContentView, because the annotated views are looked up in the
        // inflated layout.
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        setBackFinish();
        setActivityTitle(getResources().getString(R.string.authorize));
        sw_payForIt.setOnChangeListener(this);
        // The presenter is created before getGrantMember, so the history suggestions start loading
        // as soon as the screen opens.
        authorizePresenter = new AuthorizePresenter(this, this);
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            carId = bd.getString("carId");
            et_authorizeCarNum.setText(bd.getString("carNo"));
        }
        authorizePresenter.getGrantMember();
    }

    @Override
    @OnClick({R.id.tv_confilm, R.id.et_validDate, R.id.iv_carNumList, R.id.iv_chooseDate, R.id.iv_contacts})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_confilm:
                // The raw text is passed on, which may be "name(number)"; the presenter reduces it
                // to the number.
                authorizePresenter.submit(carId, et_authorizeToWho.getText().toString(), days, payForIt);
                break;
            case R.id.et_validDate:
            case R.id.iv_chooseDate:
                authorizePresenter.showDateDialog();
                break;
            case R.id.iv_carNumList:
                authorizePresenter.showCarList();
                break;
            case R.id.iv_contacts:
                authorizePresenter.checkReadContactsPermission();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtilsCustoms.e(getClassTag(), "onRequestPermissionsResult");
        switch (requestCode){
            // This request code matches the one the presenter uses when it asks for READ_CONTACTS;
            // other codes go to the base class.
            case 115:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    authorizePresenter.showContacts();
                }else{
                    tt(getString(R.string.rejestPermissionCannotContinute));
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode,permissions,grantResults);
                break;
        }
    }

    @Override
    public void flashDate(int selectPosition, String selectString) {
        // Turns the wheel index into days: index 2 for "1" gives 1, and "forever" gives 31.
        days = selectPosition - 1;
        LogUtilsCustoms.i(getClassTag(), days + "||" + selectString);
        et_validDate.setText(selectString);
    }

    @Override
    public void flashCarNum(String carNum, String carId) {
        et_authorizeCarNum.setText(carNum);
        // The shown plate and the stored id are updated together, so confirm posts the car that is
        // on screen.
        this.carId = carId;
    }

    @Override
    public void refreshToWhoData(String[] names) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.item_simple_dropdown_authorize, names);
        // The suggestions are the "name(number)" strings from grant history, so a picked
        // suggestion also goes through the parenthesis stripping in submit.
        et_authorizeToWho.setAdapter(adapter);
    }

    @Override
    public void refreshToWhoEdit(String phoneNum) {
        et_authorizeToWho.setText(phoneNum);
    }

    @Override
    public void onChange(SwitchButton sb, boolean isChecked) {
        payForIt = isChecked;
        LogUtilsCustoms.e(getClassTag(), isChecked);
    }
}
