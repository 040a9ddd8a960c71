/*
 * A form screen for adding a new address or editing one passed in by the caller. onCreate reads
 * the isEdit flag and the bean from the intent extras, fills in the fields when a bean is given,
 * and builds the presenter. Tapping the region row opens the presenter's picker, whose choice
 * comes back through refreshView into the three region strings. The submit button hands all field
 * values and those strings to submitAddress.
 */
package com.evdevex.btc.member.Address.View;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evdevex.btc.R;
import com.evdevex.btc.bean.AddressBean;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.member.Address.Presenter.AddressAddAndEditPresenter;

public class AddressAddAndEditActivity extends BActivity implements View.OnClickListener,AddressAddAndEditView {
    @ViewInject(R.id.et_address_name)
    private EditText et_address_name;
    @ViewInject(R.id.et_address_mobile)
    private EditText et_address_mobile;
    @ViewInject(R.id.et_address_postcode)
    private EditText et_address_postcode;
    @ViewInject(R.id.tv_address_province_city_area)
    private TextView tv_address_province_city_area;
    @ViewInject(R.id.et_address_deatail)
    private EditText et_address_deatail;
    /**
     * Region parts, either chosen in the picker or taken from the edited bean. They are empty
     * until set, and the presenter refuses to submit while any of them is empty.
     */
    private String provinceString = "";
    private String cityString = "";
    private String areaString = "";
    private AddressAddAndEditPresenter mAddressAddAndEditPresenter;
    private boolean isEdit = false;//是否为编辑操作
    /**
     * Never null after onCreate. A blank bean is made for the add case so the submit step can read
     * its id.
     */
    private AddressBean addressBean;//编辑操作对应的Bean

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_and_edit_address);
        ViewUtils.inject(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Both extras are optional. Without them the screen acts as an add form, and a bean
            // passed without isEdit still fills the fields but submits as an add.
            isEdit = bundle.getBoolean("isEdit", false);
            addressBean = (AddressBean) bundle.getSerializable("addressBean");
        }
        if (addressBean != null) {
            et_address_deatail.setText(addressBean.getAddress());
            et_address_mobile.setText(addressBean.getMobile());
            et_address_name.setText(addressBean.getName());
            et_address_postcode.setText(addressBean.getPostcode());
            // The label uses the same province--city--area format as refreshView.
            tv_address_province_city_area.setText(addressBean.getProvinceName() + "--" + addressBean.getCityName() + "--" + addressBean.getAreaName());
            provinceString = addressBean.getProvinceName();
            cityString = addressBean.getCityName();
            areaString = addressBean.getAreaName();
        }else {
            addressBean=new AddressBean();
        }
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        setBackFinish();
        setActivityTitle(isEdit ? getString(R.string.addressEdit) : getString(R.string.add_new_addrsss));
        mAddressAddAndEditPresenter = new AddressAddAndEditPresenter(this,this);
        // The picker dialog is created here, before the region row is first tapped, so it can
        // receive the city-list reload.
        mAddressAddAndEditPresenter.loadCity();

    }

    @Override
    @OnClick({R.id.ll_address_all, R.id.btn_address_submit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_address_all:
                mAddressAddAndEditPresenter.showCity(provinceString, cityString, areaString, isEdit);
                break;
            case R.id.btn_address_submit:
                // The default flag is always sent as "0". The bean's id is passed, but the
                // presenter sends it only when isEdit is true.
                mAddressAddAndEditPresenter.submitAddress(provinceString, cityString, areaString, et_address_deatail.getText().toString(), et_address_postcode.getText().toString(), et_address_name.getText().toString(), et_address_mobile.getText().toString(), "0", isEdit, addressBean.getAddressid());
                break;
        }
    }

    /**
     * 刷新界面和参数
     */
    @Override
    public void refreshView(String province, String city, String area) {
        // Stores the picked values so the next submit sends them, then updates the label.
        provinceString = province;
        cityString = city;
        areaString = area;
        tv_address_province_city_area.setText(provinceString + "--" + cityString + "--" + areaString);
    }

}
