/*
 * Validates the real-name form, opens photo choosing and cropping, and submits the name, ID number
 * and three photo files to the editMember endpoint. The three photo paths are fixed at
 * construction under the activity's photos cache, and the activity writes its processed images to
 * those same file names, so the two must stay in step. The reply comes back in dealJsonObject,
 * which on success clears the cache, stores the new audit status and name, and closes the screen.
 */
package com.evdevex.btc.member.RealNameAuthentication.Presenter;

import com.evdevex.btc.R;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.BPresenter;
import com.evdevex.btc.member.RealNameAuthentication.View.RealNameAuthenticationView;

import java.util.HashMap;

import org.json.JSONObject;

import utils.FileUtil;
import utils.ImageUtil;
import utils.Inf;
import utils.UIOperateTools;

/**
 *RealNameAuthenticationPresenter：实名认证P层
 **/
public class RealNameAuthenticationPresenter extends BPresenter {


    private RealNameAuthenticationView realNameAuthenticationView;
    //证件照正面
    private String IdentificationFrontUrl = "";
    //证件照反面
    private String IdentificationBackUrl = "";
    //证件照和本人合照
    private String IdentificationFaceUrl = "";


    public RealNameAuthenticationPresenter(BActivity activity, RealNameAuthenticationView mView){
        super(activity,mView);
        this.realNameAuthenticationView = mView;
        // Paths are built by plain concatenation, so the cache directory string must end with a
        // separator for the files to land inside it.
        String cacheDir = activity.getPhotos_cache();
        IdentificationFrontUrl = cacheDir+"identification_front.jpg";
        IdentificationBackUrl = cacheDir+"identification_back.jpg";
        IdentificationFaceUrl = cacheDir+"identification_face.jpg";
    }

    /**
     * 显示失败原因
     */
    public void showFailReason(){
        // Shows the remark stored in spUser under a fail-reason heading.
        showTipsDialog(getString(R.string.failReason)+":",spUser.getUserReMark(),1,true,"","","");
    }


    /**
     * 选择照片
     */
    public void choosePic(){
        ImageUtil.getInstance().showChooseDialog(getActivity());
    }


    /**
     * 裁切图片
     */
    public void cropImg(String oriFilePath,int takePicType){
        // Type 2, the photo with the document, gets the free crop; 0, 1 and any other value get
        // the credentials crop.
        if(takePicType == 2){
            ImageUtil.getInstance().cropImgFree(getActivity(), oriFilePath);
        }else{
            ImageUtil.getInstance().cropImgCredentials(getActivity(), oriFilePath);
        }
    }


    /**
     * 下一步
     */
    public void next(String realName,String identification,boolean isChooseFront,boolean isChooseBack,boolean isChooseFace){
        // Checks run in order and only the first failure is shown, e.g. a one-character name
        // passes the empty check but stops at the length check, before the ID number is looked at.
        // Inputs must be non-null.
        if(realName.isEmpty()){
            tt(getActivity().getResources().getString(R.string.realNameIsEmpty));
        }else if(realName.length()<2){
            tt(getActivity().getResources().getString(R.string.realNameLengthIsWrong));
        }else if(identification.isEmpty()){
            tt(getActivity().getResources().getString(R.string.identificationIsEmpty));
        }else if(!UIOperateTools.getInstance().checkIdentificationNo(identification)){
            tt(getActivity().getResources().getString(R.string.identificationIsWrong));
        }else if(!isChooseFront){
            tt(getActivity().getResources().getString(R.string.chooseIdentificationFront));
        }else if(!isChooseBack){
            tt(getActivity().getResources().getString(R.string.chooseIdentificationBack));
        }else if(!isChooseFace){
            tt(getActivity().getResources().getString(R.string.chooseIdentificationFace));
        }else{
            // bMap is prepared by initBmap before any field goes in.
            initBmap();
            bMap.put("name",realName);
            bMap.put("id_card_no",identification);

            // Field names map to local file paths, nested in bMap under picsMaps for doPost.
            HashMap<String,Object> picsMaps = new HashMap<>();
            picsMaps.put("card_front_pic",IdentificationFrontUrl);
            picsMaps.put("card_back_pic",IdentificationBackUrl);
            picsMaps.put("member_pic",IdentificationFaceUrl);

            bMap.put("picsMaps",picsMaps);
            // The "editMember" tag comes back as oid and realName as extraStr in dealJsonObject.
            doPost(Inf.editMember,bMap,false,true,"editMember",realName);
        }
    }


    @Override
    public void dealJsonObject(JSONObject result, String oid,Object extraStr) {
        super.dealJsonObject(result, oid, extraStr);
        // A null result does nothing; any code other than 0 only reaches ttBaseCodeAndOid.
        if(result!=null){
            String msg = result.optString("msg");
            int code = result.optInt("code");
            ttBaseCodeAndOid(code,msg,oid);
            if(code==0){
                if(oid.equals("editMember")){
                    // The cached photos are deleted only after a successful submit, so on failure
                    // they stay for another try.
                    FileUtil.getInstance().deleteFilesInDir(getActivity().getPhotos_cache());
                    spUser.setAuditStatus(1);
                    // extraStr is the realName passed to doPost, so the stored name is what was
                    // submitted.
                    spUser.setMemberName(extraStr.toString());
                    getActivity().finish();
                }
            }
        }
    }
}
