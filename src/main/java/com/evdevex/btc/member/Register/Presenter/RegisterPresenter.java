/*
 * Activity-level registration presenter that only forwards the activity and view to BPresenter,
 * adding no logic.
 */
package com.evdevex.btc.member.Register.Presenter;

import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.BPresenter;
import com.evdevex.btc.core.BView;

public class RegisterPresenter extends BPresenter {

    public RegisterPresenter(BActivity activity, BView mView) {
        super(activity, mView);
    }
}
