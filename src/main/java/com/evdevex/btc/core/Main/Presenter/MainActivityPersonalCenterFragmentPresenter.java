/*
 * Drives the personal center screen: it starts image picking and square cropping through
 * ImageUtil, opens the Alipay binding screen, and uploads a new avatar. Server replies come back
 * through dealJsonObject, keyed by the oid given with each request. A successful "avatar" reply
 * stores the returned URL in spUser before the view is told to redraw. Camera permission results
 * for request code 114 either open the camera or show a refusal toast.
 */
package com.evdevex.btc.core.Main.Presenter;

import android.content.Intent;
import android.net.Uri;

import com.evdevex.btc.R;
import com.evdevex.btc.core.BFragment;
import com.evdevex.btc.core.BPresenter;
import com.evdevex.btc.core.Main.View.MainActivityPersonalCenterFragmentView;
import com.evdevex.btc.payment.AlipayBind.View.AlipayBindActivity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import utils.ImageUtil;
import utils.Inf;
import utils.LogUtilsCustoms;

public class MainActivityPersonalCenterFragmentPresenter extends BPresenter {
    /**
     * Held with its concrete view type so that freshInfo can be called on it.
     */
    private MainActivityPersonalCenterFragmentView mView;

    public MainActivityPersonalCenterFragmentPresenter(BFragment mFragment, MainActivityPersonalCenterFragmentView mView) {
        super(mFragment, mView);
        this.mView = mView;
    }

    public void choosePic() {
        ImageUtil.getInstance().showChooseDialog(getActivity());
    }

    public void cropImgSquare(String picPath) {
        ImageUtil.getInstance().cropImgSquare(getActivity(), picPath);
    }

    public void checkAlipay() {
        getActivity().sta(getActivity(), AlipayBindActivity.class);
    }

    @Override
    public void onTipsDialogSelected(int dialogSelected, String oid, Object extraObject) {
        super.onTipsDialogSelected(dialogSelected, oid, extraObject);
        // The download page opens only when choice 260 comes back for the "AlipayInstallTips"
        // dialog. It is opened through a generic VIEW intent, so the system picks the app that
        // handles the link.
        if (dialogSelected == 260 && oid.equals("AlipayInstallTips")) {
            Uri uri = Uri.parse("https://d.alipay.com/");
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            getActivity().startActivity(intent);
        }
    }

    public void changeHeadicon(String picPath) {
        // The request is built in the shared bMap. The nested map under "picsMaps" carries the
        // local file path under the "avatar" field, and the oid "avatar" routes the reply to the
        // avatar branch of dealJsonObject.
        initBmap();
        bMap.put("token", spUser.getToken());
        HashMap<String, Object> picMaps = new HashMap<>();
        picMaps.put("avatar", picPath);
        bMap.put("picsMaps", picMaps);
        doPost(Inf.setAvatar, bMap, true, true, "avatar", "");
    }

    @Override
    public void dealJsonObject(JSONObject jsonObject, String oid, Object extraObject) {
        // The base handling runs first, so it still sees a null reply before this method returns
        // early.
        super.dealJsonObject(jsonObject, oid, extraObject);
        if (jsonObject == null) {
            return;
        }
        String msg = jsonObject.optString("msg");
        int code = jsonObject.optInt("code");
        ttBaseCodeAndOid(code, msg, oid);
        // Only code 0 leads to a stored avatar or a view refresh. Any other code stops after
        // ttBaseCodeAndOid.
        if (code == 0) {
            if (oid.equals("getUserInfo")) {
                freshInfo();
            } else if (oid.equals("avatar")) {
                JSONObject data = jsonObject.optJSONObject("data");
                // The URL is saved only when a data object is present, but the view is refreshed
                // in either case.
                if (data != null) {
                    spUser.setAvatar(data.optString("avatar_url"));
                }
                freshInfo();
            }
        }
    }

    private void freshInfo() {
        mView.freshInfo();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        LogUtilsCustoms.d(getClassTag(), "onPermissionsGranted:" + requestCode + ":" + perms.size());
        switch (requestCode) {
            // 114 is the request code MainActivityPresenter uses when it asks for the camera
            // permission. Any other code is only logged.
            case 114:
                ImageUtil.getInstance().takePicWithCamera(getActivity());
                break;
        }
    }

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
