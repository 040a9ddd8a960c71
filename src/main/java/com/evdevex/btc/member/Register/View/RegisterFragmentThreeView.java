package com.evdevex.btc.member.Register.View;

import com.evdevex.btc.core.BView;

/**
 * Callback the step-three presenter uses to show the chosen plate prefix.
 */
public interface RegisterFragmentThreeView extends BView{
    void updateShortHand(String shortHand);//更新车牌号简写
}
