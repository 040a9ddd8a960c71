/*
 * Checks how the app reacts when the server ends a session, depending on the code the server
 * answers with. sessionEnds signs in with the login remembered, clears the server's call log and
 * ends the session, so a pull-to-refresh makes the first call that meets the ending. An expired
 * session signs in again and repeats the call. A refused session goes to the login screen, and a
 * login on another device asks the user to validate this one.
 */
package com.evdevex.btc;

import android.view.View;

import com.evdevex.btc.core.Main.View.MainActivity;
import com.evdevex.btc.member.Login.View.LoginActivity;
import com.evdevex.btc.member.Login.View.LoginValidateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import server.AppServer;
import utils.Inf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 4: the session's upkeep by the codes the server answers a call with. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    static final String MOBILE = "13800000001";

    /** Signed in (login remembered) on the home tab, then the server ends the session. */
    static AppDriver sessionEnds(int code, String device) {
        // The third argument remembers the login, which gives the app the credentials it needs to
        // sign in again by itself.
        AppDriver app = new AppDriver().signIn(MOBILE, "abc123", true);
        // Clearing the call log makes the assertions see only the calls made after the session
        // ends.
        AppServer.state().calls.clear();
        // A non-null device makes the ending look like a login on another phone.
        AppServer.state().endSession(MOBILE, code, device);
        return app;
    }

    @Test
    public void anExpiredSessionSignsInAgainAndTheCallGoesOn() {
        AppDriver app = sessionEnds(Inf.tokenInvalid, null);
        // The audit failure is set after the session ends, so the badge can only appear if the
        // repeated call's answer is the one shown.
        AppServer.state().checkMember(MOBILE, false, "照片不清");
        app.pull(R.id.sr_car_list);
        // The failed call, the re-login and the repeated call must come in exactly this order.
        assertEquals(Arrays.asList("getUserInfo", "login", "getUserInfo"), AppServer.state().calls);
        app.top(MainActivity.class);
        assertEquals(View.VISIBLE, app.find(R.id.iv_identification_fail).getVisibility());
    }

    @Test
    public void aRefusedSessionOpensTheLoginScreen() {
        // The refused code does not re-login; it opens the login screen.
        sessionEnds(Inf.tokenInCorrect, null).pull(R.id.sr_car_list).top(LoginActivity.class);
    }

    @Test
    public void aLoginOnAnotherPhoneAsksToValidateThisOne() {
        AppDriver app = sessionEnds(Inf.tokenInvalid, "another-phone").pull(R.id.sr_car_list);
        app.top(LoginValidateActivity.class);
        // The validation screen shows the mobile being validated.
        assertTrue(app.screen(), app.screen().contains(MOBILE));
    }
}
