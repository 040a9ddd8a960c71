/*
 * Personal-center tab showing the user's avatar, name, mobile and balance, with menu rows that
 * open other screens or call the presenter. Tapping the avatar starts presenter.choosePic; the
 * picked or photographed image comes back through onActivityResult, which passes it to
 * cropImgSquare. The cropped result then goes to setView, which compresses it on a worker thread
 * and afterwards hands the cached file to changeHeadicon on the UI thread. freshInfo repaints the
 * header from spUser and shows the real-name row only for audit status 3.
 */
package com.evdevex.btc.core.Main.View;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evdevex.btc.R;
import com.evdevex.btc.core.BFragment;
import com.evdevex.btc.core.Main.Presenter.MainActivityPersonalCenterFragmentPresenter;
import com.evdevex.btc.core.Settings.View.SettingsActivity;
import com.evdevex.btc.member.Address.View.AddressManagerActivity;
import com.evdevex.btc.member.RealNameAuthentication.View.RealNameAuthenticationActivity;
import com.evdevex.btc.notification.SystemNotification.View.SystemMsgActivity;
import com.evdevex.btc.payment.Purse.View.PurseActivity;

import utils.ImageLoadOptions;
import utils.ImageUtil;
import utils.Inf;
import utils.UIOperateTools;

public class MainActivityPersonalCenterFragment extends BFragment implements View.OnClickListener,MainActivityPersonalCenterFragmentView{

    @ViewInject(R.id.iv_headicon)
    private ImageView iv_headicon;//头像
    @ViewInject(R.id.tv_username)
    private TextView tv_username;//用户名
    @ViewInject(R.id.tv_user_mobile)
    private TextView tv_user_mobile;//用户电话
    @ViewInject(R.id.tv_balance)
    private TextView tv_balance;//余额

    private MainActivityPersonalCenterFragmentPresenter mainActivityPersonalCenterFragmentPresenter;

    private View mRootView;
    public MainActivityPersonalCenterFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        mRootView = inflater.inflate(R.layout.fragment_main_activity_personal_center, container, false);
        ViewUtils.inject(this,mRootView);
        // Created before initView, which may call it straight away.
        mainActivityPersonalCenterFragmentPresenter = new MainActivityPersonalCenterFragmentPresenter(this,this);
        initView();
        return mRootView;
    }

    private void initView(){
        // User info is requested only when logged in.
        if(spUser.getLoginState())
        mainActivityPersonalCenterFragmentPresenter.getUserInfo(true,true,"");
        setInitComplete(true);
    }

    @OnClick({R.id.iv_headicon,R.id.ll_my_balance,R.id.ll_msg, R.id.ll_settings ,R.id.ll_address_manager,R.id.ll_alipayBinding,R.id.ll_realNameAuthentication,R.id.ll_drive_record})
    @Override
    public void onClick(View v) {
        // ViewUtils.inject binds the listed ids to this method.
        switch (v.getId()) {
            // Casts the host to MainActivity and switches it to page index 2.
            case R.id.ll_drive_record:
                ((MainActivity)getActivity()).changeFragment(2);
                break;
            case R.id.iv_headicon:
                mainActivityPersonalCenterFragmentPresenter.choosePic();
                break;
            case R.id.ll_my_balance:
                sta(getActivity(), PurseActivity.class);
                break;
            case R.id.ll_msg:
                sta(getActivity(), SystemMsgActivity.class);
                break;
            case R.id.ll_settings:
                sta(getActivity(), SettingsActivity.class);
                break;
            case R.id.ll_address_manager:
                sta(getActivity(), AddressManagerActivity.class);
                break;
            case R.id.ll_alipayBinding:
                // Alipay binding goes through the presenter instead of opening a screen directly.
                mainActivityPersonalCenterFragmentPresenter.checkAlipay();
                break;
            case R.id.ll_realNameAuthentication:
                sta(getActivity(), RealNameAuthenticationActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 256 and 257 both lead to cropImgSquare, while 261 carries the crop result.
        switch (requestCode){
            // The camera case reads the photo from Inf.cameraPath, so a null data intent still
            // works.
            case 256://照相再剪切
                if (resultCode == Activity.RESULT_OK)
                    mainActivityPersonalCenterFragmentPresenter.cropImgSquare(Inf.cameraPath);
                else tt(getResources().getString(R.string.getPicFail));
                break;
            // Here the image path comes from the returned intent; when data is null nothing
            // happens and no toast is shown.
            case 257://直接剪切
                if(data!=null)
                    if (resultCode == Activity.RESULT_OK)
                        mainActivityPersonalCenterFragmentPresenter.cropImgSquare(ImageUtil.getInstance().getRealFilePath(getActivity(), data.getData()));
                    else tt(getResources().getString(R.string.getPicFail));
                break;
            // On success the cropped file at Inf.picCropPath is compressed and set as the new head
            // icon.
            case 261://剪切返回
                if (data != null)
                    if (resultCode == Activity.RESULT_OK) {
                        tt(getResources().getString(R.string.dealingThePic_pleaseWait) + "……");
                        setView(Inf.picCropPath);
                    } else tt(getResources().getString(R.string.cropPicFail));
                break;
            default:
                break;
        }
    }
    /**
     * 压缩图片并保存进缓存
     */
    private void setView(final String path){
        // Kept for the worker thread, which may finish after the fragment has left its activity.
        final Activity activity = getActivity();
        // Compression runs off the UI thread, and changeHeadicon is posted back only after
        // savePicfileWithMaxSize returns, so it sees the finished file.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Writes the compressed image as headicon.jpg in the photo cache, passing 300 as
                // the size argument.
                ImageUtil.getInstance().savePicfileWithMaxSize(path,"headicon.jpg",getPhotos_cache(),300);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mainActivityPersonalCenterFragmentPresenter.changeHeadicon((getPhotos_cache())+"headicon.jpg");
                    }
                });
            }
        }).start();
    }
    @Override
    public void freshInfo() {
        if(spUser.getAvatar().isEmpty()){
            disPlayImage("drawable://" + R.mipmap.headicon,iv_headicon, ImageLoadOptions.getInstance().headicon_pic());
        }else {
            disPlayImage(spUser.getAvatar(),iv_headicon, ImageLoadOptions.getInstance().headicon_pic());
        }

        tv_username.setText(spUser.getMemberName());
        tv_user_mobile.setText(spUser.getMobile());
        tv_balance.setText(getResources().getString(R.string.common_balance)+":￥"+ UIOperateTools.getInstance().formatMoney(spUser.getBalance()));

        // The real-name authentication row is visible only for audit status 3 and is hidden for
        // any other status.
        mRootView.findViewById(R.id.ll_realNameAuthentication).setVisibility(spUser.getAuditStatus()==3?View.VISIBLE:View.GONE);
    }
}
