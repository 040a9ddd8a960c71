/*
 * Handles broadcasts from the JPush SDK. For a received notification it collects the custom
 * key-value extras, hands them to the registered listener and saves the notification as a
 * SystemMsgBean, which SystemMsgPresenter later lists filtered by userId. For an opened
 * notification it starts the details screen with a bean built from the same bundle. The listener
 * sits in a static field shared by all receiver instances and is set through
 * setJPushReceiverInterface.
 */
package com.evdevex.btc.notification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.exception.DbException;
import com.evdevex.btc.bean.SystemMsgBean;
import com.evdevex.btc.core.BModel;
import com.evdevex.btc.notification.SystemNotification.View.SystemMsgDetailsActivity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DateUtil;
import utils.LogUtilsCustoms;

/**
 * 极光推送的Receiver
 */

public class JPushReceiver extends BroadcastReceiver {

    /**
     * Static because each broadcast may reach a new receiver object. While it is null,
     * notifications are still saved, just not reported to a listener.
     */
    private static JPushReceiverInterface jPushReceiverInterface;

    public static void setJPushReceiverInterface(JPushReceiverInterface notificationReceiver) {
        jPushReceiverInterface = notificationReceiver;
    }

    public String getClassTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        //用来装自定义key-value数据的json
        JSONObject jsonSend;
        if (bundle != null) {
            if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                /**
                 * 在收到的EXTRA_EXTRA中取得用户自定义的一些key-value数据
                 */
                jsonSend = getExtraJson(bundle);
                LogUtilsCustoms.i(getClassTag(), "jsonSendRECEIVED:" + jsonSend.toString());
                //收到的extra有内容
                if (jsonSend.length() > 0) {
                    if (jPushReceiverInterface != null) {
                        jPushReceiverInterface.onNotificationResult(jsonSend);
                    }
                    //保存标题、内容和时间
                    SystemMsgBean smb = new SystemMsgBean();
                    smb.setMsgTitle(bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
                    // The time is taken when the broadcast arrives on the device, not from any
                    // value sent with the push.
                    smb.setMsgTime(DateUtil.getInstance().getDateString());
                    smb.setMsgContent(bundle.getString(JPushInterface.EXTRA_ALERT));
                    // Without a member_id extra the message gets userId "all", which the list
                    // query matches for every member.
                    smb.setUserId(jsonSend.optString("member_id", "all"));
                    //将数据插入数据库
                    try {
                        // A fresh BModel is created here because a receiver has no presenter to
                        // supply one.
                        new BModel().getSystemMsgDb().save(smb);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                //用户点击打开了通知，打开消息详情界面
                Intent i = new Intent(context, SystemMsgDetailsActivity.class);
                Bundle bd = new Bundle();
                //详情界面直接显示标题、内容和时间
                SystemMsgBean smb = new SystemMsgBean();
                smb.setMsgTitle(bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
                smb.setMsgTime(DateUtil.getInstance().getDateString());
                smb.setMsgContent(bundle.getString(JPushInterface.EXTRA_ALERT));
                bd.putSerializable("SystemMsg", smb);
                i.putExtras(bd);
                // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP
                // removes any activities above an existing details screen in that task.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);//打开自定义的Activity
                context.startActivity(i);
            }
        }
    }

    /**
     * 获取用户自定义的一些key-value数据
     *
     * @param bundle
     * @return
     */
    private JSONObject getExtraJson(Bundle bundle) {
        //用来装自定义key-value数据的json
        JSONObject jsonSend = new JSONObject();

        // Builds a log text from every bundle key, but only the parsed EXTRA_EXTRA pairs are
        // copied into jsonSend; all other keys are only logged.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // The notification id and the connection change are read with their own types; every
            // other key is read as a string for the log.
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nNOTIFICATION——key:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nCONNECTION_CHANGE——key:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // An empty extra string adds nothing, so jsonSend stays empty and onReceive drops
                // the notification.
                if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
                    LogUtilsCustoms.i(getClassTag(), "This message has no Extra data");
                    continue;
                }
                try {
                    //PUSH存在json里
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();
                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" + myKey + ":" + json.optString(myKey) + "]");
                        jsonSend.put(myKey, json.optString(myKey));
                    }
                } catch (JSONException e) {
                    LogUtilsCustoms.e(getClassTag(), "Get message extra JSON error!");
                }
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        // All keys are logged in one call, one per line.
        LogUtilsCustoms.i(getClassTag(), "[JPush] onReceive : " + sb);
        return jsonSend;
    }


}
