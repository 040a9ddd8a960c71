/*
 * Shows the user's saved addresses in a swipeable list and opens the add or edit form. The
 * activity owns mlist, which backs the adapter. The presenter fills it from the server, removes
 * deleted entries, and then calls freshAddressListView. onActivityResult inserts or replaces
 * entries returned by the form. A tap opens the form in edit mode, and the title-right button
 * opens it in add mode. Both the swipe delete button and a long press lead to the presenter's
 * delete confirmation.
 */
package com.evdevex.btc.member.Address.View;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evdevex.btc.R;
import com.evdevex.btc.bean.AddressBean;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.member.Address.Presenter.AddressManagerPresenter;

import java.util.ArrayList;
import java.util.List;

import utils.DisplayUtil;
import utils.Inf;
import utils.ui.adapter.CommonAdapter;
import utils.ui.adapter.ViewHolder;
import utils.ui.view.SwipeListView.SwipeMenu;
import utils.ui.view.SwipeListView.SwipeMenuCreator;
import utils.ui.view.SwipeListView.SwipeMenuItem;
import utils.ui.view.SwipeListView.SwipeMenuListView;

/**
 * 地址管理
 */
public class AddressManagerActivity extends BActivity implements View.OnClickListener, AddressManagerView, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener{
    @ViewInject(R.id.lv_add_address)
    private SwipeMenuListView lv_add_address;
    /**
     * Shared with the presenter through getMlist. It is created in init before the query is sent,
     * because the presenter appends the reply's entries to it.
     */
    private List<AddressBean> mlist;
    private CommonAdapter<AddressBean> mAdapter;
    private AddressManagerPresenter mAddressManagerPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_of_address_administration);
        ViewUtils.inject(this);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        setBackFinish();
        setActivityTitle(getString(R.string.addressManager));
        setActivityTitleRight(getString(R.string.add_addrsss));
        mAddressManagerPresenter = new AddressManagerPresenter(this, this);
        mlist = new ArrayList<>();
        // Each row shows province--city--area, a space and the street address, followed by the
        // name and the mobile.
        mAdapter = new CommonAdapter<AddressBean>(mlist, this, R.layout.item_address) {
            @Override
            public void convert(ViewHolder vh, int position, AddressBean addressBean) {
                vh.setText(R.id.tv_address, addressBean.getProvinceName() + "--" + addressBean.getCityName() + "--" + addressBean.getAreaName()+" "+addressBean.getAddress());
                vh.setText(R.id.tv_address_name, addressBean.getName());
                vh.setText(R.id.tv_address_mobile, addressBean.getMobile());
            }
        };
        lv_add_address.setAdapter(mAdapter);
        // onItemLongClick checks this tag to confirm the long press came from this list.
        lv_add_address.setTag("addressinfo");
        lv_add_address.setOnItemLongClickListener(this);
        lv_add_address.setOnItemClickListener(this);
        // Each row gets one red delete button, 100dp wide, so the click listener below sees it as
        // index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                openItem.setBackgroundDrawable(new ColorDrawable(Color.RED));
                // set item width
                openItem.setWidth(DisplayUtil.getInstance().dip2px(AddressManagerActivity.this, 100));
                // set item title
                openItem.setTitle(getString(R.string.delete));
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);
            }
        };
        lv_add_address.setMenuCreator(creator);
        // 点击删除按钮的操作
        lv_add_address.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only item, the delete button. It leads to the same confirm dialog
                // as a long press.
                switch (index) {
                    case 0:
                        // 点击删除的时候
                        mAddressManagerPresenter.deleteAddress(position,mlist.get(position).getAddressid());
                        break;
                }
                return false;
            }
        });
        // The query is sent last, after the list and the adapter exist.
        mAddressManagerPresenter.getAddressInfo();
    }

    /**
     * Gives the presenter direct access to the list so it can add and remove entries. After a
     * change it calls freshAddressListView so the adapter redraws.
     */
    public List<AddressBean> getMlist() {
        return mlist;
    }

    @Override
    @OnClick({R.id.tv_title_right})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_right:
                Intent intent = new Intent(this,AddressAddAndEditActivity.class);
                // The request code lets onActivityResult tell an add result from an edit result.
                startActivityForResult(intent, Inf.requestCodeAddressManagerToAdd);
                break;
        }
    }

    /**
     * 返回值总处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new address is inserted at the top. For example, a list of two becomes three, with the
        // new address at position 0.
        if (requestCode== Inf.requestCodeAddressManagerToAdd&&resultCode== Inf.resultCodeFromAddressAddOK&&data!=null){
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                AddressBean alb = (AddressBean)bundle.getSerializable("addressbean");
                if (alb != null) {
                    mlist.add(0,alb);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
        if (requestCode== Inf.requestCodeAddressManagerToEdit&&resultCode== Inf.resultCodeFromAddressEditOK&&data!=null){
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                AddressBean addressbean = (AddressBean)bundle.getSerializable("addressbean");
                // The entry with the same id is replaced, so the edited row keeps its position. If
                // no id matches, the list is unchanged but still redrawn.
                for (int i=0;i<mlist.size();i++){
                    if (mlist.get(i).getAddressid().equals(addressbean.getAddressid())){
                        mlist.set(i,addressbean);
                        break;
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * 刷新地址列表中的内容
     */
    @Override
    public void freshAddressListView() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        Object tag = parent.getTag();
        // Only long presses on the address list reach the presenter. Returning true consumes the
        // event, so onItemClick does not also fire.
        if (tag!=null&&tag.toString().equals("addressinfo")){
            mAddressManagerPresenter.dealWithLongClick(true,mlist.get(position).getAddressid());
        }
        return true;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this,AddressAddAndEditActivity.class);
        Bundle bd=new Bundle();
        // These are the bean and isEdit keys that AddressAddAndEditActivity reads in onCreate.
        bd.putSerializable("addressBean",mlist.get(position));
        bd.putBoolean("isEdit",true);
        intent.putExtras(bd);
        startActivityForResult(intent, Inf.requestCodeAddressManagerToEdit);
    }
}
