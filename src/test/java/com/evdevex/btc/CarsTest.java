/*
 * Tests the cars tab, which lists my cars and the cars granted to me. setup builds four cars:
 * failed (left unchecked, to be failed during the test), usable, lentOut (granted to OWNER) and
 * lentIn (granted by OWNER to ME). It then signs in and opens the tab. The tests walk each row
 * kind's button, long press, swipe-delete and pull-refresh, checking AppServer's state after each
 * answer and the list afterwards. The static helpers pos, button and tapButton find a row by plate
 * and are shared with CarAddTest and GrantTest.
 */
package com.evdevex.btc;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdevex.btc.bean.CarViewBean;
import com.evdevex.btc.car.add.View.CarAddActivity;
import com.evdevex.btc.car.authorize.View.AuthorizeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The cars tab: my cars, cars granted to me, and what their rows do. */
@RunWith(RobolectricTestRunner.class)
public class CarsTest {
    static final String ME = "13800000001", OWNER = "13800000002", PASSWORD = "abc123";
    AppDriver app;
    /**
     * The car is left unchecked here, so the test can fail it after sign-in and see whether the
     * list catches up.
     */
    int failed;

    @Before
    public void cars() {
        app = new AppDriver();
        AppServer.state().addMember(ME, "张三", PASSWORD);
        AppServer.state().addMember(OWNER, "李四", PASSWORD);
        // A single byte stands in for each photo; these cars are never shown as pictures in this
        // class.
        failed = AppServer.state().addCar(ME, "粤A11111", new byte[]{1});
        int usable = AppServer.state().addCar(ME, "粤A22222", new byte[]{1});
        int lentOut = AppServer.state().addCar(ME, "粤A33333", new byte[]{1});
        int lentIn = AppServer.state().addCar(OWNER, "粤B44444", new byte[]{1});
        // Only these three pass the check; failed stays waiting, so its row starts without a
        // button.
        for (int id : new int[]{usable, lentOut, lentIn}) AppServer.state().checkCar(id, true, "");
        AppServer.state().grantCar(lentOut, OWNER, 0, false);
        AppServer.state().grantCar(lentIn, ME, 5, true);
        app.signIn(ME, PASSWORD).click(R.id.ll_car_manager);
    }

    @Test
    public void rowsActByStateAndEveryAnswerUpdatesTheLists() {
        // the operator fails a car after sign-in: pulling the list down shows it with the revise button
        AppServer.state().checkCar(failed, false, "照片不清");
        // The list loaded at sign-in still shows the car's old state, so the revise button stays
        // hidden until a refresh.
        assertFalse(button(app, R.id.lv_my_car, "粤A11111").isShown());
        // pull fires the layout's refresh listener, which reloads the list from the server.
        pull(R.id.sr_my_car_list);
        tapButton(app, R.id.lv_my_car, "粤A11111");
        assertEquals("编辑车辆", ((TextView) app.top(CarAddActivity.class).findViewById(R.id.tv_title)).getText().toString());
        app.back();
        // a usable car's button grants it
        tapButton(app, R.id.lv_my_car, "粤A22222");
        assertEquals("粤A22222", ((TextView) app.top(AuthorizeActivity.class).findViewById(R.id.et_authorizeCarNum)).getText().toString());
        app.back();
        // long press on a car granted out: cancel its grant after confirming
        app.clickItem(R.id.lv_my_car, pos(app, R.id.lv_my_car, "粤A33333"), true);
        assertTrue(app.dialog(), app.dialog().contains("取消车辆(粤A33333)授权"));
        app.clickItem(R.id.lv_uiot_list, 0, false);
        assertTrue(app.dialog(), app.dialog().contains("是否取消车辆粤A33333的授权?"));
        app.click(R.id.bt_uiot_positive);
        // Once the grant is cancelled, the car's description has no to= part.
        assertFalse(AppServer.state().describeCar("粤A33333").contains("to="));
        // then the car can go: swipe, delete, password
        swipeDelete("粤A33333");
        app.type(R.id.et_uiot_password, PASSWORD).click(R.id.bt_uiot_positive);
        assertNull(AppServer.state().describeCar("粤A33333"));
        // The car must be gone from the list as well, so pos finds nothing and gives -1.
        assertEquals(-1, pos(app, R.id.lv_my_car, "粤A33333"));
        // a car granted to me: its button cancels the grant after confirming
        app.click(R.id.ll_others_car);
        // The list of cars granted to me shows who granted each car.
        assertTrue(app.screen(), app.screen().contains("授权人：李四"));
        tapButton(app, R.id.lv_other_car, "粤B44444");
        app.click(R.id.bt_uiot_positive);
        assertFalse(AppServer.state().describeCar("粤B44444").contains("to="));
        // Cancelling the only car granted to me leaves that list empty after it reloads.
        assertEquals(0, ((ListView) app.find(R.id.lv_other_car)).getCount());
    }

    @Test
    public void deleteRefusesAGrantedOutCarAndAShortPassword() {
        swipeDelete("粤A33333");
        // A car granted out is refused by a toast before any password is asked.
        assertTrue(app.toast().contains("已授权出去的车辆不能删除"));
        swipeDelete("粤A22222");
        app.type(R.id.et_uiot_password, "abc").click(R.id.bt_uiot_positive);
        // A three-character password fails the 6 to 16 length rule named in the toast.
        assertTrue(app.toast().contains("密码长度应为6到16位"));
        // Both the server and the list must still hold the car after the refused delete.
        assertTrue(AppServer.state().describeCar("粤A22222") != null && pos(app, R.id.lv_my_car, "粤A22222") > 0);
    }

    /** The list position of the car with that plate, or -1. */
    static int pos(AppDriver app, int listId, String plate) {
        ListView lv = (ListView) app.find(listId);
        for (int i = 0; i < lv.getCount(); i++) {
            Object item = lv.getItemAtPosition(i);
            // Items that are not CarViewBean are skipped, and the first car with a matching plate
            // wins.
            if (item instanceof CarViewBean && plate.equals(((CarViewBean) item).getCarNo())) return i;
        }
        return -1;
    }

    static View button(AppDriver app, int listId, String plate) {
        ListView lv = (ListView) app.find(listId);
        // getChildAt counts only rows that are laid out, so the list position is shifted by the
        // first visible position; a plate that is missing or scrolled off gives a
        // NullPointerException.
        return lv.getChildAt(pos(app, listId, plate) - lv.getFirstVisiblePosition()).findViewById(R.id.iv_car_operate);
    }

    /** Taps the button of the car's row, which must be showing. */
    static void tapButton(AppDriver app, int listId, String plate) {
        // A hidden button is refused, because a person could not tap it.
        assertTrue(plate + " has no button", button(app, listId, plate).isShown());
        app.clickInRow(listId, pos(app, listId, plate), R.id.iv_car_operate);
    }

    /** The finger pulls the list down (the layout then calls its refresh listener). */
    void pull(int refreshLayoutId) {
        try {
            // The support SwipeRefreshLayout's private mListener is read by reflection, so no pull
            // gesture has to be simulated; this depends on that field name in the library.
            java.lang.reflect.Field f = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(app.find(refreshLayoutId))).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        app.settle();
    }

    /** Swipes the car's row to the left and taps the delete button it uncovers. */
    void swipeDelete(String plate) {
        ListView lv = (ListView) app.find(R.id.lv_my_car);
        View row = lv.getChildAt(pos(app, R.id.lv_my_car, plate) - lv.getFirstVisiblePosition());
        // The touch starts 10 px from the list's right edge, at the row's vertical middle.
        float y = row.getTop() + row.getHeight() / 2f, x = lv.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves of 80 px, 10 ms apart, drag 400 px left, and the up event ends at the same
        // 400 px.
        for (int i = 1; i <= 5; i++) lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 80, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 400, y, 0));
        // A positive scrollX means the row slid left and uncovered its buttons.
        assertTrue("row open", row.getScrollX() > 0);
        // The row's second child holds the uncovered buttons; its first child must be the delete
        // button, as the label check confirms.
        View delete = ((android.view.ViewGroup) ((android.view.ViewGroup) row).getChildAt(1)).getChildAt(0);
        assertEquals("删除", ((TextView) delete).getText().toString());
        delete.performClick();
        app.settle();
    }
}
