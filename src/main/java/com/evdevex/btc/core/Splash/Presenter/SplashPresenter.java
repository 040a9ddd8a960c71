/*
 * Runs the startup gate: checkPermission asks for storage and phone-state access and, once both
 * are held, lets the splash view call initData. Dialog callbacks and replies then route on oid
 * strings. An update dialog ending in "1" shows a download notice, while other update dialogs and
 * a version reply with check state 3 either re-login a stored user or open the login screen. A
 * successful "login" plus toTop reply opens the main screen, and refused permissions end the app
 * after three seconds.
 */
package com.evdevex.btc.core.Splash.Presenter;

import android.Manifest;
import android.os.Build;

import com.evdevex.btc.R;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.BPresenter;
import com.evdevex.btc.core.Main.View.MainActivity;
import com.evdevex.btc.core.Splash.View.SplashView;
import com.evdevex.btc.member.Login.View.LoginActivity;

import java.util.List;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import utils.Inf;
import utils.LogUtilsCustoms;

/**
 * 启动页面页面逻辑处理器
 */
public class SplashPresenter extends BPresenter {

    /**
     * Same object as the base view, kept with its SplashView type so initData can be called on it.
     */
    private SplashView mSplashView;

    public SplashPresenter(BActivity activity, SplashView mView) {
        super(activity, mView);
        mSplashView = mView;
    }


    @Override
    public void OnDialogDismiss(String oid, Object extraObject) {
        super.OnDialogDismiss(oid, extraObject);
        // An oid ending in "1" gets the download notice; any other update dialog continues
        // straight into the login flow.
        if (oid.startsWith("updateDialog")) {
            if (oid.endsWith("1")) {
                showTipsDialog("", getString(R.string.waitForDownloadAndInstallPlease) + "," + getString(R.string.seeDownloadProgressOnNotifitionBar), 1, true, "", "updateDownloadTips", "");
            } else {
                if (spUser.getLoginState()) {
                    // The reply returns under oid "login" plus toTop, which dealJsonObject turns
                    // into opening the main screen.
                    addReLogin(bMap, "login" + Inf.toTop, spUser.getMobile());
                } else {
                    getActivity().sta(getActivity(), LoginActivity.class);
                }
            }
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
                if (oid.equals("checkVersion")) {
                    //是否需要更新
                    if (getActivity().app.getAppVersionChecked() == 3) {
                        if (spUser.getLoginState()) {

                            LogUtilsCustoms.i(getClassTag(), "here");
                            addReLogin(bMap, "login" + Inf.toTop, spUser.getMobile());
                        } else {
                            getActivity().sta(getActivity(), LoginActivity.class);
                        }
                    }
                } else if (oid.equals("login" + Inf.toTop)) {
                    getActivity().sta(getActivity(), MainActivity.class);
                }
            }
        }
    }


    /**
     * 检查一些权限
     */
    public void checkPermission() {
        LogUtilsCustoms.e(getClassTag(), "checkPermission");
        // Both permissions must be held; if either is missing, a two-button notice with oid
        // "StoragePermission" explains the need before any system request.
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        if (EasyPermissions.hasPermissions(getActivity(), permissions)) {
            mSplashView.initData();
        } else {
            showTipsDialog("", getString(R.string.requestStoragePermission), 2, false, ""
                    , "StoragePermission", "");
        }
    }

    @Override
    public void onTipsDialogSelected(int dialogSelected, String oid, Object extraObject) {
        super.onTipsDialogSelected(dialogSelected, oid, extraObject);
        // Selection 260 on the permission notice starts the request with code 113, whose result
        // arrives in onPermissionsGranted or onPermissionsDenied.
        if (dialogSelected == 260) {
            if (oid.equals("StoragePermission")) {
                // Below API 23 no request is made, since runtime permissions do not exist there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
                    EasyPermissions.requestPermissions(getActivity(), getString(R.string.thisIsANeedPermission),
                            113, permissions);
                }
            } else if (oid.startsWith("updateDialog") && !oid.endsWith("1")) {
                tt(getString(R.string.waitForDownloadAndInstallPlease) + "," + getString(R.string.seeDownloadProgressOnNotifitionBar));
            }
        } else if (dialogSelected == 259) {
            // Selection 259 on "supportCheck" finishes the app at once; on the permission notice
            // it shows a toast and finishes after 3000 ms so the message can be read.
            if (oid.equals("supportCheck")) {
                getActivity().app.finish();
            } else if (oid.equals("StoragePermission")) {
                tt(getString(R.string.rejestPermissionCannotContinute));
                getActivity().app.getAppHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().app.finish();
                    }
                }, 3000);
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        // The grant callback can report only some of the requested permissions, so both are
        // checked again before initData runs.
        if (EasyPermissions.hasPermissions(getActivity(), permissions)) {
            mSplashView.initData();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        // Any denial ends the app after 3000 ms, leaving time for the toast to show.
        tt(getString(R.string.rejestPermissionCannotContinute));
        getActivity().app.getAppHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getActivity().app.finish();
            }
        }, 3000);
    }
}
