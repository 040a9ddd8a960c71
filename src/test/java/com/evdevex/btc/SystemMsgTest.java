/*
 * Runs the system-message flow under Robolectric through AppDriver. push() sends announcement
 * pushes whose extra JSON carries a member id. The list screen should show only the signed-in
 * member's pushes, newest on top, and title() and icon() read the rendered rows back. Opening a
 * row shows its text and turns its icon to the read one, and a left swipe reveals a delete button
 * that removes the row. A push sent as opened lands straight on the detail screen. Row indexes are
 * child views, so they match list positions only while the list sits at its top.
 */
package com.evdevex.btc;

import android.widget.ImageView;
import android.widget.ListView;

import com.evdevex.btc.core.BApp;
import com.evdevex.btc.notification.SystemNotification.View.SystemMsgActivity;
import com.evdevex.btc.notification.SystemNotification.View.SystemMsgDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SystemMsgTest {

    /** A push with the server's extra JSON for that member; pushes come at least a second apart (their times are kept in seconds). */
    private static void push(AppDriver app, boolean opened, String title, String alert, String memberId) throws Exception {
        // Without the pause, two pushes could fall in the same second, and the newest-first order
        // asserted later would not be fixed.
        Thread.sleep(1000);
        // memberId goes into the JSON unescaped, so it must not contain quotes or backslashes.
        app.push(opened, title, alert, "{\"type\":\"announcement\",\"member_id\":\"" + memberId + "\"}");
    }

    @Test
    public void pushesOfThisMemberListNewestFirstOpenReadAndSwipeAway() throws Exception {
        AppDriver app = new AppDriver().signIn(DriveRecordTest.ME, "abc123");
        String me = BApp.getInstance().getSharedPreUserUtil().getMemberid();
        push(app, false, "车辆审核通过", "您的车辆已通过审核", me);
        // A different member id: this push must be left out, which is why the list below counts 2,
        // not 3.
        push(app, false, "他人的消息", "不是给您的", "99");
        push(app, false, "余额提醒", "您的余额不足20元", me);

        app.click(R.id.iv_system_msg).top(SystemMsgActivity.class);
        ListView list = (ListView) app.find(R.id.lv_system_notification);
        assertEquals(2, list.getCount());
        // The balance push was sent last, so it sits at row 0.
        assertEquals("余额提醒", title(list, 0));
        assertEquals("车辆审核通过", title(list, 1));

        app.clickItem(R.id.lv_system_notification, 0, false).top(SystemMsgDetailsActivity.class);
        assertEquals("您的余额不足20元", app.text(R.id.tv_content));
        app.back().top(SystemMsgActivity.class);
        // Only the opened row changed its icon and the order stayed the same, so row 0 is still
        // the one just read.
        assertEquals(R.mipmap.icon_systemn_read, icon(list, 0));
        assertEquals(R.mipmap.icon_system_unread, icon(list, 1));

        // The row view is kept before the swipe so its scroll offset can be checked on that same
        // view afterwards.
        android.view.View row = list.getChildAt(0);
        app.drag(row, -400, 0); // swipe left: the delete button shows
        assertTrue(row.getScrollX() > 0);
        app.tap("删除");
        // After the delete, the older push moves up to row 0.
        assertEquals(1, list.getCount());
        assertEquals("车辆审核通过", title(list, 0));

        // opened set to true is expected to go directly to the details screen rather than to the
        // list.
        push(app, true, "车辆审核通过", "您的车辆已通过审核", me);
        app.top(SystemMsgDetailsActivity.class);
        assertEquals("车辆审核通过", app.text(R.id.tv_msg_title));
    }

    private static String title(ListView list, int row) {
        return ((android.widget.TextView) list.getChildAt(row).findViewById(R.id.tv_title)).getText().toString();
    }

    private static int icon(ListView list, int row) {
        // Drawables are not compared by value, so the shadow's resource id tells the read icon
        // from the unread one.
        return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.iv_readed)).getDrawable()).getCreatedFromResId();
    }
}
