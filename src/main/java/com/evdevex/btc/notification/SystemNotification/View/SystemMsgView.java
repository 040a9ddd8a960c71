/*
 * Callbacks SystemMsgPresenter uses to redraw the message list after a reload or after one
 * deletion.
 */
package com.evdevex.btc.notification.SystemNotification.View;

import com.evdevex.btc.core.BView;

/**
 * 系统消息View
 */
public interface SystemMsgView extends BView {

    void flashView();

    void flashDeleteView(int position);
}
