/*
 * Application object that creates the singletons every screen relies on. In onCreate it stores
 * itself for getInstance, installs the uncaught-exception handler, and chooses the server URL from
 * preferences. It then sets up the image loader on the picture cache folder and initialises JPush.
 * The two preference helpers and a main-thread Handler are created on first use; toasts and
 * device-token polling post to that Handler. Started activities are kept in a list so that finish
 * can close them all before ending the process.
 */
package com.evdevex.btc.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.evdevex.btc.service.AppUpdateDownloadService;

import java.util.ArrayList;
import java.util.List;

import utils.ImageLoaderUtil;
import utils.Inf;
import utils.LogUtilsCustoms;
import utils.ServiceUtil;
import utils.SharedPreferencesUserUtil;
import utils.SharedPreferencesUtil;
import utils.UnCauExHandler;
import utils.ui.view.ToastWithImageText;

public class BApp extends Application{
    /**
     * Every folder sits under one root on external storage. mPicCache, saveDir and download are
     * built from it by string concatenation, so each ends with a slash.
     */
    private String RootDir = Environment.getExternalStorageDirectory().getPath()+"/YGK/BluePath/";
    private String mPicCache = RootDir+"mPicCache/";
    private String saveDir = mPicCache+"Photos/myImage/";
    private String download = RootDir+"Download/";
    private String[] paths = new String[]{RootDir, mPicCache, saveDir, download};
    /**
     * Set by initPath to the internal files directory plus a trailing slash.
     */
    private String dBCache = ""; //动态设置
    private int appVersionChecked=0;

    private Handler appHandler;
    private SharedPreferencesUtil sp;
    private SharedPreferencesUserUtil spUser; //存储用户相关信息的SP
    private static BApp mApplication;
    /**
     * Each activity appears at most once; onStart adds it and onDestroy removes it.
     */
    private List<Activity> list = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that getInstance works for anything the later setup steps touch.
        mApplication = this;
        Thread.setDefaultUncaughtExceptionHandler(UnCauExHandler.getInstance(this));
        // Must run before the image loader is set up; it also creates sp through getSharedPreUtil.
        initPath();
        ImageLoaderUtil.getInstance().initImageLoader(getApplicationContext(), mPicCache);
        initJPush();
    }

    //初始化JPush
    private void initJPush() {
        JPushInterface.init(getApplicationContext());
        JPushInterface.setDebugMode(LogUtilsCustoms.DEBUG);
        JPushInterface.initCrashHandler(getApplicationContext());
        //获取设备唯一标识
        deviceToken = getSharedPreUtil().getDeviceToken(); //从sp里拿一次
        // A token already stored in preferences is reused. Only an empty one starts polling on the
        // main handler.
        if (deviceToken.isEmpty()){ //没有再去获取
            getAppHandler().post(runnableGetDeviceToken);
        }
    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized BApp getInstance (){
        return mApplication;
    }

    /** 初始化文件缓存文件夹信息 */
    private void initPath() {
        dBCache = getFilesDir().getPath()+"/";
        // The stored staging flag picks Inf.UrlStaging; otherwise Inf.UrlTest becomes
        // Inf.APP_URL_HEAD.
        Inf.APP_URL_HEAD = getSharedPreUtil().isStaging() ? Inf.UrlStaging : Inf.UrlTest;
    }

    public String[] getPaths() {
        return paths;
    }

    public SharedPreferencesUtil getSharedPreUtil() {
        // Created on first use with the name "AbSys" and cached; getSharedPreUserUtil does the
        // same with "AbUsr".
        if(sp==null){
            sp=SharedPreferencesUtil.getInstance(this,"AbSys");
        }
        return sp;
    }
    public SharedPreferencesUserUtil getSharedPreUserUtil() {
        if(spUser==null){
            spUser=SharedPreferencesUserUtil.getInstance(this,"AbUsr");
        }
        return spUser;
    }

    public String getRoot() {return RootDir;}

    public String getmPicCache() { return mPicCache; }

    public String getdBCache() { return dBCache; }

    public String getDownload() { return download; }


    public int getAppVersionChecked() {
        return appVersionChecked;
    }

    public void setAppVersionChecked(int appVersionChecked) {
        this.appVersionChecked = appVersionChecked;
    }

    public void tt(final String tt){
        getAppHandler().post(new Runnable() {
            @Override
            public void run() {
                int duration = Toast.LENGTH_SHORT;
                // Messages over 10 characters use LENGTH_LONG. Otherwise duration stays
                // LENGTH_SHORT.
                if (tt.length()>10){
                    duration = Toast.LENGTH_LONG;
                }
                ToastWithImageText.showToast(getApplicationContext(),tt,duration,1000);
            }
        });
    }

    /**
     * Re-posts itself every 500 ms until JPush returns a non-empty registration ID. The save only
     * happens on the next run after the ID arrives, so it can come up to 500 ms later.
     */
    Runnable runnableGetDeviceToken = new Runnable() {
        @Override
        public void run() {
            if (deviceToken.isEmpty()) {
                deviceToken = JPushInterface.getRegistrationID(getApplicationContext());
                getAppHandler().postDelayed(this, 500);
            } else {
                getSharedPreUtil().setDeviceToken(deviceToken);
            }
        }
    };
    /**
     * Although declared after the runnable, it is only read when the runnable runs after onCreate,
     * so the field order does not matter.
     */
    String deviceToken = "";

    public Handler getAppHandler() {
        // Bound to the main looper, so every runnable posted here runs on the UI thread no matter
        // which thread posts it.
        if (appHandler == null)
            appHandler = new Handler(getMainLooper());
        return appHandler;
    }


    /**
     * 添加Activity
     */
    public void addActivity(Activity activity) {
        // The contains check keeps the list free of duplicates when the same activity starts more
        // than once.
        if (!list.contains(activity)) {
            list.add(activity);
        }
    }

    /**
     * 移除Activity
     */
    public void removeActivity(Activity activity) {
        if (list.contains(activity)) {
            list.remove(activity);
        }
    }

    /**
     * 结束整个应用进程
     **/
    public void finish() {
        // If an update download is in progress, it is marked stopped and its service is ended
        // before the activities are closed.
        if (sp.isDownloadingFile()){
            sp.setDownloadingFile(false);
            if (ServiceUtil.getInstance().isServiceWork(getApplicationContext(), AppUpdateDownloadService.class)){
                Intent service = new Intent(getApplicationContext(), AppUpdateDownloadService.class);
                stopService(service);
            }
        }
        for (Activity activity : list) {
            if (activity != null)
                activity.finish();
        }
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
