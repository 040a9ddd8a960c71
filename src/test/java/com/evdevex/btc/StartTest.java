package com.evdevex.btc;

import android.Manifest;

import com.evdevex.btc.core.Welcome.View.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunAsksForStorageThenOpensTheWelcomeGuide() {
        AppDriver app = new AppDriver().launch();
        System.out.println(app.screen());
        app.click(R.id.bt_uiot_positive).answerPermissions(true);
        System.out.println(app.screen());
        app.top(WelcomeActivity.class);
    }

    @Test
    public void signInOpensTheMainScreen() {
        new AppDriver().signIn("13800000001", "abc123");
    }
}
