/*
 * Shows the charging verify code and the entry and exit station names passed in the Bundle built
 * by ScannerPresenter. tv_close drives a two-tap flow. The first tap swaps the code for a success
 * message in theme blue on a transparent background and relabels the button. The second tap closes
 * the screen.
 */
package module.scanner.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evdevex.btc.R;
import com.evdevex.btc.core.BActivity;

public class ScanChargeSuccessActivity extends BActivity implements View.OnClickListener {
    @ViewInject(R.id.tv_tips)
    private TextView tv_tips;
    @ViewInject(R.id.tv_close)
    private TextView tv_close;
    @ViewInject(R.id.tv_en_station_name)
    private TextView tv_en_station_name;
    @ViewInject(R.id.tv_ex_station_name)
    private TextView tv_ex_station_name;
    //step==2 显示tipsCode，step==1 显示成功提示
    private int step = 0;
    private String tipsCode = "";
    private String en_station_name = "";
    private String ex_station_name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_charge_success);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        setBackFinish();
        setActivityTitle(getResources().getString(R.string.scanSuccess));
        tv_close.setOnClickListener(this);

        //读取扫码结果
        Bundle bd = getIntent().getExtras();
        // Without extras, step stays 0. Neither branch in onClick matches 0, so tv_close does
        // nothing.
        if (bd != null) {
            step = 2;
            tipsCode = bd.getString("tipsCode");
            en_station_name = bd.getString("en_station_name");
            ex_station_name = bd.getString("ex_station_name");
            tv_tips.setText(tipsCode);
            // The names are appended after label strings. A key missing from the Bundle yields
            // null from getString, which string concatenation prints as "null".
            tv_en_station_name.setText(getString(R.string.stationIn_) + en_station_name);
            tv_ex_station_name.setText(getString(R.string.stationOut_) + ex_station_name);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_close:
                // step counts down from 2 to 1 on the first tap, so the second tap reaches the
                // finish branch.
                if (step == 2) {
                    //改界面换为成功
                    tv_tips.setText(getString(R.string.sendScanChargeMsgSuccess));
                    tv_tips.setTextColor(getResources().getColor(R.color.themeBlue));
                    tv_tips.setBackgroundColor(getResources().getColor(R.color.transparent));
                    tv_close.setText(getString(R.string.close));
                    step--;
                } else if (step == 1) {
                    finish();
                }
                break;
        }
    }
}
