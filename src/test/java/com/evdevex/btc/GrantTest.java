/*
 * Tests AuthorizeActivity, reached from the row button of a usable car. The setup makes three
 * passed cars and grants one to the BEFORE member, so that member is offered among the recipient
 * suggestions. The main test picks another car, takes the friend from a stand-alone contacts
 * provider, spins the validity wheel to its last entry, turns on paying and submits. The second
 * test checks the phone-length and period rules. Results are read back through describeCar and
 * CarsTest's row helpers.
 */
package com.evdevex.btc;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.evdevex.btc.car.authorize.View.AuthorizeActivity;
import com.evdevex.btc.core.Main.View.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;
import utils.ui.view.WheelView.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Granting a car to another member (AuthorizeActivity). */
@RunWith(RobolectricTestRunner.class)
public class GrantTest {
    static final String ME = "13800000001", FRIEND = "13800000002", BEFORE = "13800000003", PASSWORD = "abc123";
    AppDriver app;

    /** The phone's address book: the friend, his number written with spaces. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor uses the caller's projection, so the four values must line up with the
            // columns the app asks for; every query returns this one row whatever the selection.
            MatrixCursor c = new MatrixCursor(projection);
            // The spaced number must come out as 13800000002, as asserted after the pick.
            c.addRow(new Object[]{"李四", "138 0000 0002", 0, 1});
            return c;
        }

        @Override
        public boolean onCreate() {
            // true reports the provider as created; the other operations return empty results.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** My usable cars 粤A22222 and 粤A44444, and 粤A33333 granted before to 王五 (who is then suggested). */
    @Before
    public void cars() {
        app = new AppDriver();
        AppServer.state().addMember(ME, "张三", PASSWORD);
        AppServer.state().addMember(FRIEND, "李四", PASSWORD);
        AppServer.state().addMember(BEFORE, "王五", PASSWORD);
        for (String plate : new String[]{"粤A22222", "粤A33333", "粤A44444"}) {
            int id = AppServer.state().addCar(ME, plate, new byte[]{1});
            AppServer.state().checkCar(id, true, "");
            if (plate.equals("粤A33333")) AppServer.state().grantCar(id, BEFORE, 3, false);
        }
        CarsTest.tapButton(app.signIn(ME, PASSWORD).click(R.id.ll_car_manager), R.id.lv_my_car, "粤A22222");
        app.top(AuthorizeActivity.class);
    }

    @Test
    public void grantAnotherCarToAContactForeverPaidByMe() {
        // The first suggestion, formatted as name(number), comes from the grant made to BEFORE in
        // setup.
        assertEquals("王五(13800000003)", ((AutoCompleteTextView) app.find(R.id.et_authorizeToWho)).getAdapter().getItem(0));
        // another car from the list of mine
        app.click(R.id.iv_carNumList).clickItem(R.id.lv_uiot_list, 2, false);
        assertEquals("粤A44444", text(R.id.et_authorizeCarNum));
        // the friend from the address book, once its permission is granted
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        app.click(R.id.iv_contacts);
        assertTrue(app.dialog(), app.dialog().contains("读取通讯录"));
        app.click(R.id.bt_uiot_positive).answerPermissions(true).clickItem(R.id.lv_uiot_list, 0, false);
        assertEquals("李四(13800000002)", text(R.id.et_authorizeToWho));
        // valid for ever (the wheel's last entry), and I pay for the trips
        app.click(R.id.iv_chooseDate);
        // Thirty rows down reaches the wheel's last entry, 永久.
        spin((WheelView) app.find(R.id.wheel_date), 30, "永久");
        // The first confirm closes the wheel, then the switch turns on paying by me.
        app.click(R.id.tv_confilm).click(R.id.sw_payForIt);
        assertEquals("永久", text(R.id.et_validDate));
        app.click(R.id.tv_confilm).top(MainActivity.class);
        // The grant must name the friend and end with type=1 days=0, which this test reads as paid
        // by me and forever.
        assertTrue(AppServer.state().describeCar("粤A44444"), AppServer.state().describeCar("粤A44444").endsWith(" to=" + FRIEND + " type=1 days=0"));
        // the cars are fresh: the car's button now offers to cancel the grant
        CarsTest.tapButton(app, R.id.lv_my_car, "粤A44444");
        assertTrue(app.dialog(), app.dialog().contains("是否取消车辆粤A44444的授权?"));
    }

    @Test
    public void aGrantNeedsAWholeNumberAndAPeriod() {
        // Seven digits fail the phone-length check before the period is looked at.
        app.type(R.id.et_authorizeToWho, "1380000").click(R.id.tv_confilm);
        assertTrue(app.toast(), app.toast().contains("手机号长度不正确"));
        app.type(R.id.et_authorizeToWho, FRIEND).click(R.id.tv_confilm);
        assertTrue(app.toast(), app.toast().contains("请选择授权期限"));
        // The car keeps audit=2 with no to= part, so neither refused attempt granted it.
        assertTrue(AppServer.state().describeCar("粤A22222").endsWith("audit=2 papers=3"));
    }

    String text(int id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    /** The finger turns the wheel down by rows and lets go; it comes to rest on the item expected. */
    void spin(WheelView wheel, int rows, String expected) {
        // The wheel shows offset*2+1 rows, the selected one plus offset rows above and below; a
        // height of 300 with offset 1 gives 100 px per row.
        int rowHeight = wheel.getHeight() / (wheel.getOffset() * 2 + 1);
        // A row height of 0 means layout has not run yet.
        assertTrue("wheel laid out", rowHeight > 0);
        wheel.scrollTo(0, rows * rowHeight);
        long t = SystemClock.uptimeMillis();
        // Only ACTION_UP is sent, so the wheel runs its release handling from the scroll position
        // just set.
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        app.until(() -> expected.equals(wheel.getSeletedItem()));
    }
}
