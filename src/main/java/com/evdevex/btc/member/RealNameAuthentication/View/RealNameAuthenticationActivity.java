/*
 * Real-name verification screen: name and ID number are prefilled from spUser, the user picks
 * three photos (front, back, and one with the document) and submits through the presenter. Each
 * tile tap records the wanted photo in takePicType, then onActivityResult sends the picked image
 * to cropping and the crop result to setView. setView saves a sized copy into the photos cache
 * under the matching file name on a background thread, then on the UI thread shows the image and
 * sets that photo's chosen flag. The three flags are passed to the presenter's next, which refuses
 * to submit until all are true.
 */
package com.evdevex.btc.member.RealNameAuthentication.View;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evdevex.btc.R;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.member.RealNameAuthentication.Presenter.RealNameAuthenticationPresenter;

import utils.ImageLoadOptions;
import utils.ImageUtil;
import utils.Inf;
import utils.LogUtilsCustoms;

/**
 *RealNameAuthenticationActivity：实名认证
 **/
public class RealNameAuthenticationActivity extends BActivity implements RealNameAuthenticationView,View.OnClickListener{

    @ViewInject(R.id.et_realname)
    private EditText et_realname;
    @ViewInject(R.id.et_identification)
    private EditText et_identification;

    @ViewInject(R.id.iv_identification_front)
    private ImageView iv_identification_front;
    @ViewInject(R.id.iv_identification_back)
    private ImageView iv_identification_back;
    @ViewInject(R.id.iv_identification_and_face)
    private ImageView iv_identification_and_face;


    private RealNameAuthenticationPresenter realNameAuthenticationPresenter;

    //证件照正面选择
    private boolean isChooseFront = false;
    //证件照反面选择
    private boolean isChooseBack = false;
    //合照选择
    private boolean isChooseFace = false;

    private int takePicType = 0; //0: 正面，1：反面，2：合照


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realname_authentication);
        ViewUtils.inject(this);
        // The presenter must exist before init, since init calls showFailReason on it.
        realNameAuthenticationPresenter = new RealNameAuthenticationPresenter(this,this);
        init();
    }

    private void init(){
        setBackFinish();
        setActivityTitle(getResources().getString(R.string.realNameAuthentication));
        // Prefilled from the stored profile, so a resubmission starts from the last saved values.
        et_realname.setText(spUser.getMemberName());
        et_identification.setText(spUser.getIdCardNo());
        // The fail-reason dialog is shown on every open, whatever the stored audit status.
        realNameAuthenticationPresenter.showFailReason();
    }



    @Override
    @OnClick({R.id.tv_submit,R.id.ll_identification_front,R.id.ll_identification_back,R.id.ll_identification_and_face})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.tv_submit:
                realNameAuthenticationPresenter.next(et_realname.getText().toString(),et_identification.getText().toString(),
                        isChooseFront,isChooseBack,isChooseFace);
                break;
            case R.id.ll_identification_front:
                // takePicType is read again in onActivityResult and setView, so it must stay
                // unchanged until the crop result returns.
                takePicType = 0;
                realNameAuthenticationPresenter.choosePic();
                break;
            case R.id.ll_identification_back:
                takePicType = 1;
                realNameAuthenticationPresenter.choosePic();
                break;
            case R.id.ll_identification_and_face:
                takePicType = 2;
                realNameAuthenticationPresenter.choosePic();
                break;
        }
    }


    /**
     * 返回调用
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // The image is read from the fixed Inf.cameraPath, so data is not needed or checked
            // here.
            case 256:
                //相机获取
                if(resultCode == Activity.RESULT_OK){
                    //裁切图片
                    realNameAuthenticationPresenter.cropImg(Inf.cameraPath,takePicType);
                }else{
                    tt(getResources().getString(R.string.getPicFail));
                }
                break;
            case 257:
                //相册获取
                if(data != null){
                    if(resultCode == Activity.RESULT_OK){
                        //裁切图片
                        realNameAuthenticationPresenter.cropImg(ImageUtil.getInstance().getRealFilePath(this, data.getData()),takePicType);
                    }else{
                        tt(getResources().getString(R.string.getPicFail));
                    }
                }
                break;
            case 258:
            // Both codes are handled alike, and the result is read from Inf.picCropPath rather
            // than from data.
            case 262:
                //处理图片
                if(data!=null){
                    if(resultCode == Activity.RESULT_OK){
                        // The toast is shown before the slower save work starts in setView.
                        tt(getResources().getString(R.string.dealingThePic_pleaseWait)+"……");
                        setView(Inf.picCropPath);
                    }else{
                        tt(getResources().getString(R.string.cropPicFail));
                    }
                }
                break;
        }
    }


    private void setView(final String path){
        // Logs whether the front view was injected.
        LogUtilsCustoms.e(getClassTag(),"iv_identification_front"+(iv_identification_front==null));
        switch (takePicType){
            // The three branches differ only in cache file name, target view and flag; the file
            // names must match the presenter's paths.
            case 0:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Saving runs off the UI thread; the third argument is passed through to
                        // savePicfileWithMaxSize unchanged.
                        ImageUtil.getInstance().savePicfileWithMaxSize(path,"identification_front.jpg", getPhotos_cache(),300);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //加载图片
                                disPlayImage("file:///"+path,iv_identification_front,ImageLoadOptions.getInstance().noCache());
                                // The flag is set only after the save finishes, so a submit tapped
                                // earlier still counts this photo as missing.
                                isChooseFront = true;
                            }
                        });
                    }
                }).start();
                break;
            case 1:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ImageUtil.getInstance().savePicfileWithMaxSize(path,"identification_back.jpg", getPhotos_cache(),300);


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //加载图片
                                disPlayImage("file:///"+path,iv_identification_back,ImageLoadOptions.getInstance().noCache());
                                // As with the front photo, the flag follows the finished save of
                                // identification_back.jpg.
                                isChooseBack = true;
                            }
                        });
                    }
                }).start();
                break;
            case 2:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ImageUtil.getInstance().savePicfileWithMaxSize(path,"identification_face.jpg", getPhotos_cache(),300);


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //加载图片
                                disPlayImage("file:///"+path,iv_identification_and_face,ImageLoadOptions.getInstance().noCache());
                                // Set after identification_face.jpg is saved; this is the last of
                                // the three flags that next checks.
                                isChooseFace = true;
                            }
                        });
                    }
                }).start();
                break;
        }

    }
}
