/*
 * Process-wide helper for location checks. It reads whether the GPS provider and the developer
 * mock-location setting are on, stops the location service, builds cache rows from station points
 * and measures great-circle distance. It keeps no state beyond its lazily made single instance.
 */
package utils;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.evdevex.btc.bean.LocationBean;
import com.evdevex.btc.bean.LocationBeanCache;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.service.LBSService;

/**
 * 定位工具：GPS 开关、模拟位置、停止定位服务、站点数据复制、距离
 */
public class LocationUtil {

    /**
     * Volatile so the double-checked lock in getInstance hands a fully built instance to other
     * threads.
     */
    private static volatile LocationUtil mLocationUtil;

    /** Mean earth radius in metres. */
    private static final double EARTH_RADIUS = 6371000;

    public static LocationUtil getInstance() {
        if (mLocationUtil == null) {
            synchronized (LocationUtil.class) {
                if (mLocationUtil == null) {
                    mLocationUtil = new LocationUtil();
                }
            }
        }
        return mLocationUtil;
    }

    public boolean isGpsOpen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Returns false when the system gives back no LocationManager, and not only when the
        // provider is off.
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** Whether "allow mock locations" is on in the developer settings. */
    @SuppressWarnings("deprecation")
    public boolean isMockLocationOpen(Context context) {
        // A missing setting reads as 0, so it counts as off.
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0) != 0;
    }

    /** Stops the location reporting service. */
    public void stopLBS(BActivity activity) {
        activity.stopService(new Intent(activity, LBSService.class));
    }

    /** A fresh cache row for a station point: not in its field, not reported, counted 0 times. */
    public LocationBeanCache copyLocationBeanCache(LocationBean bean) {
        // Only the identity, type and coordinates come from the bean; counters and flags keep
        // whatever a new LocationBeanCache starts with.
        LocationBeanCache cache = new LocationBeanCache();
        cache.setFlagId(bean.getFlagId());
        cache.setLocationType(bean.getLocationType());
        cache.setLongitude(bean.getLongitude());
        cache.setLatitude(bean.getLatitude());
        return cache;
    }

    /** A copy of a cache row, with its counters and flags. */
    public LocationBeanCache copyLocationBeanCache(LocationBeanCache bean) {
        LocationBeanCache cache = new LocationBeanCache();
        cache.setFlagId(bean.getFlagId());
        cache.setLocationType(bean.getLocationType());
        cache.setLongitude(bean.getLongitude());
        cache.setLatitude(bean.getLatitude());
        cache.setRecordTimes(bean.getRecordTimes());
        cache.setReportSuccess(bean.isReportSuccess());
        cache.setInfield(bean.isInfield());
        return cache;
    }

    /** Great-circle (haversine) distance in metres between two points given in degrees. */
    public double getShortDistance(double lon1, double lat1, double lon2, double lat2) {
        // Longitude comes before latitude in each pair. Example: (0, 0) to (0, 1) gives dLat =
        // 0.0174533 rad and a = sin²(0.0087266) ≈ 7.615e-5, so 2 × 6371000 × asin(0.0087265) ≈
        // 111195 m.
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double dLat = radLat2 - radLat1;
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // min(1, …) keeps rounding from pushing the asin argument above 1 for nearly opposite
        // points, which would give NaN.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
