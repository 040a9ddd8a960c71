/*
 * Single callback its presenter uses to repaint the personal-center header.
 */
package com.evdevex.btc.core.Main.View;

import com.evdevex.btc.core.BView;

public interface MainActivityPersonalCenterFragmentView extends BView {
    /**
     * 更新界面基本信息
     */
    void freshInfo();
}
