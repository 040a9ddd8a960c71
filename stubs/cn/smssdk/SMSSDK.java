package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SMS verification service's SMSSDK, written from this app's calls (MobUtil).
 * No SMS is sent. getVerificationCode issues a random 4-digit code for the mobile and reports
 * (EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE); the server stand-in reads the code
 * with issuedCode(mobile). submitVerificationCode reports RESULT_COMPLETE with a map of "country"
 * and "phone" when the code matches, else RESULT_ERROR with a Throwable whose text holds
 * {"status":468,"detail":"..."}. Events reach the registered handlers on the main thread.
 */
public class SMSSDK {

    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    /**
     * Ignores the app key and secret here, which the real initSDK needs to set up the service.
     */
    public static void initSDK(Context context, String appKey, String appSecret, boolean warnOnReadContact) {
    }

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterAllEventHandler() {
        handlers.clear();
    }

    public static void getVerificationCode(String country, String phone) {
        codes.put(phone, String.valueOf(1000 + random.nextInt(9000)));
        report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        if (code != null && code.equals(codes.get(phone))) {
            Map<String, Object> data = new HashMap<>();
            data.put("country", country);
            data.put("phone", phone);
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        } else {
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
                    new Throwable("{\"status\":468,\"detail\":\"验证码错误\"}"));
        }
    }

    /** The last code issued for this mobile, or null if none was. */
    public static String issuedCode(String mobile) {
        return mobile == null ? null : codes.get(mobile);
    }

    private static void report(final int event, final int result, final Object data) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (EventHandler handler : handlers) {
                handler.afterEvent(event, result, data);
            }
        });
    }
}
