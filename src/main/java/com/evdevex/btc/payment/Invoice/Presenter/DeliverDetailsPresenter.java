/*
 * Queries a parcel's tracking history and fills the list owned by the activity with time and text
 * entries. loadDeliver builds the query into the URL. On status "200", dealJsonObject replaces the
 * list contents and asks the view to refresh; any other status shows the returned message in a
 * toast.
 */
package com.evdevex.btc.payment.Invoice.Presenter;

import com.evdevex.btc.R;
import com.evdevex.btc.bean.DeliverDetailsBean;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.BPresenter;
import com.evdevex.btc.payment.Invoice.View.DeliverDetailsActivity;
import com.evdevex.btc.payment.Invoice.View.DeliverDetailsView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.Inf;

public class DeliverDetailsPresenter extends BPresenter {

    private DeliverDetailsView mView;
    private List<DeliverDetailsBean> mlist;
    public DeliverDetailsPresenter(BActivity activity, DeliverDetailsView baseView) {
        super(activity, baseView);
        this.mView = baseView;
    }

    /**
     * 快递查询
     */
    public void loadDeliver(String deliverCo, String deliverNum) {
        initBmap();
        // The company code and tracking number are appended without encoding after
        // Inf.deliverDetailsUrl, so that constant must already end where "type=" can follow
        // directly.
        doPostNormalUrl(Inf.deliverDetailsUrl+"type="+deliverCo+"&postid="+deliverNum, bMap ,true, true, "deliverDetails", "");
    }

    public List<DeliverDetailsBean> getMlist() {
        // Fetched lazily from DeliverDetailsActivity and cached, so the presenter and the activity
        // work on the same list; the cast requires that activity class as host.
        if (mlist==null)
            mlist = ((DeliverDetailsActivity)getActivity()).getMlist();
        return mlist;
    }

    @Override
    public void dealJsonObject(JSONObject result, String oid, Object extraStr) {
        super.dealJsonObject(result, oid, extraStr);
        if (result != null) {
            if (result.optString("status").equals("200")){
                result.optString("nu");//运单号
                result.optString("com");//物流公司编码
                JSONArray data = result.optJSONArray("data");

                if (data != null) {
                    // The list is cleared only when a data array exists, so a "200" reply without
                    // one keeps the earlier entries and still triggers flashList.
                    getMlist().clear();
                    for (int i=0; i<data.length(); i++) {
                        JSONObject jobOne = data.optJSONObject(i);
                        if (jobOne != null) {
                            String time = jobOne.optString("time");
                            String msg = jobOne.optString("context");
                            getMlist().add(new DeliverDetailsBean(time, msg));
                        }
                    }
                }
                mView.flashList();
            } else {
                tt(getString(R.string.getDeliverError)+ ","+result.optString("message"));
            }
        }
    }
}
