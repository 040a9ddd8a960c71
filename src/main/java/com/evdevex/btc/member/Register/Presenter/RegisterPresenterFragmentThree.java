/*
 * Drives the final registration step: it chooses and crops images, lets the user pick a plate
 * prefix from a grid popup, and posts the full registration. The request combines the mobile,
 * name, password and ID number stored on RegisterActivity by earlier steps with image URLs held
 * there, and sends the pictures as a nested map. completeSubmit also sends the vehicle fields,
 * while ignoreSubmit sends only the identity fields. On success it saves the credentials as a
 * login entry, clears the photo cache and closes the activity. Camera access goes through a tips
 * dialog with oid CameraPermission and request code 114.
 */
package com.evdevex.btc.member.Register.Presenter;

import android.Manifest;
import android.os.Build;
import android.widget.TextView;

import com.evdevex.btc.R;
import com.evdevex.btc.bean.LoginBean;
import com.evdevex.btc.core.BFragment;
import com.evdevex.btc.core.BPresenter;
import com.evdevex.btc.member.Register.View.RegisterActivity;
import com.evdevex.btc.member.Register.View.RegisterFragmentThreeView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import utils.FileUtil;
import utils.ImageUtil;
import utils.Inf;
import utils.LogUtilsCustoms;

public class RegisterPresenterFragmentThree extends BPresenter {

    private RegisterFragmentThreeView registerFragmentThreeView;

    /**
     * Only the fragment goes to BPresenter; the view is kept here for the shorthand updates.
     */
    public RegisterPresenterFragmentThree(BFragment fragment, RegisterFragmentThreeView registerFragmentThreeView) {
        super(fragment);
        this.registerFragmentThreeView = registerFragmentThreeView;
    }

    public void choosePic() {
        ImageUtil.getInstance().showChooseDialog(getActivity());
    }

    /**
     * Type 2 uses the free crop; every other value uses the credentials crop.
     */
    public void cropImg(String picPath, int takePicType) {
        if (takePicType == 2) {
            ImageUtil.getInstance().cropImgFree(getActivity(), picPath);
        } else {
            ImageUtil.getInstance().cropImgCredentials(getActivity(), picPath);
        }
    }

    /**
     * Checks stop at the first failure: empty plate, then the front, back and person image flags.
     * The plate is stored on the activity and read back from there for car_plate.
     */
    public void completeSubmit(String carNum, boolean isChooseFront, boolean isChooseBack,
                               boolean isChoosePeople) {
        if (carNum.isEmpty()) {
            tt(getFragment().getResources().getString(R.string.carNumIsEmpty));
        } else if (!isChooseFront) {
            tt(getFragment().getResources().getString(R.string.chooseDrivingLicensePicPlease));
        } else if (!isChooseBack) {
            tt(getFragment().getResources().getString(R.string.chooseDrivingLicenseVicePicPlease));
        } else if (!isChoosePeople) {
            tt(getFragment().getResources().getString(R.string.chooseDrivingLicenseVicePicPeople));
        } else {
            ((RegisterActivity) getActivity()).setCarNum(carNum);
            initBmap();
            bMap.put("mobile", ((RegisterActivity) getActivity()).getMobileNum());
            bMap.put("name", ((RegisterActivity) getActivity()).getRealName());
            bMap.put("password", ((RegisterActivity) getActivity()).getPassword());
            bMap.put("car_plate", ((RegisterActivity) getActivity()).getCarNum());
            bMap.put("id_card_no", ((RegisterActivity) getActivity()).getIdentificationNum());
            bMap.put("device_type", "2");
            bMap.put("device_token", getActivity().sp.getDeviceToken());
            // Six image URLs from the activity are sent as one nested map under picsMaps.
            HashMap<String, Object> picsMaps = new HashMap<>();
            picsMaps.put("card_front_pic", ((RegisterActivity) getActivity()).getIdentificationFrontUrl());
            picsMaps.put("card_back_pic", ((RegisterActivity) getActivity()).getIdentificationBackUrl());
            picsMaps.put("member_pic", ((RegisterActivity) getActivity()).getIdentificationFaceUrl());
            picsMaps.put("vehicle_license_primary", ((RegisterActivity) getActivity()).getVehicleLicenseFrontUrl());
            picsMaps.put("vehicle_license_slave", ((RegisterActivity) getActivity()).getVehicleLicenseBackUrl());
            picsMaps.put("car_member_pic", ((RegisterActivity) getActivity()).getVehicleLicensePeopleUrl());
            bMap.put("picsMaps", picsMaps);

            doPost(Inf.register, bMap, false, true,
                    "register", "");
        }
    }

    /**
     * Sends the same request as completeSubmit without car_plate and the three vehicle-licence
     * images; no field is validated here.
     */
    public void ignoreSubmit() {
        initBmap();
        bMap.put("mobile", ((RegisterActivity) getActivity()).getMobileNum());
        bMap.put("name", ((RegisterActivity) getActivity()).getRealName());
        bMap.put("password", ((RegisterActivity) getActivity()).getPassword());
        bMap.put("id_card_no", ((RegisterActivity) getActivity()).getIdentificationNum());
        bMap.put("device_type", "2");
        bMap.put("device_token", getActivity().sp.getDeviceToken());
        HashMap<String, Object> picsMaps = new HashMap<>();
        picsMaps.put("card_front_pic", ((RegisterActivity) getActivity()).getIdentificationFrontUrl());
        picsMaps.put("card_back_pic", ((RegisterActivity) getActivity()).getIdentificationBackUrl());
        picsMaps.put("member_pic", ((RegisterActivity) getActivity()).getIdentificationFaceUrl());
        bMap.put("picsMaps", picsMaps);

        doPost(Inf.register, bMap, false, true,
                "register", "");
    }

    @Override
    public void dealJsonObject(JSONObject result, String oid, Object extraStr) {
        super.dealJsonObject(result, oid, extraStr);
        // Null results are ignored. A missing code reads as 0 through optInt and counts as
        // success.
        if (result != null) {
            String msg = result.optString("msg");
            int code = result.optInt("code");
            ttBaseCodeAndOid(code, msg, oid);
            if (code == 0) {
                if (oid.equals("register")) {
                    tt(msg);
                    // The mobile number becomes the saved login name, and the update time is
                    // stored as current epoch milliseconds in string form.
                    LoginBean lb = new LoginBean();
                    lb.setUserName(((RegisterActivity) getActivity()).getMobileNum());
                    lb.setPassWord(((RegisterActivity) getActivity()).getPassword());
                    lb.setShowPassword("1");
                    lb.setUpdateTime(System.currentTimeMillis() + "");
                    mBModel.saveOrUpdateLoginUser(lb);
                    // Photos in the activity's cache directory are deleted only after a successful
                    // registration, and before the activity finishes.
                    FileUtil.getInstance().deleteFilesInDir(getActivity().getPhotos_cache());
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Loaded by showCarShortHand and null until then, which the popup click handler checks.
     */
    String[] shorthand;

    public void showCarShortHand(TextView tv_car_plate_shorthand) {
        shorthand = getActivity().getResources().getStringArray(R.array.short_hand);
        showGirdPopupWindow(shorthand, 5, tv_car_plate_shorthand,
                "shorthand", "");
    }

    @Override
    public void onGirdPopupWindowClick(int position, String oid, Object extraObject) {
        super.onGirdPopupWindowClick(position, oid, extraObject);
        if (shorthand != null) {
            // position indexes straight into the array shown in the popup; oid is not checked.
            registerFragmentThreeView.updateShortHand(shorthand[position]);
        }
    }

    @Override
    public void onTipsDialogSelected(int dialogSelected, String oid, Object extraObject) {
        super.onTipsDialogSelected(dialogSelected, oid,
                extraObject);
        // A 260 answer for CameraPermission requests the camera on M and later with code 114. A
        // 259 answer shows the rejection message.
        if (dialogSelected == 260) {
            if (oid.equals("CameraPermission")) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    String[] pers = {Manifest.permission.CAMERA};
                    getActivity().requestPermissions(pers, 114);
                }
            }
        } else if (dialogSelected == 259) {
            if (oid.equals("CameraPermission")) {
                tt(getString(R.string.rejestCameraPermission));
            }
        }
    }

    /**
     * Unlike the other callbacks here, this one does not call super; only code 114 opens the
     * camera.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        LogUtilsCustoms.d(getClassTag(), "onPermissionsGranted:" + requestCode + ":" + perms.size());
        switch (requestCode) {
            case 114:
                ImageUtil.getInstance().takePicWithCamera(getActivity());
                break;
        }
    }

    /**
     * Only code 114 is acted on, by showing the rejection message.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        LogUtilsCustoms.d(getClassTag(), "onPermissionsDenied:" + requestCode + ":" + perms.size());
        switch (requestCode) {
            case 114:
                tt(getString(R.string.rejestCameraPermission));
                break;
        }
    }
}
