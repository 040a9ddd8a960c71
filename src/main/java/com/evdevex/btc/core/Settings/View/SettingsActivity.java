/*
 * Hosts the settings screen: after inflating the layout and injecting views it creates a
 * SettingsPresenter and passes taps to it. Rows that need checks or requests go through the
 * presenter, while feedback, guide, must-read and about screens open directly. The must-read row
 * is shown only when the presenter returns a non-empty manufacturer label, and a long press on the
 * title opens the debug-log password dialog.
 */
package com.evdevex.btc.core.Settings.View;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evdevex.btc.R;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.Settings.Presenter.SettingsPresenter;
import com.evdevex.btc.member.About.View.AboutActivity;
import com.evdevex.btc.member.Feedback.View.FeedbackActivity;
import com.evdevex.btc.member.UserGuide.View.MustReadActivity;
import com.evdevex.btc.member.UserGuide.View.UserGuideActivity;

import utils.LogUtilsCustoms;
import utils.PhoneInformationUtil;

public class SettingsActivity extends BActivity implements SettingsView, View.OnClickListener {

    /**
     * Filled in init with the manufacturer label plus the user and must-read strings.
     */
    @ViewInject(R.id.tv_must_read)
    private TextView tv_must_read;

    @ViewInject(R.id.tv_version_name)
    private TextView tv_version_name;

    /**
     * Created in init; every click case except the direct screen starts uses it, so init must run
     * before clicks arrive.
     */
    private SettingsPresenter settingsPresenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Injection must follow setContentView, because it looks up the annotated views in the
        // inflated layout that init then uses.
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        setBackFinish();
        setActivityTitle(getResources().getString(R.string.systemSettings));
        settingsPresenter = new SettingsPresenter(this, this);

        // Version name followed by a fixed region string.
        tv_version_name.setText(PhoneInformationUtil.getInstance().getVersionName() + getString(R.string.hunan));

        String phoneBuilder = settingsPresenter.getPhoneBuilderString();
        LogUtilsCustoms.i(getClassTag(), "phoneBuilder222" + phoneBuilder);
        // An empty label leaves the row's container as the layout defines it; only a known
        // manufacturer makes it visible.
        if (!phoneBuilder.isEmpty()) {

            tv_must_read.setText(phoneBuilder + getString(R.string.user) + getString(R.string.mustRead));
            findViewById(R.id.ll_must_read).setVisibility(View.VISIBLE);
        }
        // A long press on the title opens the password dialog that switches debug logging.
        findViewById(R.id.tv_title).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                settingsPresenter.showChangeLogDialog();
                return false;
            }
        });
    }


    /**
     * Bound to the listed ids through the injection library's OnClick annotation; each case
     * forwards to the presenter or starts a screen with sta.
     */
    @Override
    @OnClick({R.id.ll_change_password, R.id.ll_feedback, R.id.ll_version_update, R.id.ll_user_help,
            R.id.ll_legal_provisions, R.id.ll_about_us, R.id.ll_clear_cache, R.id.ll_logout, R.id.tv_title,
            R.id.ll_must_read
    })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_logout:
                //退出登录
                settingsPresenter.logOut();
                break;
            case R.id.ll_clear_cache:
                //清除缓存
                settingsPresenter.clearCache();
                break;
            case R.id.ll_change_password:
                //修改登录密码
                settingsPresenter.preChangePassWord();
                break;
            case R.id.ll_feedback:
                //意见反馈
                sta(this, FeedbackActivity.class);
                break;
            case R.id.ll_version_update:
                //版本更新
                settingsPresenter.checkUpdate();
                break;
            case R.id.ll_user_help:
                //用户帮助
                sta(this, UserGuideActivity.class);
                break;
            case R.id.ll_must_read:
                //必读清单
                sta(this, MustReadActivity.class);
                break;
            case R.id.ll_legal_provisions:
                //法律规定，隐私声明
                settingsPresenter.toLawAndPrivacy();
                break;
            case R.id.ll_about_us:
                //关于我们
                sta(this, AboutActivity.class);
                break;
            // A tap on the title runs the presenter's deliberate crash.
            case R.id.tv_title:
                //自定义崩溃测试
                settingsPresenter.doCrashTest();
                break;
        }
    }
}
