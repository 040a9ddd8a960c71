/*
 * Builds the title list for the drive-record screen from the local car database: an "all records"
 * entry first, then each usable own or granted car. refreshAllCar fills the fragment's own list
 * object and then tells the view to redraw. dealJsonObject runs it after every server reply.
 */
package com.evdevex.btc.core.Main.Presenter;

import com.lidroid.xutils.exception.DbException;
import com.evdevex.btc.R;
import com.evdevex.btc.bean.CarGrantBean;
import com.evdevex.btc.bean.CarOwnBean;
import com.evdevex.btc.bean.DriveRecordTitleBean;
import com.evdevex.btc.core.BFragment;
import com.evdevex.btc.core.BPresenter;
import com.evdevex.btc.core.Main.View.MainActivityDriveRecordFragment;
import com.evdevex.btc.core.Main.View.MainActivityDriveRecordFragmentView;

import java.util.List;

import org.json.JSONObject;

public class MainActivityDriveRecordFragmentPresenter extends BPresenter {
    private MainActivityDriveRecordFragmentView mView;
    private List<DriveRecordTitleBean> mlistTitle;
    public MainActivityDriveRecordFragmentPresenter(BFragment fragment, MainActivityDriveRecordFragmentView mView) {
        super(fragment, mView);
        this.mView=mView;
    }

    /**
     * Caches the fragment's list on first call so the presenter writes into the same object the
     * fragment shows.
     */
    public List<DriveRecordTitleBean> getMlistTitle() {
        if (mlistTitle == null) {
            mlistTitle = (((MainActivityDriveRecordFragment) fragment).getMlistTitle());
        }
        return mlistTitle;
    }

    /**
     * refreshAllCar runs after any reply, including when result is null or code is nonzero.
     */
    @Override
    public void dealJsonObject(JSONObject result, String oid,Object extraStr) {
        super.dealJsonObject(result, oid,extraStr);
        if(result!=null){
            String msg = result.optString("msg");
            int code = result.optInt("code");
            ttBaseCodeAndOid(code,msg,oid);
            if(code==0){
                if(oid.equals("getCarInfo")){

                }
            }
        }
            refreshAllCar();
    }

    /**
     * Clears the list first. For example, one own car with status 2, one own car with status 3 and
     * one granted car with audit status 2 give three titles: all records with id "0", then the own
     * car, then the granted car.
     */
    public void refreshAllCar(){
        try {
            List<CarOwnBean>   listOwn = getModel().getCarDb().findAll(CarOwnBean.class);
            List<CarGrantBean> listGrant = getModel().getCarDb().findAll(CarGrantBean.class);
            getMlistTitle().clear();
            getMlistTitle().add(new DriveRecordTitleBean(getString(R.string.allRecord),"0"));
            if (listOwn != null) {
                for (CarOwnBean cob : listOwn) {
                    if(cob.getCar_status()==2){
                        getMlistTitle().add(new DriveRecordTitleBean(cob.getCar_no(),cob.getCar_id()));
                    }
                }
            }
            if (listGrant != null) {
                for (CarGrantBean cgb : listGrant) {
                    if (cgb.getAudit_status()==2) {
                        getMlistTitle().add(new DriveRecordTitleBean(cgb.getCar_no(),cgb.getCar_id()));
                    }
                }
            }
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        mView.refreshAllCar();
    }

}
