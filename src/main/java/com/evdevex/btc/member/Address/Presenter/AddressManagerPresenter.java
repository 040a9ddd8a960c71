/*
 * Loads the user's address list and deletes addresses after the user confirms. getAddressInfo
 * posts a query, and the reply is parsed into AddressBeans that are appended to the list owned by
 * AddressManagerActivity. A delete starts from the swipe button (deleteAddress) or from a
 * long-press menu (dealWithLongClick, then onListMenuSelected). Both open a tips dialog that
 * carries the address id. onTipsDialogSelected then posts the delete with that id as extra data,
 * so dealJsonObject can remove the matching entry. The list is changed here, and then the view is
 * told to refresh.
 */
package com.evdevex.btc.member.Address.Presenter;

import com.evdevex.btc.R;
import com.evdevex.btc.bean.AddressBean;
import com.evdevex.btc.bean.ItemMenuChooseBean;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.BPresenter;
import com.evdevex.btc.member.Address.View.AddressManagerActivity;
import com.evdevex.btc.member.Address.View.AddressManagerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.Inf;
import utils.LogUtilsCustoms;

public class AddressManagerPresenter extends BPresenter {
    private AddressManagerView mView;//视图接口
    /**
     * Menu for the latest long press. It is cleared and refilled each time, and onListMenuSelected
     * reads it to get the address id back.
     */
    private List<ItemMenuChooseBean> mlb=new ArrayList<>();//长按菜单项
    //构造函数
    public AddressManagerPresenter(BActivity activity, AddressManagerView mView) {
        super(activity, mView);
        this.mView = mView;
    }


    /**
     * 获取地址信息
     */
    public void getAddressInfo(){
        initBmap();
        // The oid "queryAddress" sends the reply to the parsing branch of dealJsonObject.
        doPost(Inf.queryAddress,bMap,true,true,"queryAddress","");
    }

    /**
     * 处理post返回的Json对象
     * @param result 返回的Json对象
     * @param oid 请求标识
     */
    @Override
    public void dealJsonObject(JSONObject result, String oid, Object extraStr) {
        super.dealJsonObject(result, oid, extraStr);
        if (result!=null){
            String msg=result.optString("msg");
            int code=result.optInt("code");
               ttBaseCodeAndOid(code,msg,oid);
            if (code==0){
                if (oid.equals("queryAddress")){
                    // Entries are appended to the activity's list without clearing it first.
                    JSONArray jsonData = result.optJSONObject("data").optJSONArray("addresses");
                    if(jsonData!=null){
                        // Items that are not objects are skipped. Server fields map to bean
                        // fields; for example, region_value becomes the area name and phone
                        // becomes the mobile.
                        for (int i=0;i<jsonData.length();i++){
                            JSONObject job = jsonData.optJSONObject(i);
                            if (job!=null){
                                AddressBean addBean=new AddressBean();
                                addBean.setAddress(job.optString("address"));
                                addBean.setName(job.optString("name"));
                                addBean.setMobile(job.optString("phone"));
                                addBean.setPostcode(job.optString("postcode"));
                                addBean.setAddressid(job.optString("address_id"));
                                addBean.setProvinceName(job.optString("province_value"));
                                addBean.setCityName(job.optString("city_value"));
                                addBean.setAreaName(job.optString("region_value"));
                                addBean.setIs_default(job.optString("is_default"));
                                ((AddressManagerActivity) getActivity()).getMlist().add(addBean);
                            }

                        }
                        // The view is refreshed once, after the whole array has been added, and
                        // only when the array exists.
                        mView.freshAddressListView();
                    }
                }else if (oid.equals("deleteAddress")){
                    tt(msg);
                    List<AddressBean> mlist = ((AddressManagerActivity) getActivity()).getMlist();
                    for (int i=0;i<mlist.size();i++){
                        // extraStr is the address id that onTipsDialogSelected passed to doPost.
                        // Only the first entry with that id is removed.
                        if (mlist.get(i).getAddressid().equals(extraStr.toString())){
                            mlist.remove(i);
                            break;
                        }
                    }
                    mView.freshAddressListView();
                    return;
                }
            }
        }
    }


    public void deleteAddress(int position, String addressid) {
        // The address id travels as the dialog's extra object and comes back in
        // onTipsDialogSelected under the oid "deleteAddress".
        showTipsDialog(getString(R.string.tips),getString(R.string.isDeleteAddress),2,true,"","deleteAddress",addressid);
    }

    /**
     * 处理长按事件
     */
    public void dealWithLongClick(boolean isAddress, String addressId){
        if (isAddress){
            // The menu holds a single "delete address" item with the id as its extra object. The
            // oid "addressList" sends the choice to onListMenuSelected.
            mlb.clear();
            mlb.add(new ItemMenuChooseBean(getActivity().getResources().getString(R.string.delete)+getActivity().getResources().getString(R.string.addrsss),"",addressId));
            showListItemToChoose(mlb,"addressList");
        }
    }

    @Override
    public void onListMenuSelected(int i,String oid) {
        super.onListMenuSelected(i, oid);
        LogUtilsCustoms.i(getClassTag(),"addressList"+i);
        // Cases are keyed by oid plus index. Choosing item 0 of the "addressList" menu gives
        // "addressList0", which opens the same confirm dialog as the swipe delete.
        switch (oid+i) {
            case "addressList0":
                showTipsDialog(getString(R.string.tips),getString(R.string.isDeleteAddress),2,true,"","deleteAddress",mlb.get(i).getExtraObject());
                break;
        }
    }

    @Override
    public void onTipsDialogSelected(int dialogSelected, String oid, Object extraObject) {
        super.onTipsDialogSelected(dialogSelected, oid, extraObject);
        // The delete is posted only for the "deleteAddress" dialog and only when the selection
        // equals 260. Any other selection does nothing here.
        if (oid.equals("deleteAddress")&&dialogSelected== 260){
            String addressId = extraObject.toString();
            initBmap();
            bMap.put("address_id",addressId);
            doPost(Inf.deleteAddress, bMap, true, true, "deleteAddress",addressId);
        }
    }
}
