/*
 * Backs the home screen: one combined car list, reserving and cancelling reservations, random
 * tips, and the camera and location permission steps before scanning or reserving. freshCarList
 * reloads the list from the CarOwnBean and CarGrantBean tables after a "getCarInfo" reply, and a
 * "getUserInfo" reply refreshes the user info view. Tapping a reservable car runs a chain of
 * checks in order: location permission, mock location, then GPS. Each failed check opens a tips
 * dialog whose oid and button value are handled in onTipsDialogSelected. Request codes 117
 * (location) and 118 (camera) link requestPermissions to the permission callbacks.
 */
package com.evdevex.btc.core.Main.Presenter;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.lidroid.xutils.exception.DbException;
import com.evdevex.btc.R;
import com.evdevex.btc.bean.CarGrantBean;
import com.evdevex.btc.bean.CarOwnBean;
import com.evdevex.btc.bean.CarViewBean;
import com.evdevex.btc.car.add.View.CarAddActivity;
import com.evdevex.btc.core.BFragment;
import com.evdevex.btc.core.BPresenter;
import com.evdevex.btc.core.Main.View.MainActivityIndexFragment;
import com.evdevex.btc.core.Main.View.MainActivityIndexFragmentView;

import java.util.List;

import module.scanner.view.ScannerActivity;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import utils.AssetsUtil;
import utils.Inf;
import utils.LocationUtil;
import utils.LogUtilsCustoms;

public class MainActivityIndexFragmentPresenter extends BPresenter {
    private MainActivityIndexFragmentView mView;
    /**
     * Cached reference to the fragment's car list, set by getmList.
     */
    private List<CarViewBean> mList;
    /**
     * Parsed tips.json, loaded by getTips and reused on later calls.
     */
    private JSONObject tipsJsonObject;
    public MainActivityIndexFragmentPresenter(BFragment fragment, MainActivityIndexFragmentView mView) {
        super(fragment, mView);
        this.mView=mView;
    }

    /**
     * stopRefresh runs after every reply, including a null result or a nonzero code.
     */
    @Override
    public void dealJsonObject(JSONObject result, String oid,Object extraStr) {
        super.dealJsonObject(result, oid,extraStr);
        if(result!=null){
            String msg = result.optString("msg");
            int code = result.optInt("code");
            ttBaseCodeAndOid(code,msg,oid);
            if(code==0){
                if(oid.equals("getCarInfo")){
                    freshCarList();
                }else if(oid.equals("getUserInfo")){
                    mView.freshInfo();
                }
            }
        }
        mView.stopRefresh();
    }

    /**
     * Always clears the list first. It then adds own cars (car type 1, not granted in), followed
     * by granted cars (car type 2, granted in, state taken from the audit status). The view is
     * redrawn even if a DbException was caught.
     */
    public void freshCarList(){
        LogUtilsCustoms.e(getClassTag(),"从数据库刷新车辆信息");
        getmList().clear();
        try {
            List<CarOwnBean> listOwn = getModel().getCarDb().findAll(CarOwnBean.class);
            List<CarGrantBean> listGrant = getModel().getCarDb().findAll(CarGrantBean.class);
            if (listOwn != null) {
                for (CarOwnBean cob : listOwn) {
                    getmList().add(new CarViewBean()
                            .setCarId(cob.getCar_id())
                            .setCarNo(cob.getCar_no())
                            .setCar_front_pic(cob.getCar_front_pic())
                            .setRemark(cob.getRemark())
                            .setIs_grant_in(false)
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
                for (CarGrantBean cgb : listGrant) {
                    getmList().add(new CarViewBean()
                            .setCarId(cgb.getCar_id())
                            .setCarNo(cgb.getCar_no())
                            .setCar_front_pic(cgb.getCar_front_pic())
                            .setRemark(cgb.getRemark())
                            .setIs_grant_in(true)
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
        mView.freshCarListView();
    }




    /**
     * car_id is put into bMap before the switch. It is posted with Inf.appointCar for state 2 or
     * with Inf.disAppointCar for state 5. State 3 opens CarAddActivity in edit mode, and other
     * states do nothing.
     */
    public void doCarBaseState(String carId, int carState){
        initBmap();
        bMap.put("car_id",carId);
        switch (carState){
            case 2:
                //可用
                LogUtilsCustoms.logToFile(">-点击预约-<",true);
                //权限申请
                if (!EasyPermissions.hasPermissions(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // Without location permission no request is sent. A 260 selection on oid
                    // "LocationPermissionFragment" starts the runtime request.
                    showTipsDialog("",getString(R.string.requestLocationPermission),2,false,"","LocationPermissionFragment","");
                }else{
                    //欺诈申请
                    if(LocationUtil.getInstance().isMockLocationOpen(getActivity())){
                        // A mock location setting being on blocks the reservation before GPS is
                        // checked.
                        showTipsDialog("",getString(R.string.hasOpenMockLocation),1,false, Inf.changeDialogButtonText+","+getString(R.string.toClose),"mockLocation","");
                    }else{
                        //Gps申请
                        if(!LocationUtil.getInstance().isGpsOpen(getActivity())){
                            showTipsDialog(fragment.getResources().getString(R.string.tips)+":",fragment.getResources().getString(R.string.needToOpenGPSSwitch) + "," + fragment.getResources().getString(R.string.turnToGPSSettingsPagerOrNot)  + "?",2,false,"","OpenGPSFromPreReserve","");
                        }else{
                            // Reached only when permission is held, mock location is off and GPS
                            // is on. The car id goes along as the extra object.
                            doPost(Inf.appointCar,bMap,true,true,"reserve",carId);
                        }
                    }
                }
                break;
            case 3:
                //审核失败
                Bundle bd=new Bundle();
                bd.putBoolean("isEdit",true);
                bd.putString("carId",carId);
                getActivity().staWBd(getActivity(), CarAddActivity.class,bd);
                break;
            case 5:
                //预约成功
                LogUtilsCustoms.logToFile(">-点击取消预约-<",true);
                // Cancelling a reservation posts straight away, with no permission or GPS checks.
                doPost(Inf.disAppointCar,bMap,true,true,"cancelReserve",carId);
                break;
        }
    }

    /**
     * The fragment must be a MainActivityIndexFragment. The presenter fills the fragment's own
     * list object.
     */
    public List<CarViewBean> getmList() {
        if(mList==null){
            mList=((MainActivityIndexFragment)fragment).getmList();
        }
        return mList;
    }

    @Override
    public void onTipsDialogSelected(int dialogSelected, String oid, Object extraObject) {
        super.onTipsDialogSelected(dialogSelected, oid, extraObject);
        if(dialogSelected==260){
            if(oid.equals("LocationPermissionFragment")){
                // Runtime permission requests are made only on Android M and later.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    EasyPermissions.requestPermissions(getFragment(), getString(R.string.requestLocationPermission), 117, Manifest.permission.ACCESS_FINE_LOCATION);
                }
            }else if(oid.startsWith("OpenGPSFromPreReserve")){
                tt(fragment.getResources().getString(R.string.openGPSSwitchPlease) + "...");
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getActivity().startActivityForResult(intent, Inf.requestCodeForLocationSetting);//调转GPS设置菜单
            }else if(oid.equals("CameraPermissionToScan")){
                //权限申请
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    EasyPermissions.requestPermissions(getFragment(), getString(R.string.thisIsANeedPermission), 118, Manifest.permission.CAMERA);
                }
            }
        }else if(dialogSelected==259){
            if(oid.equals("LocationPermissionFragment")){
                tt(getString(R.string.rejestLocationPermissionCannotContinute));
            }else if(oid.equals("CameraPermissionToScan")){
                tt(getString(R.string.rejestCameraPermission));
            }
        }
    }

    /**
     * Picks a random tip. Keys in tips.json are read as the strings "0" up to length minus one.
     * For example, five entries give floor(random * 5) in 0..4, so position 3 reads key "3". A
     * missing key yields an empty string from optString.
     */
    public void getTips() {
        if(tipsJsonObject==null){
            // A parse failure leaves the field null, so the file is read again on the next call.
            try {
                tipsJsonObject = new JSONObject(AssetsUtil.getInstance().getFromAssets(getActivity(), "tips.json"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(tipsJsonObject==null) return;
        if(tipsJsonObject.length()==0) return;
        int position = (int) Math.floor((Math.random() * tipsJsonObject.length()));
        String tip = tipsJsonObject.optString(String.valueOf(position));
        mView.updateTips(tip);
    }

    public void toScan() {
        // Without camera permission, the dialog with oid "CameraPermissionToScan" comes first, and
        // the scanner opens from the 118 grant callback.
        if (!EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CAMERA)) {
            showTipsDialog("",getString(R.string.requestCameraPermission),2,false,"","CameraPermissionToScan","");
        }else{
            getActivity().sta(getActivity(), ScannerActivity.class);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        LogUtilsCustoms.d(getClassTag(),"onPermissionsGranted:" + requestCode + ":" + perms.size());
        switch (requestCode){
            case 117:
                //定位
                tt(getString(R.string.GrantedLocationPermissionAndContinute));
                break;
            case 118:
                //扫码
                getActivity().sta(getActivity(), ScannerActivity.class);
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        LogUtilsCustoms.d(getClassTag(),"onPermissionsDenied:" + requestCode + ":" + perms.size());
        switch (requestCode){
            case 117:
                //定位
                tt(getString(R.string.rejestLocationPermissionCannotContinute));
                break;
            case 118:
                tt(getString(R.string.rejestCameraPermission));
                break;
        }
    }
}
