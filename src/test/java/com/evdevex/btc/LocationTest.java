/*
 * Checks that a trip started from the home tab is finished by location reporting. driving sets up
 * a reserved car and enters it at the first station. The test then moves the GPS fix to the exit
 * station and runs the clock until both stations are reported and the location service stops.
 */
package com.evdevex.btc;

import com.evdevex.btc.core.BApp;
import com.evdevex.btc.core.Settings.View.SettingsActivity;
import com.evdevex.btc.service.LBSService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Location reporting (issue 11 job 2): a trip reported from the GPS fix, location stopped at its end. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    static final String ME = "13800000012";

    /**
     * The tests read 6 as driving and 7 as having left and waiting for settlement.
     */
    static int driveState() {
        return BApp.getInstance().getSharedPreUserUtil().getUserDriveState();
    }

    /**
     * A member whose checked car is reserved, signed in, with the station list downloaded (Settings'
     * version check); then the home tab's station report button enters the car at 东城 (821): driving,
     * location asked for and allowed, location reporting starts (with GPS on).
     */
    static AppDriver driving(boolean gpsOn) {
        AppDriver app = new AppDriver();
        AppServer.state().addMember(ME, "张三", "abc123");
        int car = AppServer.state().addCar(ME, "粤A12345", new byte[]{1});
        AppServer.state().checkCar(car, true, "");
        // book amounts are in hundredths, so 5000 is 50.00 of balance.
        AppServer.state().book(ME, 5000);
        AppServer.state().reserveCar(ME, car);
        // Back returns from Settings to the main screen, where the report button is found.
        app.gps(gpsOn).signIn(ME, "abc123").start(SettingsActivity.class).click(R.id.ll_version_update).back();
        // The positive button confirms the entry dialog, and the permission answer lets location
        // start.
        app.click(R.id.tv_btc_car).click(R.id.bt_uiot_positive).answerPermissions(true);
        assertEquals(6, driveState());
        // The location service runs only when GPS was on.
        assertEquals(gpsOn, app.service(LBSService.class) != null);
        return app;
    }

    @Test
    public void aStationNearTheFixIsReportedAndTheTripsEndStopsLocation() {
        AppDriver app = driving(true).gps(113.2101, 23.1501); // at 西岭 (822)
        // Twelve one-second steps give the 3 s check several runs after the fix moves.
        for (int i = 0; i < 12; i++) app.idle(1000); // checked every 3 s
        assertEquals("tv_toast: 上报站点821,822成功", app.toast());
        assertEquals(7, driveState()); // left at 西岭, waiting for settlement
        assertNull(app.service(LBSService.class));
    }
}
