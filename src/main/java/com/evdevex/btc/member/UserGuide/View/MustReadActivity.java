/*
 * Shows a paged guide of images stored in assets under mustRead/<manufacturer>, one page per file
 * in that folder, with a row of dots and a button. init lists the folder to get pageCount, builds
 * MustReadAdapter, and showPager redraws the dots and button text on every page change. curPager,
 * set only by showPager, tells the button whether to advance. On the last page the button calls
 * setHasReadMustRead(true), then for one manufacturer value opens a settings screen in another
 * app; otherwise it closes this screen.
 */
package com.evdevex.btc.member.UserGuide.View;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evdevex.btc.R;
import com.evdevex.btc.core.BActivity;

import java.io.IOException;

import utils.PhoneInformationUtil;
import utils.ui.adapter.MustReadAdapter;

public class MustReadActivity extends BActivity implements ViewPager.OnPageChangeListener {

    @ViewInject(R.id.vp_must_read)
    private ViewPager vp_must_read;//  上方的viewPager
    @ViewInject(R.id.ll_dot)
    private LinearLayout ll_dot;//  显示当前ViewPager展示页面的点点
    @ViewInject(R.id.tv_ok)
    private TextView tv_ok;//  下一步


    /**
     * Empty until init runs; the same value names the asset subfolder, is passed to the adapter
     * and picks the branch in onClick.
     */
    private String phoneBuilder = "";//  手机厂商

    private int curPager = 0;//  当前的位置
    private int pageCount = 0;//  viewPager的数量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_must_read);
        ViewUtils.inject(this);
        init();
    }

    /**
     * 初始化
     */
    private void init(){
        setBackFinish();
        setActivityTitle(getString(R.string.user)+getString(R.string.mustRead));

        phoneBuilder = PhoneInformationUtil.getInstance().getPhoneBuilder();
        try {
            // An IOException here skips the adapter and dot setup entirely, leaving pageCount at 0
            // and the pager empty.
            String[] fileNames = getAssets().list("mustRead/" + phoneBuilder);
            pageCount = fileNames.length;
            vp_must_read.setAdapter(new MustReadAdapter(this.getSupportFragmentManager(), this, phoneBuilder, pageCount));
            vp_must_read.setOnPageChangeListener(this);
            vp_must_read.setCurrentItem(0);
            // Called directly because setting item 0 on a pager already at 0 may not fire
            // onPageSelected, and the dots and button text must still be drawn once.
            showPager(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        showPager(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    @OnClick({R.id.tv_ok})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.tv_ok:
                // With pageCount 3, taps on pages 0 and 1 advance; on page 2 the else branch runs.
                if(curPager < pageCount - 1){
                    vp_must_read.setCurrentItem(curPager + 1);
                }else{
                    sp.setHasReadMustRead(true);
                    //  直接跳转到手机后台保护设置
                    switch (phoneBuilder){
                        case "Xiaomi":
                            // This branch launches an explicit component of another app and does
                            // not finish this activity; any other manufacturer value only
                            // finishes.
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            ComponentName cn = new ComponentName("com.miui.powerkeeper","com.miui.powerkeeper.ui.HiddenAppsContainerManagementActivity");
                            intent.setComponent(cn);
                            startActivity(intent);
                            break;
                        default:
                            finish();
                            break;
                    }
                }
                break;
        }
    }

    private void showPager(int currentPage){
        curPager = currentPage;
        // All dots are removed and rebuilt on each call, so the row always has exactly pageCount
        // dots with only the current one using pic_circular; sizes and margins are raw pixels.
        ll_dot.removeAllViews();
        for(int index=0;index<pageCount;index++){
            ImageView imageView = new ImageView(this);
            imageView.setMinimumHeight(10);
            imageView.setMinimumWidth(10);
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(20, 20);
            lp1.setMargins(8, 0, 8, 0);
            imageView.setLayoutParams(lp1);
            if(currentPage == index){
                imageView.setImageDrawable(this.getResources().getDrawable(R.mipmap.pic_circular));
            }else{
                imageView.setImageDrawable(this.getResources().getDrawable(R.mipmap.pic_circular2));
            }
            ll_dot.addView(imageView);
        }
        // When pageCount is 0, page 0 is not equal to -1, so the button shows "next".
        if(currentPage == pageCount - 1){
            tv_ok.setText(getString(R.string.iKnow));
        }else{
            tv_ok.setText(getString(R.string.next));
        }

    }

}
