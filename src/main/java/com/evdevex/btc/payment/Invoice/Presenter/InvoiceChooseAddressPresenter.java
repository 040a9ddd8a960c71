/*
 * Drives the step where invoice orders get a delivery address and the delivery fee is paid.
 * Addresses load into the list owned by the activity, and the pay way comes back from a dialog.
 * submit checks the address and pay way, then either asks for a password (balance) or requests
 * signed pay info (Alipay, WeChat). onPasswordReturn reuses the bMap filled in submit, so the
 * password step depends on no initBmap running in between. dealJsonObject dispatches replies by
 * tag. A balance success, or the "synchronous" tag, sets a result for the calling activity and
 * finishes the screen.
 */
package com.evdevex.btc.payment.Invoice.Presenter;

import android.content.Intent;
import android.os.Bundle;

import com.evdevex.btc.R;
import com.evdevex.btc.bean.AddressBean;
import com.evdevex.btc.bean.AddressInvoiceBean;
import com.evdevex.btc.bean.PayBean;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.BPresenter;
import com.evdevex.btc.member.Address.View.AddressAddAndEditActivity;
import com.evdevex.btc.payment.Invoice.View.InvoiceChooseAddressActivity;
import com.evdevex.btc.payment.Invoice.View.InvoiceChooseAddressView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.Inf;
import utils.UIOperateTools;

public class InvoiceChooseAddressPresenter extends BPresenter {

    private InvoiceChooseAddressView mView;
    private List<AddressInvoiceBean> mlist;
    /**
     * Holds the Alipay pay info built from the latest signed reply before it is handed to pay.
     */
    private PayBean pb;
    private String pageSize = "100";
    public InvoiceChooseAddressPresenter(BActivity activity, InvoiceChooseAddressView baseView) {
        super(activity, baseView);
        this.mView = baseView;
    }

    /**
     * 获取地址列表
     */
    public void getAddressList() {
        initBmap();
        doPost(Inf.queryAddress, bMap, true, true, "queryAddress", "");
    }

    /**
     * 更新用户信息
     */
    public void getUserWallet(){
        initBmap();
        doPost(Inf.memberWalletInfo, bMap, true, false, "memberWalletInfo", "");
    }

    public List<AddressInvoiceBean> getMlist() {
        // Fetched lazily from InvoiceChooseAddressActivity and cached, so the presenter and the
        // activity share one list; the cast requires that activity class as host.
        if (mlist==null)
            mlist = ((InvoiceChooseAddressActivity)getActivity()).getMlist();
        return mlist;
    }

    /**
     * 编辑地址信息
     */
    public void editAddress(AddressInvoiceBean addressInvoiceBean) {
        // Copies the invoice address into an AddressBean so the address edit screen can open in
        // edit mode. It is started with requestCodeInvoiceChooseAddressToAddressEdit, so its
        // returning result can be told apart.
        AddressBean ab = new AddressBean();
        ab.setAddressid(addressInvoiceBean.getAddressId());
        ab.setAddress(addressInvoiceBean.getAddress());
        ab.setAreaName(addressInvoiceBean.getAreaName());
        ab.setCityName(addressInvoiceBean.getCityName());
        ab.setProvinceName(addressInvoiceBean.getProvinceName());
        ab.setMobile(addressInvoiceBean.getMobile());
        ab.setName(addressInvoiceBean.getName());
        ab.setPostcode(addressInvoiceBean.getPostcode());
        Bundle bd = new Bundle();
        bd.putSerializable("addressBean", ab);
        bd.putBoolean("isEdit", true);
        getActivity().staWBdForResult(getActivity(), AddressAddAndEditActivity.class,  bd, Inf.requestCodeInvoiceChooseAddressToAddressEdit);
    }

    /**
     * 发票申请-订单填写地址并提交支付
     * @param selectedAddressId 已选地址
     */
    public void submit(double postPay, String orderIds, String selectedAddressId, int payWaysSelected){
        if (selectedAddressId.isEmpty()) {
            // With no address selected, the message depends on the list: an empty list asks the
            // user to add an address, otherwise to choose one.
            tt(getString( getMlist().isEmpty()?R.string.addTheAddressPlease:R.string.chooseTheAddressPlease));
        } else if (payWaysSelected == 0) {
            // 0 means no pay way has been picked yet.
            tt(getString(R.string.choosePayWaysPlease));
        } else {
            initBmap();
            bMap.put("order_ids", orderIds);
            bMap.put("address_id", selectedAddressId);
            if(payWaysSelected == Inf.payByBalance) {
                // Compares the fee with the usable balance; for example, a fee of 12.5 against 10
                // usable shows the not-enough toast. Otherwise the password dialog receives the
                // formatted fee as its extra, and onPasswordReturn sends that fee as total_fee.
                if (postPay > spUser.getCanUse()) {
                    tt(getString(R.string.can_use_money_is_not_enough));
                } else {
                    showPassWordDialog("payByBalance", UIOperateTools.getInstance().formatMoney(postPay));
                }
            } else if (payWaysSelected == Inf.payByAlipay) {//支付宝
                bMap.put("total_fee", UIOperateTools.getInstance().formatMoney(postPay));
                bMap.put("subject", getString(R.string.payForDelivery));
                bMap.put("body", getString(R.string.payForDeliveryByAlipay));
                bMap.put("type", "5");//发票快递
                // The reply, tagged "invoiceBillDeliveryAlipay", is turned into a PayBean and paid
                // in dealJsonObject.
                doPost(Inf.getPayInfoByAliPay, bMap, true, true, "invoiceBillDeliveryAlipay", "");
            } else if (payWaysSelected == Inf.payByWeChat) {//微信
                bMap.put("total_fee", UIOperateTools.getInstance().formatMoney(postPay));
                bMap.put("subject", getString(R.string.payForDelivery));
                bMap.put("body", getString(R.string.payForDeliveryByAlipay));
                bMap.put("type", "5");//发票快递
                // The "invoiceBillDeliveryWeChat" tag matches no branch in dealJsonObject, so a
                // code-0 reply reaches the final else and only refreshes the list.
                doPost(Inf.getPayInfoByWeChat, bMap, true, true, "invoiceBillDeliveryWeChat", "");
            }
        }
    }

    /**
     * 弹窗选择支付方式
     */
    public void showPayWays() {
        // The dialog gets the usable balance; the chosen way comes back through onPayWaysSelected.
        showPayWaysDialog(spUser.getCanUse(), "invoice", "");
    }
    @Override
    public void onPayWaysSelected(int payWaysSelected, String oid, Object extraObject) {
        super.onPayWaysSelected(payWaysSelected, oid, extraObject);
        // A balance choice is refused when the delivery fee in sp exceeds the usable balance, and
        // the view keeps its previous pay way; for example, a fee of 8 against 5 usable shows the
        // toast. Any other choice updates the view.
        if (payWaysSelected == Inf.payByBalance && sp.getDeliverMoney() > spUser.getCanUse()) {
            tt(getString(R.string.can_use_money_is_not_enough));
        } else
            mView.updatePayWays(payWaysSelected);
    }

    @Override
    public void onPasswordReturn(String password, String oid, Object extraObject) {
        super.onPasswordReturn(password, oid, extraObject);
        if(oid.equals("payByBalance")) {
            // Adds the password and fee to the bMap that submit already filled with order_ids and
            // address_id; only the "payByBalance" tag is handled.
            bMap.put("password", password);
            bMap.put("total_fee", extraObject.toString());
            doPost(Inf.invoiceBillDelivery, bMap, true, true, "invoiceBillDeliveryBalance", "");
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
                // Each address starts unselected. The list is cleared and refreshed only when an
                // "addresses" array is present.
                if (oid.equals("queryAddress")) {
                    JSONObject data = result.optJSONObject("data");
                    if (data!=null) {
                        JSONArray jsonData = data.optJSONArray("addresses");
                        if (jsonData != null) {
                            getMlist().clear();
                            for (int i = 0; i<jsonData.length(); i++) {
                                JSONObject job = jsonData.optJSONObject(i);
                                if (job != null) {
                                    AddressInvoiceBean addBean = new AddressInvoiceBean();
                                    addBean.setAddress(job.optString("address"));
                                    addBean.setName(job.optString("name"));
                                    addBean.setMobile(job.optString("phone"));
                                    addBean.setPostcode(job.optString("postcode"));
                                    addBean.setAddressId(job.optString("address_id"));
                                    addBean.setProvinceName(job.optString("province_value"));
                                    addBean.setCityName(job.optString("city_value"));
                                    addBean.setAreaName(job.optString("region_value"));
                                    addBean.setSelected(false);
                                    getMlist().add(addBean);
                                }
                            }
                            mView.flashList();
                        }
                    }
                }else if (oid.endsWith("invoiceBillDeliveryBalance")) {
                    tt(msg);
                    try {
                        //通知发票申请数据更新
                        Intent intent = new Intent(getActivity(), Class.forName(getActivity().getCallingActivity().getClassName()));
                        getActivity().setResult(Inf.resultCodeFromInvoiceStep2Ok, intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    getActivity().finish();
                } else if (oid.endsWith("invoiceBillDeliveryAlipay")) {
                    JSONObject jsonData = result.optJSONObject("data");
                    if (jsonData != null) {
                        String sign="";
                        try {
                            // The sign is URL-encoded as UTF-8 before storing; if encoding throws,
                            // sign stays the empty string set above.
                            sign = URLEncoder.encode(jsonData.optString("sign"),"utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        String sign_type = jsonData.optString("sign_type");
                        String orderInfo = jsonData.optString("orderInfo");
                        pb = new PayBean();
                        pb.setSign(sign);
                        pb.setSign_type(sign_type);
                        pb.setOrderInfo(orderInfo);
                        // Starts the Alipay payment under the tag "payForDelivery".
                        pay(Inf.payByAlipay, pb, "payForDelivery", "");
                    }
                } else if (oid.equals("memberWalletInfo")) {
                    JSONObject jsonData = result.optJSONObject("data");
                    if (jsonData != null) {
                        // Empty or missing amounts become "0" before parsing, as in the wallet
                        // handling elsewhere.
                        spUser.setBalance(Float.parseFloat(jsonData.optString("balance", "").isEmpty()?"0":jsonData.optString("balance")));
                        spUser.setCanUse(Float.parseFloat(jsonData.optString("use", "").isEmpty()?"0":jsonData.optString("use")));
                        spUser.setReserveFrozen(Float.parseFloat(jsonData.optString("reserve_frozen", "").isEmpty()?"0":jsonData.optString("reserve_frozen")));
                        spUser.setAlipayAccount(jsonData.optString("alipay_account", ""));
                        spUser.setOverdueMoney(Float.parseFloat(jsonData.optString("overdue_money", "").isEmpty()?"0":jsonData.optString("overdue_money")));
                        // optDouble gives NaN for a missing key, so Float.NaN is stored.
                        spUser.setMaxWithdrawMoney((float) jsonData.optDouble("max_withdraw_money"));
                        spUser.setMinRechargeMoney((float) jsonData.optDouble("min_recharge_money"));
                    }
                } else {
                    mView.flashList();
                }
            } else {
                // Any nonzero code refreshes the list, whatever the tag.
                mView.flashList();
            }
        }
        // Checked outside the null test, so the "synchronous" tag sets the same result code as a
        // balance success and finishes the screen even when result is null.
        if (oid.equals("synchronous")) {
            try {
                //通知发票申请数据更新
                Intent intent = new Intent(getActivity(), Class.forName(getActivity().getCallingActivity().getClassName()));
                getActivity().setResult(Inf.resultCodeFromInvoiceStep2Ok, intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            getActivity().finish();
        }

    }
}
