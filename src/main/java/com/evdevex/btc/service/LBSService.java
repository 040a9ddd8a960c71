/*
 * Runs as a foreground Android service that samples GPS fixes, matches them against cached points
 * in a local database and broadcasts location and report requests. onCreate shows the notification
 * and registers the alarm receiver, the wake lock and GPS updates; onStartCommand calls doJob,
 * which schedules a repeating 60 s alarm and starts a handler loop. Once onLocationChanged has set
 * isLocationAvailable, each loop pass reads the last GPS fix, broadcasts it, runs pointCheck and
 * refreshes the notification text. pointCheck updates per-point visit counts according to the
 * user's drive state, saves them and asks for reports, while the alarm receiver plays sounds and
 * briefly holds the wake lock.
 */
package com.evdevex.btc.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.evdevex.btc.R;
import com.evdevex.btc.bean.LocationBeanCache;
import com.evdevex.btc.core.BApp;
import com.evdevex.btc.core.BModel;
import com.evdevex.btc.core.Main.View.MainActivity;

import java.util.List;

import utils.DateUtil;
import utils.FileUtil;
import utils.Inf;
import utils.LocationUtil;
import utils.LogUtilsCustoms;
import utils.PlayerRepeatUtil;
import utils.RingUtil;
import utils.SharedPreferencesUserUtil;
import utils.SharedPreferencesUtil;

public class LBSService extends Service implements LocationListener {

    /**
     * Delay between handler loop passes; pointCheck sets it to 3000 ms when any point matches and
     * to 5000 ms when none does.
     */
    private int perCheckTime = 3000;

    private LocationManager locationManager;
    private AlarmManager am;
    private Location location;
    PendingIntent pendingIntent;
    private DbUtils locationDb;
    /**
     * Returned by onBind; getService is package-private, so only callers in this package can reach
     * the service through it.
     */
    private final IBinder mBinder = new LBSServiceBinder();//客户端绑定接口
    private int notificationID;
    private Notification notification;
    private Notification.Builder notificationBuilder;// 通知消息

    private LBSReceiver lbsReceiver; //广播接收器
    /**
     * GPS updates only trigger the isLocationAvailable flag, so these limits decide how soon the
     * loop starts doing work.
     */
    private static final long minTime = 3000;
    private static final float minDistance = 50;//m
    /**
     * Only onLocationChanged writes this, setting it true, so after the first fix it stays true
     * for the life of the service.
     */
    private boolean isLocationAvailable = false;
    private BApp app = BApp.getInstance();
    private SharedPreferencesUtil sp = app.getSharedPreUtil();
    private SharedPreferencesUserUtil spUser = app.getSharedPreUserUtil();
    private PlayerRepeatUtil pu;
    private PowerManager.WakeLock wakeLock = null;
    private String driveStateString="……";

    /**
     * Copy of the last matched cached row; after a pass over several matches it holds the last
     * one, which the leave branch of pointCheck resets.
     */
    private LocationBeanCache cacheBean = new LocationBeanCache();
    /**
     * Set in drive state 6 when a station is first reported: distance to the station and the
     * position at that moment, used to trigger one extra report.
     */
    private double distantFromTheStation = 0;
    private double longitudeStationReport = 0;
    private double latitudeStationReport = 0;

    private boolean stopBefore = false;//在handler回调的经纬度正确之前判断服务是否要被销毁。

    private Handler handler = new Handler();
    /**
     * Binder类，返回LBSService对象
     */
    public class LBSServiceBinder extends Binder {
        /**
         * Lets a bound client call service methods directly on the running instance.
         */
        LBSService getService() {
            return LBSService.this;
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onCreate() {
        super.onCreate();
        // The notification goes up before initService, which may call stopSelf when no location
        // permission is granted.
        createNotification();
        initService();
        LogUtilsCustoms.i(getClassTag(), "in onCreate method.");
    }

    @Override
    public void onDestroy() {
        destroyNotification();
        destroyService();
        super.onDestroy();
        LogUtilsCustoms.i(getClassTag(), "in onDestroy method.");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtilsCustoms.i(getClassTag(), "onStartCommand");
        doJob();
        // START_STICKY lets the system recreate the service, and doJob does not read the intent,
        // so a null intent on restart is harmless here.
        return START_STICKY;
    }

    public String getClassTag() {
        return this.getClass().getSimpleName();
    }

    /***
     * 创建一个通知
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void createNotification() {
        // 设置唯一通知ID
        notificationID = getClass().hashCode();
        // The ID from the class hash code is reused by doJob as the alarm PendingIntent request
        // code.
        notificationBuilder = new Notification.Builder(LBSService.this);
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        notificationBuilder.setContentTitle(getString(R.string.btcIsServingForyou));
        notificationBuilder.setContentText(getString(R.string.btcRunOnBackgound)+" "+ driveStateString);
        notificationBuilder.setWhen(System.currentTimeMillis());// 设置该通知发生的时间
        // 设置点击通知时的响应事件
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        notificationBuilder.setContentIntent(contentIntent);
        notification = notificationBuilder.build();
        // Promotes the service to the foreground with the notification built above.
        startForeground(notificationID, notification);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void updateNotification() {
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setContentText(getString(R.string.btcRunOnBackgound)+" "+ driveStateString);//重新设置contentText
        notification = notificationBuilder.build();
        // Posting again with the same ID replaces the shown notification with the new drive state
        // text and time.
        startForeground(notificationID, notification);
    }

    /**
     * 销毁一个通知
     */
    public void destroyNotification() {
        // Passing true also removes the notification.
        stopForeground(true);
    }

    /**
     * 初始化需要使用的类
     */
    public void initService() {
        lbsReceiver = new LBSReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Inf.actionLBSAlarm);
        // Registered here and unregistered in destroyService, so the two must stay paired.
        registerReceiver(lbsReceiver, filter);

        am=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The wake lock is only created here; LBSReceiver acquires it for 5 seconds on each alarm.
        wakeLock  = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, LBSService.class.getName());

        this.locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // With neither fine nor coarse permission the service stops itself and GPS updates are
        // never requested.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            stopSelf();
        } else {
            // Only the GPS provider is used, both here and for getLastKnownLocation in the loop.
            this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, this);
            LogUtilsCustoms.i(getClassTag(), "in initService method.");
        }
    }

    public void destroyService() {
        // Set first so the handler loop in doJob stops re-posting itself on its next pass.
        stopBefore = true;
        unregisterReceiver(lbsReceiver);
        if(pu!=null){
            pu.close();
        }
        // Cancels the repeating alarm scheduled by doJob.
        am.cancel(pendingIntent);
        if (this.locationManager != null) {
            // removeUpdates is only reached with a location permission, since the API requires it.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                stopSelf();
                return;
            } else {
                this.locationManager.removeUpdates(this);
            }
        }
        LogUtilsCustoms.i(getClassTag(), "in destroyService method.");
    }

    public void doJob() {
        LogUtilsCustoms.i(getClassTag(), "doJob");
        // Same action, request code and flags give an equal PendingIntent on each call, so
        // scheduling it again replaces the earlier alarm rather than adding one.
        pendingIntent = PendingIntent.getBroadcast(this, notificationID, new Intent().setAction(Inf.actionLBSAlarm), 0);
        // Local variable shadows the field but refers to the same system service.
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // First alarm fires now and then roughly every 60000 ms; from KitKat on the system may
            // batch it, so the timing is inexact.
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 60000, pendingIntent);
        } else {
            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 60000, pendingIntent);
        }
        LogUtilsCustoms.i(getClassTag(), "setRepeat");
        // This loop re-posts itself every perCheckTime ms until stopBefore is set. Each call to
        // doJob posts one more such loop.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Until the first GPS fix arrives the pass only logs and reschedules itself.
                if (!isLocationAvailable) {
                    //定位信息未刷新
                    LogUtilsCustoms.i(getClassTag(), "定位信息未刷新");
                } else {
                    //定位信息已经刷新
                    if (ActivityCompat.checkSelfPermission(LBSService.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(LBSService.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        stopSelf();
                        return;
                    } else {
                        double longitude = 0;
                        double latitude = 0;
                        // Reads the last known GPS fix rather than the Location passed to
                        // onLocationChanged.
                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (location != null) {
                            latitude = location.getLatitude(); // 纬度
                            longitude = location.getLongitude(); // 经度
                        }
                        // A zero coordinate counts as no fix, so a real fix on the equator or the
                        // prime meridian is skipped as well.
                        if (longitude != 0 && latitude != 0) {
                            Intent intent = new Intent();
                            intent.setAction(Inf.actionLocationGet);
                            Bundle bundle = new Bundle();
                            bundle.putDouble("latitude", latitude);
                            bundle.putDouble("longitude", longitude);
                            intent.putExtras(bundle);
                            // Other components receive the fix in the extras "latitude" and
                            // "longitude".
                            sendBroadcast(intent);
                            pointCheck(longitude, latitude);
                            updateNotification();
                        }
                    }
                }
                // Once destroyService sets stopBefore the loop ends after this pass.
                if (!stopBefore){
                    handler.postDelayed(this,perCheckTime);
                }
            }
        });
    }


    /***
     * 传入当前的gps信息，与数据库中数据比较
     * @param longitude
     * @param latitude
     */
    public void pointCheck(double longitude, double latitude) {
        // Appends a timestamped "longitude-latitude" line to lbs.txt under the app root.
        FileUtil.getInstance().writeTextToFile(app.getRoot() + "lbs.txt", "\n" + DateUtil.getInstance().getDateStringWithSSS() + ":" + longitude + "-" + latitude, true);
        // Box query with open bounds: if longitudeWave were 0.01, longitude 116.40 would match
        // rows strictly between 116.39 and 116.41, and latitude is treated the same way.
        List<LocationBeanCache> mList = getLocationBySelector(Selector.from(LocationBeanCache.class).where(WhereBuilder.b("longitude", ">", longitude - Inf.longitudeWave).and("longitude", "<", longitude + Inf.longitudeWave)).and(WhereBuilder.b("latitude", ">", latitude - Inf.latitudeWave).and("latitude", "<", latitude + Inf.latitudeWave)));

        // mList is null when the query threw a DbException, which then takes the no-match branch.
        if (mList != null && mList.size() > 0) {
            LogUtilsCustoms.logToFile("符合条件的点有" + mList.size() + "个", true);
            for (LocationBeanCache bean : mList) {
                perCheckTime = 3000;
                cacheBean = null;
                cacheBean = LocationUtil.getInstance().copyLocationBeanCache(bean);
                // Every pass inside the box adds one to the count, but the value is only stored by
                // saveLocationOrUpdate below.
                cacheBean.setRecordTimes(cacheBean.getRecordTimes() + 1);
                cacheBean.setInfield(true);
                LogUtilsCustoms.logToFile("进入点" + cacheBean.getFlagId() + "的范围,检测次数：" + cacheBean.getRecordTimes(), true);
                //判断是否需要上报的标志位
                boolean isNeedReportThisTime = false;
                // In drive state 5 only stations are judged; other points just get their count
                // saved.
                if (spUser.getUserDriveState() == 5) {
                    if (cacheBean.getLocationType() == Inf.typeStation) {//收费站
                        // Coordinates are stored as strings, so parseDouble throws on a
                        // non-numeric value.
                        double r = LocationUtil.getInstance().getShortDistance(longitude, latitude, Double.parseDouble(cacheBean.getLongitude()), Double.parseDouble(cacheBean.getLatitude()));
                        // continue skips saveLocationOrUpdate, so a row more than 150 m away keeps
                        // its stored count for this pass.
                        if (r > 150) {//与收费站点的距离
                            LogUtilsCustoms.logToFile("符合条件的点" + cacheBean.getFlagId() + "距离收费站有" + r + "m", true);
                            continue;
                        } else {
                            // && binds tighter than ||, so this reads flag || (3 <= count < 8);
                            // with the flag set a count of 1 is raised to 3.
                            if (sp.isNeedReportLocationNow() || cacheBean.getRecordTimes() >= 3 && cacheBean.getRecordTimes() < 8) {
                                if (cacheBean.getRecordTimes() < 3) {
                                    cacheBean.setRecordTimes(3);
                                }
                                // State 5 replaces the stored point ID with this station, whereas
                                // state 6 appends to the list.
                                spUser.setPointId(cacheBean.getFlagId());
                                // Asks for a report again only while the last report for this row
                                // is not marked successful.
                                if (!cacheBean.isReportSuccess())
                                    isNeedReportThisTime = true;
                            }
                        }
                    }
                } else if (spUser.getUserDriveState() == 6) {
                    if (cacheBean.getLocationType() == Inf.typeStation) {//收费站
                        double r = LocationUtil.getInstance().getShortDistance(longitude, latitude, Double.parseDouble(cacheBean.getLongitude()), Double.parseDouble(cacheBean.getLatitude()));
                        if (r > 150) {//与收费站点的距离
                            LogUtilsCustoms.logToFile("符合条件的点" + cacheBean.getFlagId() + "距离收费站有" + r + "m", true);
                            continue;
                        } else {
                            if (sp.isNeedReportLocationNow() || cacheBean.getRecordTimes() >= 3 && cacheBean.getRecordTimes() < 8) {//不超过8次
                                if (cacheBean.getRecordTimes() < 3) {
                                    cacheBean.setRecordTimes(3);
                                }
                                // The first sighting of a station in state 6 records its ID,
                                // reports it and remembers the position and distance for the
                                // second report below.
                                if (!isExistInAvailableList(cacheBean.getFlagId())) {//无当前收费站ID
                                    spUser.addPointId(cacheBean.getFlagId());
                                    isNeedReportThisTime = true;
                                    longitudeStationReport = longitude;
                                    latitudeStationReport = latitude;
                                    distantFromTheStation = r;
                                } else {
                                    if (!cacheBean.isReportSuccess())
                                        isNeedReportThisTime = true;
                                }
                            }
                        }
                        //离开首次上报位置的距离比当时离站距离多出50m至300m之间时，再上报一次
                        double distanceCache = LocationUtil.getInstance().getShortDistance(longitude, latitude, longitudeStationReport, latitudeStationReport);
                        // Example: first reported 100 m from the station, so one more report fires
                        // while the current position is between 150 m and 400 m from that report
                        // point.
                        if (distantFromTheStation + 50 < distanceCache && distanceCache < distantFromTheStation + 300) {
                            // This flag allows a single extra report; the no-match branch sets it
                            // again.
                            if (spUser.isDistantFromTheStationInfieldNeedReport()) {
                                spUser.setDistantFromTheStationInfieldNeedReport(false);
                                isNeedReportThisTime = true;
                            }
                        }
                    } else if (cacheBean.getLocationType() == Inf.typePoint) {
                        // Plain points have no distance check and no immediate-report flag: they
                        // are reported only from the third to the seventh matching pass.
                        if (cacheBean.getRecordTimes() >= 3 && cacheBean.getRecordTimes() < 8) {//不超过8次
                            if (!isExistInAvailableList(cacheBean.getFlagId())) {//无当前点ID
                                spUser.addPointId(cacheBean.getFlagId());
                                isNeedReportThisTime = true;
                            } else {
                                if (!cacheBean.isReportSuccess())
                                    isNeedReportThisTime = true;
                            }
                        }
                    }
                }
                LogUtilsCustoms.logToFile("更新点" + cacheBean.getFlagId() + "的数据到cache数据库", true);
                // Saved whether or not a report is asked for, so counts persist across passes.
                saveLocationOrUpdate(cacheBean);
                // One broadcast per matching row, so a pass with several matches can ask for
                // several reports.
                if (isNeedReportThisTime) {
                    pointReport();
                }
            }
            mList.clear();
        } else {
            LogUtilsCustoms.logToFile("------无找到合适点", true);
            // Outside every box both report flags are set again for the next approach.
            if (!sp.isNeedReportLocationNow())
                sp.setNeedReportLocationNow(true);
            if (!spUser.isDistantFromTheStationInfieldNeedReport())
                spUser.setDistantFromTheStationInfieldNeedReport(true);
            // Slower checks while nothing cached is nearby.
            perCheckTime = 5000;
            // Leave handling needs a row that was in the field with at least three passes;
            // resetting infield below keeps it to a single run.
            if (cacheBean != null && cacheBean.isInfield() && cacheBean.getRecordTimes() >= 3) {
                if (spUser.getUserDriveState()==5){
                    // A state 5 plain point keeps its count and infield flag, so this return is
                    // taken on every later no-match pass.
                    if (cacheBean.getLocationType() == Inf.typePoint) {
                        //状态5下的普通点不重置
                        return;
                    }
                }
                cacheBean.setRecordTimes(0);
                cacheBean.setInfield(false);
                cacheBean.setReportSuccess(false);
                LogUtilsCustoms.logToFile("更新点" + cacheBean.getFlagId() + "的数据到cache数据库", true);
                saveLocationOrUpdate(cacheBean);
                LogUtilsCustoms.logToFile("------离开点" + cacheBean.getFlagId() + "的范围，再上报一次", true);
                // One more report request when leaving the point's range.
                pointReport();
            }
        }
    }

    private void pointReport() {
        sendBroadcast(new Intent().setAction(Inf.actionPointReport));
    }

    /**
     * The stored IDs are a comma-separated list matched exactly: "a,b" contains "b" but not "a,";
     * a value with no comma is compared as a whole.
     */
    private boolean isExistInAvailableList(String lbBeanID) {
        String ids = spUser.getPointId();
        if (ids.contains(",")) {
            String[] id = ids.split(",");
            for (int i = 0; i < id.length; i++) {
                if (lbBeanID.equals(id[i])) {
                    return true;
                }
            }
        } else {
            if (ids.equals(lbBeanID)) {
                return true;
            }
        }
        return false;
    }

    private DbUtils getLocationDb() {
        // Opened lazily on first use and then reused.
        if (locationDb == null)
            locationDb = new BModel().getLocationDb();
        return locationDb;
    }


    /**
     * 从DB_LocationTable取数据
     */
    private List<LocationBeanCache> getLocationBySelector(Selector sel) {
        List<LocationBeanCache> mList = null;
        try {
            // Returns null when the query throws, after printing the stack trace.
            mList = getLocationDb().findAll(sel);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return mList;
    }

    /**
     * 如果存在,更新，否者存入新数据
     */
    public void saveLocationOrUpdate(LocationBeanCache locationBeanCache) {
        try {
            // Updates the row when it already exists and inserts it otherwise; errors are only
            // printed.
            getLocationDb().saveOrUpdate(locationBeanCache);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        LogUtilsCustoms.e(getClassTag(), "LBSService-onLocationChanged");
        // Only sets the flag; the fix itself is read again in doJob through getLastKnownLocation.
        isLocationAvailable = true;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        LogUtilsCustoms.e(getClassTag(), "LBSService-onStatusChanged-" + provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        LogUtilsCustoms.e(getClassTag(), "LBSService-onProviderEnabled-" + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        LogUtilsCustoms.e(getClassTag(), "LBSService-onProviderDisabled-" + provider);
    }

    /**
     * 定位广播接收器
     */
    public class LBSReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intentAlarm) {
            // The receiver is registered for this action alone.
            if (intentAlarm.getAction().equals(Inf.actionLBSAlarm)) {
                LogUtilsCustoms.i(getClassTag(), "onAlarmReceiver");
                if(cacheBean!=null){
                    LogUtilsCustoms.logToFile("onAlarmReceiver:"+cacheBean.getLongitude()+"|"+cacheBean.getLatitude(), true);
                }
                // Created on the first alarm and closed in destroyService.
                if(pu==null){
                    pu=new PlayerRepeatUtil(LBSService.this);
                }
                if(!pu.isPlaying()){
                    // Starts R.raw.free only when the player is idle, so alarms do not stack
                    // playback.
                    pu.ring(R.raw.free, 0);
                }
                if(wakeLock!=null){
                    LogUtilsCustoms.e(getClassTag(),"wake");
                    // Each alarm holds the wake lock for 5 seconds; the release runs on the
                    // handler, which was created on the thread that built the service.
                    wakeLock.acquire();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            wakeLock.release();
                            LogUtilsCustoms.e(getClassTag(),"release");
                        }
                    },5000);
                }
                // A new RingUtil plays R.raw.ring on every alarm, independent of the player above.
                new RingUtil(app).ring(R.raw.ring, 0,true,0);
                LogUtilsCustoms.i(getClassTag(), "onAlarmReceiverComplete");
            }
        }
    }
}
