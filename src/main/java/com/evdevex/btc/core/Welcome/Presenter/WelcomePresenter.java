/*
 * Presenter for the welcome guide; it only passes the activity to BPresenter.
 */
package com.evdevex.btc.core.Welcome.Presenter;

import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.BPresenter;

public class WelcomePresenter extends BPresenter {

    public WelcomePresenter(BActivity activity) {
        super(activity);
    }
}
