/*
 * Routes several broadcasts to one UI listener held in a static field: location results, a
 * point-report trigger, GPS provider changes, connectivity changes and APK download completion.
 * Each intent action is matched in turn and becomes one callback. Values come from the extras, or
 * for GPS and network they are read fresh from utility classes. With no listener set, the
 * broadcasts are only logged or ignored.
 */
package com.evdevex.btc.notification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import utils.Inf;
import utils.LocationUtil;
import utils.LogUtilsCustoms;
import utils.PhoneInformationUtil;

/**
 * 与界面相关的Receiver
 */

public class NotificationOfActivityReceiver extends BroadcastReceiver {

    static NotificationOfActivityReceiverInterface nOAReceiverInterface;

    public static void setGpsReceiverInterface(NotificationOfActivityReceiverInterface receiverInterface) {
        nOAReceiverInterface = receiverInterface;
    }

    public String getClassTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // getAction is used without a null check, so every intent delivered here must carry an
        // action.
        if (intent.getAction().equals(Inf.actionLocationGet)) {
            Bundle bundleData = intent.getExtras();
            if (bundleData != null) {
                // A missing key reads as 0.0 from getDouble, so absent coordinates arrive as 0.0.
                double latitude = bundleData.getDouble("latitude");
                double longitude = bundleData.getDouble("longitude");
                LogUtilsCustoms.i(getClassTag(), "\n手机自带GPS定位结果：\n\t经度:" + longitude + "\n\t纬度:" + latitude);
                if (nOAReceiverInterface != null) {
                    nOAReceiverInterface.onLBSResult(longitude, latitude);
                }
            }
        } else if (intent.getAction().equals(Inf.actionPointReport)) {
            // The point report carries no data and is only logged when a listener exists.
            if (nOAReceiverInterface != null) {
                LogUtilsCustoms.i(getClassTag(), "上报站点");
                nOAReceiverInterface.onPointReport();
            }
        } else if (intent.getAction().equals("android.location.PROVIDERS_CHANGED")) {
            if (nOAReceiverInterface != null) {
                // The broadcast carries no state, so the current GPS state is read from
                // LocationUtil when it arrives.
                nOAReceiverInterface.onGpsStateChanged(LocationUtil.getInstance().isGpsOpen(context));
            }
        } else if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            if (nOAReceiverInterface != null) {
                // Availability is queried at the moment of the broadcast rather than read from the
                // intent.
                nOAReceiverInterface.onNetWorkStateChanged(PhoneInformationUtil.getInstance().isNetworkAvailable());
            }
        } else if (intent.getAction().equals(Inf.apkDownloadComplete)) {
            Bundle bundleData = intent.getExtras();
            if (bundleData != null) {
                // getBoolean defaults to false, so a missing downSuccess reports a failed
                // download; the path and the message come back null if absent.
                boolean downSuccess = bundleData.getBoolean("downSuccess");
                String absolutePath = bundleData.getString("filePath");
                String downloadCompleteMsg = bundleData.getString("downloadCompleteMsg");
                LogUtilsCustoms.i(getClassTag(), "apk下载完成结果：" + downSuccess + absolutePath);
                if (nOAReceiverInterface != null) {
                    nOAReceiverInterface.onApkDownloadComplete(downSuccess, absolutePath, downloadCompleteMsg);
                }
            }
        }

    }


}
