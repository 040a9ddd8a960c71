/*
 * One page of the must-read pager, showing the asset
 * mustRead/<phoneBuilder>/Setting_<position+1>.jpg. newInstance packs both values into the
 * arguments and onCreate reads them back, so the fragment must be created through newInstance for
 * getArguments to be non-null. initView picks how the image is loaded from the stored screen size,
 * then marks the fragment's init complete.
 */
package com.evdevex.btc.member.UserGuide.View;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.evdevex.btc.R;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.BFragment;

import utils.ImageLoadOptions;
import utils.ImageUtil;
import utils.LogUtilsCustoms;

public class MustReadFragment extends BFragment{

    private View mRootView;
    private int position = 0;
    private String phoneBuilder = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Position 0 maps to Setting_1.jpg, position 1 to Setting_2.jpg, and so on.
        phoneBuilder = bundle.getString("phoneBuilder");
        position = bundle.getInt("position");
    }

    public static MustReadFragment newInstance(String phoneBuilder,int position) {
        Bundle args = new Bundle();
        args.putString("phoneBuilder", phoneBuilder);
        args.putInt("position", position);
        MustReadFragment fragment =new MustReadFragment();
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.item_welcome, container, false);
        ViewUtils.inject(this, mRootView);
        initView();
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        LogUtilsCustoms.i(getClassTag(), "-->onDestroyView");
        super.onDestroyView();
        if (mRootView != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
    }

    private void initView() {
        ImageView iv = mRootView.findViewById(R.id.iv_welcome);
        // If either stored screen dimension is 0, the image loads through disPlayImage with an
        // assets URI and the onlyCacheOnDisc options; otherwise a thumbnail fitted to the stored
        // width and height is decoded right away on the calling thread.
        if(sp.getScreen_h() == 0 || sp.getScreen_w() == 0){
            disPlayImage("assets://mustRead/"+phoneBuilder+"/Setting_"+(position+1)+".jpg", iv, ImageLoadOptions.getInstance().onlyCacheOnDisc());
        }else{
            iv.setImageBitmap(ImageUtil.getInstance().getImageThumbnailFromAssetForMatchScreen((BActivity)getActivity(),"mustRead/"+phoneBuilder+"/Setting_"+(position+1)+".jpg",sp.getScreen_w(),sp.getScreen_h()));
        }
        setInitComplete(true);
    }


}
