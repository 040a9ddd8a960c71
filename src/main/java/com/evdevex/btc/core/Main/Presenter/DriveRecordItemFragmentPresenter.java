/*
 * Loads drive records page by page into a list owned by the fragment. The three request methods
 * post to the same driveRecord address. They differ only in the extraStr tag and, for load-more,
 * the min_object_id cursor. dealJsonObject reads the tag back to decide whether to clear the list,
 * how to update the cursor and which empty-result toast to show. Each parsed record gets a month
 * label and is appended before the view is told to redraw.
 */
package com.evdevex.btc.core.Main.Presenter;

import com.evdevex.btc.R;
import com.evdevex.btc.bean.DriveRecordBean;
import com.evdevex.btc.core.BFragment;
import com.evdevex.btc.core.BPresenter;
import com.evdevex.btc.core.Main.View.DriveRecordItemFragment;
import com.evdevex.btc.core.Main.View.DriveRecordItemFragmentView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.DateUtil;
import utils.Inf;
import utils.LogUtilsCustoms;

public class DriveRecordItemFragmentPresenter extends BPresenter {

    private DriveRecordItemFragmentView mView;
    /**
     * Taken from the fragment on first use, so presenter and fragment work on the same list
     * instance.
     */
    private List<DriveRecordBean>mlist;
    /**
     * Sent as a string on every request.
     */
    private String pageSize="10";
    /**
     * min_object_id is the paging cursor, the lowest record id kept so far, with 0 meaning none
     * yet.
     */
    private int max_object_id=0,min_object_id=0;

    public DriveRecordItemFragmentPresenter(BFragment fragment, DriveRecordItemFragmentView mView) {
        super(fragment, mView);
        this.mView=mView;
    }

    public List<DriveRecordBean> getMlist() {
        if(mlist==null)
        {
            // The cast requires the fragment given to the constructor to be a
            // DriveRecordItemFragment; any other BFragment throws ClassCastException here.
            mlist=((DriveRecordItemFragment)fragment).getMlist();
        }

        return mlist;
    }

    /**
     * 获取行程记录
     */
    public void getDriveReCord(String carId) {
        LogUtilsCustoms.e(getClassTag(),"getDriveReCord"+carId);
        initBmap();
        // A carId of "0" sends no car_id at all.
        if(!carId.equals("0")) {
            bMap.put("car_id", carId);
        }
        bMap.put("page_size", pageSize);
        // extraStr "" marks a first load, which clears the list and restarts the cursor on success.
        doPost(Inf.driveRecord, bMap, true, false, "driveRecord","");
    }
    /**
     * 刷新行程记录
     */
    public void getDriveReCordRefresh(String carId) {
        LogUtilsCustoms.e(getClassTag(),"getDriveReCordRefresh");
        initBmap();
        if(!carId.equals("0")) {
            bMap.put("car_id", carId);
        }
        bMap.put("page_size", pageSize);
        // Tag "1" clears the list and restarts the cursor like a first load. A reply with no
        // records shows the no-new-data toast instead of nothing.
        doPost(Inf.driveRecord, bMap, true, false, "driveRecord","1");
    }
    /**
     * 加载更多行程记录
     */
    public void getDriveReCordLoadmore(String carId) {
        LogUtilsCustoms.e(getClassTag(),"getDriveReCordLoadmore");
        initBmap();
        if(!carId.equals("0")) {
            bMap.put("car_id", carId);
        }
        // Only this request sends the cursor. Its tag "0" is the one case that keeps the stored
        // cursor and appends to the list.
        bMap.put("min_object_id",min_object_id);
        bMap.put("page_size", pageSize);
        doPost(Inf.driveRecord, bMap, true, false, "driveRecord","0");
    }
    /**
     * 解析JSONOBJECT类型的接口数据*
     */
    @Override
    public void dealJsonObject(JSONObject result, String oid, Object extraStr) {
        // The base class handles every reply before this method does.
        super.dealJsonObject(result, oid, extraStr);
        if (result != null) {
            String msg = result.optString("msg");
            int code = result.optInt("code");
            ttBaseCodeAndOid(code, msg, oid);
            // Every path below, including a failed code or a null result, ends in flashList so the
            // view is redrawn on each reply.
            if (code == 0)// 请求成功
            {

                if (oid.equals("driveRecord")) {
                    JSONObject jo=result.optJSONObject("data");
                    if(jo!=null) {

                        // Keeps the smallest non-zero id seen. With 120 stored, a response of 95
                        // gives 95 and a response of 0 keeps 120. With 0 stored, the response
                        // value is taken as is. A first load or a refresh takes it from its answer alone.
                        if(!extraStr.toString().equals("0")) min_object_id=0;
                        int min=jo.optInt("min_object_id",0);
                        if(min_object_id!=0)
                        {
                            if(min==0)
                            {
                                min=min_object_id;
                            }
                            else
                                min=Math.min(min,min_object_id);
                        }

                        min_object_id=min;
                        LogUtilsCustoms.e(getClassTag(),"min"+min_object_id);
                        JSONArray jsaPerMonth = jo.optJSONArray("ordersPerMonth");
                        if (jsaPerMonth != null) {

                            // Tags "1" and "" start over; tag "0" keeps the loaded records and
                            // appends.
                            if (extraStr.toString().equals("1")) {
                                getMlist().clear();
                            } else if (extraStr.toString().equals("")) {
                                getMlist().clear();
                            }

                                for (int j = 0; j < jsaPerMonth.length(); j++) {
                                    JSONObject jsonPerMonth = jsaPerMonth.optJSONObject(j);
                                    if (jsonPerMonth != null) {

                                        JSONArray jsa = jsonPerMonth.optJSONArray("orders");
                                        String monthDateCache = jsonPerMonth.optString("month");
                                        String monthDate = "";
                                        // A six-character value is split 4+2 into year and month
                                        // digits, each followed by its localized word. Any other
                                        // length leaves monthDate empty, so each record falls back
                                        // to a label formatted from its own en_time.
                                        if (monthDateCache.length() == 6) {

                                            monthDate = monthDateCache.substring(0,4) + getString(R.string.year) + monthDateCache.substring(4,6) + getString(R.string.month);
                                        }

                                        if (jsa != null) {

                                            for (int i = 0; i < jsa.length(); i++) {

                                                JSONObject drb = jsa.optJSONObject(i);
                                                if (drb != null) {
                                                    DriveRecordBean driveRecordBean = new DriveRecordBean();
                                                    long en_time=drb.optLong("en_time");
                                                    long ex_time=drb.optLong("ex_time");

                                                    driveRecordBean.setCar_plate(drb.optString("car_plate"));
                                                    driveRecordBean.setCarId(drb.optString("car_id"));
                                                    driveRecordBean.setEn_station_id(drb.optString("en_station_id"));
                                                    driveRecordBean.setEn_station_name(drb.optString("en_station_name"));
                                                    driveRecordBean.setEn_time(
                                                            DateUtil.getInstance()
                                                                    .formatGMTUnixTimeWithOutTimeZone(en_time));
                                                    driveRecordBean.setEx_station_id(drb.optString("ex_station_id"));
                                                    driveRecordBean.setEx_station_name(drb.optString("ex_station_name"));
                                                    driveRecordBean.setEx_time(
                                                            DateUtil.getInstance()
                                                                    .formatGMTUnixTimeWithOutTimeZone(ex_time));
                                                    driveRecordBean.setMonth(monthDate.equals("") ? DateUtil.getInstance()
                                                            .formatGMTUnixTimeWithOutTimeZoneOnlyMonthAndYear(en_time)
                                                            : monthDate);
                                                    driveRecordBean.setOrderId(drb.optString("order_id"));
                                                    // An empty fee shows the waiting-for-calculation
                                                    // text instead of an amount.
                                                    driveRecordBean.setOrderPay(drb.optString("fee").isEmpty() ? getString(R.string.waitForCalculate) : drb.optString("fee"));
                                                    // Uses the absolute difference, so exit before entry
                                                    // still gives a positive span. With en_time 1000 and
                                                    // ex_time 61000, formatTimeWithOutZero receives
                                                    // 60000 / 1000 = 60.
                                                    driveRecordBean.setTravelTime(fragment.getResources().getString(R.string.elapsedTime) + ":" + DateUtil.getInstance().formatTimeWithOutZero((ex_time > en_time ? (ex_time - en_time) : (en_time - ex_time)) / 1000L));
                                                        getMlist().add(driveRecordBean);

                                                }
                                            }
                                        }
                                    }
                                }
                                mView.flashList();
                        } else {
                            // Without ordersPerMonth the list stays as it was. Load-more reports
                            // no more data, refresh reports no new data and a first load shows no
                            // toast.
                            if (extraStr.toString().equals("0")) {
                                tt(getActivity().getString(R.string.noMoreData));
                            } else if (extraStr.toString().equals("1")) {
                                tt(getActivity().getString(R.string.noMoreNewData));
                            }
                            mView.flashList();
                        }
                    }
                }
            }
            else
            {
                // A non-zero code leaves the list and cursor unchanged but still redraws.
                mView.flashList();
            }
        }
        else
        {
            mView.flashList();
        }
    }
}
