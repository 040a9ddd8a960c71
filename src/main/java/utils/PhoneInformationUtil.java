/*
 * Gathers device, network, contact and package facts from Android system services, and starts APK
 * installs, through one shared instance. Field initialisers fetch the application object and its
 * telephony service when the instance is built, so BApp.getInstance must already return a live
 * application by then. Package data is fetched once and cached in packInfo, which getVersionName,
 * getVersionCode and getAppPath share. The other methods read fresh values on each call.
 */
package utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.evdevex.btc.bean.ContactBean;
import com.evdevex.btc.core.BApp;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PhoneInformationUtil {
    private static volatile PhoneInformationUtil mPhoneInformationUtil;
    private BApp app = BApp.getInstance();
    private TelephonyManager telphony = (TelephonyManager) app.getSystemService(
            Context.TELEPHONY_SERVICE);
    public String getClassTag() {
        return getClass().getSimpleName();
    }

    //====================================获取联系人START====================================

    private final String[] PHONES_PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID};

    /**
     * These are indices into PHONES_PROJECTION, where the name is entry 0 and the number entry 1,
     * so reordering the projection means changing them.
     */
    private final int PHONES_DISPLAY_NAME_INDEX = 0;

    private final int PHONES_NUMBER_INDEX = 1;

    /**
     * Each row of the phone table holds one number, so a contact with two numbers yields two
     * beans. Rows with a null or empty number are skipped, and spaces are removed, so "138 1234
     * 5678" becomes "13812345678". A null cursor gives an empty list.
     */
    public List<ContactBean> getPhoneContacts() {
        ContentResolver resolver = app.getContentResolver();
        List<ContactBean> mlist = new ArrayList<>();
        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                PHONES_PROJECTION, null, null, null);
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {

                //得到手机号码
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                //当手机号码为空的或者为空字段 跳过当前循环
                if (phoneNumber != null&&!TextUtils.isEmpty(phoneNumber)) {


                    //得到联系人名称
                    String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

                    mlist.add(new ContactBean(contactName, phoneNumber.replace(" ", "")));
                }
            }
            phoneCursor.close();
        }
        return mlist;

    }

//====================================获取联系人END====================================

    //====================================获取电话信息START====================================

    private PackageManager packageManager;// 包管理器
    /**
     * Loaded by the first version or path call and reused afterwards, so later calls see the
     * package as it was at that first lookup.
     */
    private PackageInfo packInfo;// 包信息（对应Manifest.xml中的信息）
    private String IMSI;// 获取用户身份。IMSI(InternationalSubscriber Identification Number国际移动用户识别码)


    /**
     * Double-checked lock on the class; the volatile field lets other threads see the finished
     * instance. The constructor is public, so separate instances can still be built.
     */
    public static PhoneInformationUtil getInstance() {
        if (mPhoneInformationUtil == null) {
            synchronized (PhoneInformationUtil.class) {
                if (mPhoneInformationUtil == null) {
                    mPhoneInformationUtil = new PhoneInformationUtil();
                }
            }
        }
        return mPhoneInformationUtil;
    }

    public PhoneInformationUtil() {

        packageManager = app.getPackageManager();

    }

    /**
     * 手机的IMEI码
     *
     * @return
     */
    public String getImei() {
        // A null device id from the telephony service becomes an empty string.
        String imei = telphony.getDeviceId();
        if (imei == null) { // 如果imei还是null，那么返回一个空字符串用于上传服务器
            imei = "";
        }
        return imei;
    }

    /**
     * 获取屏幕大小
     * @param context
     * @return
     */
    public Point getScreen(Context context){
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();

        Point size = new Point();
        try {
            DisplayMetrics dm = new DisplayMetrics();
            // getRealMetrics is reached by reflection and reports the full display, including
            // areas such as the navigation bar. If the lookup or the call throws, Display.getSize
            // fills the point instead and leaves those areas out.
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display,dm);
            size.x=dm.widthPixels;
            size.y=dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
            display.getSize(size);
        }
        LogUtilsCustoms.i(getClassTag(),"Tool-------"+size.x+"x"+size.y);
        return size;
    }

    /**
     * 手机品牌
     *
     * @return
     */
    public String getBrand() {
        return Build.BRAND;// 手机品牌

    }

    /**
     * 系统版本
     *
     * @return
     */
    public String getSystemVersion() {
        return Build.VERSION.RELEASE;// 手机系统版本
    }

    /**
     * 获取手机号码
     *
     * @return
     */
    public String getPhoneNumber() {
        // getLine1Number returns null when the number is not available.
        return telphony.getLine1Number();// 手机

    }

    /**
     * 手机生产商
     *
     * @return
     */
    public String getPhoneBuilder() {
        return Build.MANUFACTURER;// 手机制造商

    }

    /**
     * 获取运营商的名字
     *
     * @return
     */
    public String getProvidersName() {
        String ProvidersName = "N/A";
        try {
            // A null subscriber id makes startsWith throw, and the catch keeps the result at N/A.
            // Only the four listed five-digit prefixes map to a name, and 46000 and 46002 share
            // one.
            IMSI = telphony.getSubscriberId();
            System.out.println(IMSI);
            if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
                ProvidersName = "中国移动";
            } else if (IMSI.startsWith("46001")) {
                ProvidersName = "中国联通";
            } else if (IMSI.startsWith("46003")) {
                ProvidersName = "中国电信";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ProvidersName;
    }

    /**
     * 手机是否联网
     *
     * @return
     */
    public boolean isNetworkAvailable() {
        // 得到网络连接信息
        ConnectivityManager connectMgr = (ConnectivityManager) app
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 如果仅仅是用来判断网络连接
        if (connectMgr.getActiveNetworkInfo() != null) {
            // With no active network the result is false; otherwise it is the active network's
            // availability.
            return connectMgr.getActiveNetworkInfo().isAvailable();
        }
        return false;
    }

    /**
     * sdcard是否存在
     * @return
     */
    public boolean hasSdCard(){
        String status = Environment.getExternalStorageState();
        // Only the exact MEDIA_MOUNTED state counts, so storage mounted read-only reports false.
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        return true;
    }

    /**
     * 获取版本号
     *
     * @return 当前程序的版本号
     */
    public String getVersionName() {
        String version = "";
        try {
            // The first of the three package getters to run fills packInfo. A failed lookup leaves
            // it null, so the next call tries again, and this method returns an empty string.
            if (null == packInfo) {
                packInfo = packageManager.getPackageInfo(app.getPackageName(),
                        0);
            }
            LogUtilsCustoms.i(getClassTag(),packInfo.versionName+"----获取版本号！");
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "";
        }
        return version;
    }

    public int getVersionCode() {
        int versionCode = 0;
        try {
            if (null == packInfo) {
                packInfo = packageManager.getPackageInfo(app.getPackageName(),
                        0);
            }
            // Stays 0 when the package lookup fails.
            versionCode = packInfo.versionCode;// 程序版本
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public String getAppPath(){
        String sourceDir="";
        try {
            if (null == packInfo) {
                packInfo = packageManager.getPackageInfo(app.getPackageName(),
                        0);
            }
            // sourceDir is the installed APK file path; the result is an empty string if the
            // lookup fails.
            sourceDir = packInfo.applicationInfo.sourceDir;// 安装包路径
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return sourceDir;
    }



    /**
     * 安装应用程序
     *
     * @param apkPath apk file path
     */
    public void installApk(Context context,String apkPath) {
        if (!apkPath.isEmpty()) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity, such as the
            // application, start the installer.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(
                    Uri.parse("file://" + apkPath),
                    "application/vnd.android.package-archive");
            context.startActivity(i);
        }
    }
    /**
     * 安装应用程序
     *
     * @param apkFile apkfile
     */
    public void installApk(Context context, File apkFile) {
        // Nothing happens for a null or missing file.
        if (apkFile!=null&&apkFile.exists()) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(
                    Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive");
            context.startActivity(i);
        }
    }

    /**
     * check the app if installed
     * @param mContext context
     * @param packageName packagename to check
     * @return true/false
     */
    public boolean isAppInstalled(Context mContext,String packageName){
        // GET_UNINSTALLED_PACKAGES also lists apps removed with their data kept, so those count as
        // installed. The match is an exact package-name comparison that stops at the first hit.
        List<ApplicationInfo> listAppcations = mContext.getPackageManager().
                getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (ApplicationInfo app :listAppcations){
            if(app.packageName.equals(packageName)){
                return true;
            }
        }
        return false;
    }



}
