/*
 * Drives the add-or-edit car screen: it builds cache file URIs for the three licence photos,
 * checks the form, posts the data through the inherited model and handles each JSON reply by its
 * oid. A successful "addCar" reply clears the cached photos, writes the car into the local car
 * database and closes the activity; a "getCarDetailInfo" reply fills the view. It also handles the
 * plate-prefix picker, the choice of crop mode and the camera permission flow. The shorthand array
 * is shared state: showCarShortHand fills it and onGirdPopupWindowClick reads it.
 */
package com.evdevex.btc.car.add.Presenter;

import android.os.Build;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.evdevex.btc.R;
import com.evdevex.btc.bean.CarOwnBean;
import com.evdevex.btc.car.add.View.CarAddActivityView;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.BPresenter;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import utils.FileUtil;
import utils.ImageUtil;
import utils.Inf;
import utils.LogUtilsCustoms;

public class CarAddPresenter extends BPresenter {

    /**
     * Kept with its concrete type so freshView and updateShortHand can be called without a cast.
     */
    private CarAddActivityView carAddActivityView;

    public CarAddPresenter(BActivity ac, CarAddActivityView mView) {
        super(ac, mView);
        carAddActivityView = mView;
        setmView(carAddActivityView);
    }

    public void initPic() {

        // No separator is inserted after Photos_cache, so that path must supply its own trailing
        // slash; for member 42 the front URI ends in vehicleLicense_42_front.jpg.
        String vehicleLicenseFrontUrl = "file:///" + this.getActivity().Photos_cache + "vehicleLicense_" + spUser.getMemberid() + "_front.jpg";
        String vehicleLicenseBackUrl = "file:///" + this.getActivity().Photos_cache + "vehicleLicense_" + spUser.getMemberid() + "_back.jpg";
        String vehicleLicensePeopleUrl = "file:///" + this.getActivity().Photos_cache + "vehicleLicense_" + spUser.getMemberid() + "_people.jpg";
        // Starts with an empty plate and false as the last flag; the server-detail path passes
        // true instead.
        carAddActivityView.freshView("", vehicleLicenseFrontUrl, vehicleLicenseBackUrl, vehicleLicensePeopleUrl, false);
    }

    public void choosePic() {
        ImageUtil.getInstance().showChooseDialog(this.getActivity());
    }

    public void getCarInfo(String editCarId) {
        // initBmap runs before car_id is put so the request map is set up for this call; the reply
        // comes back to dealJsonObject under the oid "getCarDetailInfo".
        initBmap();
        bMap.put("car_id", editCarId);
        mBModel.doPost(Inf.carInfo, bMap, true, true, "getCarDetailInfo", "");
    }

    /**
     * 添加车辆
     */
    public void submit(String carNum, boolean isChooseFront, boolean isChooseBack, boolean isChoosePeople, String vehicleLicenseFrontUrl, String vehicleLicenseBackUrl, String vehicleLicensePeopleUrl, boolean isEdit, String editCarId, boolean infoHasChange) {
        // carNum must be non-null, because isEmpty on null throws before any message can show.
        if (carNum.isEmpty()) {
            tt(this.getActivity().getResources().getString(R.string.carNumIsEmpty));
            return;
        }
        initBmap();
        // In edit mode the only extra rule is that something changed, and the photo checks are
        // skipped; a new car needs all three photos.
        if (isEdit) {
            if (!infoHasChange) {
                tt(this.getActivity().getResources().getString(R.string.editInfoHasNotChange));
                return;
            }
            bMap.put("car_id", editCarId);
        } else {
            // Checked in the order front, back, people, so only the first missing photo is
            // reported.
            if (!isChooseFront) {
                tt(this.getActivity().getResources().getString(R.string.chooseDrivingLicensePicPlease));
                return;
            }
            if (!isChooseBack) {
                tt(this.getActivity().getResources().getString(R.string.chooseDrivingLicenseVicePicPlease));
                return;
            }
            if (!isChoosePeople) {
                tt(this.getActivity().getResources().getString(R.string.chooseDrivingLicenseVicePicPeople));
                return;
            }
        }
        bMap.put("car_plate", carNum);
        // The three photo URLs travel as a nested map inside bMap under the form keys the server
        // reads.
        HashMap<String, Object> picsMaps = new HashMap<>();
        picsMaps.put("vehicle_license_primary", vehicleLicenseFrontUrl);//行驶证正页
        picsMaps.put("vehicle_license_slave", vehicleLicenseBackUrl);//行驶证副页
        picsMaps.put("car_member_pic", vehicleLicensePeopleUrl);//车前人
        bMap.put("picsMaps", picsMaps);
        // The extra value carries the edit id and plate for the reply, e.g. "17&ABC123"; for a new
        // car with an empty id it is "&ABC123".
        mBModel.doPost(Inf.addCar, bMap, false, true, "addCar", editCarId + "&" + carNum);
    }

    @Override
    public void dealJsonObject(JSONObject result, String oid, Object extraStr) {
        // The base class sees every reply first, and ttBaseCodeAndOid runs for every code, not
        // just failures.
        super.dealJsonObject(result, oid, extraStr);
        if (result != null) {
            String msg = result.optString("msg");
            int code = result.optInt("code");
            ttBaseCodeAndOid(code, msg, oid);
            if (code == 0) {
                if (oid.equals("addCar")) {
                    tt(msg);
                    sp.setCarAddNum("");
                    // The cached photos are deleted only after the server accepts the car, so a
                    // failed upload keeps them for a retry.
                    FileUtil.getInstance().deleteFilesInDir(this.getActivity().getPhotos_cache());
                    try {
                        // "&ABC123".split("&") gives ["", "ABC123"], so an empty index 0 marks a
                        // new car, and the new id is then read from data.car_id.
                        String carId = extraStr.toString().split("&")[0];
                        LogUtilsCustoms.e(this.getClassTag(), "carId:" + carId);
                        CarOwnBean carOwnBean = null;
                        if (carId.isEmpty()) {
                            JSONObject data_json = result.optJSONObject("data");
                            if (data_json != null) {
                                carId = data_json.optString("car_id");
                            }
                        } else {
                            // When editing, the existing local row is loaded so that saveOrUpdate
                            // changes it in place; if no row is found, a new bean is made below.
                            carOwnBean = this.getModel().getCarDb().findFirst(Selector.from(CarOwnBean.class).where("car_id", "=", carId));
                        }
                        if (carOwnBean == null) {
                            carOwnBean = new CarOwnBean();
                        }
                        carOwnBean.setCar_id(carId);
                        carOwnBean.setCar_status(1);//非出库
                        carOwnBean.setCar_no(extraStr.toString().split("&")[1]);
                        this.getModel().getCarDb().saveOrUpdate(carOwnBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.getActivity().finish();
                } else if (oid.equals("getCarDetailInfo")) {
                    JSONObject data_json = result.optJSONObject("data");
                    if (data_json != null) {
                        // Each value falls back to an empty string when its key is missing,
                        // because optString is used.
                        String plateNo = data_json.optString("plateNo");
                        String vehicleLicensePrimary = data_json.optString("vehicleLicensePrimary");
                        String vehicleLicenseSlave = data_json.optString("vehicleLicenseSlave");
                        String carMemberPic = data_json.optString("carMemberPic");
                        carAddActivityView.freshView(plateNo, vehicleLicensePrimary, vehicleLicenseSlave, carMemberPic, true);
                    }
                }
            }
        }
    }

    /**
     * 裁剪后设置显示
     */
    public void cropImg(String picPath, int takePicType) {
        // Only type 2 gets free cropping; every other value uses the document crop.
        if (takePicType == 2) {
            ImageUtil.getInstance().cropImgFree(this.getActivity(), picPath);//自由裁剪
        } else {
            ImageUtil.getInstance().cropImgCredentials(this.getActivity(), picPath);//证件裁剪
        }
    }

    /**
     * Stays null until showCarShortHand loads the plate-prefix array from resources.
     */
    String[] shorthand;

    public void showCarShortHand(TextView tv_car_plate_shorthand) {
        shorthand = this.getActivity().getResources().getStringArray(R.array.short_hand);
        showGirdPopupWindow(shorthand, 5, tv_car_plate_shorthand, "shorthand", "");
    }

    @Override
    public void onGirdPopupWindowClick(int position, String oid, Object extraObject) {
        super.onGirdPopupWindowClick(position, oid, extraObject);
        // The oid is not checked, so once shorthand is loaded, the click position is used as an
        // index into it.
        if (shorthand != null) {
            carAddActivityView.updateShortHand(shorthand[position]);
        }
    }

    @Override
    public void onTipsDialogSelected(int dialogSelected, String oid, Object extraObject) {
        super.onTipsDialogSelected(dialogSelected, oid, extraObject);
        // For oid "CameraPermission", choice 260 asks for the camera permission and choice 259
        // shows the rejection message; other oids are ignored.
        if (dialogSelected == 260) {
            if (oid.equals("CameraPermission")) {
                // Runtime permission requests exist only from Android M on, so older versions make
                // no request here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    EasyPermissions.requestPermissions(this.getActivity(), getString(R.string.thisIsANeedPermission), TAG_CameraPermission_code, "android.permission.CAMERA");
                }
            }
        } else if (dialogSelected == 259) {
            if (oid.equals("CameraPermission")) {
                tt(getString(R.string.rejestCameraPermission));
            }
        }
    }

    //摄像权限调取
    private final int TAG_CameraPermission_code = 114;

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        LogUtilsCustoms.d(getClassTag(), "onPermissionsGranted:" + requestCode + ":" + perms.size());
        // Only the camera request code is handled; results for other codes are only logged.
        switch (requestCode) {
            case TAG_CameraPermission_code://摄像
                ImageUtil.getInstance().takePicWithCamera(this.getActivity());
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        LogUtilsCustoms.d(getClassTag(), "onPermissionsDenied:" + requestCode + ":" + perms.size());

        // A denied camera permission shows the same rejection message as choice 259 in the tips
        // dialog.
        switch (requestCode) {
            case TAG_CameraPermission_code://摄像
                tt(getString(R.string.rejestCameraPermission));
                break;
        }
    }
}
