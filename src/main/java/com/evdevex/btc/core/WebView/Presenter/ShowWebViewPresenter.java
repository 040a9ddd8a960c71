/*
 * Presenter for the web page screen; it adds nothing to BPresenter.
 */
package com.evdevex.btc.core.WebView.Presenter;

import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.BPresenter;

public class ShowWebViewPresenter extends BPresenter {

    public ShowWebViewPresenter(BActivity activity) {
        super(activity);
    }
}
