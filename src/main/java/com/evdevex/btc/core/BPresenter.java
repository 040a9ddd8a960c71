/*
 * Base presenter that sits between a screen (an activity or a fragment) and a BModel. It builds
 * request parameters in a shared map, hands them to the model, and reacts to the JSON replies in
 * dealJsonObject. Replies are routed by an oid string: login and user data, station lists, point
 * reports, version checks and the city file. It also drives location reporting, update and tip
 * dialogs, and Alipay, WeChat and UnionPay payments. Subclasses override the empty hooks (dialog
 * choices, payment outcome, animation end, GPS result) to add screen-specific behaviour.
 */
package com.evdevex.btc.core;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.evdevex.btc.R;
import com.evdevex.btc.bean.AppInfoBean;
import com.evdevex.btc.bean.ItemMenuChooseBean;
import com.evdevex.btc.bean.LocationBean;
import com.evdevex.btc.bean.LocationBeanCache;
import com.evdevex.btc.bean.PayBean;
import com.evdevex.btc.bean.PayResultBean;
import com.evdevex.btc.core.Main.View.MainActivity;
import com.evdevex.btc.member.Login.View.LoginActivity;
import com.evdevex.btc.member.Login.View.LoginValidateActivity;
import com.evdevex.btc.service.AppUpdateDownloadService;
import com.evdevex.btc.service.LBSService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import utils.FileUtil;
import utils.ImageLoaderUtil;
import utils.Inf;
import utils.LocationUtil;
import utils.LogUtilsCustoms;
import utils.PhoneInformationUtil;
import utils.RingUtil;
import utils.SharedPreferencesUserUtil;
import utils.SharedPreferencesUtil;
import utils.UIOperateTools;
import utils.alipayUtils.PayResult;
import utils.ui.AnimationUtil;
import utils.ui.view.DialogWithOutView;

public class BPresenter {
    /**
     * Preference stores copied from the host activity or fragment in the constructor, so the host
     * must have set its own sp and spUser before the presenter is built.
     */
    protected SharedPreferencesUtil sp;
    protected SharedPreferencesUserUtil spUser;
    /**
     * Model that performs posts and database access. Constructors create it eagerly; getModel also
     * creates one lazily if setModel(null) cleared it.
     */
    protected BModel mBModel;
    /**
     * Only one of activity and fragment is set by a constructor. For fragment presenters, activity
     * stays null until getActivity first resolves it from the fragment.
     */
    protected BActivity activity;
    protected BFragment fragment;
    protected BView mBView;

    /**
     * Scratch parameter map reused by every request builder. initBmap clears it and refills the
     * token, so its contents are valid only until the next request is built.
     */
    public HashMap<String, Object> bMap;
    /**
     * Open tip dialogs keyed by oid. The map comes from the UIOperateTools singleton, so it is
     * shared by all presenters, and an oid blocks a second dialog with the same oid anywhere in
     * the app.
     */
    public HashMap<String, DialogWithOutView> tipsMap = UIOperateTools.getInstance().getTipsMap();

    /**
     * Lazily creates the model, so callers can use it even after setModel(null).
     */
    public BModel getModel() {
        if (mBModel == null) {
            mBModel = new BModel(this);
        }
        return mBModel;
    }

    public void setModel(BModel model) {
        mBModel = model;
    }

    public BFragment getFragment() {
        return fragment;
    }

    public void setFragment(BFragment mFragment) {
        fragment = mFragment;
    }

    /**
     * For a fragment presenter this caches the fragment's activity on first call. The fragment
     * must be attached at that point, because the cast and the later uses depend on it.
     */
    public BActivity getActivity() {
        if (activity == null) {
            activity = (BActivity) fragment.getActivity();
        }
        return activity;
    }

    public void setActivity(BActivity activity) {
        this.activity = activity;
    }

    /**
     * Besides wiring the host's preference stores, each constructor registers this presenter back
     * on its host. The host can then forward callbacks to it.
     */
    public BPresenter(BActivity activity) {
        this.activity = activity;
        this.sp = activity.sp;
        this.spUser = activity.spUser;
        mBModel = new BModel(this);
        activity.setPresenter(this);
    }

    public BPresenter(BActivity activity, BView view) {
        this.activity = activity;
        mBView = view;
        this.sp = activity.sp;
        this.spUser = activity.spUser;
        mBModel = new BModel(this);
        activity.setPresenter(this);
    }

    /**
     * Fragment variant: the activity is left unset here and is resolved later by getActivity.
     */
    public BPresenter(BFragment fragment) {
        this.fragment = fragment;
        this.sp = fragment.sp;
        this.spUser = fragment.spUser;
        mBModel = new BModel(this);
        fragment.setmBPresenter(this);
    }

    public BPresenter(BFragment fragment, BView view) {
        this.fragment = fragment;
        mBView = view;
        this.sp = fragment.sp;
        this.spUser = fragment.spUser;
        mBModel = new BModel(this);
        fragment.setmBPresenter(this);
    }

    public String getClassTag() {
        return this.getClass().getSimpleName();
    }

    public BView getmView() {
        return mBView;
    }

    public void setmView(BView mBView) {
        this.mBView = mBView;
    }

    public String getString(int resId) {
        return getActivity().getResources().getString(resId);
    }

    public int getColor(int colorId) {
        return getActivity().getResources().getColor(colorId);
    }

    /**
     * Resets the shared map rather than making a new one. Every builder calls this first, so that
     * parameters from a previous request never leak into the next one. The map always starts with
     * the current token.
     */
    public void initBmap() {
        if (bMap == null) {
            bMap = new HashMap<>();
        }
        bMap.clear();
        bMap.put("token", spUser.getToken());
    }

    /**
     * Copies the parameters before handing them to the model. A later initBmap clears the shared
     * map, and the copy keeps that clear from changing a request that is already queued.
     */
    public void doPost(String url, HashMap<String, Object> bMap, boolean canCancel, boolean showLoading, String oid, Object extraStr) {
        HashMap<String, Object> postMap = new HashMap<>();
        postMap.putAll(bMap);
        getModel().doPost(url, postMap, canCancel, showLoading, oid, extraStr);
    }

    /**
     * Same copy-then-delegate step as doPost, but through the model's doPostNormalUrl.
     */
    public void doPostNormalUrl(String url, HashMap<String, Object> bMap, boolean canCancel, boolean showLoading, String oid, Object extraStr) {
        HashMap<String, Object> postMap = new HashMap<>();
        postMap.putAll(bMap);
        getModel().doPostNormalUrl(url, postMap, canCancel, showLoading, oid, extraStr);
    }

    /**
     * 尝试重新登录
     *
     * @param bMap
     */
    public void addReLogin(HashMap<String, Object> bMap, String oid, Object extraStr) {
        // The bMap parameter shadows the field, so the puts below go into the map passed in.
        // initBmap resets the field, so the token is present only when the caller passes the field
        // itself, as dealJsonObject does.
        LogUtilsCustoms.e(getClassTag(), "addReLogin");
        initBmap();
        String[] user = mBModel.getLoginNameAndPassword();
        // Both stored login name and password must be non-empty to log in silently. Otherwise the
        // user is sent to the login screen.
        if (user[0].equals("") || user[1].equals("")) {
            getActivity().sta(getActivity(), LoginActivity.class);
        } else {
            bMap.put("mobile", user[0]);
            bMap.put("password", user[1]);
            bMap.put("plat_form", "2");
            bMap.put("app_version", PhoneInformationUtil.getInstance().getVersionCode());
            bMap.put("device_token", sp.getDeviceToken());
            // extraStr must not be null. When it is empty, the login name is sent as the extra,
            // and the loginOnOtherDevice branch of dealJsonObject later reads it as the mobile
            // number.
            doPost(Inf.login, bMap, true, false, oid,
                    extraStr.equals("") ? user[0] : extraStr);
        }
    }

    /**
     * Central reply handler: a null result is ignored. Code 0 is dispatched on oid, and the known
     * non-zero codes trigger re-login or error handling. Any other code, or an unknown oid, does
     * nothing here.
     */
    public void dealJsonObject(JSONObject result, String oid, Object extraObject) {
        LogUtilsCustoms.i(getClassTag(), "dealJsonObject--------------");
        JSONObject jsonData;
        if (result != null) {
            // A reply without a code is treated as -1, which matches no branch.
            int code = result.optInt("code", -1);
            if (code == 0) {
                // The login oid is "login" + Inf.toTop, and addReLogin uses the same value. The
                // token is stored and refreshed in the model before the car, user, reservation and
                // parameter sections are parsed.
                if (oid.equals("login" + Inf.toTop)) {
                    spUser.setLoginState(true);
                    jsonData = result.optJSONObject("data");
                    if (jsonData != null) {
                        spUser.setToken(jsonData.optString("token"));
                        mBModel.refreshToken();
                        mBModel.resolveCarInfo(jsonData, "login");
                        mBModel.resolveUserInfo(jsonData, "login");
                        mBModel.resolveReserveInfo(jsonData, "login");
                        mBModel.resolveParams(jsonData, "login");
                    }
                } else if (oid.equals("getUserInfo")) {
                    jsonData = result.optJSONObject("data");
                    if (jsonData != null) {
                        mBModel.resolveCarInfo(jsonData, "getUserInfo");
                        mBModel.resolveUserInfo(jsonData, "getUserInfo");
                        mBModel.resolveReserveInfo(jsonData, "getUserInfo");
                        mBModel.resolveParams(jsonData, "getUserInfo");
                    }
                    // Only MainActivity is told to redraw. Other hosts receive the updated data
                    // through the model alone.
                    if (getActivity() instanceof MainActivity) {
                        getActivity().refreshActivityView(oid, "");
                    }
                } else if (oid.equals("getCarInfo")) {
                    jsonData = result.optJSONObject("data");
                    if (jsonData != null) {
                        getModel().resolveCarInfo(jsonData, "getCarInfo");
                        getModel().resolveReserveInfo(jsonData, "getCarInfo");
                    }
                    if (getActivity() instanceof MainActivity) {
                        getActivity().refreshActivityView(oid, "");
                    }
                } else if (oid.equals("getAllPoints")) {
                    LogUtilsCustoms.logToFile("获取所有站点数据成功", true);
                    jsonData = result.optJSONObject("data");
                    if (jsonData != null) {
                        JSONArray points = jsonData.optJSONArray("appPoints");
                        if (points != null) {
                            // The station table is emptied before the new list is saved, so after
                            // this block it holds exactly the downloaded points. An empty
                            // appPoints array therefore clears every station.
                            mBModel.deleteAllLocation(LocationBean.class);
                            List<LocationBean> mlbs = new ArrayList<>();
                            for (int i = 0; i < points.length(); i++) {
                                JSONObject job = points.optJSONObject(i);
                                if (job != null) {
                                    String objectId = job.optString("objectId");
                                    int type = job.optInt("type");
                                    String xCode = job.optString("xCode");
                                    String yCode = job.optString("yCode");
                                    // Logs only points with a real longitude. Every point is still
                                    // stored, including those at "0.0".
                                    if (!xCode.equals("0.0")) {
                                        LogUtilsCustoms.i(getClassTag(), type + "-" + xCode + "-xy-" + yCode + "-flag-" + objectId);
                                    }
                                    LocationBean lb = new LocationBean();
                                    lb.setFlagId(objectId);
                                    lb.setLocationType(type);
                                    lb.setLongitude(xCode);
                                    lb.setLatitude(yCode);
                                    mlbs.add(lb);
                                }
                            }
                            mBModel.saveAllLocation(mlbs);
                            // extraObject is the version requested by downloadStationList. Writing
                            // it on both sides of the separator marks local and latest as equal,
                            // so checkVersion stops re-downloading. An empty list leaves the old
                            // version pair in place.
                            if (mlbs.size() > 0) {
                                sp.setPointVersion(extraObject.toString() + "¤" + extraObject.toString());
                            }
                            LogUtilsCustoms.logToFile("将原数据加载到cache中", true);
                            // The cache table is rebuilt from what was just saved, read back from
                            // the database. Any per-point flags kept in the cache, such as
                            // reportSuccess, start over for every point.
                            mBModel.deleteAllLocation(LocationBeanCache.class);
                            List<LocationBean> mlist = (List<LocationBean>) mBModel.getLocationAll(LocationBean.class);
                            if (mlist != null && mlist.size() > 0) {
                                List<LocationBeanCache> mlistCache = new ArrayList<>();
                                for (LocationBean lb : mlist) {
                                    mlistCache.add(LocationUtil.getInstance().copyLocationBeanCache(lb));
                                }
                                mBModel.saveAllLocation(mlistCache);
                            }
                        }
                    }
                } else if (oid.equals("pointReport")) {
                    // extraObject is the point id (or comma-separated ids) that pointReport sent.
                    // The user gets a toast, a log entry and a sound before the reply body is
                    // read.
                    tt("上报站点" + extraObject.toString() + "成功");
                    LogUtilsCustoms.logToFile("上报站点" + extraObject.toString() + "成功", true);
                    new RingUtil(getActivity()).ring(R.raw.ring, 1.0f, true, 300L);
                    jsonData = result.optJSONObject("data");
                    if (jsonData != null && jsonData.length() > 0) {
                        int status = jsonData.optInt("status", 0);
                        // Drive state stores a server status as status + 4, except that 0 stays 0.
                        // So status 1 becomes 5, 2 becomes 6, and 3 becomes 7. The comparison is
                        // made in that shifted form.
                        if ((status + 4) != spUser.getUserDriveState()) {
                            if (status == 2) {
                                LogUtilsCustoms.logToFile("状态转为2，行驶中", true);
                            } else if (status == 3) {
                                LogUtilsCustoms.logToFile("状态转为3，已出站，待结算", true);
                            }
                            spUser.setUserDriveState(status == 0 ? status : (status + 4));
                            // Status 1 and 2 (stored as 5 and 6) keep or restart location
                            // reporting. Status 0 and 3 stop it in the next check.
                            if (status == 1 || status == 2) prepareTOStartLBS();
                            if (getActivity() instanceof MainActivity) {
                                getActivity().refreshActivityView(oid, "");
                            }
                        }
                        if (status == 0 || status == 3) {
                            stopLBS();
                        }
                        // State 5 marks a single point as reported. State 6 may carry several ids
                        // joined by commas, e.g. "12,15" updates 12 and then 15. Any other state
                        // treats the extra as one id.
                        if (spUser.getUserDriveState() == 5) {
                            LogUtilsCustoms.logToFile("预约中-开始更新点" + extraObject.toString(), true);
                            pointReportUpdate(extraObject.toString());
                        } else if (spUser.getUserDriveState() == 6) {
                            LogUtilsCustoms.logToFile("行驶中-开始更新点" + extraObject.toString(), true);
                            String extraIds = extraObject.toString();
                            if (extraIds.contains(",")) {
                                String[] id = extraIds.split(",");
                                for (int i = 0; i < id.length; i++) {
                                    pointReportUpdate(id[i]);
                                }
                            } else {
                                pointReportUpdate(extraIds);
                            }
                        } else {
                            LogUtilsCustoms.logToFile("无预约-开始更新点" + extraObject.toString(), true);
                            pointReportUpdate(extraObject.toString());
                        }
                    }
                    // The view is refreshed once after a report that was flagged as urgent, and
                    // the flag is then cleared so later reports do not refresh again.
                    if (sp.isNeedReportLocationNow()) {
                        sp.setNeedReportLocationNow(false);
                        if (getActivity() instanceof MainActivity) {
                            getActivity().refreshActivityView(oid, "");
                        }
                    }
                    LogUtilsCustoms.e(getClassTag(), "行驶状态：" + spUser.getUserDriveState());
                } else if (oid.equals("checkVersion")) {
                    jsonData = result.optJSONObject("data");
                    if (jsonData != null) {
                        String app_point_version = jsonData.optString("app_point_version");
                        String address_file_version = jsonData.optString("address_file_version");
                        // The update flag is 1 for an update and anything else for none.
                        // is_enforce below follows the same rule.
                        boolean is_update = jsonData.optInt("is_update", 0) == 1;
                        jsonData.optString("local_app_md5");
                        FileUtil.getInstance().getMd5ValueOfFile(PhoneInformationUtil.getInstance().getAppPath());
                        // The check result is reset to 0 and then set to 1. When no update is
                        // offered, 2 is added later, so the final value is 1 when an update is
                        // offered and 3 when the app is current.
                        getActivity().app.setAppVersionChecked(0);//重置版本号监测结果位
                        getActivity().app.setAppVersionChecked(getActivity().app.getAppVersionChecked() + 1);
                        if (is_update) {
                            boolean is_enforce = jsonData.optInt("is_enforce", 0) == 1;
                            String app_version_name = jsonData.optString("app_version_name");
                            int app_version_code = jsonData.optInt("app_version_code");
                            String app_md5 = jsonData.optString("app_md5", "");
                            String app_url = jsonData.optString("app_url");
                            String app_size = jsonData.optString("app_size");
                            String app_update_details = jsonData.optString("app_update_details");
                            String building_version_code = jsonData.optString("building_version_code");
                            String building_md5 = jsonData.optString("building_md5", "");
                            String building_url = jsonData.optString("building_url");

                            long building_size = jsonData.optLong("building_size");
                            AppInfoBean appInfoBean = null;
                            try {
                                // An existing record for that version code is updated in place, so
                                // repeated checks for the same version keep a single row.
                                appInfoBean = mBModel.getAppVersionInfo().findById(AppInfoBean.class, app_version_code);
                                if (appInfoBean == null) {
                                    appInfoBean = new AppInfoBean();
                                }
                                appInfoBean.setApkMD5Sum(app_md5);
                                appInfoBean.setApkSize(app_size);
                                appInfoBean.setApkUrl(app_url);
                                appInfoBean.setApp_update_details(app_update_details);
                                appInfoBean.setAppVersionCode(app_version_code);
                                appInfoBean.setAppVersionName(app_version_name);
                                appInfoBean.setBuilding_md5(building_md5);
                                appInfoBean.setBuilding_url(building_url);
                                appInfoBean.setBuilding_version_code(building_version_code);
                                appInfoBean.setIs_enforce(is_enforce);
                                mBModel.getAppVersionInfo().saveOrUpdate(appInfoBean);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }

                            // The size shown is the patch size when a patch checksum exists,
                            // otherwise the full APK size. A forced update gets one button, cannot
                            // be cancelled, and uses oid "updateDialog1". An optional one gets two
                            // buttons and uses "updateDialog0".
                            showTipsDialog(getString(R.string.updateTips),
                                    getString(R.string.app_name) + getString(R.string.hasNewVersion) + ":" + app_version_name + "(" + (appInfoBean.getBuilding_md5().isEmpty() ? app_size : building_size) + ")\n" + app_update_details,
                                    is_enforce ? 1 : 2,
                                    !is_enforce,
                                    is_enforce ? Inf.changeDialogButtonText + "," + getString(R.string.updateNow) : "",
                                    "updateDialog" + (is_enforce ? "1" : "0"), appInfoBean);
                        } else {
                            getActivity().app.setAppVersionChecked(getActivity().app.getAppVersionChecked() + 2);
                        }
                        // Point version is stored as "downloaded¤latest". Example: stored "5¤5"
                        // and server "7" gives "5¤7" and a download. The getAllPoints success then
                        // writes "7¤7". With stored "5¤7" and server "7", the halves differ, so a
                        // failed download is retried.
                        if (!app_point_version.isEmpty()) {
                            String pointVersion = sp.getPointVersion();
                            List<LocationBean> mlistLocation = (List<LocationBean>) mBModel.getLocationAll(LocationBean.class);
                            // An empty station table or a stored value without the separator
                            // starts from "¤latest". Its empty first half forces a download.
                            if (mlistLocation == null || mlistLocation.size() <= 0 || !pointVersion.contains("¤")) {
                                sp.setPointVersion("¤" + app_point_version);
                                downloadStationList();
                            } else {
                                String[] version = pointVersion.split("¤");
                                if (version.length == 2) {
                                    if (!app_point_version.equals(version[1])) {
                                        sp.setPointVersion(version[1] + "¤" + app_point_version);
                                        downloadStationList();
                                    } else {
                                        if (!version[0].equals(version[1])) {
                                            downloadStationList();
                                        }
                                    }
                                } else {
                                    LogUtilsCustoms.e(getClassTag(), "app_point_version:" + version.length);
                                }
                            }
                        }
                        if (!address_file_version.isEmpty()) {
                            // The city list lives in city.json under the app's database cache
                            // folder. A missing or empty file triggers a download, using the same
                            // "downloaded¤latest" rule as the station list.
                            String localCityString = readTextFromFile(getActivity().app.getdBCache() + "city.json");
                            String cityVersion = sp.getCityVersion();
                            if (localCityString.isEmpty() || !cityVersion.contains("¤")) {
                                sp.setCityVersion("¤" + address_file_version);
                                downloadCityList();
                            } else {
                                String[] version = cityVersion.split("¤");
                                if (version.length == 2) {
                                    if (!address_file_version.equals(version[1])) {
                                        sp.setCityVersion(version[1] + "¤" + address_file_version);
                                        downloadCityList();
                                    } else {
                                        if (!version[0].equals(version[1])) {
                                            downloadCityList();
                                        }
                                    }
                                } else {
                                    LogUtilsCustoms.e(getClassTag(), "app_point_version:" + version.length);
                                }
                            }
                        }
                    }
                } else if (oid.equals("getAllAddress")) {
                    // The city data arrives as a string and replaces the file completely. The
                    // version pair is marked equal, and the hook runs only when the write
                    // succeeds.
                    String cityJson = result.optString("data", "");
                    if (!cityJson.isEmpty()) {
                        if (writeTextToFile(getActivity().app.getdBCache() + "city.json", cityJson, false)) {
                            sp.setCityVersion(extraObject.toString() + "¤" + extraObject.toString());
                            onCityListDownloadCompleted(extraObject.toString());
                        }
                    }
                }
                //code不为0的另一些特殊情况
            } else if (code == Inf.tokenInvalid) {
                spUser.setLoginState(false);
                addReLogin(bMap, "login" + Inf.toTop, "");
            } else if (code == Inf.tokenInCorrect) {
                spUser.setLoginState(false);
                getActivity().sta(getActivity(), LoginActivity.class);
            } else if (code == Inf.loginOnOtherDevice) {
                // This is handled only for the login reply. The validation screen gets the mobile
                // number from the login extra, or from the stored mobile number when that extra is
                // empty, and it reports back with Inf.requestCodeForLoginValidate.
                if (oid.equals("login" + Inf.toTop)) {
                    spUser.setLoginState(false);
                    Bundle bd = new Bundle();
                    bd.putString("mobile", extraObject.toString().isEmpty() ? spUser.getMobile() : extraObject.toString());
                    getActivity().staWBdForResult(getActivity(), LoginValidateActivity.class, bd, Inf.requestCodeForLoginValidate);
                }
            } else if (code == Inf.loginWrongPassword) {
                if (oid.equals("login" + Inf.toTop)) {
                    spUser.setLoginState(false);
                    getActivity().sta(getActivity(), LoginActivity.class);
                }
            } else if (code == Inf.postWithNetWorkTimeOut) {
                // A post that timed out is handed to the overridable network hook.
                onNetWorkDisableWhenDoingPost();
            }
        }
    }

    /**
     * Marks the cached point with this flagId as reported. This happens only if it exists, is not
     * yet marked, and is inside the field. Any other case, including a point already marked, is
     * logged as not found.
     */
    private void pointReportUpdate(String id) {
        try {
            LocationBeanCache lbc = mBModel.getLocationDb().findFirst(Selector.from(LocationBeanCache.class)
                    .where("flagId", "=", id));
            if (lbc != null && !lbc.isReportSuccess() && lbc.isInfield()) {
                lbc.setReportSuccess(true);
                mBModel.getLocationDb().saveOrUpdate(lbc);
                LogUtilsCustoms.logToFile("已更新点" + id, true);
            } else {
                LogUtilsCustoms.logToFile("点" + id + "找不到?" + (lbc == null), true);
            }
        } catch (DbException e) {
            e.printStackTrace();
            LogUtilsCustoms.logToFile("更新点" + id + "失败", true);
        }
    }

    /**
     * Uses the activity field directly, so a fragment presenter whose activity has not been
     * resolved yet shows the toast through the fragment.
     */
    public void tt(String s) {
        if (activity != null) {
            activity.tt(s);
        } else {
            fragment.tt(s);
        }
    }

    public void ttBaseCodeAndOid(int code, String s, String oid) {
        if (activity != null) {
            activity.ttBaseCodeAndOid(code, s, oid);
        } else {
            fragment.ttBaseCodeAndOid(code, s, oid);
        }
    }

    /**
     * Clears image disk and memory caches and both location tables. The next checkVersion then
     * sees an empty station table and downloads it again.
     */
    public void clearImageAndLocationCache() {
        ImageLoaderUtil.getInstance().getmImageLoader().clearDiskCache();//手动清除图片磁盘缓存。
        ImageLoaderUtil.getInstance().getmImageLoader().clearMemoryCache();//手动清除内存缓存。
        try {
            getModel().getLocationDb().deleteAll(LocationBean.class);
            getModel().getLocationDb().deleteAll(LocationBeanCache.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        LogUtilsCustoms.logToFile("初始化日志完成\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026", false);
    }

    public void prepareTOStartLBS() {
        // Location reporting starts here: permission first, then the GPS switch, then the service.
        if (!EasyPermissions.hasPermissions(getActivity(), "android.permission.ACCESS_FINE_LOCATION")) {
            showTipsDialog("", getString(R.string.requestLocationPermission), 2, false, "", "LocationPermission", "");
        } else if (!LocationUtil.getInstance().isGpsOpen(getActivity())) {
            showTipsDialog("", getString(R.string.needToOpenGPSSwitch), 1, false, "", "OpenGPS", "");
        } else {
            getActivity().startService(new Intent(getActivity(), LBSService.class));
        }
    }

    /**
     * Requests the "latest" half of the stored point version. A value without the separator, or
     * with anything other than exactly two parts, sends nothing. For example, a bare "¤7" splits
     * into two parts and requests 7.
     */
    public void downloadStationList() {
        String app_point_version = sp.getPointVersion();
        if (!app_point_version.equals("") && app_point_version.contains("¤")) {
            String[] version = app_point_version.split("¤");
            if (version.length == 2) {
                initBmap();
                bMap.put("app_point_version", version[1]);
                doPost(Inf.getAllPoints, bMap, true, false, "getAllPoints", version[1]);
            } else {
                LogUtilsCustoms.e(getClassTag(), "download-app_point_version:" + version.length);
            }
        }
    }

    /**
     * Mirror of downloadStationList for the city file. The version is sent as "version", and the
     * reply comes back under oid "getAllAddress".
     */
    public void downloadCityList() {
        String city_version = sp.getCityVersion();
        if (!city_version.equals("") && city_version.contains("¤")) {
            String[] version = city_version.split("¤");
            if (version.length == 2) {
                initBmap();
                bMap.put("version", version[1]);
                doPost(Inf.getAllAddress, bMap, true, false, "getAllAddress", version[1]);
            } else {
                LogUtilsCustoms.e(getClassTag(), "download-cityList_version:" + version.length);
            }
        }
    }

    public void stopLBS() {
        LogUtilsCustoms.logToFile("停止GPS定位", true);
        LocationUtil.getInstance().stopLBS(getActivity());
    }

    /**
     * 当收到GPS信号且FragmentOrActivity组件未收回时，在此方法回传
     *
     * @param longitude
     * @param latitude
     */
    public void onLBSResult(double longitude, double latitude) {

    }

    public boolean writeTextToFile(String filePath, String content, boolean isAppend) {
        return mBModel.writeTextToFile(filePath, content, isAppend);
    }

    public String readTextFromFile(String filePath) {
        return mBModel.readTextFromFile(filePath);
    }

    public void onNetWorkDisableWhenDoingPost() {

    }

    public void onCityListDownloadCompleted(String cityListVersion) {

    }


    /**
     * Shows nothing if a dialog with this oid is already open. OnDialogDismiss removes the entry,
     * which allows the same oid again.
     */
    public void showTipsDialog(String title, String tips, int buttonCount, boolean cancelable, String buttonText, final String oid, Object extraObject) {
        if (!tipsMap.containsKey(oid)) {
            UIOperateTools.getInstance().showTipsDialog(this, title, tips, buttonCount, cancelable, buttonText, oid, extraObject);
        }
    }

    /**
     * 提示框按钮选择回调
     *
     * @param which
     * @param oid
     */
    public void onTipsDialogSelected(int which, String oid, Object extraObject) {
        // Button value 260 starts the update, installs the APK, or asks for permission, depending
        // on the oid. Button value 259 is handled only for the location permission refusal.
        if (which == 260) {
            if (oid.startsWith("updateDialog")) {
                LogUtilsCustoms.i(getClassTag(), "更新");
                AppInfoBean aib = (AppInfoBean) extraObject;
                mBModel.UpdateAppDownLoad();
                Intent intent = new Intent(getActivity().getApplicationContext(), AppUpdateDownloadService.class);
                intent.putExtra("showTitleName", getString(R.string.app_name));
                // An empty patch checksum means a full APK download from the APK URL. Otherwise
                // the patch file is fetched from the building URL. Both checksums are always
                // passed to the download service.
                if (aib.getBuilding_md5().isEmpty()) {
                    intent.putExtra("downloadFileName", "BTC_For_Android" + aib.getAppVersionName() + ".apk");
                    intent.putExtra("downloadUrl", aib.getApkUrl());
                    intent.putExtra("downloadApkMD5", aib.getApkMD5Sum());
                    intent.putExtra("downloadBuildMD5", aib.getBuilding_md5());
                } else {
                    intent.putExtra("downloadFileName", "BTC_For_Android" + aib.getAppVersionName() + ".patch");
                    intent.putExtra("downloadUrl", aib.getBuilding_url());
                    intent.putExtra("downloadApkMD5", aib.getApkMD5Sum());
                    intent.putExtra("downloadBuildMD5", aib.getBuilding_md5());
                }
                getActivity().startService(intent);
            } else if (oid.equals("apkInstall")) {
                PhoneInformationUtil.getInstance().installApk(getActivity(), extraObject.toString());
            } else if (oid.equals("LocationPermission")) {
                // The runtime request uses code 116, which onPermissionsGranted and
                // onPermissionsDenied match. Below Android M, no request is made.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    EasyPermissions.requestPermissions(getActivity(), getString(R.string.requestLocationPermission), 116,
                            "android.permission.ACCESS_FINE_LOCATION");
                }
            }
        } else if (which == 259) {
            // Refusing location permission resets drive state to 0, the same as
            // onPermissionsDenied does.
            if (oid.equals("LocationPermission")) {
                tt(getString(R.string.rejestLocationPermissionCannotContinute));
                spUser.setUserDriveState(0);
                if (getActivity() instanceof MainActivity) {
                    getActivity().refreshActivityView("LocationPermission", "");
                }
            }
        }
    }

    public void OnDialogDismiss(String oid, Object extraObject) {
        // The oid is released first so that the same dialog can be shown again. The dismissal
        // action then depends on the oid.
        if (tipsMap.containsKey(oid)) tipsMap.remove(oid);
        if (oid.equals("md5CheckFail")) {
            getActivity().app.finish();
        } else if (oid.startsWith("updateDialog")) {
            // Only the forced update ("updateDialog1") starts the download on dismiss, since that
            // dialog cannot be closed any other way. The optional one downloads only through its
            // button.
            if (oid.endsWith("1")) {
                LogUtilsCustoms.i(getClassTag(), "更新");
                AppInfoBean aib = (AppInfoBean) extraObject;
                mBModel.UpdateAppDownLoad();
                Intent intent = new Intent(getActivity().getApplicationContext(), AppUpdateDownloadService.class);
                intent.putExtra("showTitleName", getString(R.string.app_name));
                if (aib.getBuilding_md5().isEmpty()) {
                    intent.putExtra("downloadFileName", "BTC_For_Android" + aib.getAppVersionName() + ".apk");
                    intent.putExtra("downloadUrl", aib.getApkUrl());
                    intent.putExtra("downloadApkMD5", aib.getApkMD5Sum());
                    intent.putExtra("downloadBuildMD5", aib.getBuilding_md5());
                } else {
                    intent.putExtra("downloadFileName", "BTC_For_Android" + aib.getAppVersionName() + ".patch");
                    intent.putExtra("downloadUrl", aib.getBuilding_url());
                    intent.putExtra("downloadApkMD5", aib.getApkMD5Sum());
                    intent.putExtra("downloadBuildMD5", aib.getBuilding_md5());
                }
                getActivity().startService(intent);
            }
        } else if (oid.equals("OpenGPS")) {
            // If GPS is still off after the dialog, the system location settings are opened. The
            // result is returned with Inf.requestCodeForLocationSetting.
            if (!LocationUtil.getInstance().isGpsOpen(getActivity())) {
                tt(getString(R.string.needToOpenGPSSwitch));
                Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                getActivity().startActivityForResult(intent, Inf.requestCodeForLocationSetting);
            }
        } else if (oid.equals("mockLocation")) {
            // Opens the system developer settings, returning with Inf.requestCodeForDevelopment.
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            getActivity().startActivityForResult(intent, Inf.requestCodeForDevelopment);
        }
    }


    /**
     * 显示可进行选择的菜单
     *
     * @param listItemToChoose
     * @param oid
     */
    public void showListItemToChoose(List<ItemMenuChooseBean> listItemToChoose, String oid) {
        // The menu calls back onListMenuSelected on this presenter with the chosen index and oid.
        UIOperateTools.getInstance().showListMenu(this, listItemToChoose, oid);
    }

    /**
     * 菜单选择操作回调
     *
     * @param which
     * @param oid
     */
    public void onListMenuSelected(int which, String oid) {

    }

    /**
     * 显示密码输入框
     *
     * @param oid
     */
    public void showPassWordDialog(String oid, Object extraObject) {
        // The entered password comes back through onPasswordReturn with the same oid and extra.
        UIOperateTools.getInstance().showPassWordDialog(this, oid, extraObject);
    }

    /**
     * 密码返回操作
     *
     * @param password
     * @param oid
     */
    public void onPasswordReturn(String password, String oid, Object extra) {

    }

    /**
     * 显示支付方式选择器
     *
     * @param balance
     * @param oid
     */
    public void showPayWaysDialog(float balance, String oid, Object keepObject) {
        // The chosen way comes back through onPayWaysSelected together with keepObject.
        UIOperateTools.getInstance().showPayWaysDialog(balance, this, oid, keepObject);
    }

    /**
     * 支付方式选择操作回调
     *
     * @param id
     * @param oid
     */
    public void onPayWaysSelected(int id, String oid, Object keepObject) {

    }

    public void showGirdPopupWindow(String[] listItem, int cols, View parent, String tittle, Object keepObject) {
        // The clicked cell comes back through onGirdPopupWindowClick.
        UIOperateTools.getInstance().showGirdPopupWindow(this, listItem, cols, parent, tittle, keepObject);
    }

    /**
     * 方形弹窗选择事件
     *
     * @param id
     * @param oid
     */
    public void onGirdPopupWindowClick(int id, String oid, Object keepObject) {

    }

    /**
     * Starts a payment with the way chosen. Only Alipay returns its result here, through
     * onPayResult. The WeChat and UnionPay results arrive outside this method.
     */
    public void pay(final int payWay, final PayBean paybean, final String oid, final Object extraObject) {
        if (payWay == Inf.payByAlipay) {
            // Builds the signed request string by appending the quoted sign and sign_type to the
            // order info, e.g. orderInfo&sign="…"&sign_type="RSA".
            final String payInfo = paybean.getOrderInfo() + "&sign=\"" + paybean.getSign()
                    + "\"&sign_type=\"" + paybean.getSign_type() + "\"";
            // PayTask.pay blocks until the payment screen closes, so it runs on a new thread. The
            // result is then posted back to the UI thread before any view or toast is touched.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(getActivity());
                    final String result = alipay.pay(payInfo, true);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PayResult payResult = new PayResult(result);
                            PayResultBean prb = new PayResultBean();
                            prb.setResultInfo(payResult.getResult());
                            prb.setResultStatus(payResult.getResultStatus());
                            prb.setOrderInfo(paybean.getOrderInfo());
                            onPayResult(payWay, prb, oid, extraObject);
                        }
                    });
                }
            });
            //  必须异步调用
            thread.start();
        } else if (payWay == Inf.payByWeChat) {
            // Stores the app id in the shared Inf field before the request is sent, then registers
            // the app with the SDK under that id.
            Inf.WeChatPayAppId = paybean.getAppId();
            IWXAPI msgApi = WXAPIFactory.createWXAPI(getActivity(), null);
            msgApi.registerApp(paybean.getAppId());
            PayReq request = new PayReq();
            request.appId = paybean.getAppId();
            request.partnerId = paybean.getPartnerId();
            request.prepayId = paybean.getPrepayId();
            request.packageValue = paybean.getPackageValue();
            request.nonceStr = paybean.getNonceStr();
            request.timeStamp = paybean.getTimeStamp();
            request.sign = paybean.getSign();
            msgApi.sendReq(request);
        } else if (payWay == Inf.payByUnionPay) {
            // 开发环境:"00" - 生产环境:"01"
            String serverMode = "01";
            // Uses the activity field as set by a constructor or an earlier getActivity call.
            UPPayAssistEx.startPay(activity, null, null, paybean.getTn(), serverMode);
        }
    }

    /**
     * Turns a payment outcome into a toast, a subclass hook and, for Alipay, a result post to the
     * server. UnionPay statuses are compared ignoring case, and other statuses are ignored.
     */
    public void onPayResult(final int payWay, final PayResultBean payResultBean, String oid, Object extraObject) {
        if (payWay == Inf.payByAlipay) {
            LogUtilsCustoms.i(getClassTag(), "resultStatus" + payResultBean.getResultStatus());
            /**
             * 对OrderInfo进行解析
             * 得到必要的参数out_trade_no
             */
            String[] arr = payResultBean.getOrderInfo().split("\"&");
            Map<String, String> map = new HashMap<String, String>();
            // Splits the order info into key/value pairs. Example: partner="a"&out_trade_no="12"
            // splits on the quote-ampersand into partner="a and out_trade_no="12, and then on
            // equals-quote into key and value. Every piece must contain equals-quote, or arr2[1]
            // is out of range. The last value keeps its closing quote.
            for (int i = 0; i < arr.length; i++) {
                String[] arr2 = arr[i].split("=\"");
                map.put(arr2[0], arr2[1]);
            }
            payResultBean.setOrderNo(map.get("out_trade_no"));
            // Success only acts when the oid is "reCharge". For other oids a successful payment
            // produces no toast and no server notice.
            if (TextUtils.equals(payResultBean.getResultStatus(), "9000")) {
                //关于处理业务
                if (oid.equals("reCharge")) {
                    tt(getString(R.string.paySuccess));
                    LogUtilsCustoms.i(getClassTag(), getString(R.string.paySuccess));
                    onPaySuccess(payWay, payResultBean, oid, extraObject);
                    try {
                        // The raw result text is URL-encoded before it is sent as the result
                        // field.
                        notifyWithPayResult(payWay, URLEncoder.encode(payResultBean.getResultInfo(), "utf-8"), payResultBean, "SUCCESS");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } else if (TextUtils.equals(payResultBean.getResultStatus(), "6001")) {
                //取消支付
                tt(getString(R.string.payCancel));
                onPayCancel(payWay, payResultBean, oid, extraObject);
                notifyWithPayResult(payWay, "CANCEL", payResultBean, "CANCEL");
            } else if (TextUtils.equals(payResultBean.getResultStatus(), "8000")) {
                //支付请求已经发出，待确认状态
                tt(getString(R.string.payConfirming));
            } else {
                //支付失败
                tt(getString(R.string.payFail));
                onPayFail(payWay, payResultBean, oid, extraObject);
                notifyWithPayResult(payWay, "FAIL", payResultBean, "FAIL");
            }
        } else if (payWay == Inf.payByUnionPay) {
            // The UnionPay success branch has the same "reCharge" rule as Alipay. Its server
            // notice does nothing, because notifyWithPayResult only posts for Alipay.
            if (payResultBean.getResultStatus().equalsIgnoreCase("success")) {
                //关于处理业务
                if (oid.equals("reCharge")) {
                    tt(getString(R.string.paySuccess));
                    LogUtilsCustoms.i(getClassTag(), getString(R.string.paySuccess));
                    onPaySuccess(payWay, payResultBean, oid, extraObject);
                    try {
                        notifyWithPayResult(payWay, URLEncoder.encode(payResultBean.getResultInfo(), "utf-8"), payResultBean, "SUCCESS");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } else if (payResultBean.getResultStatus().equalsIgnoreCase("fail")) {
                //支付失败
                tt(getString(R.string.payFail));
                onPayFail(payWay, payResultBean, oid, extraObject);
                notifyWithPayResult(payWay, "FAIL", payResultBean, "FAIL");
            } else if (payResultBean.getResultStatus().equalsIgnoreCase("cancel")) {
                tt(getString(R.string.payCancel));
                onPayCancel(payWay, payResultBean, oid, extraObject);
                notifyWithPayResult(payWay, "CANCEL", payResultBean, "CANCEL");
            }
        }
    }

    /**
     * Empty hook; subclasses run their cancel handling here.
     */
    protected void onPayCancel(int payWay, PayResultBean payResultBean, String oid, Object extraObject) {
        //子类处理取消支付业务
    }

    protected void onPaySuccess(int payWay, PayResultBean payResultBean, String oid, Object extraObject) {
        //子类处理支付成功业务
    }

    protected void onPayFail(int payWay, PayResultBean payResultBean, String oid, Object extraObject) {
        //子类处理支付失败业务
    }

    /**
     * Posts the outcome to Inf.synchronous with the order number parsed in onPayResult. Nothing is
     * sent for a null bean or for UnionPay.
     */
    public void notifyWithPayResult(int payWay, String resultInfo, PayResultBean payResultBean, String result) {
        if (payResultBean != null) {
            if (payWay == Inf.payByAlipay) {
                //notify synchronous
                initBmap();
                bMap.put("out_trade_no", payResultBean.getOrderNo());
                bMap.put("status", result);
                bMap.put("result", resultInfo);
                // This post shows the loading dialog, unlike the background requests in this
                // class.
                doPost(Inf.synchronous, bMap, true, true, "synchronous", "");
            } else if (payWay == Inf.payByUnionPay) {

            }
        }
    }

    public void startAnimation(View startView, View endView, ViewGroup viewParent, String oid, Object keepObject) {
        // onAnimationEnd is called back with the same oid and keepObject when the animation
        // finishes.
        AnimationUtil.addAnimation(this, startView, endView, viewParent, oid, keepObject);
    }

    public void onAnimationEnd(String oid, Object extraObject) {
        //动画完成时调用
    }

    /**
     * Reports the stored point id as mark_id. The same id goes along as the extra, so that the
     * pointReport reply can mark the matching cached point or points.
     */
    public void pointReport() {
        LogUtilsCustoms.i(getClassTag(), "rePort::" + spUser.getPointId());
        LogUtilsCustoms.logToFile("--------上報-" + spUser.getPointId(), true);
        initBmap();
        bMap.put("mark_id", spUser.getPointId());
        doPost(Inf.pointReport, bMap, true, false, "pointReport", spUser.getPointId());
    }

    /**
     * Skipped while logged out. The reply is handled in dealJsonObject under "getUserInfo".
     */
    public void getUserInfo(boolean cancelable, boolean needDialog, Object extraObject) {
        if (spUser.getLoginState()) {
            initBmap();
            doPost(Inf.getUserInfo, bMap, cancelable, needDialog, "getUserInfo", extraObject);
        }
    }

    /**
     * Skipped while logged out. The reply updates car and reservation data under "getCarInfo".
     */
    public void getAllCarInfo(boolean cancelable, boolean needDialog, Object extraObject) {
        if (spUser.getLoginState()) {
            initBmap();
            doPost(Inf.getCarInfo, bMap, cancelable, needDialog, "getCarInfo", extraObject);
        }
    }

    /**
     * Runs even when logged out; the token is simply whatever is stored.
     */
    public void checkVersion(boolean cancelable, boolean needDialog, Object extraObject) {
        initBmap();
        bMap.put("channel_name", "BTC_For_360");
        bMap.put("app_version_code", PhoneInformationUtil.getInstance().getVersionCode());
        // Calls the model directly, so the shared map itself is handed over rather than a copy.
        mBModel.doPost(Inf.checkVersion, bMap, cancelable, needDialog, "checkVersion", extraObject);
    }

    public void showLoadingDialog(boolean cancelable) {
        // Skipped when no activity can be resolved, so it is a no-op for a presenter without a
        // host.
        if (getActivity() != null) getActivity().showLoadingDialog(cancelable);
    }

    public void dismissLoadingDialog() {
        if (getActivity() != null) getActivity().dismissLoadingDialog();
    }

    /**
     * Dismisses only a dialog that is still open. The map entry is removed later, in
     * OnDialogDismiss.
     */
    public void dismissTipsDialog(String oid) {
        if (tipsMap.containsKey(oid)) {
            DialogWithOutView dlwv = tipsMap.get(oid);
            if (dlwv != null && dlwv.isShowing()) dlwv.dismiss();
        }
    }


    /**
     * Code 116 is the location request from onTipsDialogSelected. Once granted, start-up is
     * retried and moves on to the GPS check.
     */
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        LogUtilsCustoms.d(getClassTag(), "onPermissionsGranted:" + requestCode + ":" + perms.size());
        switch (requestCode) {
            case 116:
                //定位
                prepareTOStartLBS();
                break;
        }
    }

    /**
     * Refusal resets drive state to 0. Unlike the dialog refusal, MainActivity is not refreshed
     * here.
     */
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        LogUtilsCustoms.d(getClassTag(), "onPermissionsDenied:" + requestCode + ":" + perms.size());
        switch (requestCode) {
            case 116:
                tt(getString(R.string.rejestLocationPermissionCannotContinute));
                spUser.setUserDriveState(0);
                break;
        }
    }
}
