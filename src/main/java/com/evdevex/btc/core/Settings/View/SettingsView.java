/*
 * Empty view contract for the settings screen, adding nothing to BView.
 */
package com.evdevex.btc.core.Settings.View;

import com.evdevex.btc.core.BView;

public interface SettingsView extends BView {

}
