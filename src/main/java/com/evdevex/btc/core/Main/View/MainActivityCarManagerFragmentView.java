/*
 * Callbacks for the car manager screen: switching its page, redrawing either car list and stopping
 * the refresh spinners.
 */
package com.evdevex.btc.core.Main.View;

import com.evdevex.btc.core.BView;

/**
 * 负责当中管理控制的一些显示。
 */
 public interface MainActivityCarManagerFragmentView extends BView{

    void    changeView(int index);
    void    freshMyCarListView();
    void    freshOthersCarListView();
    void    stopRefresh();
}
