/*
 * Drives the app through Robolectric with AppDriver: it signs in, opens the address manager, and
 * adds, edits and deletes one address. After each step it checks both the screen and the member's
 * addresses in the server state that AppServer.state() returns.
 */
package com.evdevex.btc;

import android.widget.ListView;
import android.widget.TextView;

import com.evdevex.btc.core.BApp;
import com.evdevex.btc.member.Address.View.AddressAddAndEditActivity;
import com.evdevex.btc.member.Address.View.AddressManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.AppServer;
import utils.ui.view.WheelView.WheelView;

import static org.junit.Assert.assertEquals;

/** Addresses: list, add and edit with the region wheels, delete (issue 8 job 9). */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    private static final String MOBILE = "13800000009";

    @Test
    public void addEditAndDeleteAnAddress() {
        AppDriver app = new AppDriver().signIn(MOBILE, "abc123").click(R.id.ll_personal_center).click(R.id.ll_settings);
        // the version check fetches the region list (city.json) when the server has a new one
        File cities = new File(BApp.getInstance().getdBCache() + "city.json");
        // Waits for that file before leaving settings, so the region step below runs with it in
        // place.
        app.click(R.id.ll_version_update).until(cities::exists).back();
        app.click(R.id.ll_address_manager).top(AddressManagerActivity.class);
        app.click(R.id.tv_title_right).top(AddressAddAndEditActivity.class);
        app.type(R.id.et_address_name, "王五").type(R.id.et_address_mobile, "13900000009")
                .type(R.id.et_address_postcode, "310000").type(R.id.et_address_deatail, "文三路1号");
        app.click(R.id.btn_address_submit);
        // Name, phone, postcode and street alone are refused; a region is required.
        assertEquals("tv_toast: 请选择省市区", app.toast());
        // the wheels open on 广东 佛山 南海区; the province wheel is moved two rows on, to 浙江
        WheelView province = (WheelView) app.click(R.id.ll_address_all).find(R.id.wv_address_province);
        // WheelView rows are 40 dp high, so an upward drag of 80 dp, converted to px with the
        // density, scrolls exactly two rows; until waits for the snap and selection that follow
        // the lift.
        app.drag(province, 0, -80 * province.getResources().getDisplayMetrics().density)
                .until(() -> "浙江".equals(province.getSeletedItem()));
        app.click(R.id.btn_myinfo_sure).click(R.id.btn_address_submit).top(AddressManagerActivity.class);
        // The screen joins province, city and district with "--" and adds the street after a
        // space, while the server keeps them run together.
        assertEquals("浙江--杭州--西湖区 文三路1号", ((TextView) app.find(R.id.tv_address)).getText().toString());
        assertEquals("[\"浙江杭州西湖区文三路1号\"]", addresses());

        app.clickItem(R.id.lv_add_address, 0, false).top(AddressAddAndEditActivity.class);
        app.type(R.id.et_address_deatail, "文三路2号").click(R.id.btn_address_submit).top(AddressManagerActivity.class);
        assertEquals("浙江--杭州--西湖区 文三路2号", ((TextView) app.find(R.id.tv_address)).getText().toString());
        assertEquals("[\"浙江杭州西湖区文三路2号\"]", addresses());
        // opened again, the list comes from the server
        app.back().click(R.id.ll_address_manager);
        assertEquals("浙江--杭州--西湖区 文三路2号", ((TextView) app.find(R.id.tv_address)).getText().toString());

        // The true form of clickItem leads to a list whose first entry brings up the delete
        // confirmation checked below.
        app.clickItem(R.id.lv_add_address, 0, true).clickItem(R.id.lv_uiot_list, 0, false);
        assertEquals("tv_uiot_title: 提示\n  tv_uiot_tips: 是否删除该地址？\n  bt_uiot_negative: 取消\n  bt_uiot_positive: 确定", app.dialog());
        app.click(R.id.bt_uiot_positive);
        assertEquals(0, ((ListView) app.find(R.id.lv_add_address)).getAdapter().getCount());
        assertEquals("[]", addresses());
    }

    private static String addresses() {
        return AppServer.state().member(MOBILE).optJSONArray("addresses").toString();
    }
}
