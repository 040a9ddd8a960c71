/*
 * Help-center list where each row is a question type that expands to show its question-and-answer
 * pairs. init builds the adapter over mList and then asks the presenter to load; the presenter
 * fills that same list through getmList and calls refresh. Tapping a row flips showAnswer on its
 * bean and redraws the list. convert parses the stored JSON string and rebuilds the answer views
 * each time an expanded row is bound.
 */
package com.evdevex.btc.member.UserGuide.View;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evdevex.btc.R;
import com.evdevex.btc.bean.UserGuideBean;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.member.UserGuide.Presenter.UserGuidePresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ui.adapter.CommonAdapter;
import utils.ui.adapter.ViewHolder;
import utils.ui.view.GrayLine;

public class UserGuideActivity extends BActivity implements UserGuideView, AdapterView.OnItemClickListener {

    @ViewInject(R.id.lv_help_center)
    private ListView lv;

    private UserGuidePresenter userGuidePresenter;
    private CommonAdapter<UserGuideBean> mAdapter;
    /**
     * Shared with the presenter, so it must exist before getData is called, since the presenter
     * fetches it on the first reply.
     */
    private List<UserGuideBean> mList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide);
        ViewUtils.inject(this);
        init();
    }


    public void init(){
        setBackFinish();
        setActivityTitle(getResources().getString(R.string.user_help));
        userGuidePresenter = new UserGuidePresenter(this,this);
        mList = new ArrayList<>();
        mAdapter = new CommonAdapter<UserGuideBean>(mList,this,R.layout.item_user_guide) {
            @Override
            public void convert(ViewHolder vh, int position, UserGuideBean userGuideBean) {
                vh.setText(R.id.tv_question,userGuideBean.getQuestionType());
                LinearLayout ll_q_and_a = vh.getView(R.id.ll_q_and_a);
                if(userGuideBean.isShowAnswer()) {
                    vh.setImage(R.id.iv_arrow, R.mipmap.icon_down);
                    ll_q_and_a.setVisibility(View.VISIBLE);
                    // Cleared first so binding the same row again does not append its answers a
                    // second time.
                    ll_q_and_a.removeAllViews();
                    JSONArray jsa = null;
                    // Malformed JSON leaves jsa null, and the row shows expanded with no content.
                    try {
                        jsa = new JSONArray(userGuideBean.getqAndAJsonArray());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(jsa!=null){
                        // Each object adds a title at size 18 and content at size 15; a GrayLine
                        // goes between entries but not after the last, e.g. three entries give
                        // title, content, line, title, content, line, title, content.
                        for(int i=0;i<jsa.length();i++){
                            JSONObject one = jsa.optJSONObject(i);
                            if(one!=null){
                                TextView title = new TextView(UserGuideActivity.this);
                                title.setText(one.optString("title"));
                                title.setTextSize(18);
                                title.setTextColor(getResources().getColor(R.color.text_dark));
                                title.setPadding(20,20,20,20);
                                TextView content = new TextView(UserGuideActivity.this);
                                content.setText(one.optString("content"));
                                content.setTextSize(15);
                                content.setTextColor(getResources().getColor(R.color.text_normal));
                                content.setPadding(20,0,20,20);
                                ll_q_and_a.addView(title);
                                ll_q_and_a.addView(content);
                                if(i!=jsa.length()-1){
                                    GrayLine grayLine = new GrayLine(UserGuideActivity.this);
                                    grayLine.setMinimumHeight(2);
                                    ll_q_and_a.addView(grayLine);
                                }
                            }
                        }
                    }

                }else{
                    vh.setImage(R.id.iv_arrow,R.mipmap.icon_up);
                    ll_q_and_a.setVisibility(View.GONE);
                }
            }
        };

        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(this);

        userGuidePresenter.getData();

    }


    public List<UserGuideBean> getmList() {
        return mList;
    }

    @Override
    public void refresh() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The expanded state lives in the bean, so it lasts until the next successful reply, which
        // replaces every bean with a new one that starts collapsed.
        UserGuideBean guideBean = mList.get(position);
        guideBean.setShowAnswer(!guideBean.isShowAnswer());
        mAdapter.notifyDataSetChanged();
    }
}
