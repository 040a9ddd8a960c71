package com.evdevex.btc.member.RealNameAuthentication.View;

import com.evdevex.btc.core.BView;

/**
 * Description:实名认证界面接口
 */

public interface RealNameAuthenticationView extends BView {
}
