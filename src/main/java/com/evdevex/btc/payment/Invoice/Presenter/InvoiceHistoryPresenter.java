/*
 * Loads the invoice history list page by page and turns each response into InvoiceHistoryBean
 * rows. Three request methods post to the same endpoint with a page size and differ by a tag: ""
 * for the first load, "1" for a refresh and "0" for load more, which also sends the stored
 * min_object_id cursor. dealJsonObject handles the answer by merging the cursor, clearing the
 * shared list on a first load or refresh, and appending one bean per bill from every month. It
 * calls the view's flashList after adding rows, after an empty answer, and on a failed or null
 * response. The list is the one held by the activity and is fetched lazily through getMlist.
 */
package com.evdevex.btc.payment.Invoice.Presenter;

import com.evdevex.btc.R;
import com.evdevex.btc.bean.InvoiceHistoryBean;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.BPresenter;
import com.evdevex.btc.payment.Invoice.View.InvoiceHistoryActivity;
import com.evdevex.btc.payment.Invoice.View.InvoiceHistoryView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.DateUtil;
import utils.Inf;
import utils.LogUtilsCustoms;

public class InvoiceHistoryPresenter extends BPresenter {

    private InvoiceHistoryView mView;
    private List<InvoiceHistoryBean> mlist;
    /**
     * Sent as the page_size field of every request and kept as a string.
     */
    private String pageSize = "10";
    private int max_object_id = 0;
    /**
     * Paging cursor, where zero means none is held. Only the load-more request sends it, and it is
     * reset before merging when a first-load or refresh answer carries data.
     */
    private int min_object_id = 0;

    public InvoiceHistoryPresenter(BActivity act, InvoiceHistoryView view) {
        super(act, view);
        this.mView = view;
    }

    /**
     * Takes the list lazily from the activity, so getActivity() must be an InvoiceHistoryActivity.
     * A null from the activity is not cached and is asked for again on the next call.
     */
    public List<InvoiceHistoryBean> getMlist() {
        if (mlist == null) {
            mlist = ((InvoiceHistoryActivity) getActivity()).getMlist();
        }
        return mlist;
    }

    /**
     * First load uses tag "" and is the only request here that passes true as the fourth doPost
     * argument.
     */
    public void getInvoiceHistory() {
        initBmap();
        bMap.put("page_size", pageSize);// 每页记录数
        doPost(Inf.invoiceBillHistory, bMap, true, true, "invoiceBillHistory", "");
    }
    /**
     * Pull-to-refresh uses tag "1": its answer restarts the cursor and clears the list before
     * adding rows.
     */
    public void getInvoiceHistoryRefresh() {
        initBmap();
        bMap.put("page_size", pageSize);// 每页记录数
        doPost(Inf.invoiceBillHistory, bMap, true, false, "invoiceBillHistory", "1");
    }

    /**
     * Sends the current cursor with the page size. The "0" tag makes the answer append rows and
     * merge the cursor with the stored one instead of restarting it.
     */
    public void getInvoiceHistoryLoadmore() {
        initBmap();
        bMap.put("min_object_id", min_object_id);
        bMap.put("page_size", pageSize);// 每页记录数
        doPost(Inf.invoiceBillHistory, bMap, true, false, "invoiceBillHistory", "0");
    }

    @Override
    public void dealJsonObject(JSONObject result, String oid, Object extraStr) {
        super.dealJsonObject(result, oid, extraStr);
        if (result != null) {
            // optString and optInt fall back to "" and 0, so an answer without a code field is
            // treated as success.
            String msg = result.optString("msg");
            int code = result.optInt("code");
            ttBaseCodeAndOid(code, msg, oid);
            // Rows are parsed only for code 0 and the invoiceBillHistory id. The failure branches
            // below still call flashList so the list is redrawn.
            if (code == 0) {
                if (oid.equals("invoiceBillHistory")) {
                    JSONObject jobData = result.optJSONObject("data");
                    if (jobData != null) {
                        // Cursor merge. With a stored value of 40, a response of 25 gives 25 and a
                        // response of 0 keeps 40. With a stored value of 0, the response is taken
                        // as is. A first load or a refresh takes it from its answer alone.
                        if (!extraStr.toString().equals("0")) min_object_id = 0;
                        int min = jobData.optInt("min_object_id", 0);
                        if (min_object_id != 0) {
                            if (min == 0) {// 本次未返回最小id时沿用原值
                                min = min_object_id;
                            } else {
                                min = Math.min(min, min_object_id);
                            }
                        }
                        // This merged value is what the next getInvoiceHistoryLoadmore sends as
                        // min_object_id.
                        min_object_id = min;
                        LogUtilsCustoms.e(getClassTag(), "min" + min_object_id);

                        // Rows are cleared only when this array is present. A refresh or first
                        // load whose answer lacks it keeps the old rows and only shows a message,
                        // and load more never clears.
                        JSONArray jsaPerMonth = jobData.optJSONArray("billsPerMonth");
                        if (jsaPerMonth != null) {
                            //清除
                            if (extraStr.toString().equals("1") ) {
                                //刷新
                                getMlist().clear();
                            } else if (extraStr.toString().equals("")) {
                                //首次加载
                                getMlist().clear();
                            }
                            // Flattens months into one list, turning each bill of each month into
                            // one bean in response order. Null months or null bill arrays add
                            // nothing.
                            for (int i = 0; i < jsaPerMonth.length(); i++) {
                                JSONObject jobPerMonth = jsaPerMonth.optJSONObject(i);
                                if (jobPerMonth != null) {
                                    JSONArray billsJsa = jobPerMonth.optJSONArray("bills");
                                    if (billsJsa != null) {
                                        for (int j = 0; j < billsJsa.length(); j++) {
                                            JSONObject jobBill = billsJsa.optJSONObject(j);
                                            if (jobBill != null) {
                                                String order_id = jobBill.optString("order_id");
                                                String money = jobBill.optString("money");
                                                String address = jobBill.optString("address");
                                                String member_mobile = jobBill.optString("member_mobile");
                                                String member_id = jobBill.optString("member_id");
                                                String receiver_mobile = jobBill.optString("receiver_mobile");
                                                String status = jobBill.optString("status");
                                                String receiver = jobBill.optString("receiver");
                                                JSONArray orders = jobBill.optJSONArray("orders");
                                                // A bill without an orders array counts no records.
                                                if (orders == null) {
                                                    orders = new JSONArray();
                                                }
                                                // 0 stands for a missing time and becomes an empty
                                                // string below instead of a formatted date.
                                                long apply_time = jobBill.optLong("apply_time", 0);
                                                String member_name = jobBill.optString("member_name");
                                                String invoice_id = jobBill.optString("invoice_id");
                                                //物流
                                                String express_name = jobBill.optString("express_name");
                                                String express_code = jobBill.optString("express_code");
                                                String tracking_number = jobBill.optString("tracking_number");

                                               InvoiceHistoryBean  ihb = new InvoiceHistoryBean();
                                                ihb.setOrderId(order_id);
                                                ihb.setAddress(address);
                                                ihb.setApply_time(apply_time==0?"":DateUtil.getInstance().formatGMTUnixTimeWithOutTimeZoneWithOutSecond(apply_time));
                                                // The orders array is kept as its JSON text and its
                                                // length gives the record count. A bill with three
                                                // orders shows "3", and one without orders shows
                                                // "0".
                                                ihb.setOrders(orders.toString());
                                                ihb.setMember_name(member_name);
                                                ihb.setInvoice_id(invoice_id);
                                                ihb.setMember_mobile(member_mobile);
                                                ihb.setMemberId(member_id);
                                                ihb.setMoney(money);
                                                ihb.setReceiver(receiver);
                                                ihb.setReceiver_mobile(receiver_mobile);
                                                ihb.setStatus(status);
                                                ihb.setDriveRecordCount(String.valueOf(orders.length()));
                                                ihb.setDeliverNum(tracking_number);
                                                ihb.setDeliverName(express_name);
                                                ihb.setDeliverCode(express_code);

                                                getMlist().add(ihb);
                                                LogUtilsCustoms.i(getClassTag(), "add-" + getMlist().size());
                                            }
                                        }
                                    }
                                } else {
                                    LogUtilsCustoms.i(getClassTag(), "jobPerMonth==null-" + getMlist().size());
                                }
                            }
                            LogUtilsCustoms.i(getClassTag(), "Mli---" + getMlist().size());
                            // Redraws once per answer, after all rows have been added.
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
                                // With no billsPerMonth array the tag picks the message: "0" gets
                                // no more data and "1" gets no newer data. Anything else,
                                // including the first load's "", gets no data yet, and the list is
                                // left as it was in every case.
                                tt(getActivity().getString(R.string.noDataNow));
                            }
                            mView.flashList();
                        }
                    }
                }
            } else {
                // A non-zero code changes no rows and only redraws.
                mView.flashList();
            }
        } else {
            // A null result also only redraws, with no message from this method.
            mView.flashList();
        }
    }
}
