package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the JPush push service's JPushInterface, written from this app's calls (BApp,
 * JPushReceiver). There is no push connection: pushes reach the app as broadcasts with the
 * ACTION_ and EXTRA_ names below (the manifest's JPushReceiver filter uses the same actions).
 * getRegistrationID gives this install's id, a random UUID kept in the "JPushInterface"
 * SharedPreferences.
 */
public class JPushInterface {

    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    /** JSON text with the push's own key-value data. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    /** int */
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    /** boolean */
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    public static void init(Context context) {
        // Only creates the local id here; the real init starts the push service and registers with
        // the JPush server.
        getRegistrationID(context);
    }

    /**
     * Does nothing here; the real call switches JPush debug logging.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static void initCrashHandler(Context context) {
    }

    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("JPushInterface", Context.MODE_PRIVATE);
        String id = sp.getString("registrationId", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("registrationId", id).commit();
        }
        return id;
    }
}
