/*
 * Activity where the user types feedback and submits it. xUtils injects the views and the click
 * handler, a FeedbackPresenter does the checking and posting, and the activity, as its own
 * TextWatcher, keeps a remaining-characters label counting down from 255 as the text changes.
 */
package com.evdevex.btc.member.Feedback.View;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evdevex.btc.R;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.member.Feedback.Presenter.FeedbackPresenter;

import utils.UIOperateTools;

/**
 * @description:Feedback on pages
 */
public class FeedbackActivity extends BActivity implements FeedbackActivityView, TextWatcher {

    private FeedbackPresenter mFeedbackPresenter;
    @ViewInject(R.id.et_feedbook)
    private EditText et_feedbook; // 反馈内容
    @ViewInject(R.id.tv_length)
    private TextView tv_length; // 剩余可输入字数

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_feedback);
        // Must run after setContentView so the injected fields find their views, and before init,
        // which uses them.
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        setBackFinish();
        setActivityTitle(getString(R.string.feedback));
        mFeedbackPresenter = new FeedbackPresenter(this, this);
        // Starts at the full 255, the same value afterTextChanged subtracts the length from.
        tv_length.setText(String.format(getString(R.string.canInputTextLength), 255));
        // Recolors part of the label orange; afterTextChanged repeats this call after each
        // setText.
        UIOperateTools.getInstance().changeTVcolor(tv_length, 5, -3, getResources().getColor(R.color.orange));
        et_feedbook.addTextChangedListener(this);
    }

    /**
     * @description: Click event
     */
    @OnClick({R.id.btn_feedbook_sure})
    public void onClick(View view) {
        switch (view.getId()) {
            // 提交反馈
            case R.id.btn_feedbook_sure:
                mFeedbackPresenter.getFeedback(et_feedbook.getText().toString());
                break;
        }
    }

    /**
     * Only afterTextChanged is used; the other two TextWatcher callbacks are empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The remaining count is 255 minus the current length, e.g. 40 typed characters show 215.
        tv_length.setText(String.format(getString(R.string.canInputTextLength), 255 - et_feedbook.getText().length()));
        UIOperateTools.getInstance().changeTVcolor(tv_length, 5, -3, getResources().getColor(R.color.orange));
    }
}
