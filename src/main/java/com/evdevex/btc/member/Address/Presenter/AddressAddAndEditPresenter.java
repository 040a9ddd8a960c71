/*
 * Checks an address form, posts it as a new or edited address, and hands the result back to the
 * screen that started this one. submitAddress checks the fields in a fixed order, fills both the
 * request map and one shared AddressBean, and then posts. dealJsonObject later reads the reply by
 * the oid given to that post, copies the server id into the same bean when adding, and returns the
 * bean through setResult before finishing the activity. loadCity and showCity create one
 * ChangeAddressDialog on first use. Its picks flow back to the view through refreshView, and
 * onCityListDownloadCompleted reloads its data.
 */
package com.evdevex.btc.member.Address.Presenter;

import android.content.Intent;
import android.os.Bundle;

import com.evdevex.btc.R;
import com.evdevex.btc.bean.AddressBean;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.BPresenter;
import com.evdevex.btc.member.Address.View.AddressAddAndEditView;
import com.evdevex.btc.member.Address.View.ChangeAddressDialog;

import org.json.JSONObject;

import utils.Inf;
import utils.LogUtilsCustoms;

public class AddressAddAndEditPresenter extends BPresenter {
    /**
     * One bean is reused for the whole screen. submitAddress writes the form values into it and
     * dealJsonObject returns it to the caller, so it must be filled before the reply arrives.
     */
    private AddressBean addressbean;
    /**
     * Created on first use by loadCity or showCity and then reused. It stays null until one of
     * them runs, which onCityListDownloadCompleted checks.
     */
    private ChangeAddressDialog mChangeAddressDialog;
    private AddressAddAndEditView mView;

    public AddressAddAndEditPresenter(BActivity activity,AddressAddAndEditView mView) {
        super(activity,mView);
        // The view is kept as AddressAddAndEditView so the picker listener in showCity can call
        // refreshView, which that interface adds.
        this.mView=mView;
        addressbean=new AddressBean();
    }

    /**
     * 提交地址
     */
    public void submitAddress(String province, String city, String area, String address, String postcode, String name, String phone, String is_default, boolean isEdit, String addressid) {

        // Only the first failed check is shown, in this order: name, name length, phone, postcode,
        // region, detail address. For example, an empty name and an empty phone show just the name
        // message, and nothing is posted.
        if (name.isEmpty()) {
            tt(getActivity().getResources().getString(R.string.nameisnull));
        } else if (name.length() < 2) {
            tt(getActivity().getResources().getString(R.string.nameLengthIsWrong));
        } else if (phone.isEmpty()) {
            tt(getActivity().getResources().getString(R.string.phoneisnull));
        } else if (postcode.isEmpty()) {
            tt(getActivity().getResources().getString(R.string.postcodeisnull));
        } else if ((province.equals("") || city.equals("")) || area.equals("")) {
            tt(getActivity().getResources().getString(R.string.provinceOrCityOrAreaIsNull));
        } else if (address.isEmpty()) {
            tt(getActivity().getResources().getString(R.string.addrssisnull));
        } else {
            initBmap();
            bMap.put("province", province);
            bMap.put("city", city);
            bMap.put("area", area);
            bMap.put("address", address);
            bMap.put("postCode", postcode);
            bMap.put("name", name);
            bMap.put("phone", phone);
            // address_id is sent, and stored on the bean, only for edits. When adding, the id
            // comes back from the server in dealJsonObject.
            if (isEdit) {
                bMap.put("address_id",addressid);
                addressbean.setAddressid(addressid);
            }
            // is_Default goes into the request but is not copied to addressbean.
            bMap.put("is_Default", is_default);
            addressbean.setMobile(phone);
            addressbean.setAddress(address);
            addressbean.setName(name);
            addressbean.setProvinceName(province);
            addressbean.setCityName(city);
            addressbean.setAreaName(area);
            addressbean.setPostcode(postcode);
            // The endpoint and the oid both follow isEdit. dealJsonObject matches the oid
            // "addAddress" or "editAddress" to pick its branch.
            mBModel.doPost(isEdit ? Inf.editAddress : Inf.addAddress, bMap, true, true, isEdit ? "editAddress" : "addAddress", "");
        }
    }

    /**
     * 处理数据
     */
    @Override
    public void dealJsonObject(JSONObject result, String oid, Object extraStr) {
        super.dealJsonObject(result, oid, extraStr);
        if (result != null) {
            String msg = result.optString("msg");
            int code = result.optInt("code");
            // The base handling of code and message runs for every reply, before the success
            // check.
            ttBaseCodeAndOid(code, msg, oid);
            // Only code 0 counts as success. Any other code leaves the screen open.
            if (code == 0) {
                if (oid.equals("addAddress")) {
                    tt(msg);
                    JSONObject dataJson = result.optJSONObject("data");
                    // If the reply has no data object, no result is set, but the activity still
                    // finishes below.
                    if (dataJson != null) {
                        addressbean.setAddressid(dataJson.optString("addressId"));
                            try {
                                // The result intent names the caller's class, read from
                                // getCallingActivity and loaded by name. The bean rides in the
                                // bundle under "addressbean".
                                Intent intent = new Intent(getActivity(), Class.forName(getActivity().getCallingActivity().getClassName()));
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("addressbean", addressbean);
                                intent.putExtras(bundle);
                                getActivity().setResult(Inf.resultCodeFromAddressAddOK, intent);
                            } catch (ClassNotFoundException e) {
                                // If the caller's class cannot be loaded, no result is set, and
                                // the activity still finishes.
                                e.printStackTrace();
                            }
                    }
                    getActivity().finish();
                } else if (oid.equals("editAddress")) {
                    tt(msg);
                    // Unlike the add branch, the edit reply is not read for data, because the bean
                    // already holds the id set in submitAddress.
                    try {
                        LogUtilsCustoms.i(getClassTag(), "class:" + Class.forName(getActivity().getCallingActivity().getClassName()));
                        Intent intent = new Intent(getActivity(), Class.forName(getActivity().getCallingActivity().getClassName()));
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("addressbean", addressbean);
                        intent.putExtras(bundle);
                        getActivity().setResult(Inf.resultCodeFromAddressEditOK, intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    getActivity().finish();
                }

            }
        }
    }

    /**
     * 如果省级数据没有下载完成
     */
    public void loadCity() {

        // This only builds the dialog ahead of time and does not show it. The city-list reload can
        // then reach it.
        if (mChangeAddressDialog == null) {
            mChangeAddressDialog = new ChangeAddressDialog(this);
        }

    }


    /**
     * 装载城市数据
     */
    public void showCity(String provinceString, String cityString, String areaString, boolean isEdit) {
        if (mChangeAddressDialog == null) {
            mChangeAddressDialog = new ChangeAddressDialog(this);
        }
        // Each call registers a new listener that replaces any earlier one, and then passes the
        // current selection to setAddress.
        mChangeAddressDialog.show();
        mChangeAddressDialog.setAddressListener(new ChangeAddressDialog.OnAddressCListener() {
            @Override
            public void onClick(String province, String city, String area) {
                LogUtilsCustoms.i(getClassTag(), province + "--" + city + "--" + area);
                // A pick is pushed into the view, which stores it for the next submit.
                mView.refreshView(province, city, area);
            }
        });
        mChangeAddressDialog.setAddress(provinceString, cityString, areaString);
    }

    /**
     * 城市列表下载完成后刷新对话框数据
     */
    @Override
    public void onCityListDownloadCompleted(String cityListVersion) {
        super.onCityListDownloadCompleted(cityListVersion);
        // The dialog's data is reloaded only if the dialog has already been created.
        if (mChangeAddressDialog!=null){
            mChangeAddressDialog.initDatas();
        }
    }
}
