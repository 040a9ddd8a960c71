/*
 * Wraps one SharedPreferences file as a process-wide singleton with a typed getter and setter for
 * each stored value. The first getInstance call opens the file with MODE_PRIVATE and creates a
 * single Editor that every setter reuses. Later calls return that instance and ignore their
 * context and file name. Each setter puts one key and commits at once, and each getter reads the
 * key back with a fixed default for when it was never written. The first-run flag is kept per app
 * version by folding the version code into its key.
 */
package utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Lint warns when edit() is called without a matching commit; here the editor is made once in
 * getInstance and each setter commits it.
 */
@SuppressLint("CommitPrefEdits")
public class SharedPreferencesUtil {
    public String getClassTag() {
        return getClass().getSimpleName();
    }

    /**
     * volatile makes the double-checked locking in getInstance sound: a thread that reads a
     * non-null value also sees the sp and editor assigned before it was published.
     */
    private static volatile SharedPreferencesUtil mSharedPreferencesUtil;

    // SharePerference对象
    private SharedPreferences sp;
    // SharePerference文件的编辑器
    private SharedPreferences.Editor editor;

    /**
     * Only the first call's context and fileName matter; for example, getInstance(ctx, "a")
     * followed by getInstance(ctx, "b") returns the instance backed by file "a" both times.
     */
    public static SharedPreferencesUtil getInstance(Context context,
                                                    String fileName) {
        // The unlocked check lets every call after the first skip the lock.
        if (mSharedPreferencesUtil == null) {
            synchronized (SharedPreferencesUtil.class) {
                // Checked again under the lock so that two threads that both saw null do not each
                // build an instance.
                if (mSharedPreferencesUtil == null) {
                    // Filled in before it is published, so no thread sees it without sp and editor.
                    SharedPreferencesUtil instance = new SharedPreferencesUtil();
                    instance.sp = context.getSharedPreferences(
                            fileName, Context.MODE_PRIVATE);
                    instance.editor = instance.sp
                            .edit();
                    mSharedPreferencesUtil = instance;
                }
            }
        }
        return mSharedPreferencesUtil;
    }

    public void setFirstRun(Boolean FirstRun) {

        // The key carries the version code, so if it returns 12 the key is "FirstRun12"; after an
        // update to 13 the new key is unset and getFirstRun reports true again.
        String FirstRunString = "FirstRun"
                + PhoneInformationUtil.getInstance().getVersionCode();
        editor.putBoolean(FirstRunString, FirstRun);
        // commit writes to disk synchronously on the calling thread; its success flag is not
        // checked.
        editor.commit();
    }

    public Boolean getFirstRun() {
        String FirstRunString = "FirstRun"
                + PhoneInformationUtil.getInstance().getVersionCode();
        // Default true: a version whose key was never written counts as its first run.
        return sp.getBoolean(FirstRunString, true);
    }

    public void setFirstInstall(Boolean FirstInstall) {
        // Unlike the first-run flag, this key has no version suffix, so it keeps its value across
        // app updates.
        editor.putBoolean("FirstInstall", FirstInstall);
        editor.commit();
    }


    public Boolean getFirstInstall() {
        return sp.getBoolean("FirstInstall", true);
    }

    public void setSdk(int sdk) {
        editor.putInt("sdk", sdk);
        editor.commit();
    }


    public int getSdk() {
        // 0 means the value was never stored; the screen height and width getters use the same
        // default.
        return sp.getInt("sdk", 0);
    }

    public void setScreen_h(int Screen_h) {
        editor.putInt("Screen_h", Screen_h);
        editor.commit();
    }


    public int getScreen_h() {
        return sp.getInt("Screen_h", 0);
    }


    public void setScreen_w(int Screen_w) {
        editor.putInt("Screen_w", Screen_w);
        editor.commit();
    }


    public int getScreen_w() {
        return sp.getInt("Screen_w", 0);
    }

    public void setStaging(boolean Staging) {
        editor.putBoolean("Staging", Staging);
        editor.commit();
    }


    public boolean isStaging() {
        // Unlike the other boolean flags, Staging reads true when it was never set.
        return sp.getBoolean("Staging", true);
    }


    public void setDeviceToken(String DeviceToken) {
        editor.putString("DeviceToken" ,DeviceToken);
        editor.commit();
    }


    public String getDeviceToken() {
        // Returns an empty string when no token has been saved; the version and car-count getters
        // below use the same default.
        return sp.getString("DeviceToken", "");
    }

    public void setPointVersion(String PointVersion) {
        editor.putString("PointVersion", PointVersion);
        editor.commit();
    }


    public String getPointVersion() {
        return sp.getString("PointVersion", "");
    }

    public void setCityVersion(String CityVersion) {
        editor.putString("CityVersion", CityVersion);
        editor.commit();
    }


    public String getCityVersion() {
        return sp.getString("CityVersion", "");
    }
    public void setCarAddNum(String CarAddNum) {
        editor.putString("CarAddNum", CarAddNum);
        editor.commit();
    }
    public String getCarAddNum() {
        return sp.getString("CarAddNum", "");
    }

    //跳转到主界面
    public void setToMainFra(int toMainFra) {
        editor.putInt("toMainFra", toMainFra);
        editor.commit();
    }
    //跳转到主界面
    public int getToMainFra() {
        return sp.getInt("toMainFra", 0);
    }

    //是否需要刷新驾驶记录
    public void setNeedToRefreshDriveRecord(Boolean NeedToRefreshDriveRecord) {
        editor.putBoolean("NeedToRefreshDriveRecord", NeedToRefreshDriveRecord);
        editor.commit();
    }
    //是否需要刷新驾驶记录
    public Boolean isNeedToRefreshDriveRecord() {
        // False until a caller sets it; the report-location, downloading and must-read flags below
        // share this default.
        return sp.getBoolean("NeedToRefreshDriveRecord", false);
    }

    //是否需要立即上报位置
    public void setNeedReportLocationNow(Boolean NeedReportLocationNow) {
        editor.putBoolean("NeedReportLocationNow", NeedReportLocationNow);
        editor.commit();
    }

    public Boolean isNeedReportLocationNow() {
        return sp.getBoolean("NeedReportLocationNow", false);
    }

    //是否正在下载文件
    public void setDownloadingFile(Boolean DownloadingFile) {
        editor.putBoolean("DownloadingFile" ,DownloadingFile);
        editor.commit();
    }
    //是否正在下载文件
    public Boolean isDownloadingFile() {
        return sp.getBoolean("DownloadingFile",false);
    }

    public void setHasReadMustRead(boolean hasReadMustRead) {
        editor.putBoolean("HasReadMustRead" ,hasReadMustRead);
        editor.commit();
    }

    public Boolean isHasReadMustRead() {
        return sp.getBoolean("HasReadMustRead",false);
    }

    //是否关闭了必读
    public void setHasCloseMustRead(boolean HasCloseMustRead) {
        editor.putBoolean("HasCloseMustRead" ,HasCloseMustRead);
        editor.commit();
    }

    public Boolean isHasCloseMustRead() {
        return sp.getBoolean("HasCloseMustRead",false);
    }


    //配送费
    public void setDeliverMoney(float DeliverMoney) {
        editor.putFloat("DeliverMoney",DeliverMoney);
        editor.commit();
    }

    public float getDeliverMoney() {
        // The int 0 default is widened to 0.0f.
        return sp.getFloat("DeliverMoney", 0);
    }

}
