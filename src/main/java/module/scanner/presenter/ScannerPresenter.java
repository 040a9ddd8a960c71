/*
 * Sends a scanned QR string to the server together with the user's station id, then routes the
 * reply. A null reply or a non-zero code shows a tips dialog. A successful reply opens one of two
 * result screens and finishes the scanner. Before the camera view starts, the camera permission is
 * checked. If it is missing, a dialog explains why, and the user's choice either starts a system
 * permission request or closes the screen. Replies that lead to no result screen, and every
 * dismissed dialog, reset the scanner so scanning can continue.
 */
package module.scanner.presenter;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;

import com.evdevex.btc.R;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.BPresenter;

import java.util.List;

import module.scanner.view.ScanChargeSuccessActivity;
import module.scanner.view.ScanSuccessActivity;
import module.scanner.view.ScannerActivityView;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import utils.Inf;
import utils.LogUtilsCustoms;

public class ScannerPresenter extends BPresenter {

    private ScannerActivityView mView;

    public ScannerPresenter(BActivity activity, ScannerActivityView mView) {
        super(activity, mView);
        this.mView = mView;
    }

    /**
     * The url is also passed as the request oid, so dealJsonObject tells the two scan endpoints
     * apart by comparing oid with Inf.scanQRCode and Inf.scanQRCodeInMTC. Any other url only gets
     * the error and reset handling.
     */
    public void sendResult(String rsString, String url) {
        initBmap();
        bMap.put("qr_code_info", rsString);
        bMap.put("station_id", spUser.getPointId());
        doPost(url, bMap, false, true, url, "");
    }

    public void showTips(String tips) {
        showTipsDialog("", tips, 1, true, "", "scanTips", "");
    }

    /**
     * Runs for every dismissed dialog, including the scan-error tips, so the scanner restarts
     * after the user closes the message.
     */
    @Override
    public void OnDialogDismiss(String oid, Object extraObject) {
        super.OnDialogDismiss(oid, extraObject);
        mView.resetScaner();
    }

    @Override
    public void onTipsDialogSelected(int dialogSelected, String oid, Object extraObject) {
        super.onTipsDialogSelected(dialogSelected, oid, extraObject);
        // Only the dialog opened by checkPermission, with oid "CameraPermission", is acted on.
        // Selection 260 asks the system for the camera with request code 114, and selection 259
        // closes the screen.
        if (dialogSelected == 260) {
            if (oid.equals("CameraPermission")) {
                // Runtime permission requests exist only from Android M. On older systems nothing
                // is requested here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    EasyPermissions.requestPermissions(getActivity(), getString(R.string.thisIsANeedPermission), 114,
                            Manifest.permission.CAMERA);
                }
            }
        } else if (dialogSelected == 259) {
            if (oid.equals("CameraPermission")) {
                tt(getString(R.string.rejestPermissionCannotContinute));
                getActivity().finish();
            }
        }
    }

    @Override
    public void dealJsonObject(JSONObject result, String oid, Object extraStr) {
        super.dealJsonObject(result, oid, extraStr);
        // A null result is treated as a failed send: the sendScanMsgFail text is shown and the
        // method falls through to the reset at the end.
        if (null != result) {
            String msg = result.optString("msg");
            int code = result.optInt("code");
            ttBaseCodeAndOid(code, msg, oid);
            // On a non-zero code the method returns before the reset. Scanning resumes when the
            // tips dialog is dismissed.
            if (code != 0) {
                showTips(msg);
                return;
            }
            // On success the result screen is opened and the scanner is finished, returning early
            // so it is not reset.
            if (oid.equals(Inf.scanQRCode)) {
                //跳出弹窗显示成功
                getActivity().sta(getActivity(), ScanSuccessActivity.class);
                getActivity().finish();
                return;
            } else if (oid.equals(Inf.scanQRCodeInMTC)) {
                //获取跳转信息和扫描成功提示码、post跳转扫码结果界面
                JSONObject jsonData = result.optJSONObject("data");
                // The verify code and both station names travel to ScanChargeSuccessActivity in a
                // Bundle under the keys it reads. If "data" is missing, the server msg is shown
                // and the scanner is reset.
                if (jsonData != null) {
                    Bundle bd = new Bundle();
                    bd.putString("tipsCode", jsonData.optString("charging_verify_code"));
                    bd.putString("en_station_name", jsonData.optString("en_station_name"));
                    bd.putString("ex_station_name", jsonData.optString("ex_station_name"));
                    getActivity().staWBd(getActivity(), ScanChargeSuccessActivity.class, bd);
                    getActivity().finish();
                    return;
                } else {
                    showTips(msg);
                }
            }
        } else {
            showTips(getActivity().getResources().getString(R.string.sendScanMsgFail));
        }
        // Reached for a null result, for a missing "data" object, and for a successful reply whose
        // oid matches neither scan endpoint.
        mView.resetScaner();
    }

    /**
     * Must run before scanning. The camera view is only initialised here or once the permission is
     * granted.
     */
    public void checkPermission() {
        LogUtilsCustoms.e(getClassTag(), "checkPermission");
        if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CAMERA)) {
            mView.initCameraView();
        } else {
            showTipsDialog("", getString(R.string.requestCameraPermission), 2, false, "", "CameraPermission", "");
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        mView.initCameraView();
    }

    /**
     * A refused camera permission ends the scanner screen, the same outcome as declining the
     * explanation dialog.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        tt(getString(R.string.rejestPermissionCannotContinute));
        getActivity().finish();
    }
}
