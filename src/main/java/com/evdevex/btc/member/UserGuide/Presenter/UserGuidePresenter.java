/*
 * Loads the help-center guide entries from the server and fills the list the guide screen
 * displays. getData posts to Inf.getUserGuide tagged "getUserGuide", and the reply arrives in
 * dealJsonObject. For code 0 with that tag it clears the list, rebuilds it from the data object
 * and calls refresh on the view. The list is the very object owned by UserGuideActivity, fetched
 * lazily, so changes here are what its adapter shows.
 */
package com.evdevex.btc.member.UserGuide.Presenter;

import com.evdevex.btc.bean.UserGuideBean;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.BPresenter;
import com.evdevex.btc.member.UserGuide.View.UserGuideActivity;
import com.evdevex.btc.member.UserGuide.View.UserGuideView;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import utils.Inf;

public class UserGuidePresenter extends BPresenter{

    private UserGuideView mView;
    private List<UserGuideBean> mList;
    public UserGuidePresenter(BActivity activity, UserGuideView view) {
        super(activity, view);
        mView = view;
    }
    public void getData(){
        initBmap();
        doPost(Inf.getUserGuide,bMap,true,true, "getUserGuide","");
    }

    public List<UserGuideBean> getmList() {
        // The first call borrows the activity's list, so the activity must be a UserGuideActivity
        // whose init has already created mList.
        if(mList==null){
            mList = ((UserGuideActivity)getActivity()).getmList();
        }
        return mList;
    }

    @Override
    public void dealJsonObject(JSONObject result, String oid, Object extraStr) {
        super.dealJsonObject(result, oid, extraStr);
        if(result!=null){
            String msg = result.optString("msg");
            int code = result.optInt("code");
            // Runs for every non-null reply, before the success check, whatever the code or tag.
            ttBaseCodeAndOid(code,msg,oid);
            if(code==0&&oid.equals("getUserGuide")){
                getmList().clear();
                JSONObject dataJson = result.optJSONObject("data");
                // Each top-level key of data becomes one entry: the key is the question type,
                // "classify" becomes the question id, and "guideContentVo" is kept as a raw string
                // for the activity to parse when a row is expanded.
                for (Iterator<String> iterator = dataJson.keys(); iterator.hasNext() ;) {
                    String questionType = iterator.next();
                    UserGuideBean ugb = new UserGuideBean();
                    ugb.setQuestionType(questionType);
                    JSONObject answerJson = dataJson.optJSONObject(questionType);
                    ugb.setQuestionId(answerJson.optString("classify"));
                    ugb.setqAndAJsonArray(answerJson.optString("guideContentVo"));
                    getmList().add(ugb);
                }
                mView.refresh();
            }
        }
    }
}
