/*
 * Lists the user's transactions in a pull-to-refresh ListView. Rows come from mlist, which
 * getMlist exposes and the adapter is built over, and freshBalanceListView redraws after that list
 * changes. Pulling down, pulling up and refreshActivityView each hand off to the presenter's
 * refresh or load-more query. init starts the first query once the adapter is attached.
 */
package com.evdevex.btc.payment.Purse.View;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evdevex.btc.R;
import com.evdevex.btc.bean.TradeQueryBean;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.payment.Purse.Presenter.TransactionDetaiPresenter;

import java.util.ArrayList;
import java.util.List;

import utils.ui.adapter.CommonAdapter;
import utils.ui.adapter.ViewHolder;
import utils.ui.view.RefreshLayoutView.RefreshLayout;

public class TransactionDetailActivity extends BActivity
        implements TransactionDetailActivityView, RefreshLayout.HRefreshLayoutListener {

    @ViewInject(R.id.lv_purse) private ListView lv_purse;
    @ViewInject(R.id.fl_purse_record) RefreshLayout refreshLayout;
    @ViewInject(R.id.tv_no_data) private TextView tv_no_data;
    private CommonAdapter<TradeQueryBean> mAdapter;
    /**
     * The adapter is built over this instance, so rows must be changed in this same list for
     * notifyDataSetChanged to show them.
     */
    private List<TradeQueryBean> mlist;
    private TransactionDetaiPresenter transactionDetailPresenter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purse_list);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        setBackFinish();
        setActivityTitle(getString(R.string.transactionDetail));
        transactionDetailPresenter = new TransactionDetaiPresenter(this, this);
        refreshLayout.setRefreshLayoutListener(this);
        mlist = new ArrayList<TradeQueryBean>();

        mAdapter = new CommonAdapter<TradeQueryBean>(mlist, this, R.layout.item_purse_details) {
            @Override public void convert(ViewHolder vh, int position, TradeQueryBean tradeQueryBean) {
                vh.setText(R.id.tv_online_type, tradeQueryBean.getTrade_type_name());
                vh.setText(R.id.tv_month, tradeQueryBean.getMonth());
                // Trade type "1" marks money coming in, shown with "+" in green; any other type
                // gets "-" in red. For example, type "1" with amount "50" shows "+50".
                vh.setText(R.id.tv_trade_amount,
                                (tradeQueryBean.getTrade_type().equals("1")?"+":"-")
                                +tradeQueryBean.getAmount());
                vh.setTextColor(R.id.tv_trade_amount, getResources()
                        .getColor(tradeQueryBean.getTrade_type().equals("1") ?
                                R.color.green : R.color.red));
                // Status codes: 0 is in progress (red), 1 succeeded (green), 2 failed (red); any
                // other value shows the notKnow string and sets no color.
                if (tradeQueryBean.getStatus() == 0) {
                    vh.setText(R.id.tv_status, "交易中");
                    vh.setTextColor(R.id.tv_status, getResources()
                            .getColor(R.color.red));
                } else if (tradeQueryBean.getStatus() == 1) {
                    vh.setText(R.id.tv_status, "交易成功");
                    vh.setTextColor(R.id.tv_status, getResources()
                            .getColor(R.color.green));
                } else if (tradeQueryBean.getStatus() == 2) {
                    vh.setText(R.id.tv_status, "交易失败");
                    vh.setTextColor(R.id.tv_status, getResources()
                            .getColor(R.color.red));
                } else {
                    vh.setText(R.id.tv_status, getString(R.string.notKnow));
                }


                //判断当前页显示哪月的记录
                if (position == 0) {
                    vh.getView(R.id.tv_month).setVisibility(View.VISIBLE);
                } else if (mlist.get(position - 1).getMonth()
                        .equals(tradeQueryBean.getMonth())) {
                    vh.getView(R.id.tv_month)
                            .setVisibility(View.GONE);
                } else {
                    vh.getView(R.id.tv_month).setVisibility(View.VISIBLE);
                }

                vh.setText(R.id.tv_account_balance_s, tradeQueryBean.getBalance());

                vh.setText(R.id.tv_time, tradeQueryBean.getTrade_time());
            }
        };

        lv_purse.setAdapter(mAdapter);
        // The first load starts only after the adapter is attached, so its result can be drawn
        // through freshBalanceListView.
        transactionDetailPresenter.getTradeQuery();


    }

    public List<TradeQueryBean> getMlist() {
        return mlist;
    }

    /**
     * Redraws the rows, shows tv_no_data only for an empty list, and ends both the pull-refresh
     * and pull-load animations, whichever one started the query.
     */
    @Override public void freshBalanceListView() {
        mAdapter.notifyDataSetChanged();

        if (mlist.size() == 0) {
            tv_no_data.setVisibility(View.VISIBLE);
        }else{
            tv_no_data.setVisibility(View.GONE);
        }

        // When the first and last visible positions cover the whole list, every row already fits
        // on screen, so load-more is switched off; otherwise pulling up may fetch more.
        if(lv_purse.getFirstVisiblePosition()==0&&lv_purse.getLastVisiblePosition()==mlist.size()-1){
            refreshLayout.setLoadEnable(false);
        }else {
            refreshLayout.setLoadEnable(true);
        }

        refreshLayout.finishPullRefresh();
        refreshLayout.finishPullLoad();
    }

    @Override public void onRefresh() {
        // Pulling down reloads through the presenter's refresh query, while onLoadMore below uses
        // its load-more query.
        transactionDetailPresenter.getTradeQueryRefresh();
    }

    @Override public void onLoadMore() {
        transactionDetailPresenter.getTradeQueryLoadmore();
    }

    @Override
    public void refreshActivityView(String oid, Object extraObject) {
        // After the base handling, any refresh signal reloads the list whatever oid and
        // extraObject are.
        super.refreshActivityView(oid, extraObject);
        transactionDetailPresenter.getTradeQueryRefresh();
    }
}
