/*
 * Lets the user pick a delivery address for an invoice request and pay its postage. onCreate reads
 * the invoice amount and order ids from the launching intent and shows the postage. init then
 * builds the list adapter over mlist and asks the presenter to load the addresses and the wallet.
 * The list is exposed through getMlist and redrawn through flashList, and updatePayWays records
 * the chosen payment method. Selection is a flag on each bean. Submit sends the postage, order
 * ids, selected address id and payment method to the presenter. Results from the add and edit
 * screens insert or patch rows, and any other result is forwarded as a UnionPay payment result.
 */
package com.evdevex.btc.payment.Invoice.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evdevex.btc.R;
import com.evdevex.btc.bean.AddressBean;
import com.evdevex.btc.bean.AddressInvoiceBean;
import com.evdevex.btc.bean.PayResultBean;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.member.Address.View.AddressAddAndEditActivity;
import com.evdevex.btc.payment.Invoice.Presenter.InvoiceChooseAddressPresenter;

import java.util.ArrayList;
import java.util.List;

import utils.Inf;
import utils.LogUtilsCustoms;
import utils.UIOperateTools;
import utils.ui.adapter.CommonAdapter;
import utils.ui.adapter.ViewHolder;

/**
 选购发票提交－－选择地址界面
 **/
public class InvoiceChooseAddressActivity extends BActivity implements InvoiceChooseAddressView, View.OnClickListener {
    private InvoiceChooseAddressPresenter invoiceChooseAddressPresenter;
    @ViewInject(R.id.lv_address)
    private ListView lv_address;
    @ViewInject(R.id.tv_invoice_money)
    private TextView tv_invoice_money;
    @ViewInject(R.id.tv_postage_money)
    private TextView tv_postage_money;
    @ViewInject(R.id.tv_postage_pay_way)
    private TextView tv_postage_pay_way;
    @ViewInject(R.id.tv_submit)
    private TextView tv_submit;
    private List<AddressInvoiceBean> mlist;
    private CommonAdapter<AddressInvoiceBean> mAdapter;
    /**
     * Filled from the "ids" extra and passed unchanged to submit through getOrderIds; stays ""
     * when the intent carries no extras.
     */
    private String ids="";//订单编号

    /**
     * Only updatePayWays changes this, so submit receives 0 until a payment method has been
     * chosen.
     */
    private int payWaysSelected=0;//支付方式


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_choose_address);
        ViewUtils.inject(this);
        Bundle bd=getIntent().getExtras();
        if (bd!=null){
            // A missing "invoice_money" key yields 0.00, which is formatted and then suffixed with
            // the yuan string.
            tv_invoice_money.setText(UIOperateTools.getInstance().formatMoney(bd.getDouble("invoice_money",0.00))+ getString(R.string.yuan));
            UIOperateTools.getInstance().changeTVcolor(tv_invoice_money,0,-1,getResources().getColor(R.color.orange));
            ids=bd.getString("ids","");
        }
        // Postage is read from sp even without extras; submit reads sp again instead of reusing
        // this displayed text.
        tv_postage_money.setText(UIOperateTools.getInstance().formatMoney(sp.getDeliverMoney()) + getString(R.string.yuan));
        init();
    }

    private void init() {
        setBackFinish();
        setActivityTitle(getString(R.string.chooseAddress));
        setActivityTitleRight(getString(R.string.add_addrsss));
        // Created before the adapter because the adapter's edit-icon listener calls this
        // presenter.
        invoiceChooseAddressPresenter= new InvoiceChooseAddressPresenter(this,this);
        mlist=new ArrayList<>();
        mAdapter=new CommonAdapter<AddressInvoiceBean>(mlist,this, R.layout.item_invoice_address) {
            @Override
            public void convert(ViewHolder vh, final int position, final AddressInvoiceBean addressInvoiceBean) {
                vh.setText(R.id.tv_address_name,addressInvoiceBean.getName());
                vh.setText(R.id.tv_address_mobile,addressInvoiceBean.getMobile());
                // Joins the parts as, for example, "P--C--A street", with a space before the
                // street address.
                vh.setText(R.id.tv_address,addressInvoiceBean.getProvinceName()+"--"+addressInvoiceBean.getCityName()+"--"+addressInvoiceBean.getAreaName()+" "+addressInvoiceBean.getAddress());
                CheckBox cb_item_invoice_address=vh.getView(R.id.cb_item_invoice_address);
                // The checkbox only mirrors the bean's flag; tapping the row container is what
                // changes the selection, through itemSelected.
                cb_item_invoice_address.setChecked(addressInvoiceBean.isSelected());
                vh.getView(R.id.ll_address_item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemSelected(position);
                    }
                });
                vh.getView(R.id.iv_edit_address).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        invoiceChooseAddressPresenter.editAddress(addressInvoiceBean);
                    }
                });
            }
        };
        lv_address.setAdapter(mAdapter);
        // Both requests are issued together, and nothing here fixes the order in which they
        // complete.
        invoiceChooseAddressPresenter.getAddressList();
        invoiceChooseAddressPresenter.getUserWallet();
    }
    /**
     * These bindings take effect through ViewUtils.inject in onCreate, so inject must run before
     * any of these clicks can arrive.
     */
    @OnClick({R.id.tv_submit,R.id.tv_postage_pay_way,R.id.tv_title_right})
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_submit:
                // If no row is selected, getSelectedAddressId returns "" and that empty id is what
                // submit receives.
                invoiceChooseAddressPresenter.submit(sp.getDeliverMoney(),getOrderIds(),getSelectedAddressId(),payWaysSelected);
                break;

            case R.id.tv_postage_pay_way:
                invoiceChooseAddressPresenter.showPayWays();

                break;
            case R.id.tv_title_right:
                // The new address comes back through the first branch of onActivityResult.
                startActivityForResult(new Intent(this,AddressAddAndEditActivity.class), Inf.requestCodeInvoiceChooseAddressToAddressAdd);
                break;
        }
    }
    public String getOrderIds() {
        return ids;
    }
    public List<AddressInvoiceBean> getMlist() {
        return mlist;
    }
    @Override
    public void flashList() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void updatePayWays(int payWaysSelected) {
        this.payWaysSelected=payWaysSelected;
        // Any other code is still stored in payWaysSelected, but the label keeps its previous
        // text.
        if (payWaysSelected==Inf.payByBalance)
            tv_postage_pay_way.setText(getString(R.string.payByBalance));
        else if (payWaysSelected==Inf.payByAlipay)
            tv_postage_pay_way.setText(getString(R.string.payByAlipay));
        else if (payWaysSelected==Inf.payByWeChat)
            tv_postage_pay_way.setText(getString(R.string.payByWeChat));
    }
    /**
     * Keeps at most one row selected: clear every flag, then set one. With rows 0 to 2 and row 0
     * selected, tapping row 2 leaves rows 0 and 1 false and row 2 true.
     */
    public void itemSelected(int position) {
        for (AddressInvoiceBean bean:mlist) {
            bean.setSelected(false);
        }
        mlist.get(position).setSelected(true);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtilsCustoms.i(getClassTag(),"requestCode:"+requestCode);
        if (requestCode== Inf.requestCodeInvoiceChooseAddressToAddressAdd){
            if (resultCode==Inf.resultCodeFromAddressAddOK&&data!=null){
                Bundle bundle=data.getExtras();
                if (bundle!=null){
                    AddressBean alb= (AddressBean) bundle.getSerializable("addressbean");
                    if (alb!=null){
                        AddressInvoiceBean aib=new AddressInvoiceBean();
                        // Copies the AddressBean field by field into the list's own bean type.
                        aib.setAddressId(alb.getAddressid());
                        aib.setAddress(alb.getAddress());
                        aib.setProvinceName(alb.getProvinceName());
                        aib.setCityName(alb.getCityName());
                        aib.setAreaName(alb.getAreaName());
                        aib.setPostcode(alb.getPostcode());
                        aib.setName(alb.getName());
                        aib.setMobile(alb.getMobile());
                        aib.setSelected(false);
                        // The new address goes to the top unselected, so the user still has to tap
                        // it before submitting.
                        mlist.add(0,aib);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }else if (requestCode==Inf.requestCodeInvoiceChooseAddressToAddressEdit){
            if (resultCode==Inf.resultCodeFromAddressEditOK&&data!=null){
                Bundle bundle=data.getExtras();
                if (bundle!=null){
                    AddressBean addressbean= (AddressBean) bundle.getSerializable("addressbean");
                    if (addressbean!=null){
                        for (AddressInvoiceBean aib:mlist) {
                            // Matches on address id and patches only the first match. The row is
                            // also deselected, so submit sends "" until the user taps it again.
                            if (aib.getAddressId().equals(addressbean.getAddressid())){
                                aib.setAddressId(addressbean.getAddressid());
                                aib.setAddress(addressbean.getAddress());
                                aib.setProvinceName(addressbean.getProvinceName());
                                aib.setCityName(addressbean.getCityName());
                                aib.setAreaName(addressbean.getAreaName());
                                aib.setPostcode(addressbean.getPostcode());
                                aib.setName(addressbean.getName());
                                aib.setMobile(addressbean.getMobile());
                                aib.setSelected(false);
                                break;
                            }
                        }
                    }
                    // Runs whenever a bundle arrived, even if it held no "addressbean".
                    mAdapter.notifyDataSetChanged();
                }
            }
        }else {
            // Every other request code is handled as a payment return: extras are wrapped in a
            // PayResultBean and handed to the presenter as a UnionPay result tagged "reCharge". A
            // missing key leaves that field of the bean unset.
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    PayResultBean prb = new PayResultBean();
                    if (data.hasExtra("pay_result"))
                        prb.setResultStatus(data.getExtras().getString("pay_result", ""));
                    if (data.hasExtra("result_data"))
                        prb.setResultInfo(data.getExtras().getString("result_data", ""));
                    invoiceChooseAddressPresenter.onPayResult(Inf.payByUnionPay,prb,"reCharge","");
                }
            }
        }
    }
    /**
     * Returns the first flagged row's id, or "" when none is flagged; itemSelected keeps at most
     * one flag set.
     */
    public String getSelectedAddressId() {
        for (AddressInvoiceBean aib:mlist) {
            if (aib.isSelected())
                return aib.getAddressId();
        }
        return "";
    }
}
