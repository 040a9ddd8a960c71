/*
 * Base activity that the app's screens extend. It wraps every layout set through
 * setContentView(int) in a private FrameLayout, so a loading overlay can be laid over any page. It
 * also passes broadcast callbacks (location, GPS, network, update download, push notifications)
 * and runtime permission results on to the presenter held in mBPresenter. onStart adds the
 * activity to the BApp activity list and registers it as the listener for both receivers;
 * onDestroy removes it from that list. Toasts and the preference helpers come from the BApp
 * singleton, and subclasses must call setPresenter before callbacks that use mBPresenter arrive.
 */
package com.evdevex.btc.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evdevex.btc.R;
import com.evdevex.btc.notification.receiver.JPushReceiver;
import com.evdevex.btc.notification.receiver.JPushReceiverInterface;
import com.evdevex.btc.notification.receiver.NotificationOfActivityReceiver;
import com.evdevex.btc.notification.receiver.NotificationOfActivityReceiverInterface;
import com.evdevex.btc.payment.Purse.View.TransactionDetailActivity;

import java.util.List;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import utils.ImageLoaderUtil;
import utils.Inf;
import utils.Jumper;
import utils.LocationUtil;
import utils.LogUtilsCustoms;
import utils.PostRequestPoolUtil;
import utils.SharedPreferencesUserUtil;
import utils.SharedPreferencesUtil;

/**
 * @module 父事件类
 */
public class BActivity extends FragmentActivity implements NotificationOfActivityReceiverInterface,
        JPushReceiverInterface,
        EasyPermissions.PermissionCallbacks {

    /**
     * These fields are filled when the activity object is constructed, so BApp.getInstance must
     * already be set; Android runs Application.onCreate, which sets it, before any activity is
     * created.
     */
    public BApp app = BApp.getInstance();
    public SharedPreferencesUtil sp = app.getSharedPreUtil();
    public SharedPreferencesUserUtil spUser = app.getSharedPreUserUtil(); //存储用户相关信息的SP
    public String Photos_cache = app.getmPicCache();
    public BPresenter mBPresenter;
    /**
     * Created on first use by setContentView and reused afterwards; showLoadingDialog adds its
     * overlay here, so the overlay only appears once a layout has been set through
     * setContentView(int).
     */
    private FrameLayout flParent; //屏幕的父布局
    /**
     * Inflated once and kept for the activity's lifetime; its "loading" tag is how
     * showLoadingDialog and dismissLoadingDialog tell whether it is currently attached.
     */
    private View loading; //控制页面显示的部分

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on for as long as this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Portrait is requested every time the activity becomes visible, and addActivity ignores
        // duplicates, so repeated onStart calls still leave a single entry in the app's list.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        app.addActivity(this);
        //设置广播接收者
        NotificationOfActivityReceiver.setGpsReceiverInterface(this);
        // These static setters hand this activity to the receiver classes, so the broadcast
        // callbacks further down are delivered to it once it has started.
        JPushReceiver.setJPushReceiverInterface(this);
    }

    /**
     * 创建页面时的父布局
     *
     * @param layoutResID 子布局
     */
    public void setContentView(int layoutResID) {
        // The wrapper is created only once. removeAllViews drops both the previous page and any
        // loading overlay, so calling this again swaps the content instead of stacking it.
        if (flParent == null)
            flParent = new FrameLayout(this);
        flParent.removeAllViews();
        // Because the layout is inflated with a null parent, the layout_* attributes on its root
        // tag are not applied.
        View child = LayoutInflater.from(this).inflate(layoutResID, null);
        flParent.addView(child);
        super.setContentView(flParent);
    }

    /**
     * 输出打印TAG
     */
    public String getClassTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs on return from the location settings screen opened with this request code; only the
        // current GPS state is checked, not resultCode.
        if (requestCode == Inf.requestCodeForLocationSetting) {
            if (LocationUtil.getInstance().isGpsOpen(this)) {
                mBPresenter.dismissTipsDialog("OpenGPS");
            }
            // In drive state 5 or 6, location start-up is retried whether or not GPS is now on;
            // any other state does nothing more here.
            if (spUser.getUserDriveState() == 5) {
                mBPresenter.prepareTOStartLBS();
            } else if (spUser.getUserDriveState() == 6) {
                mBPresenter.prepareTOStartLBS();
            }
        } else if (requestCode == Inf.requestCodeForDevelopment) {
            // On return from developer settings, the warning dialog tagged "mockLocation" is shown
            // again if mock locations are still enabled. Its button text is
            // Inf.changeDialogButtonText and the close label joined by a comma.
            if (LocationUtil.getInstance().isMockLocationOpen(this)) {
                mBPresenter.showTipsDialog("", getString(R.string.hasOpenMockLocation), 1, false, Inf.changeDialogButtonText + "," + getString(R.string.toClose), "mockLocation", "");
            }
        }
    }

    /**
     * 和APP名一样的title
     */
    public void setActivityTitle(String title) {
        // Only changes layouts that contain a view with this id; otherwise it does nothing. The
        // cast expects that view to be a TextView.
        View view = findViewById(R.id.tv_title);
        if (view != null) {
            ((TextView) view).setText(title);
        }
    }

    /**
     * 右上角新增button
     */
    public void setActivityTitleRight(String title) {
        View view = findViewById(R.id.tv_title_right);
        if (view != null) {
            ((TextView) view).setText(title);
        }
    }

    /**
     * 返回键
     */
    public void setBackFinish() {
        // Layouts without iv_back get no back handler, and tapping the icon just finishes this
        // activity.
        View view = findViewById(R.id.iv_back);
        if (view != null)
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish(); //返回键
                }
            });
    }

    /**
     * 获取cache路径
     */
    public String getPhotos_cache() {
        return Photos_cache;
    }

    protected void disPlayImage(String Url, ImageView iv) {
        // With no address, the ImageView keeps whatever it already shows; the two overloads below
        // add display options and a loading listener behind the same guard.
        if (Url == null || Url.isEmpty()) //图片地址为空不给显示
            return;
        ImageLoaderUtil.getInstance().getmImageLoader().displayImage(Url, iv);
    }

    protected void disPlayImage(String Url, ImageView iv, DisplayImageOptions dio) {
        if (Url == null || Url.isEmpty()) //图片地址为空不给显示
            return;
        ImageLoaderUtil.getInstance().getmImageLoader().displayImage(Url, iv, dio);
    }

    protected void disPlayImage(String Url, ImageView iv, DisplayImageOptions dio, ImageLoadingListener ill) {
        if (Url == null || Url.isEmpty()) //图片地址为空不给显示
            return;
        ImageLoaderUtil.getInstance().getmImageLoader().displayImage(Url, iv, dio, ill);
    }

    /**
     * 显示加载中的进度款
     */
    public void showLoadingDialog(final boolean dialogCanCancel) {
        // The overlay view is reused between calls, but a new click listener is set each time, so
        // the latest dialogCanCancel value decides whether a tap dismisses it.
        if (loading == null) {
            loading = LayoutInflater.from(this).inflate(R.layout.custom_progress_dialog_logo, null);
            loading.setTag("loading");
        }
        // Setting a click listener makes the overlay clickable, so it takes touches meant for the
        // page beneath it even when dialogCanCancel is false.
        loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消加载进度
                if (dialogCanCancel) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            dismissLoadingDialog();
                        }
                    });
                }
            }
        });
        // A new Jumper is attached to the two images on every call, including repeat calls while
        // the overlay is already showing.
        final Jumper mJumper = new Jumper();
        ImageView progressImage = (ImageView) loading.findViewById(R.id.loadingImageView);
        ImageView langan = (ImageView) loading.findViewById(R.id.iv_langan);
        mJumper.attachToView(2000, progressImage, langan);
        // The tag lookup keeps the same view from being added twice, which would throw because a
        // view can have only one parent. Without flParent, nothing is shown.
        if (flParent != null && flParent.findViewWithTag("loading") == null)
            flParent.addView(loading);
    }

    public void dismissLoadingDialog() {
        // May be called when no overlay is showing: each check turns it into a no-op if the
        // wrapper, the overlay, or its attachment is missing.
        if (flParent != null && loading != null && flParent.findViewWithTag("loading") != null) {
            flParent.removeView(loading);
        }
    }

    /**
     * 弹出toast提示函数
     */
    public void tt(String string) {
        // BApp posts the toast to its main-thread handler, so this can be called from any thread.
        app.tt(string);
    }

    public void ttBaseCodeAndOid(int code, String s, String oid) {
        // Token-invalid codes never show a toast, and code 0 shows nothing. For example, code 3
        // with s "busy" toasts "busy".
        if (code == Inf.tokenInvalid)
            return;
        if (code != 0) {
            tt(s);
        }
    }

    /**
     * 刷新View
     */
    public void refreshActivityView(String oid, Object extraObject) {
    }

    @Override
    protected void onDestroy() {
        LogUtilsCustoms.e(getClassTag(), "onActivityDestroy");
        // Removing the activity here keeps BApp.finish from calling finish on activities that are
        // already destroyed.
        app.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void sta(Context packageContext, Class<?> cls) {
        startActivity(new Intent().setClass(packageContext, cls));
    }

    public void staWBd(Context packageContext, Class<?> cls, Bundle bd) {
        startActivity(new Intent().setClass(packageContext, cls).putExtras(bd));
    }

    public void staWBdForResult(Context packageContext, Class<?> cls, Bundle bd, int requestCode) {
        // The outcome comes back through onActivityResult with this requestCode.
        startActivityForResult(new Intent().setClass(packageContext, cls).putExtras(bd), requestCode);
    }

    //接到广播：经纬度发生改变
    @Override
    public void onLBSResult(double longitude, double latitude) {
        if (mBPresenter == null) {
        }
    }

    //接到广播：不需要计算经纬度直接上报点
    @Override
    public void onPointReport() {
        // Without a presenter the broadcast is ignored. Otherwise a point is reported only in
        // drive state 5 or 6.
        if (mBPresenter == null) {
        } else {
            if (spUser.getUserDriveState() == 5) {
                mBPresenter.pointReport();
            } else if (spUser.getUserDriveState() == 6) {
                mBPresenter.pointReport();
            }
        }
    }

    //接到广播：GPS状态发生变化
    @Override
    public void onGpsStateChanged(boolean gpsIsOpen) {
        LogUtilsCustoms.i(getClassTag(), "onGpsStateChanged" + gpsIsOpen);
        // Only drive states 5 and 6 react: they get a toast that says either that GPS opened or
        // that GPS is needed, and then location start-up is retried.
        if (spUser.getUserDriveState() == 5 || spUser.getUserDriveState() == 6) {
            tt(gpsIsOpen ? "GPS" + app.getString(R.string.openSuccess) : app.getString(R.string.needGps));
            mBPresenter.prepareTOStartLBS();
        }
    }

    //接到广播：网络状态发生变化
    @Override
    public void onNetWorkStateChanged(boolean networkIsAvailable) {
        // When the network returns, the request pool's isRunning flag is set to false before
        // startRequest is called. When it is lost, only users in drive state 5 or 6 are warned.
        if (networkIsAvailable) {
            PostRequestPoolUtil.getInstance().isRunning = false;
            PostRequestPoolUtil.getInstance().startRequest();
        } else {
            if (spUser.getUserDriveState() == 5 || spUser.getUserDriveState() == 6) {
                tt(getString(R.string.needNetWork));
            }
        }
    }

    //版本更新下载完成广播
    @Override
    public void onApkDownloadComplete(boolean isDownloadSuccess, final String absolutePath, String downloadCompleteMsg) {
        // The dialog type is 2 on success and 1 on failure, and absolutePath is passed as the last
        // argument together with the "apkInstall" tag.
        mBPresenter.showTipsDialog(
                getString(R.string.downloadCompleted),
                downloadCompleteMsg,
                isDownloadSuccess ? 2 : 1,
                false,
                "",
                "apkInstall",
                absolutePath);
    }

    public void setPresenter(BPresenter presenter) {
        // Subclasses must call this before the permission, GPS, download or notification callbacks
        // arrive, because those callbacks call mBPresenter.
        this.mBPresenter = presenter;
    }

    @Override
    public void onNotificationResult(JSONObject jsonObject) {
        // Messages whose member_id belongs to a different user are dropped. Messages without a
        // member_id are handled for whoever is logged in.
        if (jsonObject.has("member_id")
                && !jsonObject.optString("member_id").equals(spUser.getMemberid())) {
            return;
        }
        // When type is missing, optString yields a value that matches none of the branches.
        // Car-related types reload car info and account or fee types reload user info.
        // reset_password, arrears, overdue_money and announcement are matched but take no action.
        String type = jsonObject.optString("type");
        if (type.equals("en_station")) {
            mBPresenter.getAllCarInfo(true, false, "");
        } else if (type.equals("ex_station")) {
            mBPresenter.getAllCarInfo(true, false, "");
        } else if (type.equals("grant") || type.equals("cancel_grant") || type.equals("audit_car_success") || type.equals("audit_car_fail")) {
            //租借，刷新车
            mBPresenter.getAllCarInfo(true, false, "");
        } else if (type.equals("delivery_fee")) {
            mBPresenter.getUserInfo(true, false, "");
        } else if (type.equals("audit_member_success") || type.equals("audit_member_fail") ) {
            mBPresenter.getUserInfo(true, false, "");
        } else if (type.equals("recharge_success")) {
            //刷新自己
            mBPresenter.getUserInfo(true, false, "");
        } else if (type.equals("charge_fee")) {
            mBPresenter.getUserInfo(true, false, "");
        } else if (type.equals("reset_password")) {
        } else if (type.equals("auto_cancel_reserve")) { //自动取消了预约单，刷新自己
            mBPresenter.getUserInfo(true, false, "");
        } else if (type.equals("arrears") || type.equals("overdue_money") || type.equals("announcement")) {
        } else if (type.equals("withdraw_fee") ) {
            // withdraw_fee only causes a refresh on a TransactionDetailActivity, which receives
            // "withdraw_fee" as oid; the base refreshActivityView is empty.
            if (this instanceof TransactionDetailActivity) {
                refreshActivityView("withdraw_fee", "");
            }
        }
    }

    public void onMobAfterEvent(int event, int result, Object data) {

    }

    /*================================================EasyPermissions================================================*/
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions sorts the raw result and calls onPermissionsGranted or
        // onPermissionsDenied below with the matching lists.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        LogUtilsCustoms.d(getClassTag(), "onPermissionsGranted:" + requestCode + ":" + perms.size());
        // The presenter decides what each request code means once permissions are granted or
        // denied.
        mBPresenter.onPermissionsGranted(requestCode, perms);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        LogUtilsCustoms.d(getClassTag(), "onPermissionsDenied:" + requestCode + ":" + perms.size());
        mBPresenter.onPermissionsDenied(requestCode, perms);
    }

}
