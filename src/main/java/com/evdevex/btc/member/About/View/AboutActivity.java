/*
 * Shows the app version from the device right away. It then loads the email and phone from
 * AboutPresenter and fills them in through refreshView.
 */
package com.evdevex.btc.member.About.View;

import android.os.Bundle;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.evdevex.btc.R;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.member.About.Presenter.AboutPresenter;

import utils.PhoneInformationUtil;

public class AboutActivity extends BActivity implements AboutView{
    private AboutPresenter mAboutPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置视图
        setContentView(R.layout.activity_about_our);
        // 注入
        ViewUtils.inject(this);
        // 初始化内容
        init();
    }

    private void init() {
        setBackFinish();
        setActivityTitle(getString(R.string.aboutUs));
        mAboutPresenter = new AboutPresenter(this,this);
        //设置当前版本
        ((TextView)findViewById(R.id.tv_version_name)).setText(PhoneInformationUtil.getInstance().getVersionName());
        //获取数据
        mAboutPresenter.getAboutInfo();
    }

    /**
     * Called by AboutPresenter once the reply succeeds; it looks the views up on each call instead
     * of keeping them in fields.
     */
    @Override
    public void refreshView(String company_email, String contact_phone) {
        ((TextView)findViewById(R.id.tv_email)).setText(company_email);
        ((TextView)findViewById(R.id.tv_phone)).setText(contact_phone);
    }
}
