/*
 * View contract that lets SplashPresenter trigger the splash data setup.
 */
package com.evdevex.btc.core.Splash.View;

import com.evdevex.btc.core.BView;

public interface SplashView extends BView {

    void initData();
}
