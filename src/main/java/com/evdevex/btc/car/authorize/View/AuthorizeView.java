/*
 * Callbacks that a presenter uses to refresh the grant screen: the date choice, the car plate and
 * id, the name list and the phone field.
 */
package com.evdevex.btc.car.authorize.View;

import com.evdevex.btc.core.BView;

public interface AuthorizeView extends BView {
    void flashDate(int selectPosition, String selectString);

    void flashCarNum(String carNum, String carId);

    void refreshToWhoData(String[] names);

    void refreshToWhoEdit(String phoneNum);
}
