/*
 * View contract with one callback, flashList, which redraws the drive-record list after its data
 * changes.
 */
package com.evdevex.btc.core.Main.View;

import com.evdevex.btc.core.BView;

public interface DriveRecordItemFragmentView extends BView {
    void flashList();
}
