/*
 * Runs a three-step registration flow inside one activity, with the step fragments stacked in a
 * single container and switched by hide and show. The activity also holds everything the user
 * enters across the steps as plain string fields, which the fragments read and write through the
 * public getters and setters. Activity results, onMobAfterEvent callbacks and permission callbacks
 * arrive here first and are passed on to whichever step is on screen. The back icon walks one step
 * back and only closes the activity from the first step.
 */
package com.evdevex.btc.member.Register.View;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.evdevex.btc.R;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.BFragment;
import com.evdevex.btc.member.Register.Presenter.RegisterPresenter;

import java.util.LinkedList;
import java.util.List;

public class RegisterActivity extends BActivity implements RegisterView, View.OnClickListener {

    /**
     * Index into mFragments of the step on screen; changeFragment keeps it in line with
     * oldFragment, and the back icon and callback dispatch depend on it.
     */
    private int CurFra = 0;//0为step1，1为step2，2为step3
    private FragmentTransaction transaction;//fragment事务
    /**
     * Starts as a blank BFragment that is never added, so the first hide in changeFragment has a
     * non-null fragment to act on.
     */
    private BFragment oldFragment;//当前的Fragment
    /**
     * The order of this list fixes the step indexes used by changeFragment, onClick and CurFra.
     */
    private List<BFragment> mFragments;
    private RegisterPresenter registerPresenter;

    /**
     * Every entered value starts as "", so a getter returns an empty string rather than null until
     * a fragment calls its setter.
     */
    private String mobileNum = "";//手机号
    private String code = "";//接收的验证码
    private String realName = "";//姓名
    private String identificationNum = "";//身份证号码
    private String password = "";//注册时设置的密码


    private String identificationFrontUrl = "";//身份证正面照在手机中保存的地址
    private String identificationBackUrl = "";//身份证反面照在手机中保存的地址
    private String identificationFaceUrl = "";//身份证带人脸照在手机中保存的地址

    /* 车辆相关 */
    private String carNum = "";//车牌号
    private String vehicleLicenseFrontUrl = "";//行驶证
    private String vehicleLicenseBackUrl = "";//反面
    private String vehicleLicensePeopleUrl = "";//人 图片
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        init();
    }

    private void init() {
        registerPresenter = new RegisterPresenter(this, this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        setActivityTitle(getResources().getString(R.string.regit));
        mFragments = new LinkedList<>();
        mFragments.add(new RegisterFragmentOne());
        mFragments.add(new RegisterFragmentTwo());
        mFragments.add(new RegisterFragmentThree());
        if (mFragments.size() != 0) {
            // Placeholder for the "current" fragment before any step is shown; changeFragment(0)
            // then replaces it with step one.
            oldFragment = new BFragment();
            changeFragment(0);//STEP1界面
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Back goes from step 2 to 1 and from 1 to 0; only at step 0 does it finish the
                // activity.
                if (CurFra == 2) {
                    changeFragment(1);
                } else if (CurFra == 1) {
                    changeFragment(0);
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    public void changeFragment(int index) {
        // A new transaction is needed on each call because a committed FragmentTransaction cannot
        // be reused.
        transaction = getSupportFragmentManager().beginTransaction();
        // Asking for the step already shown commits nothing and only sets CurFra again.
        if (mFragments.get(index) != oldFragment) {
            if (!mFragments.get(index).isAdded()) {
                // On a step's first visit it is added to flyt_container; later visits just show
                // it, so hidden steps keep their views and what was typed into them.
                // commitAllowingStateLoss lets the switch go through even after the state has been
                // saved, though the change may then be lost on restore.
                transaction.hide(oldFragment).add(R.id.flyt_container, mFragments.get(index)).show(mFragments.get(index)).commitAllowingStateLoss();
            } else {
                transaction.hide(oldFragment).show(mFragments.get(index)).commitAllowingStateLoss();
            }
            oldFragment = mFragments.get(index);
        }
        // CurFra is set even when no transaction ran, so it always names the fragment held in
        // oldFragment.
        CurFra = index;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go only to steps two and three, which start picture picking; step one never
        // receives them.
        if (CurFra == 1) {
            oldFragment.onActivityResult(requestCode, resultCode, data);
        } else if (CurFra == 2) {
            oldFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onMobAfterEvent(int event, int result, Object data) {
        super.onMobAfterEvent(event, result, data);
        // SMS events reach only step one, which is where code requests are made; they are dropped
        // on the other steps.
        if (CurFra == 0) {
            oldFragment.onMobAfterEvent(event, result, data);
        }
    }

    /**
     * Accessors for the values gathered across steps; fragments reach them by casting
     * getActivity() to RegisterActivity, as step three does for the vehicle license paths.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getIdentificationNum() {
        return identificationNum;
    }

    public void setIdentificationNum(String identificationNum) {
        this.identificationNum = identificationNum;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMobileNum() {
        return mobileNum;
    }

    public void setMobileNum(String mobileNum) {
        this.mobileNum = mobileNum;
    }

    public String getIdentificationFaceUrl() {
        return identificationFaceUrl;
    }

    public void setIdentificationFaceUrl(String identificationFaceUrl) {
        this.identificationFaceUrl = identificationFaceUrl;
    }

    public String getIdentificationBackUrl() {
        return identificationBackUrl;
    }

    public void setIdentificationBackUrl(String identificationBackUrl) {
        this.identificationBackUrl = identificationBackUrl;
    }

    public String getIdentificationFrontUrl() {
        return identificationFrontUrl;
    }

    public void setIdentificationFrontUrl(String identificationFrontUrl) {
        this.identificationFrontUrl = identificationFrontUrl;
    }

    public String getVehicleLicensePeopleUrl() {
        return vehicleLicensePeopleUrl;
    }

    public void setVehicleLicensePeopleUrl(String vehicleLicensePeopleUrl) {
        this.vehicleLicensePeopleUrl = vehicleLicensePeopleUrl;
    }

    public String getVehicleLicenseBackUrl() {
        return vehicleLicenseBackUrl;
    }

    public void setVehicleLicenseBackUrl(String vehicleLicenseBackUrl) {
        this.vehicleLicenseBackUrl = vehicleLicenseBackUrl;
    }

    public String getVehicleLicenseFrontUrl() {
        return vehicleLicenseFrontUrl;
    }

    public void setVehicleLicenseFrontUrl(String vehicleLicenseFrontUrl) {
        this.vehicleLicenseFrontUrl = vehicleLicenseFrontUrl;
    }

    public String getCarNum() {
        return carNum;
    }

    public void setCarNum(String carNum) {
        this.carNum = carNum;
    }
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Permission results always go to the current step, so a step that asks for a permission
        // must still be on screen when the answer comes back.
        oldFragment.onPermissionsGranted(requestCode, perms);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        oldFragment.onPermissionsDenied(requestCode, perms);
    }
}
