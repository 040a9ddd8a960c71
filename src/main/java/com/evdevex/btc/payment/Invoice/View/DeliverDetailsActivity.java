/*
 * Shows the tracking steps for one shipment. The courier name, code and tracking number come from
 * the launching intent. The name goes into the title, and the code and number go to
 * DeliverDetailsPresenter.loadDeliver. Rows live in a list that the adapter reads and getMlist
 * exposes, and flashList tells the adapter to redraw. Without extras the screen shows an error
 * message and closes.
 */
package com.evdevex.btc.payment.Invoice.View;

import android.os.Bundle;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evdevex.btc.R;
import com.evdevex.btc.bean.DeliverDetailsBean;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.payment.Invoice.Presenter.DeliverDetailsPresenter;

import java.util.ArrayList;
import java.util.List;

import utils.ui.adapter.CommonAdapter;
import utils.ui.adapter.ViewHolder;

public class DeliverDetailsActivity extends BActivity implements DeliverDetailsView {

    @ViewInject(R.id.lv_deliver)
    private ListView lv_deliver;
    private DeliverDetailsPresenter deliverDetailsPresenter;
    private List<DeliverDetailsBean> mlist;
    private CommonAdapter<DeliverDetailsBean> mAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deliver_details);
        // Injection binds lv_deliver from the layout, so it must follow setContentView and precede
        // init, which uses that list view.
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            String deliverName = bd.getString("deliverName");
            String deliverCode = bd.getString("deliverCode");
            String deliverNum = bd.getString("deliverNum");
            setBackFinish();
            setActivityTitle(getString(R.string.deliverDetails) + " (" + deliverName + ")");

            deliverDetailsPresenter = new DeliverDetailsPresenter(this, this);

            // The list and adapter are built and attached before loadDeliver is called, so
            // flashList has an adapter to notify.
            mlist = new ArrayList<>();
            mAdapter = new CommonAdapter<DeliverDetailsBean>(mlist, this, R.layout.item_deliver_details) {
                @Override
                public void convert(ViewHolder vh, final int position, final DeliverDetailsBean deliverDetailsBean) {
                    vh.setText(R.id.tv_time, deliverDetailsBean.getTime());
                    vh.setText(R.id.tv_msg, deliverDetailsBean.getMsg());
                }
            };
            lv_deliver.setAdapter(mAdapter);
            deliverDetailsPresenter.loadDeliver(deliverCode, deliverNum);
        } else {
            tt(getString(R.string.dataTranslateError));
            finish();
        }
    }

    public List<DeliverDetailsBean> getMlist() {
        return mlist;
    }

    @Override
    public void flashList() {
        mAdapter.notifyDataSetChanged();
    }
}
