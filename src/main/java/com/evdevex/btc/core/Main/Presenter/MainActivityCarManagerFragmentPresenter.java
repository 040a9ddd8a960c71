/*
 * Keeps the car-management screen's two lists, the user's own cars and the cars granted to the
 * user, in step with the local car database, and drives the delete and cancel-authorization flows.
 * freshCarList rebuilds both lists from the CarOwnBean and CarGrantBean tables into list objects
 * owned by the fragment, then asks the view to redraw. Taps, swipes and long clicks lead to menus,
 * confirm dialogs or a password dialog, and their callbacks post "deleteCar" or "cancelAuthorize"
 * with the car id as the extra object. dealJsonObject gets that id back, updates the database row,
 * flags the drive records for refresh and rebuilds the lists. The mlb menu list is shared by the
 * menu, the password dialog and its callback, which finds its car by index.
 */
package com.evdevex.btc.core.Main.Presenter;

import android.os.Bundle;

import com.lidroid.xutils.exception.DbException;
import com.evdevex.btc.R;
import com.evdevex.btc.bean.CarGrantBean;
import com.evdevex.btc.bean.CarOwnBean;
import com.evdevex.btc.bean.CarViewBean;
import com.evdevex.btc.bean.ItemMenuChooseBean;
import com.evdevex.btc.car.add.View.CarAddActivity;
import com.evdevex.btc.car.authorize.View.AuthorizeActivity;
import com.evdevex.btc.core.BFragment;
import com.evdevex.btc.core.BPresenter;
import com.evdevex.btc.core.Main.View.MainActivityCarManagerFragment;
import com.evdevex.btc.core.Main.View.MainActivityCarManagerFragmentView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import utils.Inf;
import utils.LogUtilsCustoms;

public class MainActivityCarManagerFragmentPresenter extends BPresenter {
    private MainActivityCarManagerFragmentView mView;
    /**
     * Menu entries now offered to the user. onListMenuSelected and onPasswordReturn look items up
     * in it by index, so it must not change between showing a dialog and handling its answer.
     */
    private List<ItemMenuChooseBean> mlb = new ArrayList<>();
    /**
     * Cached reference to the fragment's own-car list, set by getListMycar on first use.
     */
    private List<CarViewBean> mlistMycar;
    private List<CarViewBean> mlistOthersCar;
    public MainActivityCarManagerFragmentPresenter(BFragment fragment, MainActivityCarManagerFragmentView mView) {
        super(fragment, mView);
        this.mView=mView;
    }

    /**
     * Handles every server reply. The extra object is the car id given to doPost, and stopRefresh
     * runs at the end even when result is null or code is nonzero.
     */
    @Override
    public void dealJsonObject(JSONObject result, String oid, Object extraStr) {
        super.dealJsonObject(result, oid, extraStr);
        if(result!=null){
            String msg = result.optString("msg");
            int code = result.optInt("code");
            ttBaseCodeAndOid(code,msg,oid);
            if(code==0){
                if(oid.equals("getCarInfo")){
                    freshCarList();
                }else if(oid.equals("deleteCar")){
                    tt(msg);
                    try {
                        // The extra object is the car id passed by onPasswordReturn, used here as
                        // the CarOwnBean primary key.
                        mBModel.getCarDb().deleteById(CarOwnBean.class,extraStr.toString());
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // Flags the drive record data as needing a refresh, because the set of cars
                    // has changed.
                    sp.setNeedToRefreshDriveRecord(true);
                    freshCarList();
                }else if(oid.equals("cancelAuthorize")){
                    tt(msg);
                    try {
                        // If no own-car row has this id, the car was granted to the user, so its
                        // grant row is removed. Otherwise the own car stays and only its
                        // granted-out flag is cleared.
                        CarOwnBean carOwnBean=mBModel.getCarDb().findById(CarOwnBean.class,extraStr.toString());
                        if(carOwnBean==null){
                            mBModel.getCarDb().deleteById(CarGrantBean.class,extraStr.toString());
                        }else{
                            carOwnBean.setIs_grant_out(false);
                            mBModel.getCarDb().saveOrUpdate(carOwnBean);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    sp.setNeedToRefreshDriveRecord(true);
                    freshCarList();
                }
            }
        }
        mView.stopRefresh();
    }

    /**
     * Rebuilds both lists from the database. Own cars get car type 1 and the reserve id from
     * spUser. Granted cars get car type 2 and take their state from the audit status. The views
     * are redrawn even if a DbException was caught.
     */
    public void freshCarList(){
        LogUtilsCustoms.e(getClassTag(),"从数据库刷新车辆信息");
        try {
            List<CarOwnBean> listOwn = getModel().getCarDb().findAll(CarOwnBean.class);
            List<CarGrantBean> listGrant = getModel().getCarDb().findAll(CarGrantBean.class);
            if (listOwn != null) {
                // A list is cleared only when its query returned non-null, so a null result leaves
                // the previous entries in place.
                getListMycar().clear();
                for (CarOwnBean cob : listOwn) {
                    getListMycar().add(new CarViewBean()
                            .setCarId(cob.getCar_id())
                            .setCarNo(cob.getCar_no())
                            .setCar_front_pic(cob.getCar_front_pic())
                            .setRemark(cob.getRemark())
                            .setIs_grant_out(cob.is_grant_out())
                            .setGrant_type(cob.getGrant_type())
                            .setFrom_account_id(cob.getFrom_account_id())
                            .setTo_account_id(cob.getTo_account_id())
                            .setTo_account_name(cob.getTo_account_name())
                            .setGrantBeginDate(cob.getBegin_date())
                            .setGrantEndDate(cob.getEnd_date())
                            .setCarState(cob.getCar_status())
                            .setCarType(1)
                            .setStationIn(cob.getStationIn())
                            .setStationOut(cob.getStationOut())
                            .setReserve_id(spUser.getReserveId())
                    );
                }
            }

            if (listGrant != null) {
                getListOthersCar().clear();
                for (CarGrantBean cgb : listGrant) {
                    getListOthersCar().add(new CarViewBean()
                            .setCarId(cgb.getCar_id())
                            .setCarNo(cgb.getCar_no())
                            .setCar_front_pic(cgb.getCar_front_pic())
                            .setRemark(cgb.getRemark())
                            .setGrant_type(cgb.getGrant_type())
                            .setFrom_account_id(cgb.getFrom_account_id())
                            .setFrom_account_name(cgb.getFrom_account_name())
                            .setTo_account_id(cgb.getTo_account_id())
                            .setGrantBeginDate(cgb.getBegin_date())
                            .setGrantEndDate(cgb.getEnd_date())
                            .setCarState(cgb.getAudit_status())
                            .setCarType(2)
                    );
                }
            }
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        mView.freshMyCarListView();
        mView.freshOthersCarListView();
    }


    /**
     * Acts on a tapped car by its state. State 2 offers cancellation when the car is granted out
     * or granted to the current member, and otherwise opens AuthorizeActivity. State 3 opens
     * CarAddActivity in edit mode. State 5 only offers cancellation. Any other state does nothing.
     */
    public void doCarBaseState(CarViewBean carBean){
        initBmap();
        bMap.put("car_id",carBean.getCarId());
        switch (carBean.getCarState()){
            case 2:
                //可用
                if(carBean.is_grant_out()||carBean.getTo_account_id().equals(spUser.getMemberid())){
                    // The dialog's oid "CancelAuthorize" and the car id as extra come back to
                    // onTipsDialogSelected, which posts the request.
                    showTipsDialog(getActivity().getResources().getString(R.string.cancelAuthorize),String.format(getActivity().getString(R.string.isCancelAuthorizeCar,carBean.getCarNo())) + "?",2,true, Inf.changeDialogButtonText+","+getActivity().getResources().getString(R.string.no)+","+getActivity().getResources().getString(R.string.yes),"CancelAuthorize",carBean.getCarId());
                }else{
                    Bundle bdAuthorize=new Bundle();
                    bdAuthorize.putString("carId",carBean.getCarId());
                    bdAuthorize.putString("carNo",carBean.getCarNo());
                    getActivity().staWBd(getActivity(), AuthorizeActivity.class,bdAuthorize);
                }
                break;
            case 3:
                //审核失败
                Bundle bd=new Bundle();
                bd.putBoolean("isEdit",true);
                bd.putString("carId",carBean.getCarId());
                getActivity().staWBd(getActivity(), CarAddActivity.class,bd);
                break;
            case 5:
                //预约成功
                if(carBean.is_grant_out()||carBean.getTo_account_id().equals(spUser.getMemberid())){
                    showTipsDialog(getActivity().getResources().getString(R.string.cancelAuthorize),String.format(getActivity().getString(R.string.isCancelAuthorizeCar,carBean.getCarNo())) + "?",2,true, Inf.changeDialogButtonText+","+getActivity().getResources().getString(R.string.no)+","+getActivity().getResources().getString(R.string.yes),"CancelAuthorize",carBean.getCarId());
                }
                break;
        }
    }

    @Override
    public void onTipsDialogSelected(int dialogSelected, String oid, Object extraObject) {
        super.onTipsDialogSelected(dialogSelected, oid, extraObject);
        if(oid.equals("CancelAuthorize")){
            // Only a selection of 260 posts. The car id is passed again as extra so dealJsonObject
            // can update the matching database row.
            if(dialogSelected==260){
                initBmap();
                bMap.put("car_id",extraObject.toString());
                doPost(Inf.cancelAuthorize,bMap,true,true,"cancelAuthorize",extraObject);
            }
        }
    }

    /**
     * Swipe delete is refused for granted-out cars and for states 5 and 6. Otherwise mlb holds one
     * "del" item and the password dialog gets index 0, so onPasswordReturn reads mlb.get(0) for
     * the car.
     */
    public void dealSwipeDelete(String oid, CarViewBean carViewBean){
        if(carViewBean.is_grant_out()){
            tt(getString(R.string.grantOutCarCanNotDelete));
        }else{
            if(carViewBean.getCarState()==5||carViewBean.getCarState()==6){
                tt(getString(R.string.appointingOrMovingCanNotDelete));
            }else{
                mlb.clear();
                mlb.add(new ItemMenuChooseBean(getFragment().getResources().getString(R.string.delete) + getFragment().getResources().getString(R.string.car) + "("+carViewBean.getCarNo()+")","del",carViewBean));
                showPassWordDialog(oid,0);
            }
        }
    }

    /**
     * For "MyCar", a granted-out car gets a cancel-authorization item and any other car gets a
     * delete item. States 5 and 6 show no menu at all. "OthersCar" always gets the
     * cancel-authorization item.
     */
    public void dealWithLongClick(String oid,CarViewBean carViewBean){
        if(oid.equals("MyCar")){
            // Cleared before adding so the single menu entry sits at index 0 when
            // onListMenuSelected reads it.
            mlb.clear();
            if(carViewBean.is_grant_out()){
                mlb.add(new ItemMenuChooseBean(getString(R.string.cancel)+getString(R.string.car)+"("+carViewBean.getCarNo()+")"+getString(R.string.authorize) ,"cancelAuthorize",carViewBean));
            }else{
                if(carViewBean.getCarState()==5||carViewBean.getCarState()==6){
                    return;
                }
                mlb.add(new ItemMenuChooseBean(getString(R.string.delete) + getFragment().getResources().getString(R.string.car) + "("+carViewBean.getCarNo()+")","del",carViewBean));
            }
            showListItemToChoose(mlb,"MyCar");
        }else if(oid.equals("OthersCar")){
            mlb.clear();
            mlb.add(new ItemMenuChooseBean(getString(R.string.cancel)+getString(R.string.car)+"("+carViewBean.getCarNo()+")"+getString(R.string.authorize),"cancelAuthorize",carViewBean));
            showListItemToChoose(mlb,"OthersCar");
        }

    }

    /**
     * Dispatches on the chosen item's own oid, not on the menu oid. "del" passes position i to the
     * password dialog, and "cancelAuthorize" opens the same confirm dialog as a tap.
     */
    @Override
    public void onListMenuSelected(int i,String oid) {
        super.onListMenuSelected(i, oid);
        switch (mlb.get(i).getOid()) {
            case "del":
                showPassWordDialog(oid,i);
                LogUtilsCustoms.i(getClassTag(), "del");
                break;
            case "cancelAuthorize":
                CarViewBean cvb = (CarViewBean) mlb.get(i).getExtraObject();
                showTipsDialog(getActivity().getResources().getString(R.string.cancelAuthorize),String.format(getActivity().getString(R.string.isCancelAuthorizeCar,cvb.getCarNo())) + "?",2,true, Inf.changeDialogButtonText+","+getActivity().getResources().getString(R.string.no)+","+getActivity().getResources().getString(R.string.yes),"CancelAuthorize",cvb.getCarId());
                LogUtilsCustoms.i(getClassTag(), "cancelAuthorize");
                break;
        }
    }

    @Override
    public void onPasswordReturn(String password, String oid, Object extraObject) {
        super.onPasswordReturn(password, oid, extraObject);
        // Passwords under six characters are rejected locally and no request is sent.
        if(password.length() < 6){
            tt(getString(R.string.passwordLengthIsWrong));
        }else{
            // extraObject is the mlb index given to showPassWordDialog. For example, a swipe
            // delete passes 0, so the car comes from the single item put into mlb there.
            CarViewBean cvb = (CarViewBean) mlb.get((Integer) extraObject).getExtraObject();
            initBmap();
            bMap.put("car_id",cvb.getCarId());
            bMap.put("password",password);
            // Passing the car id as extra lets dealJsonObject delete the CarOwnBean row after a
            // success.
            doPost(Inf.deleteCar,bMap,true,true,"deleteCar",cvb.getCarId());
        }
    }

    /**
     * Ends the view's refresh here too, as dealJsonObject does after a reply.
     */
    @Override
    public void onNetWorkDisableWhenDoingPost() {
        super.onNetWorkDisableWhenDoingPost();
        mView.stopRefresh();
    }

    /**
     * Caches the fragment's list on first call. The presenter fills that same object, so the
     * fragment shows the rows once its views are refreshed. The fragment must be a
     * MainActivityCarManagerFragment, or the cast fails.
     */
    public List<CarViewBean> getListOthersCar() {
        if(mlistOthersCar==null){
            mlistOthersCar = (((MainActivityCarManagerFragment)fragment).getMlistOthersCar());
        }
        return mlistOthersCar;
    }

    public List<CarViewBean> getListMycar() {
        if(mlistMycar==null) {
            mlistMycar = (((MainActivityCarManagerFragment) fragment).getMlistMycar());
        }
        return mlistMycar;
    }
}
