/*
 * Shows one invoice request passed in under the "history" extra: its apply date, receiver, mobile,
 * address, courier number and included orders. The orders go to the presenter's resolveList, which
 * works with the mlist exposed by getMlist and redraws through flashList. Courier fields decide
 * whether tapping the courier line or the title button opens DeliverDetailsActivity or only shows
 * a toast. Without any extras the screen shows an error toast and closes.
 */
package com.evdevex.btc.payment.Invoice.View;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evdevex.btc.R;
import com.evdevex.btc.bean.InvoiceBean;
import com.evdevex.btc.bean.InvoiceHistoryBean;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.payment.Invoice.Presenter.InvoiceDetailsPresenter;

import java.util.ArrayList;
import java.util.List;

import utils.ui.adapter.CommonAdapter;
import utils.ui.adapter.ViewHolder;

/**
 选购发票－－明细界面
 **/
public class InvoiceDetailsActivity extends BActivity implements InvoiceDetailsView, View.OnClickListener {
    private InvoiceDetailsPresenter invoiceDetailsPresenter;
    @ViewInject(R.id.lv_invoice_history)
    private ListView lv_invoice_history;
    @ViewInject(R.id.tv_num_of_deliver)
    private TextView tv_num_of_deliver;
    @ViewInject(R.id.tv_receiver)
    private TextView tv_receiver;
    @ViewInject(R.id.tv_mobile)
    private TextView tv_mobile;
    @ViewInject(R.id.tv_address)
    private TextView tv_address;
    @ViewInject(R.id.tv_date)
    private TextView tv_date;
    private List<InvoiceBean> mlist;
    private CommonAdapter<InvoiceBean> mAdapter;
    /**
     * The three courier fields start as "" and are overwritten from the history bean in init, then
     * forwarded in onClick.
     */
    private String deliverName="";
    private String deliverCode="";
    private String deliverNum="";
    /**
     * True when any courier field is non-empty; set in init and read by onClick to choose between
     * navigation and a toast.
     */
    private boolean isDeliverCheck=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_details);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        setBackFinish();
        setActivityTitle(getString(R.string.invoiceDetails));
        setActivityTitleRight(getString(R.string.deliverDetails));
        invoiceDetailsPresenter= new InvoiceDetailsPresenter(this,this);
        mlist=new ArrayList<>();
        mAdapter=new CommonAdapter<InvoiceBean>(mlist,this, R.layout.item_invoice_details) {
            @Override
            public void convert(ViewHolder vh, int position, InvoiceBean invoiceBean) {
                vh.setText(R.id.tv_en_time,invoiceBean.getEn_time());
                vh.setText(R.id.tv_en_station_name,invoiceBean.getEn_station_name());
                vh.setText(R.id.tv_ex_station_name,invoiceBean.getEx_station_name());
                // The order amount is shown with String.valueOf, without the money formatting used
                // on the address screen.
                vh.setText(R.id.tv_pay_money,String.valueOf(invoiceBean.getOrderPay()));
                vh.setText(R.id.tv_car_num,invoiceBean.getCar_plate());
            }
        };
        // The adapter is attached before resolveList runs, so a flashList call finds an adapter to
        // notify.
        lv_invoice_history.setAdapter(mAdapter);
        Bundle bd=getIntent().getExtras();
        if (bd!=null) {
            InvoiceHistoryBean ihb= (InvoiceHistoryBean) bd.getSerializable("history");
            if (ihb!=null) {
                tv_date.setText(ihb.getApply_time());
                deliverName=ihb.getDeliverName();
                deliverCode=ihb.getDeliverCode();
                deliverNum=ihb.getDeliverNum();
                // Example: name "", number "123", code "" gives true, and the line then reads "123
                // ()".
                isDeliverCheck=!deliverName.isEmpty()||!deliverNum.isEmpty()||!deliverCode.isEmpty();
                tv_num_of_deliver.setText(isDeliverCheck? deliverNum+" ("+ deliverName +")"
                        :getString(R.string.noDeliver));
                tv_receiver.setText(ihb.getReceiver());
                tv_mobile.setText(ihb.getReceiver_mobile());
                tv_address.setText(ihb.getAddress());

                invoiceDetailsPresenter.resolveList(ihb.getOrders());
            }
        }else {
            tt(getString(R.string.dataTranslateError));
            finish();
        }
    }
    public List<InvoiceBean> getMlist() {
        return mlist;
    }
    @Override
    public void flashList() {
        mAdapter.notifyDataSetChanged();
    }

    @OnClick({R.id.tv_num_of_deliver,R.id.tv_title_right})
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_num_of_deliver:
            // Both views share one action through the case fall-through.
            case R.id.tv_title_right:
                if (isDeliverCheck) {
                    Bundle bd = new Bundle();
                    // These three keys are what DeliverDetailsActivity is started with.
                    bd.putString("deliverNum", deliverNum);
                    bd.putString("deliverCode", deliverCode);
                    bd.putString("deliverName", deliverName);
                    staWBd(this, DeliverDetailsActivity.class, bd);
                }else
                    tt(getString(R.string.noDeliver));
                break;
        }
    }
}
