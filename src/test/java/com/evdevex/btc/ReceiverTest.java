/*
 * Checks that system broadcasts for the GPS switch and network connectivity reach whichever screen
 * is on top. One test starts from LocationTest's driving setup, follows the GPS prompt out to the
 * system settings, and then flips GPS on. The other test makes a call while offline and checks
 * that it goes out once the network returns.
 */
package com.evdevex.btc;

import android.provider.Settings;

import com.evdevex.btc.core.Settings.View.SettingsActivity;
import com.evdevex.btc.service.LBSService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;
import utils.Inf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** NotificationOfActivityReceiver (issue 11 job 3): the system's broadcasts reach the screen in front. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {

    @Test
    public void gpsSwitchedOnInTheSettingsWhileDrivingStartsLocation() {
        // This setup leaves the main screen showing the GPS prompt.
        AppDriver app = LocationTest.driving(false);
        assertTrue(app.dialog(), app.dialog().contains("需要打开GPS开关"));
        app.click(R.id.bt_uiot_positive);
        // outside records intents the app started outside itself; the most recent one must open
        // the location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, app.outside.get(app.outside.size() - 1).getAction());
        app.gps(true); // switched on there
        assertEquals("tv_toast: GPS开启成功", app.toast());
        // Once GPS is on, the location service is running.
        assertNotNull(app.service(LBSService.class));
    }

    @Test
    public void aCallMadeOfflineGoesOutWhenTheNetworkIsBack() {
        AppDriver app = new AppDriver().signIn("13800000013", "abc123").start(SettingsActivity.class);
        // The network is switched off before the click, so the version check is refused with a
        // toast and never reaches the server.
        app.network(false).click(R.id.ll_version_update);
        assertEquals("tv_toast: 网络不可用，请检查网络", app.toast());
        assertFalse(AppServer.state().calls.contains(Inf.checkVersion));
        // Restoring the network sends the held-back call, and its answer is toasted.
        app.network(true);
        assertEquals("tv_toast: 已是最新版本", app.toast());
    }
}
