/*
 * Presenter for the message details screen; it only hands the activity and view to the base
 * presenter and adds no behaviour.
 */
package com.evdevex.btc.notification.SystemNotification.Presenter;

import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.BPresenter;
import com.evdevex.btc.core.BView;

/**
 * 消息详情Presenter
 */
public class SystemMsgDetailsPresenter extends BPresenter {

    public SystemMsgDetailsPresenter(BActivity activity, BView mView) {
        super(activity, mView);
    }
}
