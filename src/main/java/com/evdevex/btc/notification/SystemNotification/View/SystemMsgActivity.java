/*
 * Shows the stored system messages in a swipeable list, where each row reveals a red delete button
 * and a tap opens the details screen. The activity owns mlist, which the adapter renders and
 * SystemMsgPresenter fills through getMlist. The presenter then calls back flashView or
 * flashDeleteView to redraw. The list is reloaded from the database in every onResume, so changes
 * made while another screen was open show up on return.
 */
package com.evdevex.btc.notification.SystemNotification.View;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evdevex.btc.R;
import com.evdevex.btc.bean.SystemMsgBean;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.notification.SystemNotification.Presenter.SystemMsgPresenter;

import java.util.ArrayList;
import java.util.List;

import utils.DisplayUtil;
import utils.ui.adapter.CommonAdapter;
import utils.ui.adapter.ViewHolder;
import utils.ui.view.SwipeListView.SwipeMenu;
import utils.ui.view.SwipeListView.SwipeMenuCreator;
import utils.ui.view.SwipeListView.SwipeMenuItem;
import utils.ui.view.SwipeListView.SwipeMenuListView;

/**
 * 系统消息界面
 */
public class SystemMsgActivity extends BActivity implements SystemMsgView, AdapterView.OnItemClickListener {

    @ViewInject(R.id.lv_system_notification)
    private SwipeMenuListView listView;

    private SystemMsgPresenter systemMsgPresenter;

    private CommonAdapter<SystemMsgBean> mAdapter;

    /**
     * Shared with the presenter through getMlist and with the adapter, so it must be changed in
     * place and never replaced.
     */
    private List<SystemMsgBean> mlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_msg);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        setBackFinish();
        setActivityTitle(getResources().getString(R.string.systemNotification));

        systemMsgPresenter = new SystemMsgPresenter(this, this);

        mlist = new ArrayList<>();
        mAdapter = new CommonAdapter<SystemMsgBean>(mlist, this, R.layout.item_system_notification) {
            @Override
            public void convert(ViewHolder vh, int position, SystemMsgBean systemMsgBean) {
                vh.setText(R.id.tv_title, systemMsgBean.getMsgTitle());
                // Keeps only the first ten characters of msgTime; substring throws if the stored
                // time string is shorter than ten characters.
                vh.setText(R.id.tv_time, systemMsgBean.getMsgTime().substring(0, 10));

                // Read messages get the read icon and the rest the unread icon; the flag is set by
                // updateReadState when a row is opened.
                if (systemMsgBean.isReaded()) {
                    vh.setImage(R.id.iv_readed, getResources().getDrawable(R.mipmap.icon_systemn_read));
                } else {
                    vh.setImage(R.id.iv_readed, getResources().getDrawable(R.mipmap.icon_system_unread));
                }

            }
        };

        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        //设置样式
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // 创建一个 item 选项
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());

                // 设置背景色
                openItem.setBackgroundDrawable(new ColorDrawable(Color.RED));
                // 设置item width
                openItem.setWidth(DisplayUtil.getInstance().dip2px(SystemMsgActivity.this, 100.0F));
                // 设置 标题
                openItem.setTitle(getString(R.string.delete));
                // 设置标题的字体大小
                openItem.setTitleSize(18);

                //设置标题颜色
                openItem.setTitleColor(Color.WHITE);

                // 添加一个item去menu
                menu.addMenuItem(openItem);
            }
        };


        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only menu item the creator adds, the delete button, so a click on
                // it deletes the message at that row's position.
                switch (index) {
                    case 0:
                        //删除该条消息
                        systemMsgPresenter.deleteMsg(position);
                        break;
                }
                // false : 关闭menu
                // true : 不要关闭menu
                return false;
            }
        });


    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first show and on every return, for example after the details screen closes,
        // reloading the list from the database.
        systemMsgPresenter.flashList();
    }

    public List<SystemMsgBean> getMlist() {
        return mlist;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        Bundle bd = new Bundle();

        // The details screen reads the bean from the extra named "SystemMsg". The same bean in
        // mlist is then marked read, and the row shows the read icon after the next redraw, at the
        // latest on the reload in onResume.
        SystemMsgBean smb = mlist.get(position);
        bd.putSerializable("SystemMsg", smb);
        staWBd(this, SystemMsgDetailsActivity.class, bd);
        //更改该条目为已读
        systemMsgPresenter.updateReadState(smb);

    }

    //刷新界面
    @Override
    public void flashView() {
        mAdapter.notifyDataSetChanged();

    }

    //删除后刷新该条目
    @Override
    public void flashDeleteView(int position) {
        // Drops the row locally after the database delete succeeded instead of reloading
        // everything; position is the one passed to deleteMsg.
        mlist.remove(position);
        mAdapter.notifyDataSetChanged();
    }
}
