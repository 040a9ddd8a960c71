/*
 * Shows two switchable car lists in one container: the user's own cars, with a swipe-to-delete
 * menu and an add-car header row, and cars granted to the user by others. A presenter built in
 * onCreateView receives clicks, long presses, swipe deletes, pull refreshes and operate-button
 * taps. It calls back through the view interface to switch pages, redraw a list or stop the
 * refresh spinners. Both backing lists are created in initView and exposed through getters, and
 * each adapter renders a CarViewBean according to its car state.
 */
package com.evdevex.btc.core.Main.View;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evdevex.btc.R;
import com.evdevex.btc.bean.CarViewBean;
import com.evdevex.btc.car.add.View.CarAddActivity;
import com.evdevex.btc.core.BFragment;
import com.evdevex.btc.core.Main.Presenter.MainActivityCarManagerFragmentPresenter;
import com.evdevex.btc.notification.SystemNotification.View.SystemMsgActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import utils.DateUtil;
import utils.DisplayUtil;
import utils.LogUtilsCustoms;
import utils.ui.adapter.CommonAdapter;
import utils.ui.adapter.ViewHolder;
import utils.ui.view.SwipeListView.SwipeMenu;
import utils.ui.view.SwipeListView.SwipeMenuCreator;
import utils.ui.view.SwipeListView.SwipeMenuItem;
import utils.ui.view.SwipeListView.SwipeMenuListView;
import utils.ui.view.SwipeRefreshLayout.SwipeRefreshLayout;

public class MainActivityCarManagerFragment extends BFragment implements View.OnClickListener,MainActivityCarManagerFragmentView
,SwipeRefreshLayout.OnRefreshListener,AdapterView.OnItemLongClickListener,Comparator<CarViewBean> {

    private View mRootView;
    @ViewInject(R.id.ll_container)
    private LinearLayout ll_container;
    private View view_myCar;
    private View view_otherCar;
    private SwipeMenuListView lv_myCar;
    private ListView lv_OthersCar;
    /**
     * changeView compares against this value, so starting at -1 means the first changeView(0)
     * always builds the page.
     */
    private int curView=-1;//在view中体现是现实的那个view，在control中标志位；-1表示还没有显示任何页

    private SwipeRefreshLayout swipeRefreshMyCar;
    private SwipeRefreshLayout swipeRefreshOthersCar;

    private MainActivityCarManagerFragmentPresenter mainActivityCarManagerFragmentPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_main_activity_car_manager, container,
                false);
        // Injection must run before initView, which reaches ll_container through changeView, and
        // before any @OnClick handler can fire.
        ViewUtils.inject(this, mRootView);
        // The presenter is created before initView because initView may call freshInfo, which uses
        // it.
        mainActivityCarManagerFragmentPresenter = new MainActivityCarManagerFragmentPresenter(
                this, this);
        initView();
        return mRootView;
    }

    /**
     * init view
     */
    private void  initView(){
        //some view inflater
        view_myCar = getActivity().getLayoutInflater().inflate(R.layout
                .item_main_activity_car_manager_my_car, null);
        view_otherCar = getActivity().getLayoutInflater().inflate(R.layout
                .item_main_activity_car_manager_others_car, null);
        swipeRefreshMyCar = (SwipeRefreshLayout) view_myCar.findViewById(R.id.sr_my_car_list);
        swipeRefreshOthersCar = (SwipeRefreshLayout) view_otherCar.findViewById(R.id
                .sr_authorization_record_list);
        swipeRefreshMyCar.setColorSchemeColors(getResources().getColor(R.color.themeBlue));
        swipeRefreshOthersCar.setColorSchemeColors(getResources().getColor(R.color.themeBlue));
        // Both refresh layouts share this fragment as their listener, so a pull on either page
        // triggers the same reload in onRefresh.
        swipeRefreshMyCar.setOnRefreshListener(this);
        swipeRefreshOthersCar.setOnRefreshListener(this);
        lv_myCar = (SwipeMenuListView) view_myCar.findViewById(R.id.lv_my_car);
        lv_OthersCar = (ListView) view_otherCar.findViewById(R.id.lv_other_car);
        setLvMyCarSwipe();//lv swipe setting
        //"add car" item as list header
        View myCarFooter = getActivity().getLayoutInflater().inflate(R.layout
                .item_main_activity_car_manager_add, null);
        // ll_add_car is not in the @OnClick id list, so this explicit listener is what routes
        // add-car taps into onClick.
        myCarFooter.findViewById(R.id.ll_add_car).setOnClickListener(this);
        // Because this view is added as a header, it takes list position 0 and shifts every my-car
        // row down by one position.
        lv_myCar.addHeaderView(myCarFooter);
        //init data
        mlistMycar = new ArrayList<>();
        mlistOthersCar = new ArrayList<>();
        //adapter
        mAdapterMyCar = new CommonAdapter<CarViewBean>(mlistMycar, getActivity(), R.layout
                .item_main_activity_car_state) {
            @Override
            public void convert(ViewHolder vh, int position, final CarViewBean carBean) {
                //show CarNum
                vh.setText(R.id.tv_car_num, carBean.getCarNo());
                //show state item middle Left
                vh.setText(R.id.tv_car_item_middle_left, getResources().getString(R.string
                        .state)+":");
                //here show the state,while the state's col maybe left or right ,so set left and right are visible disable first,like this
                vh.getView(R.id.tv_car_item_middle_left).setVisibility(View.GONE);
                vh.getView(R.id.tv_car_item_middle_right).setVisibility(View.GONE);
                vh.getView(R.id.tv_car_item_bottom_left).setVisibility(View.GONE);
                vh.getView(R.id.tv_car_item_bottom_right).setVisibility(View.GONE);

                // The main picture and the operate image are reset to their defaults on every
                // bind, since only state 3 swaps them for the failure picture and the revise
                // button.
                vh.setImage(R.id.iv_car_main_pic, getResources().getDrawable(R
                        .mipmap.pic_car_reservation_2));
                vh.setImage(R.id.iv_car_operate, getResources().getDrawable
                        (R.mipmap.btn_car_cancel));
                vh.getView(R.id.iv_car_operate).setVisibility(View.GONE);
                // States handled are 1 waiting for check, 2 usable with a grant (or cancel grant)
                // button, 3 failed with a revise button, 5 appointing, 6 driving and 7 out and
                // awaiting settlement. Any other code shows only the car number and the default
                // picture.
                switch (carBean.getCarState()) {
                    case 1:
                        vh.getView(R.id.tv_car_item_middle_left).setVisibility(View.VISIBLE);
                        vh.getView(R.id.tv_car_item_middle_right).setVisibility(View.VISIBLE);
                        ((TextView) vh.getView(R.id.tv_car_item_middle_right)).setText(getResources
                                ().getString(R.string.waitForCheck));
                        break;
                    case 2:
                        // State 2 only reveals the operate button, which keeps the cancel image
                        // set above.
                        vh.getView(R.id.iv_car_operate).setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        // A failed car swaps both the main picture and the operate image.
                        vh.setImage(R.id.iv_car_main_pic,getResources().getDrawable(R.mipmap.pic_car_reservation_2_fail));
                        vh.getView(R.id.iv_car_operate).setVisibility(View.VISIBLE);
                        vh.setImage(R.id.iv_car_operate, getResources().getDrawable
                                (R.mipmap.btn_car_revise));
                        break;
                    case 5:
                        vh.getView(R.id.iv_car_operate).setVisibility(View.GONE);
                        vh.getView(R.id.tv_car_item_middle_left).setVisibility(View
                                .VISIBLE);
                        vh.getView(R.id.tv_car_item_middle_right).setVisibility(View
                                .VISIBLE);
                        // In the appointing state, the status text adds one of two hints depending
                        // on the location-report flag read from sp.
                        if(sp.isNeedReportLocationNow()){
                            ((TextView) vh.getView(R.id.tv_car_item_middle_right)).setText
                                    (getString(R.string.appointing)+" ("+getString(R.string
                                            .waitForInTipsPlease)+")");

                        }else{
                            ((TextView) vh.getView(R.id.tv_car_item_middle_right)).setText
                                    (getString(R.string.appointing)+" ("+getString(R.string
                                            .canInNow)+")");
                        }
                        vh.getView(R.id.tv_car_item_bottom_left).setVisibility(View
                                .VISIBLE);
                        ((TextView) vh.getView(R.id.tv_car_item_bottom_left)).setText(
                                getResources().getString(R.string.outDate) + ":");
                        // The reservation end time is formatted by DateUtil without seconds.
                        vh.getView(R.id.tv_car_item_bottom_right).setVisibility(View
                                .VISIBLE);
                        ((TextView) vh.getView(R.id.tv_car_item_bottom_right)).setText
                                (DateUtil.getInstance().formatGMTUnixTimeWithOutTimeZoneWithOutSecond(carBean
                                .getReserveEndDate()));
                        break;
                    case 6:
                        vh.getView(R.id.tv_car_item_middle_left).setVisibility(View
                                .VISIBLE);
                        vh.getView(R.id.tv_car_item_middle_right).setVisibility(View
                                .VISIBLE);
                        ((TextView) vh.getView(R.id.tv_car_item_middle_right)).setText
                                (getResources().getString(R.string.driving));
                        vh.getView(R.id.tv_car_item_bottom_left).setVisibility(View
                                .VISIBLE);
                        ((TextView) vh.getView(R.id
                                .tv_car_item_bottom_left)).setText(getResources().getString
                                (R.string.stationIn) + ":");
                        vh.getView(R.id.tv_car_item_bottom_right).setVisibility(View
                                .VISIBLE);
                        ((TextView) vh.getView(R.id.tv_car_item_bottom_right)).setText
                                (carBean.getStationIn());
                        break;
                    case 7:
                        vh.getView(R.id.tv_car_item_middle_left).setVisibility(View
                                .VISIBLE);
                        vh.getView(R.id.tv_car_item_middle_right).setVisibility(View
                                .VISIBLE);
                        ((TextView) vh.getView(R.id.tv_car_item_middle_right)).setText
                                (getResources().getString(R.string.isOutedWaitForSettle));
                        // State 7 puts the whole route in the bottom-left field: the trimmed
                        // in-station, an arrow, then the out-station. The bottom-right field stays
                        // hidden.
                        vh.getView(R.id.tv_car_item_bottom_left).setVisibility(View
                                .VISIBLE);
                        ((TextView) vh.getView(R.id
                                .tv_car_item_bottom_left)).setText(carBean.getStationIn().trim()
                                + "→" + carBean.getStationOut());
                        break;
                    default:
                        break;
                }
                vh.getView(R.id.iv_car_operate).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same handler is set for every state, but the button is visible only
                        // in states 2 and 3.
                        mainActivityCarManagerFragmentPresenter.doCarBaseState(carBean);
                    }
                });
            }
        };
        // Rows for cars granted by others always show the granter's name as the state and an end
        // date. The operate button is hidden only in state 6.
        mAdapterOthersCar = new CommonAdapter<CarViewBean>(mlistOthersCar, getActivity(), R.layout
                .item_main_activity_car_state) {
            @Override
            public void convert(ViewHolder vh, int position, final CarViewBean carBean) {
                vh.setImage(R.id.iv_car_main_pic, getResources().getDrawable(R.mipmap
                        .pic_car_reservation_2));
                vh.setText(R.id.tv_car_num, carBean.getCarNo());
                vh.setText(R.id.tv_car_item_middle_left, getResources().getString(R.string
                        .state)+":");
                vh.setImage(R.id.iv_car_operate, getResources().getDrawable
                        (R.mipmap.btn_car_cancel));
                vh.getView(R.id.iv_car_operate).setVisibility(carBean.getCarState()==6?View
                        .GONE:View.VISIBLE);
                vh.getView(R.id.tv_car_item_middle_left).setVisibility(View.VISIBLE);
                vh.getView(R.id.tv_car_item_middle_right).setVisibility(View.VISIBLE);
                vh.setText(R.id.tv_car_item_middle_right,String.format(getResources()
                        .getString(R.string.whoGrantedToMe),carBean.getFrom_account_name()));
                vh.getView(R.id.tv_car_item_bottom_left).setVisibility(View
                        .VISIBLE);
                vh.setText(R.id.tv_car_item_bottom_left,getResources().getString(R.string
                        .outDate)+":");
                vh.getView(R.id.tv_car_item_bottom_right).setVisibility(View
                        .VISIBLE);
                // A grant end date of 0 is shown as the forever string, and any other value is
                // formatted as a date.
                vh.setText(R.id.tv_car_item_bottom_right,(carBean.getGrantEndDate()==0)?getString
                        (R.string.forever):DateUtil.getInstance().formatGMTUnixTimeWithOutTimeZoneWithOutSecond(carBean.getGrantEndDate()));

                vh.getView(R.id.iv_car_operate).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mainActivityCarManagerFragmentPresenter.doCarBaseState(carBean);
                    }
                });
            }
        };
        lv_myCar.setAdapter(mAdapterMyCar);
        lv_OthersCar.setAdapter(mAdapterOthersCar);
        //tag init
        lv_myCar.setTag("MyCar");
        lv_OthersCar.setTag("OthersCar");
        lv_myCar.setOnItemLongClickListener(this);
        lv_OthersCar.setOnItemLongClickListener(this);
        //add
        changeView(0);
        //refresh data
        if(spUser.getLoginState()){
            freshInfo();
        }
        // Initialization is marked complete only after the views, the adapters and the optional
        // first load are set up.
        setInitComplete(true);
    }

    /**
     * Sets up the single red delete action revealed by swiping a my-car row and routes taps on it
     * to the presenter.
     */
    private void setLvMyCarSwipe(){
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem openItem = new SwipeMenuItem(getActivity());
                // set item background
                openItem.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color
                        .red)));
                // set item width
                openItem.setWidth(DisplayUtil.getInstance().dip2px(getActivity(), 100));
                // set item title
                openItem.setTitle(getResources().getString(R.string.delete));
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);
            }
        };
        // set creator
        lv_myCar.setMenuCreator(creator);

        // step 2. listener item click event
        lv_myCar.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Only one menu item is created, so index 0 is the only handled case and any other
                // index is ignored.
                switch (index) {
                    case 0:
                        LogUtilsCustoms.i(getClassTag(),"click"+position);
                        // The row's bean is passed with the MyCar tag, the same tag the long-click
                        // path uses for this list.
                        mainActivityCarManagerFragmentPresenter.dealSwipeDelete("MyCar",mlistMycar.get(position));
                        break;
                }
                //return true will close item;return false will not
                return false;
            }
        });

    }


    private List<CarViewBean> mlistMycar;
    private List<CarViewBean> mlistOthersCar;

    private CommonAdapter<CarViewBean> mAdapterMyCar;
    private CommonAdapter<CarViewBean> mAdapterOthersCar;

    /**
     * click event
     * @param view
     */
    @Override
    @OnClick({R.id.iv_system_msg, R.id.ll_mycar, R.id.ll_others_car})
    public void onClick(View view) {
        // Tab clicks switch pages through changeView, which ignores a click on the page already
        // shown; the other cases open new screens.
        switch (view.getId()) {
            case R.id.iv_system_msg:
                sta(getActivity(), SystemMsgActivity.class);
                break;
            case R.id.ll_mycar:
                changeView(0);
                break;
            case R.id.ll_others_car:
                changeView(1);
                break;
            case R.id.ll_add_car:
                sta(getActivity(), CarAddActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void changeView(int index){
        // Nothing happens when the requested page is already shown, and indices other than 0 and 1
        // leave the screen unchanged.
        if(index!=curView) {
            switch (index) {
                case 0:
                    // The container holds exactly one page at a time, so it is emptied before the
                    // chosen page is added.
                    ll_container.removeAllViews();
                    ll_container.addView(view_myCar);
                    // The underlines and text colors of both tab headers are set together, so only
                    // the active tab is highlighted.
                    mRootView.findViewById(R.id.line_my_car).setVisibility(View.VISIBLE);
                    mRootView.findViewById(R.id.line_authorization_record).setVisibility(View
                            .INVISIBLE);
                    ((TextView) mRootView.findViewById(R.id.tv_myCar)).setTextColor(getResources()
                            .getColor(R.color.themeBlue));
                    ((TextView) mRootView.findViewById(R.id.tv_authorization_record)).setTextColor
                            (getResources()
                            .getColor(R.color.text_dark));
                    curView = 0;
                    break;
                case 1:
                    ll_container.removeAllViews();
                    ll_container.addView(view_otherCar);
                    mRootView.findViewById(R.id.line_my_car).setVisibility(View.INVISIBLE);
                    mRootView.findViewById(R.id.line_authorization_record).setVisibility(View
                            .VISIBLE);
                    ((TextView) mRootView.findViewById(R.id.tv_myCar)).setTextColor(getResources()
                            .getColor(R.color.text_dark));
                    ((TextView) mRootView.findViewById(R.id.tv_authorization_record)).setTextColor
                            (getResources()
                            .getColor(R.color.themeBlue));
                    curView = 1;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void freshMyCarListView() {
        // This only notifies the adapter, so the caller must already have changed mlistMycar.
        mAdapterMyCar.notifyDataSetChanged();
    }

    @Override
    public void freshOthersCarListView() {
        // The page shown before the call is remembered and the other-cars page is switched in
        // while its adapter is notified. The remembered page is then restored; if it was already
        // page 1, both switches do nothing.
        int cur = curView;
        changeView(1);
        // The sort uses this fragment's compare, which orders cars by state from high to low.
        Collections.sort(mlistMycar, this);
        mAdapterOthersCar.notifyDataSetChanged();
        changeView(cur);
    }

    @Override
    public void stopRefresh() {
        // Both spinners are stopped no matter which page started the refresh, and the null checks
        // let this run before initView has assigned them.
        if (swipeRefreshMyCar != null) {
            swipeRefreshMyCar.setRefreshing(false);
        }
        if (swipeRefreshOthersCar != null) {
            swipeRefreshOthersCar.setRefreshing(false);
        }
    }

    /**
     * Returns the same list object that was given to mAdapterMyCar; after changing its contents,
     * call freshMyCarListView.
     */
    public List<CarViewBean> getMlistMycar() {
        return mlistMycar;
    }


    /**
     * Returns the same list object that was given to mAdapterOthersCar.
     */
    public List<CarViewBean> getMlistOthersCar() {
        return mlistOthersCar;
    }

    @Override
    public void onRefresh() {
        mainActivityCarManagerFragmentPresenter.getAllCarInfo(true, false,"");
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A null tag, or any tag other than the two set in initView, makes the long press do
        // nothing.
        Object tag = parent.getTag();
        if(tag!=null){
            if(tag.toString().equals("MyCar")){
                if(position>0&&position<=mlistMycar.size()){ //列表有头部视图，位置需减一
                    mainActivityCarManagerFragmentPresenter.dealWithLongClick("MyCar",mlistMycar.get(position-1));
                }
            }else if(tag.toString().equals("OthersCar")){
                // The others list has no header, so its position indexes mlistOthersCar directly.
                mainActivityCarManagerFragmentPresenter.dealWithLongClick("OthersCar",mlistOthersCar.get(position));
            }
        }
        return false;//context click is still work  return false
    }

    /**
     * Asks the presenter to reload the car list; initView calls this only for a logged-in user.
     */
    public void freshInfo() {
        LogUtilsCustoms.i(getClassTag(),"CarManagerFreshInfo");
        mainActivityCarManagerFragmentPresenter.freshCarList();
    }

    @Override
    public int compare(CarViewBean o1, CarViewBean o2) {
        return (o2.getCarState()+"").compareTo(o1.getCarState()+"");
    }
}
