/*
 * Handles the second registration step: it chooses and crops ID images, then validates the name,
 * ID number and password before moving on. Valid values are stored on RegisterActivity, where the
 * final step reads them, and the activity switches to fragment 2. Camera permission uses the same
 * dialog oid and request code 114 as the final step's presenter.
 */
package com.evdevex.btc.member.Register.Presenter;

import android.Manifest;
import android.os.Build;

import com.evdevex.btc.R;
import com.evdevex.btc.core.BFragment;
import com.evdevex.btc.core.BPresenter;
import com.evdevex.btc.member.Register.View.RegisterActivity;

import java.util.List;

import utils.ImageUtil;
import utils.LogUtilsCustoms;
import utils.UIOperateTools;

public class RegisterPresenterFragmentTwo extends BPresenter {

    public RegisterPresenterFragmentTwo(BFragment fragment) {
        super(fragment);
    }

    public void choosePic() {
        ImageUtil.getInstance().showChooseDialog(getActivity());
    }

    /**
     * Type 2 selects the free crop; any other value selects the credentials crop.
     */
    public void cropImg(String picPath, int takePicType) {
        if (takePicType == 2) {
            ImageUtil.getInstance().cropImgFree(getActivity(), picPath);
        } else {
            ImageUtil.getInstance().cropImgCredentials(getActivity(), picPath);
        }
    }

    /**
     * Checks stop at the first failure: name empty or under 2 characters, ID empty or failing
     * checkIdentificationNo, password empty or under 6, empty repeat, then the three image flags.
     * The two passwords are compared only after all of these pass, so a mismatch is reported last.
     */
    public void next(String realName, String identification, String password, String repeatPassword,
                     boolean isChooseFront, boolean isChooseBack, boolean isChooseFace) {
        if (realName.isEmpty()) {
            tt(getFragment().getResources().getString(R.string.realNameIsEmpty));
        } else if (realName.length() < 2) {
            tt(getFragment().getResources().getString(R.string.realNameLengthIsWrong));
        } else if (identification.isEmpty()) {
            tt(getFragment().getResources().getString(R.string.identificationIsEmpty));
        } else if (!UIOperateTools.getInstance().checkIdentificationNo(identification)) {
            tt(getFragment().getResources().getString(R.string.identificationIsWrong));
        } else if (password.isEmpty()) {
            tt(getFragment().getResources().getString(R.string.passwordIsEmpty));
        } else if (password.length() < 6) {
            tt(getFragment().getResources().getString(R.string.passwordLengthIsWrong));
        } else if (repeatPassword.isEmpty()) {
            tt(getFragment().getResources().getString(R.string.repeatPasswordIsEmpty));
        } else if (!isChooseFront) {
            tt(getFragment().getResources().getString(R.string.chooseIdentificationFront));
        } else if (!isChooseBack) {
            tt(getFragment().getResources().getString(R.string.chooseIdentificationBack));
        } else if (!isChooseFace) {
            tt(getFragment().getResources().getString(R.string.chooseIdentificationFace));
        } else {
            if (!password.equals(repeatPassword)) {
                tt(getFragment().getResources().getString(R.string.passwordIsNotEqual));
            } else {
                ((RegisterActivity) getActivity()).setRealName(realName);
                ((RegisterActivity) getActivity()).setIdentificationNum(identification);
                ((RegisterActivity) getActivity()).setPassword(password);
                ((RegisterActivity) getActivity()).changeFragment(2);
            }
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
     * Code 114 opens the camera once the permission is granted. Other codes are ignored, and super
     * is not called.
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
     * Only code 114 shows the rejection message; other codes do nothing.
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
