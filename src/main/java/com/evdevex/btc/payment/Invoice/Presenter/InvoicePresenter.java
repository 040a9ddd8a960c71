/*
 * Loads the trip orders that can be invoiced, page by page, into the list that InvoiceActivity
 * shows. The first-load, refresh and load-more methods post the same query with tags "", "1" and
 * "0", and load more also sends the min_object_id cursor. dealJsonObject stores the courier fee in
 * sp, merges the cursor, clears the list on a first load or refresh, and adds one InvoiceBean per
 * order in each month with a display month. It then calls flashList. Network loss during a post is
 * forwarded to the view.
 */
package com.evdevex.btc.payment.Invoice.Presenter;

import com.evdevex.btc.R;
import com.evdevex.btc.bean.InvoiceBean;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.BPresenter;
import com.evdevex.btc.payment.Invoice.View.InvoiceActivity;
import com.evdevex.btc.payment.Invoice.View.InvoiceView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.DateUtil;
import utils.Inf;
import utils.LogUtilsCustoms;

public class InvoicePresenter extends BPresenter {

    private InvoiceView mView;
    /**
     * Same object as InvoiceActivity's mlist, which backs its adapter, so rows added here appear
     * once flashList notifies the adapter.
     */
    private List<InvoiceBean> mlist;
    private String pageSize = "10";
    private int max_object_id = 0;
    /**
     * Paging cursor, where 0 means none is held. Only getInvoiceQueryLoadmore sends it.
     */
    private int min_object_id = 0;

    public InvoicePresenter(BActivity act, InvoiceView view) {
        super(act, view);
        this.mView = view;
    }

    /**
     * Fetched lazily from the activity, whose init creates the list before calling
     * getInvoiceQuery. The cast requires an InvoiceActivity host.
     */
    public List<InvoiceBean> getMlist() {
        if (mlist == null) {
            mlist = ((InvoiceActivity) getActivity()).getMlist();
        }
        return mlist;
    }

    /**
     * First load uses tag "" and is the only request here that passes true as the fourth doPost
     * argument.
     */
    public void getInvoiceQuery() {
        initBmap();
        bMap.put("page_size", pageSize);// 每页记录数
        doPost(Inf.invoiceQuery, bMap, true, true, "invoiceQuery", "");
    }

    /**
     * Refresh uses tag "1", which restarts the cursor and clears the list once data arrives.
     */
    public void getInvoiceQueryRefresh() {
        LogUtilsCustoms.e(getClassTag(), "getInvoiceQueryRefresh");
        initBmap();
        bMap.put("page_size", pageSize);// 每页记录数
        doPost(Inf.invoiceQuery, bMap, true, false, "invoiceQuery", "1");
    }

    /**
     * Sends the cursor kept from earlier answers. The "0" tag makes the answer append rows and
     * merge the cursor with the stored one.
     */
    public void getInvoiceQueryLoadmore() {
        LogUtilsCustoms.e(getClassTag(), "getInvoiceQueryLoadmore");
        initBmap();
        bMap.put("min_object_id", min_object_id);
        bMap.put("page_size", pageSize);// 每页记录数
        doPost(Inf.invoiceQuery, bMap, true, false, "invoiceQuery", "0");
    }

    /**
     * InvoiceActivity answers this by finishing both its pull-refresh and pull-load states.
     */
    @Override
    public void onNetWorkDisableWhenDoingPost() {
        super.onNetWorkDisableWhenDoingPost();
        mView.onNetWorkDisableWhenDoingPost();
    }

    @Override
    public void dealJsonObject(JSONObject result, String oid, Object extraStr) {
        super.dealJsonObject(result, oid, extraStr);
        if (result != null) {
            String msg = result.optString("msg");
            // A missing code reads as 0 and is handled as success.
            int code = result.optInt("code");
            ttBaseCodeAndOid(code, msg, oid);
            if (code == 0) {
                if (oid.equals("invoiceQuery")) {
                    JSONObject jobData = result.optJSONObject("data");
                    if (jobData != null) {
                        // 快递
                        double deliverMoney = jobData.optDouble("courier", 0);
                        // The courier fee, 0 when absent, is saved in sp as a float.
                        // InvoiceActivity's flashList reads it back for the postage label.
                        sp.setDeliverMoney((float) deliverMoney);

                        // Same cursor merge as the history list: keep the smaller nonzero id, keep
                        // the old value when the response has 0, and take the response as is when
                        // no cursor is stored. A first load or a refresh takes it from its answer alone.
                        if (!extraStr.toString().equals("0")) min_object_id = 0;
                        int min = jobData.optInt("min_object_id", 0);
                        if (min_object_id != 0) {
                            if (min == 0) {// 本次未返回最小id时沿用原值
                                min = min_object_id;
                            } else {
                                min = Math.min(min, min_object_id);
                            }
                        }
                        // The value kept here is sent by the next load-more request.
                        min_object_id = min;
                        LogUtilsCustoms.e(getClassTag(), "min" + min_object_id);

                        JSONArray jsaPerMonth = jobData.optJSONArray("ordersPerMonth");
                        // The list is cleared only when this array is present. A refresh or first
                        // load without it keeps the old rows, and load more always appends.
                        if (jsaPerMonth != null) {
                            //清除
                            if (extraStr.toString().equals("1") ) {
                                //刷新
                                getMlist().clear();
                            } else if (extraStr.toString().equals("")) {
                                //首次加载
                                getMlist().clear();
                            }
                            for (int i = 0; i < jsaPerMonth.length(); i++) {
                                JSONObject jobPerMonth = jsaPerMonth.optJSONObject(i);
                                if (jobPerMonth != null) {
                                    JSONArray jsaOrders = jobPerMonth.optJSONArray("orders");
                                    //月份 yyyyMM
                                    String monthDateCache = jobPerMonth.optString("month");
                                    // A six-character value is split into its first four and last
                                    // two characters, joined with the localized year and month
                                    // words. Any other length leaves monthDate empty, and each row
                                    // then derives its month from en_time.
                                    String monthDate = "";
                                    if (monthDateCache.length() == 6) {
                                        monthDate = monthDateCache.substring(0, 4) + getString(R.string.year) + monthDateCache.substring(4, 6) + getString(R.string.month);
                                    }
                                    if (jsaOrders != null) {
                                        for (int j = 0; j < jsaOrders.length(); j++) {
                                            JSONObject jobRecord = jsaOrders.optJSONObject(j);
                                            if (jobRecord != null) {
                                                InvoiceBean ib = new InvoiceBean();
                                                long en_time = jobRecord.optLong("en_time");
                                                long ex_time = jobRecord.optLong("ex_time");
                                                ib.setCar_plate(jobRecord.optString("car_plate"));
                                                ib.setCarId(jobRecord.optString("car_id"));
                                                ib.setEn_station_id(jobRecord.optString("en_station_id"));
                                                ib.setEn_station_name(jobRecord.optString("en_station_name"));
                                                ib.setEn_time(DateUtil.getInstance().formatGMTUnixTimeWithOutTimeZone(en_time));
                                                ib.setEx_station_id(jobRecord.optString("ex_station_id"));
                                                ib.setEx_station_name(jobRecord.optString("ex_station_name"));
                                                ib.setEx_time(DateUtil.getInstance().formatGMTUnixTimeWithOutTimeZone(ex_time));
                                                // Each row carries its month so the adapter shows
                                                // the month heading only on the first row of a run
                                                // of equal months.
                                                ib.setMonth(monthDate.equals("") ? DateUtil.getInstance().formatGMTUnixTimeWithOutTimeZoneOnlyMonthAndYear(en_time) : monthDate);
                                                ib.setOrderId(jobRecord.optString("order_id"));
                                                // The fee is stored as a double, and calculateTotal
                                                // in InvoiceActivity sums it for checked rows.
                                                ib.setOrderPay(jobRecord.optDouble("fee"));

                                                getMlist().add(ib);
                                            }
                                        }
                                    }
                                }
                            }
                            // In InvoiceActivity, flashList also recomputes the selection totals,
                            // so the totals follow the new rows.
                            mView.flashList();
                        } else {
                            //无数据
                            if (extraStr.toString().equals("0")) {
                                //加载更多
                                tt(getActivity().getString(R.string.noMoreData));
                            } else if (extraStr.toString().equals("1")) {
                                //刷新
                                tt(getActivity().getString(R.string.noMoreNewData));
                            } else {
                                // Any tag other than "0" or "1", including the first load's "",
                                // gets the no-data-yet message. The list is untouched in all three
                                // cases.
                                tt(getActivity().getString(R.string.noDataNow));
                            }
                            mView.flashList();
                        }
                    }
                }
            } else {
                // A non-zero code only redraws, which in InvoiceActivity also ends the refresh and
                // load states.
                mView.flashList();
            }
        } else {
            // A null result follows the same path.
            mView.flashList();
        }
    }
}
