/*
 * Callbacks that MainActivityIndexFragment implements and hands to its presenter: stop the
 * spinner, redraw the cars, repaint the header and set the tip.
 */
package com.evdevex.btc.core.Main.View;

import com.evdevex.btc.core.BView;

public interface MainActivityIndexFragmentView extends BView{
    /**
     * 停止刷新
     */
    void stopRefresh();

    /**
     * 更新汽车数据
     */
    void freshCarListView();

    /**
     * 更新界面基本信息
     */
    void freshInfo();

    /**
     * 更新提示
     */
    void updateTips(String text);
}
