/*
 * Fixed success screen opened after a plain QR scan is accepted. Its only action, tv_know, closes
 * it.
 */
package module.scanner.view;

import android.os.Bundle;
import android.view.View;

import com.evdevex.btc.R;
import com.evdevex.btc.core.BActivity;

public class ScanSuccessActivity extends BActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_success);
        init();
    }

    private void init() {
        setBackFinish();
        setActivityTitle(getResources().getString(R.string.scanSuccess));
        // The button is looked up directly rather than injected, since it is the only view this
        // screen uses.
        findViewById(R.id.tv_know).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_know:
                finish();
                break;
        }
    }
}
