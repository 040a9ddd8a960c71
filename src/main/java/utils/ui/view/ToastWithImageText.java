/*
 * Shows text in one shared Toast that is built from the toast_custom layout on first use and
 * reused afterwards. The same message as last time is shown again only when more than failureTime
 * milliseconds have passed since the previous call. A different message replaces the text and
 * shows at once.
 */
package utils.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evdevex.btc.R;

/**
 * 自定义Toast
 */
public class ToastWithImageText {

    protected static Toast toast = null;
    private static View view;
    private static String oldMsg;
    private static long oldTime = 0;
    private static long newTime = 0;

    public static void showToast(Context context, String tt, int duration, int failureTime) {
        newTime = System.currentTimeMillis();//获取系统时间的毫秒时间戳

        if (toast == null) {
            view = LayoutInflater.from(context).inflate(R.layout.toast_custom, null);
            toast = Toast.makeText(context, tt, Toast.LENGTH_SHORT);
            toast.setView(view);
            toast.setDuration(duration);
            TextView tv = (TextView) view.findViewById(R.id.tv_toast);
            tv.setText(tt);
            toast.show();
        } else if (tt.equals(oldMsg)) {
            if (newTime - oldTime > failureTime) {
                toast.setDuration(duration);
                toast.show();
            }
        } else {
            toast.setDuration(duration);
            TextView tv = (TextView) view.findViewById(R.id.tv_toast);
            tv.setText(tt);
            toast.show();
        }
        // This is updated on every call, even a skipped repeat, so a message sent every 500 ms
        // with a failureTime of 1000 is shown only the first time.
        oldTime = newTime;
        oldMsg = tt;
    }



}
