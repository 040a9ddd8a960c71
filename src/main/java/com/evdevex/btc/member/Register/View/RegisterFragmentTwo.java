/*
 * Second registration step: it collects the real name, ID number and the password twice, and lets
 * the user supply three identity photos (card front, card back, and holding the card with the face
 * visible). A photo tap stores the chosen slot in takePicType and asks the presenter to pick a
 * picture. The picture returns through onActivityResult, goes to the presenter's cropImg, and the
 * crop result reaches setView. setView compresses the cropped file on a worker thread into the
 * photo cache under a fixed name, then on the UI thread shows it, sets the matching isChoose flag
 * and gives the cached path to RegisterActivity. The next button passes the four texts and the
 * three flags to the presenter's next.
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

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evdevex.btc.R;
import com.evdevex.btc.core.BFragment;
import com.evdevex.btc.member.Register.Presenter.RegisterPresenterFragmentTwo;

import utils.ImageLoadOptions;
import utils.ImageUtil;
import utils.Inf;
import utils.LogUtilsCustoms;

public class RegisterFragmentTwo extends BFragment implements View.OnClickListener{

    private View mRootView;

    @ViewInject(R.id.et_realname)
    private EditText et_realname;// 真实姓名
    @ViewInject(R.id.et_identification)
    private EditText et_identification;// 身份证
    @ViewInject(R.id.et_password)
    private EditText et_password;// 密码
    @ViewInject(R.id.et_repeat_password)
    private EditText et_repeat_password;// 确认密码

    @ViewInject(R.id.iv_identification_front)
    private ImageView iv_identification_front;// 身份证正面照
    @ViewInject(R.id.iv_identification_back)
    private ImageView iv_identification_back;// 身份证背面照
    @ViewInject(R.id.iv_identification_and_face)
    private ImageView iv_identification_and_face;// 手持身份证加脸部照

    private RegisterPresenterFragmentTwo registerPresenterFragmentTwo;

    /**
     * Each flag starts false and becomes true only inside setView's UI-thread callback, after the
     * cached copy has been written; next() receives them as they are at tap time, so a photo whose
     * worker has not finished yet still counts as not chosen.
     */
    private boolean isChooseFront = false;
    private boolean isChooseBack = false;
    private boolean isChooseFace = false;

    /**
     * A single shared slot: every photo tap overwrites it, and it is read again only when the crop
     * result arrives, so the image lands in the slot tapped last; e.g. tap the back area (1), and
     * the crop result is saved as identification_back.jpg and shown in iv_identification_back.
     */
    private int takePicType = 0;// 拍照类型：0身份证头像面；1身份证徽章面；2手持身份证加脸部

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_register_step2, container, false);
        ViewUtils.inject(this, mRootView);
        // The presenter is built after injection and before initView registers the click
        // listeners, because every branch of onClick calls it.
        registerPresenterFragmentTwo = new RegisterPresenterFragmentTwo(this);

        initView();
        return mRootView;
    }

    private void initView() {
        mRootView.findViewById(R.id.tv_next).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_identification_front).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_identification_back).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_identification_and_face).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The field texts are read as they stand when tapped, with no checks here; empty
            // fields arrive as empty strings.
            case R.id.tv_next://注册下一步
                // 实名，身份证号，密码，重复密码，身份证正面照，身份证反面照，手持身份证照
                registerPresenterFragmentTwo.next(et_realname.getText().toString(), et_identification.getText().toString(),
                        et_password.getText().toString(), et_repeat_password.getText().toString(),
                        isChooseFront, isChooseBack, isChooseFace);
                break;
            case R.id.ll_identification_front://身份证头像面
                takePicType = 0;
                registerPresenterFragmentTwo.choosePic();
                break;
            case R.id.ll_identification_back://身份证徽章面
                takePicType = 1;
                registerPresenterFragmentTwo.choosePic();
                break;
            case R.id.ll_identification_and_face://手持身份证加脸部
                takePicType = 2;
                registerPresenterFragmentTwo.choosePic();
                break;

        }
    }

    /**
     * 选择身份证照片的返回结果<br/>
     * (如果是拍照，则data是空)
     * 1.拍照照片到相机<br/> 2.相册选取<br/> 3.裁剪结果<br/>
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The camera result carries no usable Intent because the photo is already at
            // Inf.cameraPath; on success that path and the current takePicType are passed to
            // cropImg.
            case 256:// 拍照照片到相机
                // 当返回为[RESULT_OK]时，表示成功，否则就是[RESULT_ERROR]
                if (resultCode == getActivity().RESULT_OK) {
                    registerPresenterFragmentTwo.cropImg(Inf.cameraPath, takePicType);
                } else {
                    tt(getResources().getString(R.string.getPicFail));
                }
                break;
            // The gallery URI is turned into a file path by ImageUtil.getRealFilePath before
            // cropping; when data is null nothing happens at all, not even the failure message,
            // whatever resultCode is.
            case 257:// 相册选取
                if (data != null) {
                    if (resultCode == getActivity().RESULT_OK) {
                        registerPresenterFragmentTwo.cropImg( ImageUtil.getInstance().getRealFilePath(getActivity(), data.getData()), takePicType);
                    } else {
                        tt(getResources().getString(R.string.getPicFail));
                    }
                }
                break;
            // The cropped image is read from Inf.picCropPath, not from the Intent, yet data must
            // still be non-null or the result is ignored.
            case 258:// 保存图片切图的结果
                if (data != null) {
                    if (resultCode == getActivity().RESULT_OK) {
                        // 使用裁剪输出的路径
                        tt(getResources().getString(R.string.dealingThePic_pleaseWait)+"……");
                        setView(Inf.picCropPath);
                    } else {
                        tt(getResources().getString(R.string.cropPicFail));
                    }
                }
                break;
            // Handled exactly like 258: same checks, same crop path, same setView call.
            case 262:// 保存图片切图的结果
                if (data != null) {
                    if (resultCode == getActivity().RESULT_OK) {
                        // 使用裁剪输出的路径
                        tt(getResources().getString(R.string.dealingThePic_pleaseWait)+"……");
                        setView(Inf.picCropPath);
                    } else {
                        tt(getResources().getString(R.string.cropPicFail));
                    }
                }
                break;
        }
    }

    /**
     * 压缩保存传入路径的图片,并且直接显示对应的照片
     */
    private void setView(final String path) {
        // Kept for the worker thread, which may finish after the fragment has left its activity.
        final Activity activity = getActivity();
        LogUtilsCustoms.e(getClassTag(), "iv_identification_front" + (iv_identification_front == null));
        // The three branches differ only in cache file name, target ImageView, flag and
        // RegisterActivity setter; each passes 300 as the size limit to savePicfileWithMaxSize.
        switch (takePicType){
            case 0:// 身份证头像面
                // Compression runs off the UI thread; the view, the flag and the activity setter
                // are then touched only inside runOnUiThread.
                new Thread(new Runnable() {//  开子线程压缩保存图片
                    public void run() {
                        ImageUtil.getInstance().savePicfileWithMaxSize(path, "identification_front.jpg", getPhotos_cache(), 300);
                        activity.runOnUiThread(new Runnable() {//  Ui操作
                            @Override
                            public void run() {
                                // The ImageView shows the crop output path with a file URI prefix,
                                // not the compressed cache copy, using the noCache options from
                                // ImageLoadOptions.
                                disPlayImage("file:///" + path, iv_identification_front, ImageLoadOptions.getInstance().noCache());
                                isChooseFront = true;
                                ((RegisterActivity) activity).setIdentificationFrontUrl(getPhotos_cache()+"identification_front.jpg");
                            }
                        });
                    }
                }).start();
                break;
            case 1:// 身份证徽章面
                new Thread(new Runnable() {//  开子线程压缩保存图片
                    public void run() {
                        ImageUtil.getInstance().savePicfileWithMaxSize(path, "identification_back.jpg", getPhotos_cache(), 300);
                        activity.runOnUiThread(new Runnable() {//  Ui操作
                            @Override
                            public void run() {
                                // The host activity is cast to RegisterActivity, so this fragment
                                // works only inside that activity; the same holds in the other two
                                // branches.
                                disPlayImage("file:///" + path, iv_identification_back, ImageLoadOptions.getInstance().noCache());
                                isChooseBack = true;
                                ((RegisterActivity) activity).setIdentificationBackUrl(getPhotos_cache()+"identification_back.jpg");
                            }
                        });
                    }
                }).start();
                break;
            case 2:// 手持身份证加面部
                new Thread(new Runnable() {//  开子线程压缩保存图片
                    public void run() {
                        ImageUtil.getInstance().savePicfileWithMaxSize(path, "identification_face.jpg", getPhotos_cache(), 300);
                        activity.runOnUiThread(new Runnable() {//  Ui操作
                            @Override
                            public void run() {
                                // The cached file name for this slot is identification_face.jpg,
                                // and the same name is joined to getPhotos_cache() for the URL
                                // given to the activity.
                                disPlayImage("file:///" + path, iv_identification_and_face, ImageLoadOptions.getInstance().noCache());
                                isChooseFace = true;
                                ((RegisterActivity) activity).setIdentificationFaceUrl(getPhotos_cache()+"identification_face.jpg");
                            }
                        });
                    }
                }).start();
                break;

        }
    }

}
