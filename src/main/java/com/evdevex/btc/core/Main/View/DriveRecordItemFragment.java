/*
 * Shows the drive records of one car, given by the "carId" argument, in a list with
 * pull-to-refresh and load-more. Refresh and load-more are passed to
 * DriveRecordItemFragmentPresenter, which is built with this fragment as its view. flashList
 * redraws the adapter after mlist changes and ends any running refresh or load. Rows show a month
 * heading only where the month changes, so the list is expected to be grouped by month.
 */
package com.evdevex.btc.core.Main.View;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evdevex.btc.R;
import com.evdevex.btc.bean.DriveRecordBean;
import com.evdevex.btc.core.BFragment;
import com.evdevex.btc.core.Main.Presenter.DriveRecordItemFragmentPresenter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import utils.LogUtilsCustoms;
import utils.ui.adapter.CommonAdapter;
import utils.ui.adapter.ViewHolder;
import utils.ui.view.RefreshLayoutView.RefreshLayout;

@SuppressLint("ValidFragment")
public class DriveRecordItemFragment extends BFragment implements DriveRecordItemFragmentView, RefreshLayout.HRefreshLayoutListener, Comparator<DriveRecordBean> {

    @ViewInject(R.id.lv_drive_record)
    private ListView lv_drive_record;

    /**
     * The same list instance is read by the adapter and exposed through getMlist, so it must be
     * filled in place rather than replaced.
     */
    private List<DriveRecordBean> mlist;

    private CommonAdapter<DriveRecordBean> mAdapter;

    @ViewInject(R.id.fl_drive_record)
    RefreshLayout refreshLayout;

    private View mRootView;
    private DriveRecordItemFragmentPresenter driveRecordItemFragmentPresenter;
    /**
     * Starts as "" and is overwritten in onCreate from the arguments or later through setCarId.
     */
    private String carId = "";

    public DriveRecordItemFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must carry an arguments bundle, as newInstance builds one. If the "carId"
        // key is missing, carId becomes null.
        carId = getArguments().getString("carId");
        LogUtilsCustoms.e(getClassTag(), "carIdF" + carId);
    }

    /**
     * An instance method that leaves this fragment unchanged and returns a separate new fragment
     * with the given carId in its arguments.
     */
    public DriveRecordItemFragment newInstance(String carId) {
        Bundle bundle = new Bundle();
        bundle.putString("carId", carId);
        DriveRecordItemFragment driveRecordItemFragment = new DriveRecordItemFragment();
        driveRecordItemFragment.setArguments(bundle);
        return driveRecordItemFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.item_fragment_drive_record, container,
                false);
        // Injection must happen before initView, which uses refreshLayout and lv_drive_record.
        ViewUtils.inject(this, mRootView);
        driveRecordItemFragmentPresenter = new DriveRecordItemFragmentPresenter(this, this);
        initView();
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        LogUtilsCustoms.i(getClassTag(), "-->onDestroyView");
        super.onDestroyView();
        // Detaches the root view from the container that still holds it.
        if (mRootView != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
    }

    private void initView() {
        refreshLayout.setRefreshLayoutListener(this);

        mlist = new ArrayList<>();
        mAdapter = new CommonAdapter<DriveRecordBean>(mlist, getActivity(), R.layout.item_drive_record) {
            @Override
            public void convert(ViewHolder vh, int position, DriveRecordBean driveRecordBean) {
                vh.setText(R.id.tv_month, driveRecordBean.getMonth());
                vh.setText(R.id.tv_en_time, driveRecordBean.getEn_time());
                vh.setText(R.id.tv_en_station_name, driveRecordBean.getEn_station_name());
                vh.setText(R.id.tv_ex_station_name, driveRecordBean.getEx_station_name());
                vh.setText(R.id.tv_pay_money, driveRecordBean.getOrderPay());
                // The currency unit is hidden when the pay text is the waitForCalculate string,
                // since no amount is shown then.
                if (driveRecordBean.getOrderPay().equals(getString(R.string.waitForCalculate))) {
                    vh.getView(R.id.tv_yuan).setVisibility(View.GONE);
                } else {
                    vh.getView(R.id.tv_yuan).setVisibility(View.VISIBLE);
                }
                // Each row shows its car plate only when carId is "0".
                if (carId.equals("0")) {
                    vh.getView(R.id.tv_car_num).setVisibility(View.VISIBLE);
                    vh.setText(R.id.tv_car_num, driveRecordBean.getCar_plate());
                } else {
                    vh.getView(R.id.tv_car_num).setVisibility(View.GONE);
                }
                // The month heading shows on the first row and wherever the month differs from the
                // row above. For example, months A, A, B give visible, hidden, visible.
                if (position == 0) {
                    vh.getView(R.id.tv_month).setVisibility(View.VISIBLE);
                } else if (mlist.get(position - 1).getMonth().equals(driveRecordBean.getMonth())) {
                    vh.getView(R.id.tv_month).setVisibility(View.GONE);
                } else {
                    vh.getView(R.id.tv_month).setVisibility(View.VISIBLE);
                }
            }
        };
        lv_drive_record.setAdapter(mAdapter);

        // Records are fetched only when logged in, but the fragment is marked initialised either
        // way.
        if (spUser.getLoginState()) {
            driveRecordItemFragmentPresenter.getDriveReCord(carId);
        }
        setInitComplete(true);
    }

    public List<DriveRecordBean> getMlist() {
        return mlist;
    }

    @Override
    public void flashList() {
        LogUtilsCustoms.i(getClassTag(), "li" + getMlist().size());
        mAdapter.notifyDataSetChanged();
        // Load-more is turned off when every row is on screen. For example, with 5 rows, first
        // visible 0 and last visible 4 turn it off. With an empty list the last index is -1.
        if (lv_drive_record.getFirstVisiblePosition() == 0 && lv_drive_record.getLastVisiblePosition() == mlist.size() - 1) {
            refreshLayout.setLoadEnable(false);
        } else {
            refreshLayout.setLoadEnable(true);
        }
        // Both finish calls run, so whichever gesture started the load is ended.
        refreshLayout.finishPullRefresh();
        refreshLayout.finishPullLoad();
    }

    @Override
    public void onRefresh() {
        driveRecordItemFragmentPresenter.getDriveReCordRefresh(carId);
    }

    @Override
    public void onLoadMore() {
        driveRecordItemFragmentPresenter.getDriveReCordLoadmore(carId);
    }

    @Override
    public int compare(DriveRecordBean driveRecordBean, DriveRecordBean driveRecordBean1) {
        return driveRecordBean.getMonth().compareTo(driveRecordBean1.getMonth());
    }

    /**
     * The new carId is used by later refresh, load-more and row drawing. onCreate overwrites it
     * from the arguments.
     */
    public void setCarId(String carId) {
        this.carId = carId;
    }
}
