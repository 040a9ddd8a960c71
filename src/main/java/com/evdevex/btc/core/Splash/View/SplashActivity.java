/*
 * Runs the launch screen: it stores the screen size once and requests a permission check from
 * SplashPresenter on every onStart. initData then prepares the app's storage and picks the next
 * step. If mock location is on, it shows a dialog and stops. Otherwise it opens the welcome guide
 * on first run, or asks the presenter for a version check. A double back press within two seconds
 * ends the app.
 */
package com.evdevex.btc.core.Splash.View;

import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evdevex.btc.R;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.BApp;
import com.evdevex.btc.core.Splash.Presenter.SplashPresenter;
import com.evdevex.btc.core.Welcome.View.WelcomeActivity;

import java.io.File;
import java.io.IOException;

import utils.FileUtil;
import utils.Inf;
import utils.LocationUtil;
import utils.LogUtilsCustoms;
import utils.PhoneInformationUtil;

/**
 * Describe：启动页面
 *
 */
public class SplashActivity extends BActivity implements SplashView {
    private SplashPresenter splashPresenter;
    @ViewInject(R.id.tv_version_name)        private TextView tv_version_name;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; zero means none yet,
     * so the first press always shows the toast.
     */
    private long       exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        splashPresenter = new SplashPresenter(this, this);

        //保存并获取当前手机屏幕的宽和高
        if (sp.getScreen_w() == 0 || sp.getScreen_h() == 0) {
            Point size = PhoneInformationUtil.getInstance().getScreen(this);
            sp.setScreen_w(size.x);
            sp.setScreen_h(size.y);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtilsCustoms.e(getClassTag(), "onStart");
        // Runs on every onStart, including a return from another screen, not only on first
        // creation.
        splashPresenter.checkPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtilsCustoms.e(getClassTag(), "onResume");
    }

    /**
     * Nothing in this class calls initData; it is public through SplashView, and the presenter was
     * given this activity as that view.
     */
    @Override
    public void initData() {
        LogUtilsCustoms.i(getClassTag(), "initData");
        tv_version_name.setText("V" + PhoneInformationUtil.getInstance().getVersionName());

        //处理删除老版本数据逻辑
        if (sp.getFirstInstall()) {
            // Wipes the whole root before the loop below recreates the directories, so this order
            // must be kept or the new folders would be deleted.
            FileUtil.getInstance().deleteDir(app.getRoot());
            sp.setFirstInstall(false);
        }
        //创建应用所需的目录
        for (int i = 0; i < app.getPaths().length; i++) {
            File file = new File(app.getPaths()[i]);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        // The name is joined by plain concatenation, so the file lands inside the root only if
        // getRoot ends with a separator.
        File noMediaFile = new File(app.getRoot() + ".nomedia");
        if (!noMediaFile.exists()) {
            //新建一个.nomedia文件
            try {
                noMediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //如果安装并打开了虚拟定位软件
        if (LocationUtil.getInstance().isMockLocationOpen(this)) {
            splashPresenter.showTipsDialog("", getString(R.string.hasOpenMockLocation), 1, false, Inf.changeDialogButtonText + "," + getString(R.string.toClose), "mockLocation", "");
        }
        //没有打开虚拟定位软件
        else {
            if (sp.getFirstRun()) { // 如果是第一次启动应用
                // 设置第一次启动标志为false
                sp.setFirstRun(false);
                // 跳转到欢迎页面
                sta(this, WelcomeActivity.class);

            } else {
                // 检查版本
                splashPresenter.checkVersion(true, false, "");
            }
        }
    }

    /**
     * Describe：监听物理返回键
     *
     * @param keyCode int类型
     * @param event   KeyEvent类型
     * @return true false
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Example: a press at 10000 ms with exitTime 0 shows the toast and sets exitTime to
            // 10000; a press at 11500 is only 1500 ms later and exits. A gap of exactly 2000 ms
            // also exits, because the test is strictly greater.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                tt(getResources().getString(R.string.clickOnceMoreToExit) + "\"" + getResources().getString(R.string.app_name) + "\"");
                exitTime = System.currentTimeMillis();
            } else {
                //如果正在下载文件，按下返回键不结束程序
                if (sp.isDownloadingFile()) return super.onKeyDown(keyCode, event);
                else BApp.getInstance().finish();
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
