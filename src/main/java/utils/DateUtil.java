/*
 * Formats the current time or a given instant as fixed-pattern text in the default time zone, and
 * a count of seconds as a clock-style duration. All the date methods go through one private
 * helper.
 */
package utils;

import com.evdevex.btc.R;
import com.evdevex.btc.core.BApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts in the device's time zone; the long arguments are epoch milliseconds unless named
 * otherwise.
 */
public class DateUtil {

    private static DateUtil mInstance;

    public static synchronized DateUtil getInstance() {
        if (mInstance == null) {
            mInstance = new DateUtil();
        }
        return mInstance;
    }

    /**
     * Each call makes a new SimpleDateFormat because that class isn't thread-safe, and a shared
     * one could mix up concurrent results; Locale.US keeps the digits ASCII.
     */
    private String format(String pattern, long ms) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(ms));
    }

    /** Now as "yyyy-MM-dd HH:mm:ss", which sorts as text in time order. */
    public String getDateString() {
        return format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
    }

    public String getDateStringWithSSS() {
        return format("yyyy-MM-dd HH:mm:ss.SSS", System.currentTimeMillis());
    }

    public String formatGMTUnixTimeWithOutTimeZone(long ms) {
        return format("yyyy-MM-dd HH:mm:ss", ms);
    }

    public String formatGMTUnixTimeWithOutTimeZoneWithOutSecond(long ms) {
        return format("yyyy-MM-dd HH:mm", ms);
    }

    /**
     * The month label the lists build from the server's "yyyyMM": year, year text, month, month text.
     */
    public String formatGMTUnixTimeWithOutTimeZoneOnlyMonthAndYear(long ms) {
        BApp app = BApp.getInstance();
        // The month keeps its leading zero, so the third month gives "03" between the two resource
        // texts.
        return format("yyyy", ms) + app.getString(R.string.year) + format("MM", ms) + app.getString(R.string.month);
    }

    /**
     * A duration in seconds as "h:mm:ss", leaving out the hours when they are zero ("m:ss").
     */
    public String formatTimeWithOutZero(long seconds) {
        // Example: 3725 s gives h=1, m=2, s=5, so "1:02:05"; 125 s gives h=0 and "2:05". The
        // minutes are not padded when there are no hours.
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%d:%02d", m, s);
    }
}
