/*
 * Lets the user pick trip orders to invoice and totals the choice. init builds an adapter over
 * mlist, which InvoicePresenter fills through getMlist, and starts the first query;
 * pull-to-refresh and load more call the presenter's other two queries. Each answer ends in
 * flashList, which updates the postage label from sp, recomputes the totals, turns load more on or
 * off and ends both pull states. Next passes the total and the selected ids to the address step
 * for a result. This screen closes when that step reports success.
 */
package com.evdevex.btc.payment.Invoice.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evdevex.btc.R;
import com.evdevex.btc.bean.InvoiceBean;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.payment.Invoice.Presenter.InvoicePresenter;

import java.util.ArrayList;
import java.util.List;

import utils.Inf;
import utils.LogUtilsCustoms;
import utils.UIOperateTools;
import utils.ui.adapter.CommonAdapter;
import utils.ui.adapter.ViewHolder;
import utils.ui.view.RefreshLayoutView.RefreshLayout;

public class InvoiceActivity extends BActivity implements
        InvoiceView,
        RefreshLayout.HRefreshLayoutListener,
        View.OnClickListener {

    @ViewInject(R.id.lv_drive_record)
    private ListView lv_drive_record;

    @ViewInject(R.id.fl_drive_record)
    RefreshLayout refreshLayout;

    @ViewInject(R.id.cb_select_all)
    private CheckBox cb_select_all;

    @ViewInject(R.id.tv_total_money)
    private TextView tv_total_money;

    @ViewInject(R.id.tv_selected_count)
    private TextView tv_selected_count;

    @ViewInject(R.id.tv_postage)
    private TextView tv_postage;

    private InvoicePresenter invoicePresenter;
    private List<InvoiceBean> mlist;
    private CommonAdapter<InvoiceBean> mAdapter;
    /**
     * Mirrors whether every row is checked. The select-all row flips it, and calculateTotal
     * recomputes it.
     */
    private boolean isSelectedAll = false;
    /**
     * Recomputed from scratch by calculateTotal and never updated incrementally.
     */
    private double totalMoney = 0;
    private int selectedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        setBackFinish();
        setActivityTitle(getString(R.string.makeOutInvoice));
        setActivityTitleRight(getString(R.string.historyOfMakeOutInvoice));
        invoicePresenter = new InvoicePresenter(this, this);
        refreshLayout.setRefreshLayoutListener(this);

        // Must exist before getInvoiceQuery, since the presenter writes rows into this same list.
        mlist = new ArrayList<>();
        mAdapter = new CommonAdapter<InvoiceBean>(mlist, this, R.layout.item_make_out_invoice) {
            @Override
            public void convert(final ViewHolder vh, int position, final InvoiceBean invoiceBean) {
                vh.setText(R.id.tv_month, invoiceBean.getMonth());
                vh.setText(R.id.tv_en_time, invoiceBean.getEn_time());
                vh.setText(R.id.tv_en_station_name, invoiceBean.getEn_station_name());
                vh.setText(R.id.tv_ex_station_name, invoiceBean.getEx_station_name());
                vh.setText(R.id.tv_pay_money, String.valueOf(invoiceBean.getOrderPay()));
                vh.setText(R.id.tv_car_num, invoiceBean.getCar_plate());
                // 同月记录只在第一条显示月份
                if (position == 0) {
                    vh.getView(R.id.tv_month).setVisibility(View.VISIBLE);
                } else {
                    if (mlist.get(position - 1).getMonth().equals(invoiceBean.getMonth())) {
                        vh.getView(R.id.tv_month).setVisibility(View.GONE);
                    } else {
                        vh.getView(R.id.tv_month).setVisibility(View.VISIBLE);
                    }
                }
                // The checkbox is set from the bean on every bind, so a recycled row view never
                // keeps another row's tick.
                vh.<CheckBox>getView(R.id.cb_item_invoice).setChecked(invoiceBean.isChecked());
                vh.getView(R.id.ll_item_invoice).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggling the bean, not only the checkbox, keeps the selection in the
                        // data so that calculateTotal and getSelectedIds see it.
                        invoiceBean.setChecked(!invoiceBean.isChecked());
                        vh.<CheckBox>getView(R.id.cb_item_invoice).setChecked(invoiceBean.isChecked());
                        calculateTotal();
                    }
                });
            }
        };
        lv_drive_record.setAdapter(mAdapter);
        tv_selected_count.setText(String.valueOf(0));
        tv_total_money.setText(String.format(getString(R.string.TripTotalMoney), totalMoney));
        invoicePresenter.getInvoiceQuery();
    }

    public List<InvoiceBean> getMlist() {
        return mlist;
    }

    @OnClick({R.id.ll_select_all, R.id.tv_next, R.id.tv_title_right})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_select_all:
                isSelectedAll = !isSelectedAll;
                changeAll(isSelectedAll);
                break;
            case R.id.tv_next:
                // Next needs at least one checked row.
                if (selectedCount == 0) {
                    tt(getString(R.string.pleaseChooseOneRecordAtLeast));
                } else {
                    Bundle bd = new Bundle();
                    //发票金额
                    bd.putDouble("invoice_money", totalMoney);
                    //订单ID
                    bd.putString("ids", getSelectedIds());
                    // Started for a result under requestCodeInvoiceStep1, which onActivityResult
                    // checks.
                    staWBdForResult(this, InvoiceChooseAddressActivity.class, bd, Inf.requestCodeInvoiceStep1);
                }
                break;
            case R.id.tv_title_right:
                sta(this, InvoiceHistoryActivity.class);
                break;
        }
    }

    /**
     * Sets every row to the given state. calculateTotal then refreshes the counts and the list.
     */
    private void changeAll(boolean selectedOfNo) {
        for (int i = 0; i < mlist.size(); i++) {
            mlist.get(i).setChecked(selectedOfNo);
        }
        calculateTotal();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Inf.requestCodeInvoiceStep1) {
            // Only the success code from the later step closes this screen. Any other result
            // leaves the selection in place.
            if (resultCode == Inf.resultCodeFromInvoiceStep2Ok) {
                finish();
            }
        }
    }

    /**
     * Counts and sums the checked rows. With two rows checked at 12.5 and 7.5, the count is 2 and
     * the total 20.0.
     */
    @Override
    public void calculateTotal() {
        selectedCount = 0;
        totalMoney = 0;
        for (InvoiceBean ib : mlist) {
            if (ib.isChecked()) {
                selectedCount++;
                totalMoney += ib.getOrderPay();
            }
        }

        tv_selected_count.setText(String.valueOf(selectedCount));
        tv_total_money.setText(String.format(getString(R.string.TripTotalMoney), totalMoney));
        UIOperateTools.getInstance().changeTVcolor(tv_total_money, 1, -1, getResources().getColor(R.color.orange));
        // An empty list leaves select-all unchecked.
        cb_select_all.setChecked(mlist.size() == 0 ? false : selectedCount == mlist.size());
        isSelectedAll = selectedCount == mlist.size();

        // The notify redraws the rows so their checkboxes match the beans after select-all.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNetWorkDisableWhenDoingPost() {
        refreshLayout.finishPullRefresh();
        refreshLayout.finishPullLoad();
    }

    @Override
    public void flashList() {
        LogUtilsCustoms.i(getClassTag(), "li" + getMlist().size());
        tv_postage.setText("(" + String.format(getString(R.string.postageMoney), sp.getDeliverMoney()) + ")");//快递
        calculateTotal();
        // When row 0 and the last row are both on screen, the whole list fits and load more is
        // turned off. With six rows at positions 0 to 5 all visible, it is off.
        if (lv_drive_record.getFirstVisiblePosition() == 0 && lv_drive_record.getLastVisiblePosition() == (mlist.size() - 1)) {
            refreshLayout.setLoadEnable(false);
        } else {
            refreshLayout.setLoadEnable(true);
        }
        // Both pull states are ended whichever request answered.
        refreshLayout.finishPullRefresh();
        refreshLayout.finishPullLoad();
    }

    @Override
    public void onRefresh() {
        invoicePresenter.getInvoiceQueryRefresh();
    }

    @Override
    public void onLoadMore() {
        invoicePresenter.getInvoiceQueryLoadmore();
    }

    /**
     * Joins checked order ids with commas and strips the trailing one. Ids 11 and 12 give "11,12",
     * and no checked rows give "".
     */
    public String getSelectedIds() {
        String selectedIds = "";
        for (InvoiceBean ib : mlist) {
            if (ib.isChecked()) {
                selectedIds += ib.getOrderId() + ",";
            }
        }
        if (selectedIds.endsWith(",")) {
            selectedIds = selectedIds.substring(0, selectedIds.length() - 1);
        }
        return selectedIds;
    }
}
