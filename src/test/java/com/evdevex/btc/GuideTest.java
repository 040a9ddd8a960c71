/*
 * Covers two screens under settings. In the help list, a tap expands a question type and a second
 * tap collapses it. Must-read pages through its screenshots, and the last page's button saves the
 * read flag and returns to settings.
 */
package com.evdevex.btc;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdevex.btc.core.BApp;
import com.evdevex.btc.core.Settings.View.SettingsActivity;
import com.evdevex.btc.member.UserGuide.View.MustReadActivity;
import com.evdevex.btc.member.UserGuide.View.UserGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** User guide and must-read (issue 8 jobs 10-11). */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Test
    public void aTapShowsAQuestionTypesAnswersAndAnotherHidesThem() {
        AppDriver app = new AppDriver().signIn("13800000010", "abc123")
                .click(R.id.ll_personal_center).click(R.id.ll_settings).click(R.id.ll_user_help);
        app.top(UserGuideActivity.class);
        // The full screen text is compared exactly: when collapsed, only the title and the two
        // question types appear.
        assertEquals("UserGuideActivity\n  tv_title: 使用帮助\n  tv_question: 预约与通行\n  tv_question: 钱包与发票\n", app.screen());
        app.clickItem(R.id.lv_help_center, 0, false);
        assertTrue(app.screen(), app.screen().contains("tv_question: 预约与通行\n  -: 如何预约车辆？\n  -: 在首页点击"));
        app.clickItem(R.id.lv_help_center, 0, false);
        assertFalse(app.screen(), app.screen().contains("如何预约车辆？"));
    }

    @Test
    public void mustReadPagesThroughTheScreenshotsAndOkOnTheLastRecordsIt() {
        // The manufacturer is set before the app starts, so settings shows the must-read row.
        org.robolectric.shadows.ShadowBuild.setManufacturer("Meizu"); // the must-read row shows there
        AppDriver app = new AppDriver().signIn("13800000011", "abc123")
                .click(R.id.ll_personal_center).click(R.id.ll_settings).click(R.id.ll_must_read);
        app.top(MustReadActivity.class);
        TextView ok = (TextView) app.find(R.id.tv_ok);
        assertEquals("下一步", ok.getText().toString());
        ViewPager pages = (ViewPager) app.find(R.id.vp_must_read);
        assertEquals(3, pages.getAdapter().getCount());
        // Two taps move from page 0 to page 2, the last of three.
        app.click(R.id.tv_ok).click(R.id.tv_ok);
        assertEquals(2, pages.getCurrentItem());
        // ViewPager keeps only nearby pages as children, so only their shots are waited on.
        for (int i = 0; i < pages.getChildCount(); i++) { // the pages kept: this one and the one before, with their shots
            ImageView shot = (ImageView) pages.getChildAt(i).findViewById(R.id.iv_welcome);
            // Shots load asynchronously, so each is awaited until its drawable is set.
            app.until(() -> shot.getDrawable() != null);
        }
        assertEquals("我知道了", ok.getText().toString());
        // The flag stays unset until the last page's button is tapped.
        assertFalse(BApp.getInstance().getSharedPreUtil().isHasReadMustRead());
        app.click(R.id.tv_ok).top(SettingsActivity.class);
        assertTrue(BApp.getInstance().getSharedPreUtil().isHasReadMustRead());
    }
}
