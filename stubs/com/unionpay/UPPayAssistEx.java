package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

/**
 * Stand-in for UnionPay's UPPayAssistEx, written from this app's call (BPresenter.pay). No payment
 * screen is shown: the result goes straight to the activity's onActivityResult(10, RESULT_OK,
 * data), 10 being the request code of UnionPay's own plugin, with extras "pay_result" "cancel" and
 * "result_data" "", or, once a test has called answerPaid(true), "success" and a JSON text holding
 * the tn. It is called through reflection on Activity's protected onActivityResult, posted on the
 * main looper. The setting stays until answerPaid is called again.
 */
public class UPPayAssistEx {

    private static volatile boolean paid;

    public static void answerPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    /**
     * UnionPay's SDK uses mode to pick its live or test environment; here mode, spId and
     * sysProvider are all ignored.
     */
    public static void startPay(final Activity activity, String spId, String sysProvider, String tn, String mode) {
        final Intent data = new Intent();
        data.putExtra("pay_result", paid ? "success" : "cancel");
        data.putExtra("result_data", paid ? "{\"tn\":\"" + tn + "\",\"pay_result\":\"success\"}" : "");
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                        int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, 10, Activity.RESULT_OK, data);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
    }
}
