/*
 * Checks the drive-record screen: a first tab plus one tab per passed car, pages of ten trips
 * newest first, loading the next page at the end of the list, per-car pages, pull-to-refresh and
 * the invoice link. Trips are made through the server's HTTP endpoints with the signed-in token,
 * as the app makes them, rather than through AppServer.state(). So signIn must come before any
 * trip, and call asserts code 0 on every reply.
 */
package com.evdevex.btc;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evdevex.btc.core.BApp;
import com.evdevex.btc.payment.Invoice.View.InvoiceActivity;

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

@RunWith(RobolectricTestRunner.class)
public class DriveRecordTest {
    static final String ME = "13800000001";
    private AppDriver app;

    @Test
    public void tabsPerUsableCarPageTheTripsAndOfferTheInvoice() throws Exception {
        // Sign-in comes first, because call reads the token it stores.
        app = new AppDriver().signIn(ME, "abc123");
        String a = passedCar(ME, "粤A12345"), b = passedCar(ME, "粤B67890");
        AppServer.state().addCar(ME, "粤C00001", new byte[]{1}); // waiting for its check: no tab
        AppServer.state().book(ME, 20000);
        // Ten trips for a and one for b make eleven in all, so a page of ten leaves one trip for
        // the second page.
        for (int i = 0; i < 10; i++) trip(a, "821", "822");
        trip(b, "823", "824");

        app.click(R.id.ll_drive_record);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) app.find(R.id.tabs)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("粤B67890", ((TextView) tabs.getChildAt(2)).getText().toString());
        assertEquals(10, list().getCount()); // a page of ten, newest first, plates shown
        // b's trip was made last, so it heads the newest-first list.
        assertEquals("粤B67890", text(0, R.id.tv_car_num));
        assertTrue(text(0, R.id.tv_month).endsWith("月"));
        assertTrue(text(0, R.id.tv_pay_money).matches("\\d+\\.\\d\\d"));
        // The month appears only on the first row of a month; the second row shares it, so its
        // month is hidden.
        assertEquals(View.GONE, list().getChildAt(1).findViewById(R.id.tv_month).getVisibility());

        // Dragging 3000 px up reaches the end and loads the second page: 10 + 1 = 11 rows.
        app.drag(list(), 0, -3000); // to the end: the next page
        assertEquals(11, list().getCount());
        // With all eleven loaded, another drag to the end only reports that there is nothing more.
        app.drag(list(), 0, -3000);
        assertTrue(app.toast().endsWith("没有更多数据了"));

        app.tap("粤B67890").idle(1000); // its tab; the page slides in
        assertEquals(1, list().getCount());
        assertEquals("南湖收费站", text(0, R.id.tv_en_station_name));
        assertEquals("北港收费站", text(0, R.id.tv_ex_station_name));
        // On a single car's page the plate is hidden on each row.
        assertEquals(View.GONE, list().getChildAt(0).findViewById(R.id.tv_car_num).getVisibility());
        // The return trip made after the page loaded appears only after a refresh, which takes the
        // count from 1 to 2, newest first.
        trip(b, "824", "821");
        app.drag(app.find(R.id.fl_drive_record), 0, 400); // pull down: refresh
        assertEquals(2, list().getCount());
        assertEquals("北港收费站", text(0, R.id.tv_en_station_name));

        app.click(R.id.tv_invoice).top(InvoiceActivity.class);
    }

    private ListView list() {
        return (ListView) app.find(R.id.lv_drive_record); // of the page shown
    }

    private String text(int row, int id) {
        return ((TextView) list().getChildAt(row).findViewById(id)).getText().toString();
    }

    // ---- the server's own endpoints, called as the app calls them, with the signed-in member's token

    static JSONObject call(String ep, String... kv) throws Exception {
        // The token saved at sign-in goes into the JSON first; kv holds alternating keys and
        // values, and an odd count throws ArrayIndexOutOfBoundsException.
        JSONObject in = new JSONObject().put("token", BApp.getInstance().getSharedPreUserUtil().getToken());
        for (int i = 0; i < kv.length; i += 2) in.put(kv[i], kv[i + 1]);
        // The whole JSON is URL-encoded as the single sign parameter; URLEncoder.encode with a
        // Charset needs Java 10 or later.
        URL url = new URL(Inf.APP_URL_HEAD + ep + "?sign=" + URLEncoder.encode(in.toString(), StandardCharsets.UTF_8));
        try (InputStream s = url.openStream()) {
            JSONObject r = new JSONObject(new String(s.readAllBytes(), StandardCharsets.UTF_8));
            // Any code but 0 fails with the endpoint and the full reply in the message.
            assertEquals(ep + ": " + r, 0, r.getInt("code"));
            return r;
        }
    }

    /** The member's car, entered and passed by the operator; its id. */
    static String passedCar(String mobile, String plate) {
        // new byte[]{1} stands in for the photos; checkCar with true makes the car usable, so it
        // gets its own tab.
        int id = AppServer.state().addCar(mobile, plate, new byte[]{1});
        AppServer.state().checkCar(id, true, "");
        return String.valueOf(id);
    }

    /** Reserves the car, enters at one station's QR code and (to not null) leaves at another's. */
    static void trip(String carId, String from, String to) throws Exception {
        call(Inf.appointCar, "car_id", carId);
        call(Inf.scanQRCode, "qr_code_info", "BTC-STATION:" + from);
        if (to != null) call(Inf.scanQRCode, "qr_code_info", "BTC-STATION:" + to);
    }
}
