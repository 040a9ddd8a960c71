/*
 * Converts density-independent pixels to screen pixels using the display density.
 */
package utils;

import android.content.Context;

public class DisplayUtil {

    private static DisplayUtil mInstance;

    public static synchronized DisplayUtil getInstance() {
        if (mInstance == null) {
            mInstance = new DisplayUtil();
        }
        return mInstance;
    }

    /** dp to px, rounded. */
    public int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds: 3 dp at density 1.5 is 4.5, giving 5.
        return (int) (dpValue * scale + 0.5f);
    }
}
