/*
 * Lists the user's past invoice requests, with pull-to-refresh and load-more on the RefreshLayout.
 * The presenter loads data into the list exposed by getMlist and calls flashList, which redraws,
 * decides whether load-more stays enabled and ends both refresh animations. Tapping a row opens
 * InvoiceDetailsActivity with that bean under "history". A refreshActivityView call with id
 * "InvoiceHistory" reloads from the start.
 */
package com.evdevex.btc.payment.Invoice.View;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evdevex.btc.R;
import com.evdevex.btc.bean.InvoiceHistoryBean;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.payment.Invoice.Presenter.InvoiceHistoryPresenter;

import java.util.ArrayList;
import java.util.List;

import utils.LogUtilsCustoms;
import utils.UIOperateTools;
import utils.ui.adapter.CommonAdapter;
import utils.ui.adapter.ViewHolder;
import utils.ui.view.RefreshLayoutView.RefreshLayout;

/**
 选购发票－－历史记录界面
 **/

public class InvoiceHistoryActivity extends BActivity implements InvoiceHistoryView, RefreshLayout.HRefreshLayoutListener,AdapterView.OnItemClickListener {
    private InvoiceHistoryPresenter invoiceHistoryPresenter;
    @ViewInject(R.id.lv_invoice_history)
    private ListView lv_invoice_history;
    @ViewInject(R.id.fl_invoice_history)
    RefreshLayout refreshLayout;
    @ViewInject(R.id.tv_postage)
    private TextView tv_postage;
    private List<InvoiceHistoryBean> mlist;
    private CommonAdapter<InvoiceHistoryBean> mAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_history);
        ViewUtils.inject(this);
        init();
    }


    private void init() {
        setBackFinish();
        setActivityTitle(getString(R.string.historyOfMakeOutInvoice));
        invoiceHistoryPresenter= new InvoiceHistoryPresenter(this,this);
        // Routes pull gestures to onRefresh and onLoadMore, which call the presenter's refresh and
        // load-more requests.
        refreshLayout.setRefreshLayoutListener(this);
        mlist=new ArrayList<>();
        mAdapter=new CommonAdapter<InvoiceHistoryBean>(mlist,this, R.layout.item_invoice_history) {
            @Override
            public void convert(ViewHolder vh, int position, InvoiceHistoryBean invoiceHistoryBean) {
                vh.setText(R.id.tv_time,invoiceHistoryBean.getApply_time());
                // The format strings take the money and the record count. changeTVcolor then
                // colours part of each text orange, using the offsets 5,-1 and 3,-3.
                vh.setText(R.id.tv_total_money,String.format(getString(R.string.totalMoneyOfInvoice),invoiceHistoryBean.getMoney()));
                vh.setText(R.id.tv_drive_record_count,String.format(getString(R.string.includeDriveRecordCount),invoiceHistoryBean.getDriveRecordCount()));
                vh.setText(R.id.tv_receiver,":"+invoiceHistoryBean.getReceiver());
                UIOperateTools.getInstance().changeTVcolor(vh.getView(R.id.tv_total_money),5,-1,getResources().getColor(R.color.orange));
                UIOperateTools.getInstance().changeTVcolor(vh.getView(R.id.tv_drive_record_count),3,-3,getResources().getColor(R.color.orange));
            }
        };
        lv_invoice_history.setAdapter(mAdapter);
        lv_invoice_history.setOnItemClickListener(this);
        invoiceHistoryPresenter.getInvoiceHistory();

    }
    public List<InvoiceHistoryBean> getMlist() {
        return mlist;
    }
    @Override
    public void flashList() {
        LogUtilsCustoms.i(getClassTag(),"li"+getMlist().size());
        mAdapter.notifyDataSetChanged();
        // Load-more is turned off when the whole list fits on screen. For example, with 5 rows
        // where positions 0 to 4 are all visible, the last position 4 equals size-1, so loading is
        // disabled.
        if (lv_invoice_history.getFirstVisiblePosition() == 0 && lv_invoice_history.getLastVisiblePosition() == mlist.size() - 1) {
            refreshLayout.setLoadEnable(false);
        } else {
            refreshLayout.setLoadEnable(true);
        }
        // Both finish calls run every time, whichever gesture started the load.
        refreshLayout.finishPullRefresh();
        refreshLayout.finishPullLoad();
    }

    @Override
    public void onRefresh() {
        invoiceHistoryPresenter.getInvoiceHistoryRefresh();
    }

    @Override
    public void onLoadMore() {
        invoiceHistoryPresenter.getInvoiceHistoryLoadmore();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Bundle bd=new Bundle();
        // The bean is passed as a Serializable under "history", the key InvoiceDetailsActivity
        // reads.
        bd.putSerializable("history",mlist.get(position));
        staWBd(this,InvoiceDetailsActivity.class,bd);
    }

    @Override
    public void refreshActivityView(String oid, Object extraObject) {
        super.refreshActivityView(oid, extraObject);
        // Only this id triggers a reload; every other id is handled only by the superclass.
        if (oid.equals("InvoiceHistory"))
            invoiceHistoryPresenter.getInvoiceHistoryRefresh();
    }
}
