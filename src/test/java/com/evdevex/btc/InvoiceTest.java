/*
 * Checks choosing trips to invoice and paying the postage, and provides helpers that other test
 * classes share. api calls a server endpoint with the signed-in token, trips makes paid-up trips
 * and returns their fees, and address adds a default mailing address. Each test signs in through
 * AppDriver and seeds the server through AppServer.state() and these helpers. It then drives
 * InvoiceActivity and InvoiceChooseAddressActivity and checks both the screens and the server's
 * records.
 */
package com.evdevex.btc;

import com.evdevex.btc.core.BApp;
import com.evdevex.btc.core.Main.View.MainActivity;
import com.evdevex.btc.member.Address.View.AddressAddAndEditActivity;
import com.evdevex.btc.payment.Invoice.View.InvoiceActivity;
import com.evdevex.btc.payment.Invoice.View.InvoiceChooseAddressActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import server.AppServer;
import utils.Inf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 10 jobs 6 (trips to invoice) and 7 (address and postage). */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {
    /**
     * InvoiceHistoryTest imports these too, so both classes sign in as the same member.
     */
    static final String MOBILE = "13800000001", PASSWORD = "abc123";

    @Test
    public void tripsToInvoiceAddUpWithPostageAndNextNeedsOne() throws Exception {
        AppDriver app = new AppDriver().signIn(MOBILE, PASSWORD);
        // fees[0] is the newer trip and fees[1] the older, in the same order as the list rows.
        double[] fees = trips(2);
        app.start(InvoiceActivity.class);
        assertEquals("(快递费10.00元)", app.text(R.id.tv_postage));
        // Next with nothing selected only toasts; top then confirms the screen did not change.
        app.click(R.id.tv_next);
        assertEquals("tv_toast: 请至少选择一条记录", app.toast());
        app.top(InvoiceActivity.class);

        // Tapping row 1's item area selects the older trip only, so the total is fees[1].
        app.clickInRow(R.id.lv_drive_record, 1, R.id.ll_item_invoice);
        assertEquals("1", app.text(R.id.tv_selected_count));
        // Totals use two decimals, e.g. a fee of 12.5 shows as 共12.50元.
        assertEquals(String.format("共%.2f元", fees[1]), app.text(R.id.tv_total_money));
        // Select all adds the other row, so the count is 2 and the total is both fees summed.
        app.click(R.id.ll_select_all);
        assertEquals("2", app.text(R.id.tv_selected_count));
        assertEquals(String.format("共%.2f元", fees[0] + fees[1]), app.text(R.id.tv_total_money));

        // The address screen shows the trips' total and the 10.00 postage apart.
        app.click(R.id.tv_next).top(InvoiceChooseAddressActivity.class);
        assertEquals(String.format("%.2f元", fees[0] + fees[1]), app.text(R.id.tv_invoice_money));
        assertEquals("10.00元", app.text(R.id.tv_postage_money));
    }

    @Test
    public void postagePaidByBalanceClosesBothInvoiceScreens() throws Exception {
        AppDriver app = new AppDriver().signIn(MOBILE, PASSWORD);
        // With one trip the balance is the 50 paid in by trips less this fee.
        double fee = trips(1)[0];
        // The address gives the list on the next screen a row to edit and choose.
        address();
        app.start(InvoiceActivity.class).click(R.id.ll_select_all).click(R.id.tv_next).top(InvoiceChooseAddressActivity.class);
        // Submit with no address row chosen is refused with a toast.
        app.click(R.id.tv_submit);
        assertEquals("tv_toast: 请选择收货地址", app.toast());

        // Editing the first address and saving returns to the choose screen, which must show the
        // new receiver name.
        app.clickInRow(R.id.lv_address, 0, R.id.iv_edit_address).top(AddressAddAndEditActivity.class);
        app.type(R.id.et_address_name, "李四").click(R.id.btn_address_submit).top(InvoiceChooseAddressActivity.class);
        assertTrue(app.screen(), app.screen().contains("李四"));

        // Choose the address, open the postage pay-way list and take its first entry, the balance.
        app.clickInRow(R.id.lv_address, 0, R.id.ll_address_item).click(R.id.tv_postage_pay_way).clickItem(R.id.lv_uiot_list, 0, false);
        assertEquals("余额支付", app.text(R.id.tv_postage_pay_way));
        // Balance payment asks for the password in a dialog; the positive button confirms it.
        app.click(R.id.tv_submit).type(R.id.et_uiot_password, PASSWORD).click(R.id.bt_uiot_positive);
        // On success both invoice screens close, leaving the main screen on top.
        app.top(MainActivity.class);
        assertEquals("tv_toast: 发票申请成功", app.toast());
        JSONObject bill = api(Inf.invoiceBillHistory).getJSONObject("data").getJSONArray("billsPerMonth")
                .getJSONObject(0).getJSONArray("bills").getJSONObject(0);
        assertEquals("李四", bill.getString("receiver"));
        // E.g. a fee of 12.50: 50 − 12.50 − 10 postage = 27.50, checked within 0.001.
        assertEquals(50 - fee - 10, AppServer.state().member(MOBILE).getDouble("balance"), 0.001);
    }


    /** One of the server's endpoints, called as the app calls it, with the signed-in member's token. */
    static JSONObject api(String ep, Object... kv) throws Exception {
        // The request object holds the token first, then the kv pairs in order; kv must alternate
        // String keys and their values.
        JSONObject in = new JSONObject().put("token", BApp.getInstance().getSharedPreUserUtil().getToken());
        // An odd-length kv throws on its last key, since kv[i + 1] is out of range.
        for (int i = 0; i < kv.length; i += 2) in.put((String) kv[i], kv[i + 1]);
        // The whole object is URL-encoded into the single sign query parameter.
        URL url = new URL(Inf.APP_URL_HEAD + ep + "?sign=" + URLEncoder.encode(in.toString(), "UTF-8"));
        // The reply is read whole as UTF-8 and parsed, so a non-JSON reply throws; the stream is
        // closed either way.
        try (InputStream is = url.openStream()) {
            return new JSONObject(new String(is.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * n trips of the signed-in member as the server makes them (a checked car, 50 yuan paid in, then
     * reserve, enter 东城, leave 西岭 each time); their fees, newest first as the lists show them.
     */
    static double[] trips(int n) throws Exception {
        // Every call adds a new car, so two calls in one test give the member two cars.
        int car = AppServer.state().addCar(MOBILE, "粤A12345", new byte[]{1});
        AppServer.state().checkCar(car, true, "");
        // A 50 payment order is requested and its tn confirmed at once on the server.
        AppServer.state().confirmPayment(api(Inf.getPayInfoByUnionPay, "total_fee", "50").getJSONObject("data").getString("tn"));
        // Each trip is a reservation, then reports of marks 821 and 822, entry and exit.
        for (int i = 0; i < n; i++) {
            api(Inf.appointCar, "car_id", String.valueOf(car));
            api(Inf.pointReport, "mark_id", "821");
            api(Inf.pointReport, "mark_id", "822");
        }
        // Only the first month group is read, so only trips listed in that month are returned.
        JSONArray orders = api(Inf.invoiceQuery).getJSONObject("data").getJSONArray("ordersPerMonth")
                .getJSONObject(0).getJSONArray("orders");
        double[] fees = new double[orders.length()];
        for (int i = 0; i < fees.length; i++) fees[i] = orders.getJSONObject(i).getDouble("fee");
        return fees;
    }

    /** A mailing address of the member on the server; its id. */
    static String address() throws Exception {
        // is_Default 1 marks it as the default address; the returned value is the server's
        // addressId string.
        return api(Inf.addAddress, "province", "广东", "city", "广州", "area", "天河区", "address", "体育西路1号",
                "postCode", "510000", "name", "张三", "phone", MOBILE, "is_Default", "1").getJSONObject("data").getString("addressId");
    }
}
