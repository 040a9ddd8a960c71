/*
 * Shows drive records as tabbed pages in a ViewPager, with a shortcut to the invoice screen.
 * initView seeds a single all-records title, styles the tab strip and, for a logged-in user, asks
 * the presenter to load car info. refreshAllCar then rebuilds the pager from the title list, and
 * freshInfo triggers that rebuild only when the shared refresh flag in sp is set.
 */
package com.evdevex.btc.core.Main.View;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evdevex.btc.R;
import com.evdevex.btc.bean.DriveRecordTitleBean;
import com.evdevex.btc.core.BFragment;
import com.evdevex.btc.core.Main.Presenter.MainActivityDriveRecordFragmentPresenter;
import com.evdevex.btc.payment.Invoice.View.InvoiceActivity;

import java.util.ArrayList;

import utils.ui.adapter.DriveRecordPagerAdapter;
import utils.ui.view.PagerSlidingTabStrip;

public class MainActivityDriveRecordFragment extends BFragment implements
		View.OnClickListener,MainActivityDriveRecordFragmentView {

    private View mRootView;
    @ViewInject(R.id.vp_drive_record)
    private ViewPager mViewPager;
    @ViewInject(R.id.tabs)
    private PagerSlidingTabStrip tabs;

    private MainActivityDriveRecordFragmentPresenter mainActivityDriveRecordFragmentPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_main_activity_drive_record, container,
                false);
        ViewUtils.inject(this, mRootView);
        mainActivityDriveRecordFragmentPresenter = new MainActivityDriveRecordFragmentPresenter
                (this, this);
        initView();
        return mRootView;
    }

    private ArrayList<DriveRecordTitleBean> mlistTitle;

    /**
     * init view
     */
    private void initView(){
        // The list starts with one all-records title whose second value is "0", and the pager
        // adapter built in refreshAllCar takes its pages from this list.
        mlistTitle = new ArrayList<>();
        mlistTitle.add(new DriveRecordTitleBean(getResources().getString(R.string.allRecord),"0"));
        //tab style
        tabs.setUnderlineColor(R.color.transparent);
        tabs.setUnderlineColorResource(R.color.transparent);
        tabs.setIndicatorHeight(8);
        tabs.setIndicatorMatch(false);
        tabs.setIndicatorColor(getResources().getColor(R.color.themeBlue));
        tabs.setTextSize(16);
        tabs.setTextColorResource(R.color.text_normal);
        tabs.setSelectedColor(getResources().getColor(R.color.themeBlue));
        //add data
        if(spUser.getLoginState()) {
            mainActivityDriveRecordFragmentPresenter.getAllCarInfo(true, true,"");
        }
        setInitComplete(true);
    }

    @OnClick({R.id.tv_invoice})
    @Override
    public void onClick(View view){
        switch (view.getId()){
        case R.id.tv_invoice :
                sta(getActivity(),InvoiceActivity.class);
                break;
        }
    }

    /**
     * Returns the same list object that refreshAllCar passes to the pager adapter.
     */
    public ArrayList<DriveRecordTitleBean> getMlistTitle() {
        return mlistTitle;
    }


    @Override
    public void refreshAllCar() {
        // Each call builds a new adapter from the current titles and then rebinds the tab strip to
        // the pager, so the strip follows the new adapter.
        mViewPager.setAdapter(new DriveRecordPagerAdapter(getChildFragmentManager(), mlistTitle));
        tabs.setViewPager(mViewPager);
    }

    public void freshInfo() {
        if(sp.isNeedToRefreshDriveRecord()) {
            // The flag is cleared before the refresh is requested, so repeated calls do nothing
            // until something sets it again.
            sp.setNeedToRefreshDriveRecord(false);
            mainActivityDriveRecordFragmentPresenter.refreshAllCar();
        }
    }
}
