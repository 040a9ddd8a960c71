/*
 * Final registration step, where the user adds a license plate and up to three vehicle license
 * photos. A tap on a photo slot records the slot in takePicType and asks the presenter to pick a
 * picture. The camera or gallery result, forwarded by RegisterActivity, is sent to be cropped, and
 * the crop result is handled by setView. setView saves a size-capped copy into the photo cache on
 * a worker thread, then on the UI thread shows the picture, marks the slot chosen and stores the
 * cached path on the activity. The chosen-slot flags and the full plate string are passed to the
 * presenter on completion.
 */
package com.evdevex.btc.member.Register.View;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evdevex.btc.R;
import com.evdevex.btc.core.BFragment;
import com.evdevex.btc.member.Register.Presenter.RegisterPresenterFragmentThree;

import utils.ImageLoadOptions;
import utils.ImageUtil;
import utils.Inf;

public class RegisterFragmentThree extends BFragment implements RegisterFragmentThreeView, View.OnClickListener {

    /**图片选择区*/
    @ViewInject(R.id.iv_vehicleLicense_front)
    private ImageView iv_vehicleLicense_front;// 行驶证正面
    @ViewInject(R.id.iv_vehicleLicense_back)
    private ImageView iv_vehicleLicense_back;//行驶证反面
    @ViewInject(R.id.iv_vehicleLicense_people)
    private ImageView iv_vehicleLicense_people;//人行驶证
    /**
     * Set only on the UI thread after a slot's copy has been saved; completeSubmit receives them
     * to know which photos exist.
     */
    private boolean isChooseFront = false, isChooseBack = false, isChoosePeople = false;//图片是否选择

    /**车牌号简写以及具体号码*/
    @ViewInject(R.id.tv_car_plate_shorthand)
    private TextView tv_car_plate_shorthand;//车牌缩写
    @ViewInject(R.id.et_car_number)
    private EditText et_car_number;//车牌号
    private View mRootView;

    private RegisterPresenterFragmentThree registerPresenterFragmentThree ;
    public RegisterFragmentThree() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_register_step3,
                container, false);
        ViewUtils.inject(this, mRootView);
        registerPresenterFragmentThree = new RegisterPresenterFragmentThree(this,this);
        initView();
        return mRootView;
    }

    private void initView() {
        mRootView.findViewById(R.id.tv_car_plate_shorthand).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_ignore).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_complete).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_vehicleLicense_front).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_vehicleLicense_back).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_vehicleLicense_people).setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_car_plate_shorthand://车牌的缩写
                registerPresenterFragmentThree.showCarShortHand(tv_car_plate_shorthand);
                break;
            case R.id.ll_vehicleLicense_front://行驶证  正面，反面
                // The slot is recorded before picking starts, because the camera, gallery and crop
                // results carry no slot of their own.
                takePicType = 0;
                registerPresenterFragmentThree.choosePic();
                break;
            case R.id.ll_vehicleLicense_back:
                takePicType = 1;
                registerPresenterFragmentThree.choosePic();
                break;
            case R.id.ll_vehicleLicense_people:
                takePicType = 2;
               registerPresenterFragmentThree.choosePic();
                break;
            case R.id.tv_ignore:
                registerPresenterFragmentThree.ignoreSubmit();
                break;
            case R.id.tv_complete:
                // The plate is the shorthand text followed by the typed number, for example "X"
                // and "12345" give "X12345".
                registerPresenterFragmentThree.completeSubmit(tv_car_plate_shorthand.getText().toString() + et_car_number.getText().toString(),isChooseFront,isChooseBack,isChoosePeople);
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            /* 点击通过相机拍照 */
            case 256:
                // Code 256 is the camera result; the photo at Inf.cameraPath is sent to be cropped
                // for the slot in takePicType.
                if (resultCode == getActivity().RESULT_OK) {
                    registerPresenterFragmentThree.cropImg(Inf.cameraPath, takePicType);
                } else {
                    tt(getResources().getString(R.string.getPicFail));
                }
                break;
            /* 点击通过图库选择照片 */
            case 257:
                // Code 257 is the gallery result; its content URI is turned into a file path
                // before cropping, and a null intent is ignored without any message.
                if (data != null) {
                    if (resultCode == getActivity().RESULT_OK) {
                        registerPresenterFragmentThree.cropImg(ImageUtil.getInstance().getRealFilePath(getActivity(),data.getData()), takePicType);
                    } else {
                        tt(getResources().getString(R.string.getPicFail));
                    }
                }
                break;
            /* 裁剪照片完成 */
            case 258:
            // Codes 258 and 262 are both handled as a finished crop whose output is at
            // Inf.picCropPath.
            case 262:
                if (data != null) {
                    if (resultCode == getActivity().RESULT_OK) {
                        tt(getResources().getString(R.string.dealingThePic_pleaseWait) + "……");
                        setView(Inf.picCropPath);//将剪切好的图片设置需要的位置
                    } else {
                        tt(getResources().getString(R.string.cropPicFail));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shared between onClick and the later results: 0 front, 1 back, 2 person with license; it
     * keeps its last value until another slot is tapped.
     */
    private int takePicType = 0;//0:行驶证正面 1：行驶证反面 2：人手持照
    /************************ 设置图片 ****************************/

    private void setView(final String path) {
        // Kept for the worker thread, which may finish after the fragment has left its activity.
        final Activity activity = getActivity();
        // The three branches differ only in file name, image view, flag and setter. Each branch
        // writes to a fixed name, so choosing the same slot again overwrites the cached copy.
        switch (takePicType ){
            case 0://行驶证正面
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Saving runs off the UI thread; 300 is the limit passed to
                        // savePicfileWithMaxSize, and the copy goes into getPhotos_cache().
                        ImageUtil.getInstance().savePicfileWithMaxSize(path, "vehicleLicense_front.jpg", getPhotos_cache(), 300);
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                disPlayImage("file:///" + path, iv_vehicleLicense_front, ImageLoadOptions.getInstance().noCache());
                                isChooseFront = true;
                                ((RegisterActivity) activity).setVehicleLicenseFrontUrl(getPhotos_cache() + "vehicleLicense_front.jpg");
                            }
                        });
                    }
                }).start();
                break;
            case 1://行驶证反面
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ImageUtil.getInstance().savePicfileWithMaxSize(path, "vehicleLicense_back.jpg", getPhotos_cache(), 300);
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                disPlayImage("file:///" + path, iv_vehicleLicense_back, ImageLoadOptions.getInstance().noCache());
                                isChooseBack = true;
                                ((RegisterActivity) activity).setVehicleLicenseBackUrl(getPhotos_cache() + "vehicleLicense_back.jpg");
                            }
                        });
                    }
                }).start();
                break;
            case 2://人拿行驶证
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ImageUtil.getInstance().savePicfileWithMaxSize(path, "vehicleLicense_people.jpg", getPhotos_cache(), 300);
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                disPlayImage("file:///" + path, iv_vehicleLicense_people, ImageLoadOptions.getInstance().noCache());
                                isChoosePeople = true;
                                ((RegisterActivity) activity).setVehicleLicensePeopleUrl(getPhotos_cache() + "vehicleLicense_people.jpg");
                            }
                        });
                    }
                }).start();
                break;
        }
    }
    /**************************************更新车牌号简写****************************************/
    @Override
    public void updateShortHand(String shortHand) {
        // Called by the presenter after a plate prefix is chosen from showCarShortHand.
        tv_car_plate_shorthand.setText(shortHand);
    }
}
