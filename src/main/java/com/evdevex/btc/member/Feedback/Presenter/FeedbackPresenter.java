/*
 * Presenter for the feedback screen. getFeedback checks the text and posts it to the feedback
 * endpoint under the request id feedBack, and dealJsonObject handles the reply, showing the
 * server's message and closing the screen when code is 0.
 */
package com.evdevex.btc.member.Feedback.Presenter;

import com.evdevex.btc.R;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.BPresenter;
import com.evdevex.btc.member.Feedback.View.FeedbackActivityView;

import org.json.JSONObject;

import utils.Inf;

/**
 * @description:Provide feedback page data support
 */
public class FeedbackPresenter extends BPresenter {


    private FeedbackActivityView mView;

    public FeedbackPresenter(BActivity activity, FeedbackActivityView view) {
        super(activity, view);
        mView = view;
    }

    /**
     * @Description: Submit the feedback content
     */
    public void getFeedback(String content) {
        // Empty text only shows a prompt and sends nothing; whitespace-only text is not empty and
        // is posted.
        if (content.isEmpty()) {
            tt(getActivity().getResources().getString(R.string.put_feedback));
            return;
        }
        initBmap();
        bMap.put("content", content);
        mBModel.doPost(Inf.feedBack, bMap, true, true, "feedBack", "");
    }

    /**
     * @description: Resolve the return result
     */
    @Override
    public void dealJsonObject(JSONObject result, String oid, Object extraStr) {
        super.dealJsonObject(result, oid, extraStr);
        if (result == null) {
            return;
        }
        String msg = result.optString("msg");
        int code = result.optInt("code");
        ttBaseCodeAndOid(code, msg, oid);
        if (code == 0) {
            // Only the feedBack reply closes the activity, after its message is shown.
            if (oid.equals("feedBack")) {
                tt(msg);
                getActivity().finish();
            }
        }
    }
}
