/*
 * Swipe-list adapter that puts each system message's title into an item_system_notification row.
 * It reuses row views through a ViewHolder stored in each row's tag. It reads straight from the
 * list passed in, so its count and items follow any change the owner makes to that list. Tapping
 * the icon or the title calls the activity's tt with the same text.
 */
package com.evdevex.btc.notification.SystemNotification.View;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdevex.btc.R;
import com.evdevex.btc.bean.SystemMsgBean;
import com.evdevex.btc.core.BActivity;

import java.util.List;

import utils.ui.view.SwipeListView.BaseSwipListAdapter;

/**
 * 消息列表--Adpater
 */
public class SystemMsgAdapter extends BaseSwipListAdapter {

    private List<SystemMsgBean> mlist;

    private BActivity mActivity;

    public SystemMsgAdapter(SystemMsgActivity mActivity, List<SystemMsgBean> mlist) {
        this.mActivity = mActivity;
        this.mlist = mlist;
    }


    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public SystemMsgBean getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The ViewHolder constructor stores itself as the view's tag, so the getTag cast below
        // works for new and recycled rows alike.
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.item_system_notification, null);
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        SystemMsgBean item = getItem(position);

        holder.tv_name.setText(item.getMsgTitle());
        // Listeners are set again on every bind, so a recycled row never keeps a listener from its
        // earlier position.
        holder.iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.tt("iv_icon_click");
            }
        });
        holder.tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.tt("iv_icon_click");
            }
        });
        return convertView;
    }

    @Override
    public boolean getSwipEnableByPosition(int position) {
        // Every row can be swiped.
        return true;
    }

    class ViewHolder {

        ImageView iv_icon;
        TextView tv_name;

        public ViewHolder(View view) {
            // Finds the two child views once per inflated row, so later binds skip the
            // findViewById lookups.
            iv_icon = view.findViewById(R.id.iv_readed);
            tv_name = view.findViewById(R.id.tv_title);
            view.setTag(this); //绑定ViewHolder对象
        }
    }
}
