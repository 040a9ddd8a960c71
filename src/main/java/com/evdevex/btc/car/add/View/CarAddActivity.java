/*
 * Screen for adding or editing a car: a plate prefix, the rest of the plate number, and three
 * photos (license front, license back and owner). Clicks go to CarAddPresenter, which shows the
 * prefix picker, starts photo picking and cropping, loads data and submits; it calls back through
 * freshView and updateShortHand. takePicType records which photo slot the current pick is for, so
 * camera or gallery results lead to a crop and then to setView for that slot. setView saves a
 * resized copy to Photos_cache on a worker thread, then sets the slot's flag and path on the UI
 * thread. In add mode the typed plate is kept in sp as a draft after every change.
 */
package com.evdevex.btc.car.add.View;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evdevex.btc.R;
import com.evdevex.btc.car.add.Presenter.CarAddPresenter;
import com.evdevex.btc.core.BActivity;

import java.io.File;

import utils.ImageLoadOptions;
import utils.ImageUtil;
import utils.Inf;

public class CarAddActivity extends BActivity implements CarAddActivityView,View.OnClickListener,ImageLoadingListener {
    //车牌简称控件
    @ViewInject(R.id.tv_car_plate_shorthand)
    private TextView tv_car_plate_shorthand;
    //车牌号输入控件
    @ViewInject(R.id.et_car_number)
    private EditText et_car_number;

    @ViewInject(R.id.iv_vehicleLicense_front)
    private ImageView iv_vehicleLicense_front;
    @ViewInject(R.id.iv_vehicleLicense_back)
    private ImageView iv_vehicleLicense_back;
    @ViewInject(R.id.iv_vehicleLicense_people)
    private ImageView iv_vehicleLicense_people;
    //是否选择了正面照片
    private boolean isChooseFront = false;
    //是否选择了反面照片
    private boolean isChooseBack = false;
    //是否选择了车主照片
    private boolean isChoosePeople = false;
    //正面照片资源
    private String vehicleLicenseFrontUrl = "";
    //反面照片资源
    private String vehicleLicenseBackUrl = "";
    //车主照片资源
    private String vehicleLicensePeopleUrl = "";
    //判断选择的图片类型，0为行驶证正面，1为行驶证反面，2为车主照
    private int takePicType = 0;
    /** 是否为编辑车辆 */
    private boolean isEdit = false;
    /**
     * Car id read from the "carId" extra; it is passed to getCarInfo and submit, and stays "" in
     * add mode.
     */
    private String editCarId = "";
    /**
     * Set true by any edit of the plate, prefix or a photo, and reset to false once edit-mode data
     * is shown; submit receives it.
     */
    private boolean infoHasChange = false;
    private CarAddPresenter carAddPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_add);
        // Must run after setContentView so the @ViewInject fields are bound before init touches
        // them.
        ViewUtils.inject(this);
        init();
    }
    private void init (){
        setBackFinish();
        setActivityTitle(getResources().getString(R.string.addCar));
        // With no extras the screen stays in add mode with an empty car id.
        Bundle b = getIntent().getExtras();
        if(b!=null){
            isEdit = b.getBoolean("isEdit");
            editCarId = b.getString("carId");
        }

        // Created before the listeners are attached because every click handler goes through it.
        carAddPresenter = new CarAddPresenter(this,this);

        findViewById(R.id.tv_car_plate_shorthand).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        findViewById(R.id.ll_vehicleLicense_front).setOnClickListener(this);
        findViewById(R.id.ll_vehicleLicense_back).setOnClickListener(this);
        findViewById(R.id.ll_vehicleLicense_people).setOnClickListener(this);
        et_car_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This also fires for programmatic setText calls in freshView, which is why the
                // edit branch there resets the flag afterwards.
                infoHasChange = true;
                if(!isEdit){
                    // The draft is prefix plus number, e.g. "A" and "12345" give "A12345";
                    // freshView later splits off the first character as the prefix again.
                    sp.setCarAddNum(tv_car_plate_shorthand.getText().toString()+s.toString());
                }
            }
        });
        // These tags let onLoadingComplete tell which photo slot a finished image load belongs to.
        iv_vehicleLicense_front.setTag("front");
        iv_vehicleLicense_back.setTag("back");
        iv_vehicleLicense_people.setTag("people");
        // Edit mode asks the presenter for the car by editCarId; otherwise initPic is called
        // instead.
        if (isEdit){
            setActivityTitle(getResources().getString(R.string.editCar));
            carAddPresenter.getCarInfo(editCarId);
        }else{
            carAddPresenter.initPic();

        }
    }

    @Override
    public void onClick(View v) {
        // Each photo slot sets takePicType before choosePic, so the later camera, gallery and crop
        // results land in that slot.
        switch (v.getId()){
            case R.id.tv_car_plate_shorthand:
                carAddPresenter.showCarShortHand(tv_car_plate_shorthand);
                break;
            case R.id.ll_vehicleLicense_front:
                takePicType = 0;
                carAddPresenter.choosePic();
                break;
            case R.id.ll_vehicleLicense_back:
                takePicType = 1;
                carAddPresenter.choosePic();
                break;
            case R.id.ll_vehicleLicense_people:
                takePicType = 2;
                carAddPresenter.choosePic();
                break;
            case R.id.tv_submit:
                // The full plate is the prefix text joined to the typed number, sent together with
                // all three flags and cached paths.
                carAddPresenter.submit(tv_car_plate_shorthand.getText().toString()+et_car_number.getText().toString(),isChooseFront,isChooseBack,isChoosePeople,vehicleLicenseFrontUrl,vehicleLicenseBackUrl,vehicleLicensePeopleUrl,isEdit,editCarId,infoHasChange);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 256://照相返回
                if(resultCode == RESULT_OK) {
                    //照完相直接调用裁剪图片功能
                    carAddPresenter.cropImg(Inf.cameraPath,takePicType);
                } else {
                    tt(getResources().getString(R.string.getPicFail));
                }
                break;
            case 257://相片返回

                if(data != null) {
                    if(resultCode == RESULT_OK) {
                        carAddPresenter.cropImg(ImageUtil.getInstance().getRealFilePath(this,data.getData()),takePicType);
                    } else {
                        tt(getResources().getString(R.string.getPicFail));
                    }
                }
                break;
            case 258://裁剪相片
            // Result 262 is handled exactly like the crop result 258.
            case 262:
                if(data != null) {
                    if(resultCode == RESULT_OK) {
                        tt(getResources().getString(R.string.dealingThePic_pleaseWait)+"……");
                        // The cropped image always lands at Inf.picCropPath; takePicType decides
                        // which slot receives it.
                        setView(Inf.picCropPath);
                    } else {
                        tt(getResources().getString(R.string.cropPicFail));
                    }
                }
                break;
            default:break;
        }
    }

    /**
     * For the slot in takePicType, it writes a copy of path named
     * vehicleLicense_<memberid>_<slot>.jpg into Photos_cache, with 300 as the size limit. For
     * example, member id 42 and slot 0 give Photos_cache+"vehicleLicense_42_front.jpg". These are
     * the same names freshView checks for in add mode, so saved photos come back with the draft.
     */
    private void setView(final String path) {

        switch(takePicType){
            case 0:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The save runs off the UI thread; the flag and path are set only after it
                        // returns, so submit never sees a path before its file is written.
                        ImageUtil.getInstance().savePicfileWithMaxSize(path,"vehicleLicense_"+spUser.getMemberid()+"_front.jpg",Photos_cache,300);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                disPlayImage("file:///" + path,iv_vehicleLicense_front, ImageLoadOptions.getInstance().noCache());
                                isChooseFront = true;
                                infoHasChange = true;
                                vehicleLicenseFrontUrl = Photos_cache+"vehicleLicense_"+spUser.getMemberid()+"_front.jpg";
                            }
                        });
                    }
                }).start();

                break;
            case 1:
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        ImageUtil.getInstance().savePicfileWithMaxSize(path,"vehicleLicense_"+spUser.getMemberid()+"_back.jpg",Photos_cache,300);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                disPlayImage("file:///" + path,iv_vehicleLicense_back,ImageLoadOptions.getInstance().noCache());
                                isChooseBack = true;
                                infoHasChange = true;
                                vehicleLicenseBackUrl = Photos_cache+"vehicleLicense_"+spUser.getMemberid()+"_back.jpg";
                            }
                        });
                    }
                }).start();



                break;
            case 2:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ImageUtil.getInstance().savePicfileWithMaxSize(path,"vehicleLicense_"+spUser.getMemberid()+"_people.jpg",Photos_cache,300);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                disPlayImage("file:///" + path,iv_vehicleLicense_people,ImageLoadOptions.getInstance().noCache());
                                isChoosePeople = true;
                                infoHasChange = true;
                                vehicleLicensePeopleUrl = Photos_cache+"vehicleLicense_"+spUser.getMemberid()+"_people.jpg";
                            }
                        });
                    }
                }).start();

                break;
        }
    }

    /**
     * isFromInternet is true for a car loaded for editing and false for restoring the add-mode
     * draft.
     */
    @Override
    public void freshView(String plateNo, String vehicleLicensePrimary, String vehicleLicenseSlave, String carMemberPic,boolean isFromInternet) {
        if(isFromInternet){
            // A 7-character plate is split into a one-character prefix and six digits, e.g.
            // "A123456" becomes "A" and "123456". Any other length goes whole into the number
            // field, and the prefix is left as it is.
            if(plateNo.length()==7){
                tv_car_plate_shorthand.setText(plateNo.substring(0,1));
                et_car_number.setText(plateNo.substring(1,7));
            }else{
                et_car_number.setText(plateNo);
            }
            // Reset after the setText calls, because the text watcher has just set it to true.
            infoHasChange = false;
            // This activity is passed as the listener, so onLoadingComplete caches each downloaded
            // image and marks its slot chosen.
            disPlayImage(vehicleLicensePrimary,iv_vehicleLicense_front, ImageLoadOptions.getInstance().noCache(),this);
            disPlayImage(vehicleLicenseSlave,iv_vehicleLicense_back,ImageLoadOptions.getInstance().noCache(),this);
            disPlayImage(carMemberPic,iv_vehicleLicense_people,ImageLoadOptions.getInstance().noCache(),this);
        }else {
            // The draft comes from sp; an empty draft leaves the prefix unchanged.
            String s = sp.getCarAddNum();
            if(s.isEmpty()){
                et_car_number.setText(s);
            }else{
                tv_car_plate_shorthand.setText(s.substring(0,1));
                et_car_number.setText(s.substring(1,s.length()));
            }
            // A draft photo is shown only if its cached file still exists in Photos_cache.
            if(new File(Photos_cache+"vehicleLicense_"+spUser.getMemberid()+"_front.jpg").exists())
                disPlayImage(vehicleLicensePrimary,iv_vehicleLicense_front, ImageLoadOptions.getInstance().noCache(),this);
            if(new File(Photos_cache+"vehicleLicense_"+spUser.getMemberid()+"_back.jpg").exists())
                disPlayImage(vehicleLicenseSlave,iv_vehicleLicense_back, ImageLoadOptions.getInstance().noCache(),this);
            if(new File(Photos_cache+"vehicleLicense_"+spUser.getMemberid()+"_people.jpg").exists())
                disPlayImage(carMemberPic,iv_vehicleLicense_people,ImageLoadOptions.getInstance().noCache(),this);
        }
    }

    @Override
    public void updateShortHand(String shortHand) {
        // Called back by the presenter once a prefix is picked; in add mode the draft is rewritten
        // with the new prefix.
        tv_car_plate_shorthand.setText(shortHand);
        infoHasChange = true;
        if(!isEdit){
            sp.setCarAddNum(tv_car_plate_shorthand.getText().toString()+et_car_number.getText().toString());
        }
    }
    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // A failed load shows the placeholder image; the slot's flag and path are left unchanged.
        if (view instanceof ImageView) {
            ((ImageView)view).setImageDrawable(getResources().getDrawable(R.mipmap.pic_loadfail));
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // The slot comes from the tags set in init; views without a tag are ignored.
        Object tag = view.getTag();
        if(tag != null) {
            switch(tag.toString()) {
                case "front":
                    String frontPicName;
                    // Server images, whose URIs start with "http", are saved under fixed _edit
                    // names. Local ones reuse the member-id draft name, so edit copies never
                    // overwrite the add-mode draft files.
                    if(imageUri.startsWith("http")) {
                        frontPicName = "vehicleLicense_front_edit.jpg";
                    } else {
                        frontPicName = "vehicleLicense_"+spUser.getMemberid()+"_front.jpg";
                    }
                    ImageUtil.getInstance().saveBitmapWithMaxSize(loadedImage, frontPicName, Photos_cache,300);
                    // A loaded existing photo counts as chosen, so an edit can be submitted
                    // without picking it again.
                    isChooseFront = true;
                    vehicleLicenseFrontUrl = Photos_cache+frontPicName;
                    break;
                case "back":
                    String backPicName;
                    if(imageUri.startsWith("http")) {
                        backPicName = "vehicleLicense_back_edit.jpg";
                    } else {
                        backPicName = "vehicleLicense_"+spUser.getMemberid()+"_back.jpg";
                    }
                    ImageUtil.getInstance().saveBitmapWithMaxSize(loadedImage, backPicName, Photos_cache,300);
                    isChooseBack = true;
                    vehicleLicenseBackUrl = Photos_cache+backPicName;
                    break;
                case "people":
                    String peoplePicName;
                    if(imageUri.startsWith("http")) {
                        peoplePicName = "vehicleLicense_people_edit.jpg";
                    } else {
                        peoplePicName = "vehicleLicense_"+spUser.getMemberid()+"_people.jpg";
                    }
                    ImageUtil.getInstance().saveBitmapWithMaxSize(loadedImage, peoplePicName, Photos_cache,300);
                    isChoosePeople = true;
                    vehicleLicensePeopleUrl = Photos_cache+peoplePicName;
                    break;
            }
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
