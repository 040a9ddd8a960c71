/*
 * Callbacks a presenter uses to fill the car form and set the chosen plate prefix.
 */
package com.evdevex.btc.car.add.View;

import com.evdevex.btc.core.BView;

public  interface CarAddActivityView extends BView{
    void freshView(String plateNo,String vehicleLicensePrimary,String vehicleLicenseSlave,String carMemberPic,boolean isFromInternet);
    void updateShortHand(String shortHand);

}
