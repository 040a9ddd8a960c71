/*
 * Adds no methods; it only extends BView, the marker for views a BPresenter drives.
 */
package com.evdevex.btc.notification.SystemNotification.View;

import com.evdevex.btc.core.BView;

public interface SystemMsgDetailsView extends BView {
}
