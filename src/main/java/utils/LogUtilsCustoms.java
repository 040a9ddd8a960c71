/*
 * Thin gate over android.util.Log and a debug text file. Every method checks the public static
 * DEBUG flag first, so nothing is written while it is false.
 */
package utils;

import android.util.Log;

import com.evdevex.btc.core.BApp;

/**
 * Log output that only happens while DEBUG is on (switched in Settings with the debug password).
 */
public class LogUtilsCustoms {

    public static boolean DEBUG = false;

    public static void i(String tag, Object msg) {
        // String.valueOf lets any object or null be logged; null prints as "null".
        if (DEBUG) Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, Object msg) {
        if (DEBUG) Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, Object msg) {
        if (DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, Object msg) {
        if (DEBUG) Log.w(tag, String.valueOf(msg));
    }

    /**
     * Writes a timestamped line to log.txt in the app's root folder; append false starts the file anew.
     */
    public static void logToFile(String msg, boolean append) {
        BApp app = BApp.getInstance();
        if (!DEBUG || app == null) return;
        // The root string is joined straight onto log.txt, so the root must end with a separator.
        // Each entry starts with a newline so entries stay on separate lines.
        FileUtil.getInstance().writeTextToFile(app.getRoot() + "log.txt",
                "\n" + DateUtil.getInstance().getDateStringWithSSS() + ":" + msg, append);
    }
}
