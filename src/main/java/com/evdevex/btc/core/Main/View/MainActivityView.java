/*
 * Main activity view contract; declares nothing beyond BView.
 */
package com.evdevex.btc.core.Main.View;

import com.evdevex.btc.core.BView;

public interface MainActivityView extends BView {
}
