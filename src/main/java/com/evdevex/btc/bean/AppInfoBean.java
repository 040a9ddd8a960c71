/*
 * Holds one app version record: version code and name, APK checksum, URL and size, a forced-update
 * flag, update notes, and a second set of build-package fields. Every field starts at a non-null
 * default, so getters return an empty string, 0 or false until a setter runs.
 */
package com.evdevex.btc.bean;

import com.lidroid.xutils.db.annotation.Id;

public class AppInfoBean {

    /**
     * appVersionCode is the xUtils table key, so two records with the same code map to the same
     * row.
     */
    @Id
    private int appVersionCode = 0;
    private String appVersionName = "";
    private String apkMD5Sum = "";
    private String apkUrl = "";
    private String apkSize = "";
    private boolean isFromBuild = false;//0 为build.gradle  1为服务器
    /**
     * Package-private, so code outside this package reads it only through is_enforce() and
     * setIs_enforce().
     */
    boolean is_enforce = false;//标致是否为强制更新 0为不强制 1为强制
    String app_update_details = "";//版本更新说明


    public String getAppVersionName() {
       return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
       this.appVersionName = appVersionName;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public String getApkMD5Sum() {
        return apkMD5Sum;
    }

    public void setApkMD5Sum(String apkMD5Sum) {
        this.apkMD5Sum = apkMD5Sum;
    }

    public String getApkSize() {
        return apkSize;
    }

    public void setApkSize(String apkSize) {
        this.apkSize = apkSize;
    }

    public boolean isFromBuild() {
        return isFromBuild;
    }

    public void setFromBuild(boolean fromBuild) {
        isFromBuild = fromBuild;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    /**
     * Reports whether the update is forced; it stays false until setIs_enforce(true) is called.
     */
    public boolean is_enforce() {
        return is_enforce;
    }

    public void setIs_enforce(boolean is_enforce) {
        this.is_enforce = is_enforce;
    }

    public String getApp_update_details() {
        return app_update_details;
    }

    public void setApp_update_details(String app_update_details) {
        this.app_update_details = app_update_details;
    }

    /**
     * The building_* fields are package-private strings, the version code included, unlike the int
     * appVersionCode, so a numeric comparison between them needs a parse first.
     */
    String building_version_code = "";//编译版本code

    String building_md5 = "";//编译包的md5

    String building_url = "";//编译包下载地址

    public String getBuilding_version_code() {
        return building_version_code;
    }

    public void setBuilding_version_code(String building_version_code) {
        this.building_version_code = building_version_code;
    }

    public String getBuilding_md5() {
        return building_md5;
    }

    public void setBuilding_md5(String building_md5) {
        this.building_md5 = building_md5;
    }

    public String getBuilding_url() {
        return building_url;
    }

    public void setBuilding_url(String building_url) {
        this.building_url = building_url;
    }
}
