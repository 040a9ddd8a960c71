/*
 * Presenter for the welcome fragments; it only passes the fragment to BPresenter.
 */
package com.evdevex.btc.core.Welcome.Presenter;

import com.evdevex.btc.core.BFragment;
import com.evdevex.btc.core.BPresenter;

public class WelcomeFragmentPresenter extends BPresenter {

    public WelcomeFragmentPresenter(BFragment bFragment) {
        super(bFragment);
    }
}
