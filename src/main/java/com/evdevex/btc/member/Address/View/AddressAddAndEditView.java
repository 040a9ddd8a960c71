/*
 * Lets the presenter hand a picked province, city and area back to the form.
 */
package com.evdevex.btc.member.Address.View;

import com.evdevex.btc.core.BView;

public interface AddressAddAndEditView extends BView {
    /**
     * 刷新View
     */
    void refreshView(String province, String city, String area);
}
