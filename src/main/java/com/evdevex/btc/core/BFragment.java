/*
 * Base fragment that offers the same helpers as BActivity. It reads the BApp singletons, loads
 * images only for non-empty URLs, and starts activities. Runtime permission results go through
 * EasyPermissions to a presenter set with setmBPresenter. Toasts and error-code toasts go to the
 * host activity, which must be a BActivity. isInitComplete starts false and changes only through
 * setInitComplete.
 */
package com.evdevex.btc.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import utils.ImageLoaderUtil;
import utils.LogUtilsCustoms;
import utils.SharedPreferencesUserUtil;
import utils.SharedPreferencesUtil;

/**
 * @module 父Fragment类
 */
public class BFragment extends Fragment implements EasyPermissions.PermissionCallbacks {

    /**
     * Filled from the application singleton when the fragment object is constructed.
     */
    public BApp app = BApp.getInstance();
    public SharedPreferencesUtil sp = app.getSharedPreUtil();
    public SharedPreferencesUserUtil spUser = app.getSharedPreUserUtil();
    protected String Photos_cache = app.getmPicCache();
    public BPresenter mBPresenter;
    public boolean isInitComplete = false;

    public void setmBPresenter(BPresenter mBPresenter) {
        this.mBPresenter = mBPresenter;
    }

    /**
     * 弹出toast提示函数
     */
    public void tt(String string) {
        ((BActivity) getActivity()).tt(string);
    }

    /**
     * The cast expects the host to be a BActivity. getActivity returns null once the fragment is
     * detached, so the toast helpers must only be used while it is attached.
     */
    public void ttBaseCodeAndOid(int code, String s, String oid) {
        ((BActivity) getActivity()).ttBaseCodeAndOid(code, s, oid);
    }

    public boolean isInitComplete() {
        return isInitComplete;
    }

    public void setInitComplete(boolean initComplete) {
        isInitComplete = initComplete;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    protected void disPlayImage(String Url, ImageView iv) {
        // With no address, the ImageView keeps its current image; the overloads below add options
        // and a listener behind the same guard.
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

    public String getPhotos_cache() {
        return Photos_cache;
    }

    public String getClassTag() {
        return this.getClass().getSimpleName();
    }

    protected void sta(Context packageContext, Class<?> cls) {
        // Fragment.startActivity launches through the host activity, so the fragment must be
        // attached.
        startActivity(new Intent().setClass(packageContext, cls));
    }

    /**
     * Empty by default; subclasses override it, as with BActivity.refreshActivityView.
     */
    public void refreshFragmentView(String oid, Object extraObject) {
    }

    protected void staWBundle(Context packageContext, Class<?> cls, Bundle bd) {
        startActivity(new Intent().setClass(packageContext, cls).putExtras(bd));
    }

    /**
     * Empty by default; subclasses override it.
     */
    public void onMobAfterEvent(int event, int result, Object data) {

    }

    /*================================================EasyPermissions================================================*/
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing this fragment lets EasyPermissions call the two callbacks below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        LogUtilsCustoms.d(getClassTag(), "onPermissionsGranted:" + requestCode + ":" + perms.size());
        // setmBPresenter must be called before a permission result arrives, because both callbacks
        // call mBPresenter.
        mBPresenter.onPermissionsGranted(requestCode, perms);

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        LogUtilsCustoms.d(getClassTag(), "onPermissionsDenied:" + requestCode + ":" + perms.size());
        mBPresenter.onPermissionsDenied(requestCode, perms);
    }

}
