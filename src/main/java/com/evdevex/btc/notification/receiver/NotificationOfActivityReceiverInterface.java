package com.evdevex.btc.notification.receiver;

/**
 * 与界面相关的接口
 */

public interface NotificationOfActivityReceiverInterface {

    /**
     * 定位成功
     *
     * @param longitude 经度
     * @param latitude  纬度
     */
    void onLBSResult(double longitude, double latitude);

    /**
     * 上报站点
     */
    void onPointReport();

    /**
     * GPS状态改变
     *
     * @param isGpsOpen //GPS状态
     */
    void onGpsStateChanged(boolean isGpsOpen);

    /**
     * 网络状态改变
     *
     * @param isNetworkAvailable //网络状态
     */
    void onNetWorkStateChanged(boolean isNetworkAvailable);

    /**
     * apk下载完成
     *
     * @param downSuccess         //下载的结果
     * @param absolutePath        //下载的绝对路径
     * @param downloadCompleteMsg //下载完成的信息
     */
    void onApkDownloadComplete(boolean downSuccess, String absolutePath, String downloadCompleteMsg);

}
