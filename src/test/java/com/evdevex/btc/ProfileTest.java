/*
 * Drives the signed-in app through the feedback, About and real-name authentication screens, then
 * checks both the screens and the shared AppServer state. Each test builds an AppDriver, which
 * acts only on the screen currently on top, so clicks must follow the order in which the screens
 * open. Server state is seeded before sign-in when the app must read it on its way in. After
 * submitting, the test reads AppServer.state() to confirm what the app actually sent.
 */
package com.evdevex.btc;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.evdevex.btc.core.Main.View.MainActivity;
import com.evdevex.btc.core.Settings.View.SettingsActivity;
import com.evdevex.btc.member.About.View.AboutActivity;
import com.evdevex.btc.member.Feedback.View.FeedbackActivity;
import com.evdevex.btc.member.RealNameAuthentication.View.RealNameAuthenticationActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;
import utils.PhoneInformationUtil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Feedback, About and real-name authentication (issue 8 jobs 6-8). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Every test signs in with this mobile, and the server keeps feedback and member records under
     * it.
     */
    private static final String MOBILE = "13800000006";


    @Test
    public void feedbackCountsDownAndIsSentButNotWhenEmpty() {
        // Each click acts on the screen on top, so the chain walks from the personal centre to the
        // settings screen and then to feedback.
        AppDriver app = new AppDriver().signIn(MOBILE, "abc123")
                .click(R.id.ll_personal_center).click(R.id.ll_settings).click(R.id.ll_feedback);
        app.top(FeedbackActivity.class);
        // The counter starts at the 255-character limit.
        assertEquals("还可以输入255个字符", app.text(R.id.tv_length));
        // Submitting an empty text is refused with a toast, and the screen stays open.
        app.click(R.id.btn_feedbook_sure);
        assertEquals("tv_toast: 请输入反馈内容", app.toast());
        app.type(R.id.et_feedbook, "出站扣费很快");
        // The typed text has six characters, so 255 − 6 = 249 remain.
        assertEquals("还可以输入249个字符", app.text(R.id.tv_length));
        // A sent feedback closes the screen and returns to the settings screen.
        app.click(R.id.btn_feedbook_sure).top(SettingsActivity.class);
        assertEquals("tv_toast: 感谢您的反馈", app.toast());
        // The server stores each feedback as a "mobile: text" entry in a list.
        assertEquals("[" + MOBILE + ": 出站扣费很快]", AppServer.state().feedback.toString());
    }

    @Test
    public void aboutShowsVersionAndTheServersContacts() {
        AppDriver app = new AppDriver();
        // This is set before sign-in so that the About screen shows the server's address rather
        // than one built into the app. The phone number below is left at the server's default.
        AppServer.state().companyEmail = "help@btc.example";
        app.signIn(MOBILE, "abc123")
                .click(R.id.ll_personal_center).click(R.id.ll_settings).click(R.id.ll_about_us);
        app.top(AboutActivity.class);
        // The version comes from the phone's own package information, not from the server.
        assertEquals(PhoneInformationUtil.getInstance().getVersionName(), app.text(R.id.tv_version_name));
        assertEquals("help@btc.example", app.text(R.id.tv_email));
        assertEquals("400-000-0000", app.text(R.id.tv_phone));
    }

    @Test
    public void failedAuditShowsItsReasonThenNewPapersAreSentForAudit() {
        AppDriver app = new AppDriver();
        // The member is added and then failed in audit with a reason before sign-in, so the home
        // screen shows the failure badge that leads to authentication.
        AppServer.state().addMember(MOBILE, "张三", "abc123");
        AppServer.state().checkMember(MOBILE, false, "照片模糊");
        app.signIn(MOBILE, "abc123").click(R.id.iv_identification_fail).top(RealNameAuthenticationActivity.class);
        // dialog() renders each view of the open dialog as "id: text", separated by newline and
        // indent.
        assertEquals("tv_uiot_title: 失败原因:\n  tv_uiot_tips: 照片模糊\n  bt_uiot_positive: 确定", app.dialog());
        // The first ID number fails the app's format check. The one typed next differs only in its
        // last character and is accepted.
        app.click(R.id.bt_uiot_positive).type(R.id.et_realname, "李四").type(R.id.et_identification, "110105194912310021");
        app.click(R.id.tv_submit);
        assertEquals("tv_toast: 身份证号格式不正确", app.toast());
        app.type(R.id.et_identification, "11010519491231002X");
        // Each pair holds the layout that opens the photo chooser and the image view that should
        // show the chosen picture.
        int[][] photos = {{R.id.ll_identification_front, R.id.iv_identification_front},
                {R.id.ll_identification_back, R.id.iv_identification_back},
                {R.id.ll_identification_and_face, R.id.iv_identification_and_face}};
        for (int[] p : photos) {
            ImageView iv = (ImageView) app.find(p[1]);
            Drawable before = iv.getDrawable();
            // The drawable held before the click is kept so that the wait ends only once the view
            // shows a new picture. Two answers are given: one for the album pick and one for the
            // crop that follows.
            app.click(p[0]).click(R.id.tv_uiot_album).answerPicture().answerPicture().until(() -> iv.getDrawable() != before);
        }
        app.click(R.id.tv_submit).top(MainActivity.class);
        JSONObject member = AppServer.state().member(MOBILE);
        // After resubmission the server holds audit status 1, the new name and all three papers.
        assertEquals(1, member.optInt("audit_status"));
        assertEquals("李四", member.optString("member_name"));
        assertEquals(3, member.optJSONArray("papers").length());
        // the home screen's badge now tells "authenticating"
        ImageView badge = (ImageView) app.find(R.id.iv_identification_fail);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The Robolectric shadow reports which resource the badge drawable was built from.
        assertEquals(R.mipmap.icon_home_authenticating, shadowOf(badge.getDrawable()).getCreatedFromResId());
    }
}
