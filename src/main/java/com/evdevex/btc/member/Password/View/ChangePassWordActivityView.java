package com.evdevex.btc.member.Password.View;

import com.evdevex.btc.core.BView;

/**
 * Description:修改密码界面接口
 */

public interface ChangePassWordActivityView extends BView{
}
