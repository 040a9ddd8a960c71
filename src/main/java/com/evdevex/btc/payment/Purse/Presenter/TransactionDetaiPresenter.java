/*
 * Loads the user's trade history page by page and flattens it into the list that the detail
 * activity shows. Three entry points send the same "tradeQuery" request and tag it with an extra
 * string: empty for a first load, "1" for a refresh, "0" for loading more. dealJsonObject uses
 * that tag to decide whether to clear the list, how to move the paging cursor, and which toast to
 * show when nothing comes back. The list is shared with the activity through getMlist, so filling
 * it here and then calling freshBalanceListView is what updates the screen.
 */
package com.evdevex.btc.payment.Purse.Presenter;

import com.evdevex.btc.R;
import com.evdevex.btc.bean.TradeQueryBean;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.BPresenter;
import com.evdevex.btc.payment.Purse.View.TransactionDetailActivity;
import com.evdevex.btc.payment.Purse.View.TransactionDetailActivityView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.Inf;

public class TransactionDetaiPresenter extends BPresenter {

    private TransactionDetailActivityView mView;

    public TransactionDetaiPresenter(BActivity activity, TransactionDetailActivityView mView) {
        super(activity, mView);
        this.mView = mView;
    }

    /**
     * min_object_id is the paging cursor: the smallest object id received so far, sent back by
     * getTradeQueryLoadmore to ask for older trades.
     */
    private int pageSize = 10;
    private int max_object_id = 0;
    private int min_object_id = 0;


    //tradeQuery
    public void getTradeQuery() {
        initBmap();
        bMap.put("page_size", pageSize);
        doPost(Inf.tradeQuery, bMap, true, true, "tradeQuery", "");
    }

    public void getTradeQueryRefresh() {
        initBmap();
        bMap.put("page_size", pageSize);
        doPost(Inf.tradeQuery, bMap, true, false, "tradeQuery", "1");
    }

    /**
     * The only request that sends the cursor; the "0" tag makes the answer append to the list and
     * keep the older cursor in play.
     */
    public void getTradeQueryLoadmore() {
        initBmap();
        bMap.put("min_object_id", min_object_id);
        bMap.put("page_size", pageSize);
        doPost(Inf.tradeQuery, bMap, true, false, "tradeQuery", "0");
    }

    private List<TradeQueryBean> mlist;

    /**
     * Borrows the activity's own list on first use, so this presenter works only with a
     * TransactionDetailActivity and every clear or add here changes what that activity holds.
     */
    public List<TradeQueryBean> getMlist() {
        if (mlist == null) {
            mlist = ((TransactionDetailActivity) getActivity()).getMlist();
        }
        return mlist;
    }

    @Override
    public void dealJsonObject(JSONObject result, String oid, Object extraStr) {
        super.dealJsonObject(result, oid, extraStr);
        if (result != null) {
            String msg = result.optString("msg");
            int code = result.optInt("code");
            ttBaseCodeAndOid(code, msg, oid);
            if (code == 0) {
                if (oid.equals("tradeQuery")) {
                    JSONObject data = result.optJSONObject("data");
                    if (data != null) {
                        // A first load or a refresh takes the cursor from its answer alone.
                        if (!extraStr.toString().equals("0")) min_object_id = 0;
                        // For a load-more answer the cursor keeps the smaller of the old and new
                        // ids: old 40 with answer 30 gives 30, while an answer of 0 or none keeps
                        // 40. A first load or refresh has already zeroed it, so the answer's value
                        // is taken as is.
                        int min = data.optInt("min_object_id", 0);
                        if (min_object_id != 0) {
                            if (min == 0) {
                                min = min_object_id;
                            } else {
                                min = Math.min(min, min_object_id);
                            }
                        }
                        min_object_id = min;

                        JSONArray jsaPerMonth = data.optJSONArray("tradesPerMonth");
                        if (jsaPerMonth != null) {
                            // A refresh or first load replaces the list; a load-more answer falls
                            // through to the loop and appends.
                            if (extraStr.toString().equals("1")) {
                                getMlist().clear();
                                if (jsaPerMonth.length() == 0) tt(getActivity().getString(R.string.noMoreNewData));
                            } else if (extraStr.toString().equals("")) {
                                getMlist().clear();
                            }

                            for (int i = 0; i < jsaPerMonth.length(); i++) {
                                JSONObject jobPerMonth = jsaPerMonth.optJSONObject(i);
                                String monthDateCache = jobPerMonth.optString("month");
                                String monthDate = "";
                                // A six-character month value is split into its first four and
                                // last two characters with the localised year and month words
                                // between; any other length leaves the label empty.
                                if (monthDateCache.length() == 6) {
                                    monthDate = monthDateCache.substring(0, 4) + getString(R.string.year) + monthDateCache.substring(4, 6) + getString(R.string.month);
                                }
                                JSONArray jsaTrades = jobPerMonth.optJSONArray("trades");
                                if (jsaTrades != null) {
                                    for (int j = 0; j < jsaTrades.length(); j++) {
                                        // Entries that are not JSON objects are skipped, so the
                                        // list can hold fewer trades than the array has.
                                        JSONObject jobOne = jsaTrades.optJSONObject(j);
                                        if (jobOne != null) {
                                            TradeQueryBean tradeBean = new TradeQueryBean();
                                            tradeBean.setObject_id(jobOne.optString("object_id"));
                                            tradeBean.setAmount(jobOne.optString("amount"));
                                            tradeBean.setOut_trade_no(jobOne.optString("out_trade_no"));
                                            tradeBean.setBalance(jobOne.optString("balance"));
                                            tradeBean.setTrade_time(jobOne.optString("trade_time"));
                                            tradeBean.setTrade_type(jobOne.optString("trade_type"));
                                            // A missing type name shows the localised unknown
                                            // text, and a missing status counts as 0.
                                            tradeBean.setTrade_type_name(jobOne.optString("trade_type_name", getString(R.string.notKnow)));
                                            tradeBean.setStatus(jobOne.optInt("status", 0));
                                            tradeBean.setRemark(jobOne.optString("remark"));
                                            tradeBean.setMonth(monthDate);
                                            getMlist().add(tradeBean);
                                        }
                                    }
                                }
                            }
                            mView.freshBalanceListView();
                        } else {
                            // With no "tradesPerMonth" array the list is left as it was and the
                            // tag chooses the message: no older data, no newer data, or no data at
                            // all.
                            if (extraStr.toString().equals("0")) {
                                tt(getActivity().getString(R.string.noMoreData));
                            } else if (extraStr.toString().equals("1")) {
                                tt(getActivity().getString(R.string.noMoreNewData));
                            } else {
                                tt(getActivity().getString(R.string.noDataNow));
                            }
                            mView.freshBalanceListView();
                        }
                    }
                }
            } else {
                mView.freshBalanceListView();
            }
        } else {
            mView.freshBalanceListView();
        }
    }
}
