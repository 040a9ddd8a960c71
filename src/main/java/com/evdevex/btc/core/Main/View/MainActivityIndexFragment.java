/*
 * Home tab that shows the signed-in user's header (avatar, audit badge, name, mobile, balance), a
 * marquee tip and a pull-to-refresh list of cars whose row layout depends on each car's state.
 * onCreateView injects the views and creates the presenter, passing this fragment as both
 * arguments. initView then binds the adapter to mList and repaints the header through freshInfo,
 * which also asks the presenter for the car list. It then requests user info when logged in and
 * asks for tips. The presenter answers through the view callbacks: freshCarListView sorts mList
 * and redraws, stopRefresh ends the spinner, and updateTips fills the marquee.
 */
package com.evdevex.btc.core.Main.View;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evdevex.btc.R;
import com.evdevex.btc.bean.CarViewBean;
import com.evdevex.btc.core.BFragment;
import com.evdevex.btc.core.Main.Presenter.MainActivityIndexFragmentPresenter;
import com.evdevex.btc.member.RealNameAuthentication.View.RealNameAuthenticationActivity;
import com.evdevex.btc.notification.SystemNotification.View.SystemMsgActivity;
import com.evdevex.btc.payment.Purse.View.PurseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import utils.DateUtil;
import utils.ImageLoadOptions;
import utils.LogUtilsCustoms;
import utils.UIOperateTools;
import utils.ui.adapter.CommonAdapter;
import utils.ui.adapter.ViewHolder;
import utils.ui.view.MarqueeTextView.MarqueeSpan;
import utils.ui.view.MarqueeTextView.MarqueeTextView;

/**
 * The fragment acts as its own click, refresh, marquee-span and sort listener; the Comparator side
 * is what freshCarListView uses to order mList.
 */
public class MainActivityIndexFragment extends BFragment implements View.OnClickListener, MainActivityIndexFragmentView, SwipeRefreshLayout.OnRefreshListener, MarqueeSpan.EasySpanListener,Comparator<CarViewBean> {

    @ViewInject(R.id.iv_user_headicon)
    private ImageView iv_user_headicon;//用户头像
    @ViewInject(R.id.iv_identification_fail)
    private ImageView iv_identification_fail;//审核失败标签标志
    @ViewInject(R.id.tv_username)
    private TextView tv_username;//用户名
    @ViewInject(R.id.tv_user_mobile)
    private TextView tv_user_mobile;//电话号码
    @ViewInject(R.id.tv_balance)
    private TextView tv_balance;//余额

    @ViewInject(R.id.tv_notification)
    private TextView tv_notification;//通知

    @ViewInject(R.id.tv_tips)
    private MarqueeTextView tv_tips;//提示tv

    @ViewInject(R.id.tv_btc_car)
    private TextView tv_btc_car;//bt汽车tv

    @ViewInject(R.id.sr_car_list)
    private SwipeRefreshLayout swipeRefreshLayout;//刷新

    @ViewInject(R.id.lv_main_activity)
    private ListView lv_main;

    /**
     * Built over mList itself, so changes made to mList show up once notifyDataSetChanged is
     * called.
     */
    private CommonAdapter<CarViewBean> mAdapter;
    private List<CarViewBean>mList;
    private MainActivityIndexFragmentPresenter mainActivityIndexFragmentPresenter;

    private View mRootView;
    public MainActivityIndexFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView =inflater.inflate(R.layout.fragment_main_activity_index, container, false);
        ViewUtils.inject(this,mRootView);
        // The presenter must exist before initView runs, because initView calls it several times;
        // swapping these two lines would hit a null presenter.
        mainActivityIndexFragmentPresenter = new MainActivityIndexFragmentPresenter(this,this);
        initView();
        return mRootView;
    }

    private void initView(){
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.themeBlue));
        mList = new ArrayList<CarViewBean>();
        // Each bind first resets every optional label, the pictures and the operate button to
        // their defaults, because ListView reuses row views; without the reset a recycled row
        // would keep the previous car's texts. The switch then reveals only what the car's state
        // needs, and states not listed, such as 4, keep the defaults.
        mAdapter = new CommonAdapter<CarViewBean>(mList,getActivity(), R.layout.item_main_activity_car_state) {
            @Override
            public void convert(ViewHolder vh, int position, final CarViewBean carBean) {
                vh.setText(R.id.tv_car_num,carBean.getCarNo());

                // The middle-left label always holds the state caption; it is hidden here and
                // shown again by the cases that fill the middle-right value.
                vh.setText(R.id.tv_car_item_middle_left,getResources().getString(R.string.state)+":");
                //默认隐藏
                vh.getView(R.id.tv_car_item_middle_left).setVisibility(View.GONE);
                vh.getView(R.id.tv_car_item_middle_right).setVisibility(View.GONE);
                vh.getView(R.id.tv_car_item_bottom_left).setVisibility(View.GONE);
                vh.getView(R.id.tv_car_item_bottom_right).setVisibility(View.GONE);
                //默认图片
                vh.setImage(R.id.iv_car_main_pic,getResources().getDrawable(R.mipmap.pic_car_reservation_2));
                vh.setImage(R.id.iv_car_operate,getResources().getDrawable(R.mipmap.btn_car_cancel));
                // The operate button stays hidden for every state except 3, where it is shown with
                // the revise image.
                vh.getView(R.id.iv_car_operate).setVisibility(View.GONE);
                vh.getView(R.id.iv_car_operate).setEnabled(true);

                // Logs each bind with the car number, the car state and the user's drive state.
                LogUtilsCustoms.e(getClassTag(),"carBean-"+carBean.getCarNo()+"-"+carBean.getCarState()+"-"+spUser.getUserDriveState());

                switch (carBean.getCarState()) {
                    case 1:
                        vh.getView(R.id.tv_car_item_middle_left).setVisibility(View.VISIBLE);
                        vh.getView(R.id.tv_car_item_middle_right).setVisibility(View.VISIBLE);
                        ((TextView) vh.getView(R.id.tv_car_item_middle_right)).setText(getResources().getString(R.string.waitForCheck));
                        break;
                    case 2:
                        // With both grant flags set the grant-in branch wins; with neither flag a
                        // state-2 row keeps the hidden defaults.
                        if (carBean.is_grant_in()) { //用车人

                            vh.getView(R.id.tv_car_item_middle_left).setVisibility(View.VISIBLE);
                            vh.getView(R.id.tv_car_item_middle_right).setVisibility(View.VISIBLE);
                            ((TextView) vh.getView(R.id.tv_car_item_middle_right)).setText(String.format(getResources().
                                    getString(R.string.grantedFrom), carBean.getFrom_account_name()));

                            // An end date of 0 is shown as the forever text instead of a formatted
                            // time; the grant-out branch below does the same.
                            vh.getView(R.id.tv_car_item_bottom_left).setVisibility(View.VISIBLE);
                            vh.getView(R.id.tv_car_item_bottom_right).setVisibility(View.VISIBLE);
                            ((TextView) vh.getView(R.id.tv_car_item_bottom_left)).setText(getResources().getString(R.string.outDate) + ":");
                            ((TextView) vh.getView(R.id.tv_car_item_bottom_right)).setText(carBean.getGrantEndDate() == 0 ? getString(R.string.forever) : DateUtil.getInstance().formatGMTUnixTimeWithOutTimeZoneWithOutSecond(carBean.getGrantEndDate()));
                        } else if (carBean.is_grant_out()) { //授权人

                            vh.getView(R.id.tv_car_item_middle_left).setVisibility(View.VISIBLE);
                            vh.getView(R.id.tv_car_item_middle_right).setVisibility(View.VISIBLE);
                            ((TextView) vh.getView(R.id.tv_car_item_middle_right)).setText(getResources().getString(R.string.grantedTo) + carBean.getTo_account_name());

                            vh.getView(R.id.tv_car_item_bottom_left).setVisibility(View.VISIBLE);
                            vh.getView(R.id.tv_car_item_bottom_right).setVisibility(View.VISIBLE);
                            ((TextView) vh.getView(R.id.tv_car_item_bottom_left)).setText(getResources().getString(R.string.outDate) + ":");
                            ((TextView) vh.getView(R.id.tv_car_item_bottom_right)).setText(carBean.getGrantEndDate() == 0 ? getString(R.string.forever) : DateUtil.getInstance().formatGMTUnixTimeWithOutTimeZoneWithOutSecond(carBean.getGrantEndDate()));
                        }
                        break;
                    case 3:
                        vh.setImage(R.id.iv_car_main_pic,getResources().getDrawable(R.mipmap.pic_car_reservation_2_fail));

                        vh.getView(R.id.iv_car_operate).setVisibility(View.VISIBLE);
                        vh.setImage(R.id.iv_car_operate,getResources().getDrawable(R.mipmap.btn_car_revise));
                        break;
                    case 5:

                        vh.getView(R.id.tv_car_item_middle_left).setVisibility(View.VISIBLE);
                        vh.getView(R.id.tv_car_item_middle_right).setVisibility(View.VISIBLE);
                        // The suffix after the appointing text depends on a stored flag: the wait
                        // text while isNeedReportLocationNow is true, the can-enter text
                        // otherwise.
                        if (sp.isNeedReportLocationNow()) {
                            ((TextView) vh.getView(R.id.tv_car_item_middle_right)).setText(getString(R.string.appointing) + " (" + getString(R.string.waitForInTipsPlease) + ")");
                        } else {
                            ((TextView) vh.getView(R.id.tv_car_item_middle_right)).setText(getString(R.string.appointing) + " (" + getString(R.string.canInNow) + ")");
                        }

                        vh.getView(R.id.tv_car_item_bottom_left).setVisibility(View.VISIBLE);
                        ((TextView) vh.getView(R.id.tv_car_item_bottom_left)).setText(getString(R.string.outDate) + ":");

                        // Unlike state 2, the reserve end date has no special case for 0 and is
                        // always formatted.
                        vh.getView(R.id.tv_car_item_bottom_right).setVisibility(View.VISIBLE);
                        ((TextView) vh.getView(R.id.tv_car_item_bottom_right)).setText(DateUtil.getInstance().formatGMTUnixTimeWithOutTimeZoneWithOutSecond(carBean.getReserveEndDate()));
                        break;
                    case 6:
                        vh.getView(R.id.tv_car_item_middle_left).setVisibility(View.VISIBLE);
                        vh.getView(R.id.tv_car_item_middle_right).setVisibility(View.VISIBLE);
                        ((TextView) vh.getView(R.id.tv_car_item_middle_right)).setText(getResources().getString(R.string.driving));

                        vh.getView(R.id.tv_car_item_bottom_left).setVisibility(View.VISIBLE);
                        ((TextView) vh.getView(R.id.tv_car_item_bottom_left)).setText(getResources().getString(R.string.stationIn)+":");
                        vh.getView(R.id.tv_car_item_bottom_right).setVisibility(View.VISIBLE);
                        ((TextView) vh.getView(R.id.tv_car_item_bottom_right)).setText(carBean.getStationIn());
                        break;
                    case 7:
                        vh.getView(R.id.tv_car_item_middle_left).setVisibility(View.VISIBLE);
                        vh.getView(R.id.tv_car_item_middle_right).setVisibility(View.VISIBLE);
                        ((TextView) vh.getView(R.id.tv_car_item_middle_right)).setText(getResources().getString(R.string.isOutedWaitForSettle));

                        // State 7 puts the route (trimmed entry station, arrow, exit station) into
                        // the bottom-left label and leaves bottom-right hidden.
                        vh.getView(R.id.tv_car_item_bottom_left).setVisibility(View.VISIBLE);
                        ((TextView)vh.getView(R.id.tv_car_item_bottom_left)).setText(carBean.getStationIn().trim()+"→"+carBean.getStationOut());
                        break;
                    default:
                        break;
                }


                // The listener is set on every bind, replacing the one left by the row's earlier
                // car, so a tap reports the id and state of the car now shown; it can only be
                // tapped where the button is visible.
                vh.getView(R.id.iv_car_operate).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mainActivityIndexFragmentPresenter.doCarBaseState(carBean.getCarId(),carBean.getCarState());
                    }
                });

            }

        };
        lv_main.setAdapter(mAdapter);
        // Called only once mList and mAdapter exist, since freshInfo ends by asking the presenter
        // for the car list.
        freshInfo();
        // User info is requested here only when logged in; onRefresh makes the same call without
        // this check.
        if(spUser.getLoginState())
            mainActivityIndexFragmentPresenter.getUserInfo(true,false,"");
        setInitComplete(true);

        mainActivityIndexFragmentPresenter.getTips();

    }

    /**
     * Returns the live list, not a copy, so entries added through it appear after
     * freshCarListView.
     */
    public List<CarViewBean>getmList(){
        return mList;
    }
    /**
     * ViewUtils.inject in onCreateView wires the listed view ids to this method.
     */
    @OnClick({R.id.iv_system_msg,R.id.iv_scan,R.id.ll_user_info,R.id.iv_identification_fail,R.id.tv_notification,R.id.tv_btc_car})
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_system_msg:
                sta(getActivity(), SystemMsgActivity.class);
                break;
            case R.id.iv_scan:
                mainActivityIndexFragmentPresenter.toScan();
                break;
            // Casts the host to MainActivity and switches it to page index 3; hosting this
            // fragment in another activity would throw ClassCastException.
            case R.id.ll_user_info:
            ((MainActivity)getActivity()).changeFragment(3);
                break;
            // The badge opens authentication only for audit status 3, the status that shows the
            // failure icon; taps on the authenticating badge (status 1) do nothing.
            case R.id.iv_identification_fail:
                if(spUser.getAuditStatus()==3)
                    sta(getActivity(), RealNameAuthenticationActivity.class);
                break;
            case R.id.tv_notification:
                sta(getActivity(), PurseActivity.class);
                break;
            case R.id.tv_btc_car:
                // The point id is stored before pointReport is called.
                spUser.setPointId("821");
                mainActivityIndexFragmentPresenter.pointReport();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Same request as the logged-in branch of initView.
        mainActivityIndexFragmentPresenter.getUserInfo(true,false,"");
    }

    @Override
    public void stopRefresh() {
        // Hides the pull-to-refresh spinner; onRefresh itself never clears it.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void freshCarListView() {
        // Sorts in place with compare before redrawing, so rows follow car state rather than the
        // order they were added.
        Collections.sort(mList,this);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void freshInfo() {

        if(spUser.getAvatar().isEmpty()){
            disPlayImage("drawable://" + R.mipmap.headicon, iv_user_headicon, ImageLoadOptions.getInstance().headicon_pic());
        }else {
            disPlayImage(spUser.getAvatar(), iv_user_headicon, ImageLoadOptions.getInstance().headicon_pic());
        }

        // Status 1 shows the authenticating badge, status 3 the failure badge, and any other
        // status hides it.
        if(spUser.getAuditStatus()==1){
            iv_identification_fail.setVisibility(View.VISIBLE);
            iv_identification_fail.setImageDrawable(getResources().getDrawable(R.mipmap.icon_home_authenticating));
        }else if(spUser.getAuditStatus()==3){
            iv_identification_fail.setVisibility(View.VISIBLE);
            iv_identification_fail.setImageDrawable(getResources().getDrawable(R.mipmap.icon_home_authenticationfailure));
        }else {
            iv_identification_fail.setVisibility(View.GONE);
        }

        tv_username.setText(spUser.getMemberName());
        tv_user_mobile.setText(spUser.getMobile());
        // The balance goes through formatMoney and is prefixed with a colon and the yuan sign.
        tv_balance.setText(":￥"+ UIOperateTools.getInstance().formatMoney(spUser.getBalance()));

        // Every header repaint also asks the presenter for a fresh car list.
        mainActivityIndexFragmentPresenter.freshCarList();
    }

    /**
     * True when at least one car is granted in, or is in state 2 without being granted out; an
     * empty list gives false.
     */
    private boolean hasCanUseCar(){
        if(mList.size()==0)
            return false;
        else {
            for (CarViewBean cvb:mList){
                if(cvb.is_grant_in()||(!cvb.is_grant_out()&&cvb.getCarState()==2))
                    return true;
            }
        }
        return false;
    }

    @Override
    public int compare(CarViewBean o1, CarViewBean o2) {
        // Compares the states as decimal text with o2 first, giving descending order: for states 7
        // and 3, "3".compareTo("7") is negative, so 7 comes first. Being text order, a state 10
        // would sort after 7.
        return (o2.getCarState()+"").compareTo(o1.getCarState()+"");
    }

    @Override
    public void updateTips(String tip) {
        // Passes this fragment as the marquee's span listener.
        UIOperateTools.getInstance().setMarqueeTextView(getActivity(), tv_tips, tip,this);
    }

    @Override
    public void over() {
        
    }
}
