/*
 * Lets the presenter ask the screen to redraw the list after changing it.
 */
package com.evdevex.btc.member.Address.View;

import com.evdevex.btc.core.BView;

public interface AddressManagerView extends BView {
    /**
     * 刷新Listview
     */
    void freshAddressListView();
}
