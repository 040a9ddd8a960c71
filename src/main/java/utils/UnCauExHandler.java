/*
 * Handles uncaught exceptions through a singleton. On its first getInstance call, it records the
 * application and the default uncaught-exception handler in place at that moment. When an
 * exception reaches it, uncaughtException writes the exception message to the local log file,
 * prints the stack trace, and then calls finish on the application.
 */
package utils;

import android.os.Looper;
import android.widget.Toast;

import com.evdevex.btc.core.BApp;

public class UnCauExHandler implements Thread.UncaughtExceptionHandler {

    private volatile static UnCauExHandler mUnCauExHandler;

    /**
     * Later calls return the first instance and ignore their application argument.
     */
    public static UnCauExHandler getInstance(BApp application) {

        if (mUnCauExHandler == null) {
            synchronized (UnCauExHandler.class) {

                if (mUnCauExHandler == null) {
                    mUnCauExHandler = new UnCauExHandler();
                    mUnCauExHandler.mDefaultHandler = Thread
                            .getDefaultUncaughtExceptionHandler();
                    mUnCauExHandler.application = application;
                }
            }
        }
        return mUnCauExHandler;
    }

    // application 实例
    private BApp application;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        //记录异常日志在本地
        LogUtilsCustoms.logToFile(ex.getMessage(), false);
        ex.printStackTrace();
        // finish runs last, after the log write and the stack trace, so the message is recorded
        // before the application is told to finish.
        application.finish();
    }

    /**
     * 用Toast显示异常信息.
     *
     * @param ex
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        // 使用Toast来显示异常信息
        new Thread() {

            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(application.getApplicationContext(),
                        ex.getMessage(), Toast.LENGTH_LONG).show();
                Looper.loop();

            }
        }.start();
        return true;
    }
}
