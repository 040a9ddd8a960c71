/*
 * Turns a JSON array string of orders into InvoiceBean rows in the list owned by the activity,
 * then refreshes the view. resolveList works on the given string without any request.
 * dealJsonObject only refreshes on a null or nonzero-code reply, and its "invoiceBillHistory"
 * branch does nothing.
 */
package com.evdevex.btc.payment.Invoice.Presenter;

import com.evdevex.btc.bean.InvoiceBean;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.BPresenter;
import com.evdevex.btc.payment.Invoice.View.InvoiceDetailsActivity;
import com.evdevex.btc.payment.Invoice.View.InvoiceDetailsView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.DateUtil;

public class InvoiceDetailsPresenter extends BPresenter {

    private InvoiceDetailsView mView;
    private List<InvoiceBean> mlist;
    public InvoiceDetailsPresenter(BActivity activity, InvoiceDetailsView baseView) {
        super(activity, baseView);
        this.mView = baseView;

    }

    public void resolveList(String orders) {
        try {
            // Malformed text makes the JSONArray constructor throw JSONException. That is caught,
            // the list keeps its earlier contents, and flashList still runs.
            JSONArray jsa = new JSONArray(orders);
            if (jsa != null) {
                getMlist().clear();
                for (int i=0; i<jsa.length(); i++) {
                    JSONObject job = jsa.optJSONObject(i);
                    if (job != null) {
                        InvoiceBean ib = new InvoiceBean();
                        // en_time is read as a long that defaults to 0 when missing, then
                        // formatted through DateUtil.
                        ib.setEn_time(DateUtil.getInstance().formatGMTUnixTimeWithOutTimeZoneWithOutSecond(job.optLong("en_time")));
                        ib.setEn_station_name(job.optString("en_station_name", "").trim());
                        ib.setEx_station_name(job.optString("ex_station_name", "").trim());
                        // The fee defaults to 0 when it is absent or not numeric.
                        ib.setOrderPay(job.optDouble("fee", 0));
                        ib.setCar_plate(job.optString("car_plate"));
                        getMlist().add(ib);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mView.flashList();
    }

    public List<InvoiceBean> getMlist() {
        // Fetched lazily from InvoiceDetailsActivity and cached, so both sides share one list; the
        // cast requires that activity class as host.
        if (mlist==null)
            mlist = ((InvoiceDetailsActivity)getActivity()).getMlist();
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
                if (oid.equals("invoiceBillHistory")) {
                }
            } else {
                mView.flashList();
            }
        } else {
            mView.flashList();
        }
    }
}
