/*
 * Registration model that hands its presenter to BModel and also assigns it to mPresenter, with no
 * other behaviour.
 */
package com.evdevex.btc.member.Register.Model;

import com.evdevex.btc.core.BModel;
import com.evdevex.btc.member.Register.Presenter.RegisterPresenter;

public class RegisterModel extends BModel {

    private RegisterPresenter mpresenter;

    public RegisterModel(RegisterPresenter registerPresenter) {
        super(registerPresenter);
        mPresenter = registerPresenter;
    }
}
