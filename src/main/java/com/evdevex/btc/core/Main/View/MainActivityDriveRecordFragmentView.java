/*
 * Callback for rebuilding the drive record pages from the current titles.
 */
package com.evdevex.btc.core.Main.View;

import com.evdevex.btc.core.BView;

public interface MainActivityDriveRecordFragmentView extends BView {

    void refreshAllCar();

}
