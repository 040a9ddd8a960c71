/*
 * Asks the server for contact details and hands them to AboutView. The "aboutUs" tag on the
 * request lets dealJsonObject route the reply to the right handler.
 */
package com.evdevex.btc.member.About.Presenter;

import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.BPresenter;
import com.evdevex.btc.member.About.View.AboutView;

import org.json.JSONObject;

import utils.Inf;

public class AboutPresenter extends BPresenter {
    private AboutView mView;

    public AboutPresenter(BActivity activity, AboutView loadView) {
        super(activity, loadView);
        this.mView = loadView;
    }

    //关于我们
    public void getAboutInfo() {
        // Resets the shared bMap before the post, so no parameters from an earlier request are
        // carried over.
        initBmap();
        doPost(Inf.aboutUs, bMap, true, true, "aboutUs", "");
    }

    @Override
    public void dealJsonObject(JSONObject result, String oid, Object extraStr) {
        super.dealJsonObject(result, oid, extraStr);
        if (result != null) {
            String msg = result.optString("msg");
            // optInt returns 0 when "code" is missing, which the check below treats as success.
            int code   = result.optInt("code");
            //吐司code和msg
            ttBaseCodeAndOid(code, msg, oid);
            if (code == 0) {
                if (oid.equals("aboutUs")) {
                    JSONObject dataObj = result.optJSONObject("data");
                    // A success reply without a "data" object leaves the view unchanged.
                    if (dataObj != null) {
                        String company_email = dataObj.optString("company_email");
                        String contact_phone = dataObj.optString("contact_phone");
                        mView.refreshView(company_email, contact_phone);
                    }
                }
            }
        }
    }
}
