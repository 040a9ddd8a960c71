/*
 * Singleton helper that reports whether a given service class is listed among the device's running
 * services, by matching full class names.
 */
package utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtil {

    private static volatile ServiceUtil mServiceUtil;

    public static ServiceUtil getInstance() {
        if (mServiceUtil == null) {
            synchronized (ServiceUtil.class) {
                if (mServiceUtil == null) {
                    mServiceUtil = new ServiceUtil();
                }
            }
        }
        return mServiceUtil;
    }

    /**
     * 检验某个服务是否正在运行
     */
    public boolean isServiceWork(Context mContext, Class<?> serviceClass) {
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most 1000 entries; a service beyond that count is not found.
        List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(1000);
        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            String mName = myList.get(i).service.getClassName().toString();
            // Compares full class names, so a service with the same simple name in another package
            // does not match.
            if (mName.equals(serviceClass.getName())) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }
}
