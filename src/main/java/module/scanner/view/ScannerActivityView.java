/*
 * Screen callbacks, on top of BView, to restart scanning and prepare the camera view.
 */
package module.scanner.view;

import com.evdevex.btc.core.BView;

public interface ScannerActivityView extends BView {
    void resetScaner();

    void initCameraView();
}
