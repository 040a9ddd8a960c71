package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's PayTask, written from this app's call (BPresenter.pay, off the main
 * thread). No payment is made: pay answers "resultStatus={6001};result={};memo={...}" (user
 * cancelled), unless a test has called answerPaid(true); then it answers
 * "resultStatus={9000};result={<orderInfo>&success="true"};memo={}". The setting stays until
 * answerPaid is called again.
 */
public class PayTask {

    private static volatile boolean paid;

    /**
     * The activity is ignored here; the real PayTask uses it to open the Alipay payment screen.
     */
    public PayTask(Activity activity) {
    }

    public static void answerPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    public String pay(String orderInfo, boolean showLoading) {
        if (paid) {
            return "resultStatus={9000};result={" + orderInfo + "&success=\"true\"};memo={}";
        }
        return "resultStatus={6001};result={};memo={用户中途取消}";
    }
}
