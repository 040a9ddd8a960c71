/*
 * Callback the guide presenter uses to tell its view that the list has changed.
 */
package com.evdevex.btc.member.UserGuide.View;

import com.evdevex.btc.core.BView;

public interface UserGuideView extends BView {


    void refresh();
}
