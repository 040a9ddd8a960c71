/*
 * Reads, deletes and marks system messages in the local database for the message list screen.
 * flashList fills the activity's own list and then asks the view to redraw. deleteMsg removes a
 * row by the id of the list entry at a position, then asks the view to drop that entry.
 * updateReadState sets the read flag and writes the bean back. Database errors are only printed,
 * and the view is then left unchanged.
 */
package com.evdevex.btc.notification.SystemNotification.Presenter;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.evdevex.btc.bean.SystemMsgBean;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.BPresenter;
import com.evdevex.btc.notification.SystemNotification.View.SystemMsgActivity;
import com.evdevex.btc.notification.SystemNotification.View.SystemMsgView;

import java.util.List;

/**
 * 系统消息中心Presenter
 */
public class SystemMsgPresenter extends BPresenter {

    private SystemMsgView systemMsgView;

    public SystemMsgPresenter(BActivity activity, SystemMsgView mView) {
        super(activity, mView);
        systemMsgView = mView;
    }

    //刷新数据
    public void flashList() {

        //读取数据库查询数据
        try {
            // Matches messages addressed to the current member or to everyone ("all"), ordered by
            // msgTime; the true flag asks xUtils for descending order, so the newest message comes
            // first.
            List<SystemMsgBean> mlistBean = getModel().getSystemMsgDb().findAll(
                    Selector.from(SystemMsgBean.class)
                            .where("userId", "=", spUser.getMemberid())
                            .or("userId", "=", "all")
                            .orderBy("msgTime", true));
            // The list is cleared and refilled in place, because the activity's adapter holds this
            // same list instance.
            if (mlistBean != null) {
                ((SystemMsgActivity) getActivity()).getMlist().clear();
                ((SystemMsgActivity) getActivity()).getMlist().addAll(mlistBean);
            }
            systemMsgView.flashView();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //删除消息
    public void deleteMsg(int position) {
        //从数据库删除该条数据
        try {
            // The entry at position must still be in the list here, since its id is read before
            // flashDeleteView removes it.
            getModel().getSystemMsgDb().deleteById(SystemMsgBean.class, ((SystemMsgActivity) getActivity()).getMlist().get(position).getObjectId());
            systemMsgView.flashDeleteView(position);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //更改数据库
    public void updateReadState(SystemMsgBean smb) {
        // The flag is set on the bean the caller passes in, so a bean taken from the activity's
        // list shows as read as soon as the adapter redraws.
        smb.setReaded(true);

        //更新数据库中的数据
        try {
            getModel().getSystemMsgDb().update(smb);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
