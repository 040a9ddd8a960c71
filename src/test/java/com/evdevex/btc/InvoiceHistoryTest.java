/*
 * Runs the invoice history screens end to end against the in-process server state. Two trips are
 * made, each gets its own mailed bill, and only the older bill is shipped and given one courier
 * step. The test opens the history list, then the shipped bill's details and its courier steps,
 * and finally the unshipped bill. That bill's details show no delivery information, and its
 * courier-steps entry only toasts. Sign-in credentials, the api helper, trips and address all come
 * from InvoiceTest.
 */
package com.evdevex.btc;

import com.evdevex.btc.payment.Invoice.View.DeliverDetailsActivity;
import com.evdevex.btc.payment.Invoice.View.InvoiceDetailsActivity;
import com.evdevex.btc.payment.Invoice.View.InvoiceHistoryActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;
import utils.Inf;

import static com.evdevex.btc.InvoiceTest.MOBILE;
import static com.evdevex.btc.InvoiceTest.PASSWORD;
import static com.evdevex.btc.InvoiceTest.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 10 job 8: invoice history, details and courier tracking. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceHistoryTest {

    @Test
    public void billDetailsShowTripsReceiverAndCourierStepsOrNoDelivery() throws Exception {
        AppDriver app = new AppDriver().signIn(MOBILE, PASSWORD);
        InvoiceTest.trips(2);
        String address = InvoiceTest.address();
        JSONArray orders = api(Inf.invoiceQuery).getJSONObject("data").getJSONArray("ordersPerMonth")
                .getJSONObject(0).getJSONArray("orders");
        // orders is newest first, so i = 1 is the older trip; each bill call carries a single
        // order id and the 10.00 postage.
        for (int i = 1; i >= 0; i--) { // a bill for each trip, the older trip's first
            api(Inf.invoiceBillDelivery, "order_ids", orders.getJSONObject(i).getString("order_id"),
                    "address_id", address, "password", PASSWORD, "total_fee", "10.00");
        }
        JSONArray bills = api(Inf.invoiceBillHistory).getJSONObject("data").getJSONArray("billsPerMonth")
                .getJSONObject(0).getJSONArray("bills");
        // Bills are also newest first, so index 1 is the older trip's bill; its id string is
        // parsed because shipBill takes an int.
        int older = Integer.parseInt(bills.getJSONObject(1).getString("invoice_id"));
        AppServer.state().shipBill(older, "顺丰速运", "shunfeng", "SF1001");
        // The extra step is added after shipping, so it is the latest courier step.
        AppServer.state().addDeliverStep(older, "已签收");

        app.start(InvoiceHistoryActivity.class);
        assertEquals(2, app.top().<android.widget.ListView>findViewById(R.id.lv_invoice_history).getCount());
        // Row 1 is the older bill, the only one shipped.
        app.clickItem(R.id.lv_invoice_history, 1, false).top(InvoiceDetailsActivity.class);
        assertEquals("SF1001 (顺丰速运)", app.text(R.id.tv_num_of_deliver));
        assertEquals("张三", app.text(R.id.tv_receiver));
        assertEquals("广东广州天河区体育西路1号", app.text(R.id.tv_address));
        assertTrue(app.screen(), app.screen().contains("tv_en_station_name: 东城收费站"));
        app.click(R.id.tv_num_of_deliver).top(DeliverDetailsActivity.class);
        String steps = app.screen();
        // The latest step is listed first: the signed step must come after the start of the screen
        // and before the pickup step that names the tracking number.
        assertTrue(steps, steps.indexOf("已签收") > 0 && steps.indexOf("已签收") < steps.indexOf("顺丰速运已揽件，单号SF1001"));

        // Two backs return to the history list; row 0 is the newer bill, which was never shipped.
        app.back().back().clickItem(R.id.lv_invoice_history, 0, false);
        assertEquals("暂无物流信息", app.text(R.id.tv_num_of_deliver));
        // With no tracking, the title's right button only toasts and the details screen stays on
        // top.
        app.click(R.id.tv_title_right).top(InvoiceDetailsActivity.class);
        assertEquals("tv_toast: 暂无物流信息", app.toast());
    }
}
