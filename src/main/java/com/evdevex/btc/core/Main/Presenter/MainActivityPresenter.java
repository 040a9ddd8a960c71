/*
 * Presenter for the main tab screen. It creates and registers its own BModel, and it asks the
 * activity to redraw the current tab after a successful "getCarInfo" reply, when the network is
 * unavailable during a post, or when permission 116 is denied. It also turns the phone maker into
 * a localized label for the must-read banner. It answers the camera permission dialog by
 * requesting CAMERA with code 114 or by showing a refusal toast.
 */
package com.evdevex.btc.core.Main.Presenter;

import android.Manifest;
import android.os.Build;

import com.evdevex.btc.R;
import com.evdevex.btc.core.BModel;
import com.evdevex.btc.core.BPresenter;
import com.evdevex.btc.core.Main.View.MainActivity;
import com.evdevex.btc.core.Main.View.MainActivityView;

import java.util.List;

import org.json.JSONObject;

import utils.LogUtilsCustoms;
import utils.PhoneInformationUtil;

public class MainActivityPresenter extends BPresenter {
    private BModel mainActivityModel;
    private MainActivityView mainActivityView;

    public MainActivityPresenter(MainActivity mainActivity, MainActivityView mView) {
        super(mainActivity, mView);
        this.mainActivityView = mView;
        // The model is built with this presenter and registered through setModel in the
        // constructor, so the presenter has it from the moment it exists.
        mainActivityModel = new BModel(this);
        setModel(mainActivityModel);
    }

    @Override
    public void dealJsonObject(JSONObject jsonObject, String oid, Object extraObject) {
        super.dealJsonObject(jsonObject, oid, extraObject);
        if (jsonObject == null) {
            return;
        }
        String msg = jsonObject.optString("msg");
        int code = jsonObject.optInt("code");
        ttBaseCodeAndOid(code, msg, oid);
        if (code == 0) {
            if (oid.equals("getCarInfo")) {
                // The redraw goes through refreshActivityView, which MainActivity answers by
                // refreshing its current tab.
                if (getActivity() instanceof MainActivity) {
                    getActivity().refreshActivityView(oid, "");
                }
            }
        }
    }

    @Override
    public void onNetWorkDisableWhenDoingPost() {
        super.onNetWorkDisableWhenDoingPost();
        // The current tab is redrawn even though the post was not sent, so its views do not wait
        // on a reply that never comes.
        getActivity().refreshActivityView("", "");
    }

    /**
     * 获取手机品牌名称
     */
    public String getPhoneBuilderString() {
        // The builder must be non-null, because a switch on a String calls hashCode on it.
        String builder = PhoneInformationUtil.getInstance().getPhoneBuilder();
        LogUtilsCustoms.i(getClassTag(), "phoneBuilder" + builder);
        String phoneBuilder = "";
        // Only "Xiaomi" and "Meizu" map to a label; any other maker returns "", and MainActivity
        // then leaves the banner untouched. For example, "Xiaomi" returns the text of
        // R.string.xiaomi.
        switch (builder) {
            case "Xiaomi":
                phoneBuilder = getString(R.string.xiaomi);
                break;
            case "Meizu":
                phoneBuilder = getString(R.string.meizu);
                break;
        }
        return phoneBuilder;
    }

    @Override
    public void onTipsDialogSelected(int dialogSelected, String oid, Object extraObject) {
        super.onTipsDialogSelected(dialogSelected, oid, extraObject);
        if (dialogSelected == 260) {
            if (oid.equals("CameraPermission")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0才用动态权限
                    String[] perms = {Manifest.permission.CAMERA};
                    // Code 114 matches the camera case in the personal center presenter, which
                    // MainActivity reaches by forwarding results to the visible fragment.
                    getActivity().requestPermissions(perms, 114);
                }
            }
        } else if (dialogSelected == 259) {
            // Choice 259 on the same dialog only shows the refusal message and requests nothing.
            if (oid.equals("CameraPermission")) {
                tt(getString(R.string.rejestCameraPermission));
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        LogUtilsCustoms.d(getClassTag(), "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        LogUtilsCustoms.d(getClassTag(), "onPermissionsDenied:" + requestCode + ":" + perms.size());
        switch (requestCode) {
            // Unlike onPermissionsGranted, this override does not call super. A denial for 116
            // makes the activity redraw with the "LocationPermission" label.
            case 116:
                getActivity().refreshActivityView("LocationPermission", "");
                break;
        }
    }
}
