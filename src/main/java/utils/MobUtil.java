/*
 * Wraps the SMSSDK verification-code flow behind one shared instance. initMob starts the SDK and
 * registers a callback, sendCode and submitCode ask the SDK to send or check a code, and
 * unregisterMob drops the callbacks. initMob must run first so results have somewhere to go. Each
 * SDK result may show a toast on the activity passed to initMob, and is then handed to that
 * activity's onMobAfterEvent.
 */
package utils;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.evdevex.btc.R;
import com.evdevex.btc.core.BActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MobUtil {

    private static volatile MobUtil mMobUtil;

    public static MobUtil getInstance() {
        if (mMobUtil == null) {
            synchronized (MobUtil.class) {
                if (mMobUtil == null) {
                    mMobUtil = new MobUtil();
                }
            }
        }
        return mMobUtil;
    }
    public String getClassTag() {
        return this.getClass().getSimpleName();
    }

    public void initMob(final BActivity activity) {
        // 初始化SDK
        SMSSDK.initSDK(activity, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET",false);
        // 注册回调接口
        SMSSDK.registerEventHandler(new EventHandler() {
            // Only the two code events get a toast here; any other event or result goes straight
            // to the forwarding call at the end.
            @Override
            public void afterEvent(int event, int result, Object data) {
                LogUtilsCustoms.e(getClassTag(), "data____" + data.toString());
                if (result == SMSSDK.RESULT_COMPLETE) {
                    //回调完成
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        activity.tt("验证码验证成功");
                        LogUtilsCustoms.e(getClassTag(), "提交验证码成功");
                        // 提交验证码成功
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        activity.tt("获取验证码成功");
                        LogUtilsCustoms.e(getClassTag(), "获取验证码成功");
                        // 获取验证码成功
                    }
                } else if (result == SMSSDK.RESULT_ERROR) {
                    if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        // 获取验证码失败
                        LogUtilsCustoms.e(getClassTag(), "获取验证码失败");
                        String result_data = data.toString();
                        // A failed send's payload text is cut from its first { to its first } and
                        // parsed. For example, text ending in {"status":1,"detail":"too many"}
                        // shows too many as the toast. Text without detail, or text that fails to
                        // parse, shows the generic failure message.
                        if (result_data.contains("detail")) {
                            result_data = result_data.substring(result_data.indexOf("{"), result_data.indexOf("}") + 1);
                            String info;
                            try {
                                JSONObject jsonObject = new JSONObject(result_data);
                                info = jsonObject.optString("detail");
                                activity.tt(info);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                activity.tt("获取验证码失败");
                            }
                        } else {
                            activity.tt("获取验证码失败");
                        }
                    }
                }
                // Runs for every event and result, after any toast, so the activity sees each raw
                // SDK outcome.
                activity.onMobAfterEvent(event,result,data);
            }
        });

    }

    /**
     * 用完记得销毁
     */
    public void unregisterMob() {
        // Removes every registered handler, not only the one added by initMob.
        SMSSDK.unregisterAllEventHandler();
    }

    public void sendCode(BActivity activity, String phoneNumber) {
            // Only the length is checked, so any 11-character string goes to the SDK with the
            // fixed first argument "86". Any other length only shows the wrong-number toast.
            if (phoneNumber.length() != 11) {
                activity.tt(activity.getResources().getString(R.string.wrongNumber));
            } else{
                //获取该手机的验证码
                SMSSDK.getVerificationCode("86",phoneNumber);
            }
    }


    public  void submitCode(BActivity activity, String phoneNumber,String code) {
        // Uses the same 11-character rule as sendCode; the code itself is passed on unchecked.
        if (phoneNumber.length() != 11) {
            activity.tt(activity.getResources().getString(R.string.wrongNumber));
        } else{
            // 提交验证码，其中的code表示验证码，如“1357”
            SMSSDK.submitVerificationCode("86", phoneNumber, code);
        }
    }

}
