/*
 * Runs a first-launch guide whose page count is the number of root asset files with "welcome" in
 * their names. That count drives both the pager adapter and the row of indicator dots. On each
 * page change the dots are rebuilt, and a continue button appears only on the last page. Tapping
 * it closes the guide.
 */
package com.evdevex.btc.core.Welcome.View;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evdevex.btc.R;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.Welcome.Presenter.WelcomePresenter;

import java.io.IOException;

import utils.LogUtilsCustoms;
import utils.ui.adapter.WelcomeAdapter;

public class WelcomeActivity extends BActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    @ViewInject(R.id.vp_welcome)        private ViewPager   vp_welcome;
    @ViewInject(R.id.ll_dot)            private LinearLayout ll_dot;
    @ViewInject(R.id.iv_continue)       private ImageView    iv_continue;
    /**
     * Set once in init and read by showPager; it stays zero if listing the assets fails.
     */
    private int                          pageCount            = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置视图
        setContentView(R.layout.activity_welcome);
        // 注入
        ViewUtils.inject(this);
        // 初始化内容
        init();
    }

    /**
     * Describe：初始化内容
     */
    private void init() {
        new WelcomePresenter(this);
        try {
            // An empty path lists the top level of the app's assets folder.
            String[] fileNames = getAssets().list("");
            for (int i = 0; i < fileNames.length; i++) {
                LogUtilsCustoms.i(getClassTag(), "fileNames::" + fileNames[i]);
                // This is a substring match, so names such as "welcome_1.png" and "bg_welcome.jpg"
                // would both add a page.
                if (fileNames[i].contains("welcome")) {
                    pageCount++;
                    LogUtilsCustoms.i(getClassTag(), "ADDfileNames::" + fileNames[i]);
                }
            }
            // 给viewpager设置适配器
            vp_welcome.setAdapter(new WelcomeAdapter(getSupportFragmentManager(), this, pageCount));
            // 给ViewPager添加切换界面事件监听
            vp_welcome.setOnPageChangeListener(this);
            // 设置默认选中第一个图片
            vp_welcome.setCurrentItem(0);
            // 手动选中第一个界面
            showPager(0);
        } catch (IOException e) {
            // On failure no adapter is set, so the pager stays empty and no dots are drawn.
            e.printStackTrace();
        }
    }

    /**
     * Describe：实现ViewPager的滚动状态监听
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        showPager(position); // 设置界面及下方的点

    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    /**
     * Describe：手动选中界面
     *
     * @param current int类型的current
     */
    private void showPager(int current) {
        // 移除所有的点
        ll_dot.removeAllViews();
        // 遍历创建有多少个界面就应该有多少个点
        for (int j = 0; j < pageCount; j++) {
            ImageView iv = new ImageView(this); // 创建ImageView对象
            iv.setMinimumHeight(10);
            iv.setMinimumWidth(10);
            // Sizes and margins are raw pixels, not density-scaled.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
            params.setMargins(8, 0, 8, 0); // 设置点数间的左右间隔
            iv.setLayoutParams(params); // 将设定好参数对象设定为ImageView的参数
            // Example: with pageCount 3 and current 1, the dots are off, on, off.
            if (current == j) { // 当前选中界面
                iv.setImageDrawable(getResources().getDrawable(R.mipmap.pic_circular));
            } else {
                iv.setImageDrawable(getResources().getDrawable(R.mipmap.pic_circular2));
            }
            ll_dot.addView(iv); // 将iv添加到容器中
        }
        // 判断界面是否是最后一个界面
        if (current == pageCount - 1) {
            iv_continue.setVisibility(View.VISIBLE); // 显示按钮
        } else {
            iv_continue.setVisibility(View.INVISIBLE); // 隐藏按钮
        }
    }

    @Override
    @OnClick({R.id.iv_continue})
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击了进入按钮
            case R.id.iv_continue:
                // 结束引导界面进入应用界面
                finish();
                break;
        }
    }
}
