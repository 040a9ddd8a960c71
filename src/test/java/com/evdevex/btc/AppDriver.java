package com.evdevex.btc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.AppServer;
import utils.Inf;
import utils.PostRequestPoolUtil;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app under Robolectric as the system would: starts activities that the app starts,
 * finishes and resumes them, delivers results, and waits for the app's posts to the server
 * replacement. The launcher and the tests share it.
 */
public class AppDriver {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    public AppDriver() {
        int port = Integer.getInteger("server.port", AppServer.PORT);
        try {
            AppServer.start(port);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        Inf.APP_URL_HEAD = Inf.APP_URL_HEAD.replace(":" + AppServer.PORT + "/", ":" + port + "/");
        // static state outlives one test in Robolectric's sandbox: each test starts afresh
        AppServer.reset();
        cn.smssdk.SMSSDK.unregisterAllEventHandler();
        com.alipay.sdk.app.PayTask.answerPaid(false);
        com.unionpay.UPPayAssistEx.answerPaid(false);
        utils.UIOperateTools.getInstance().getTipsMap().clear();
        PostRequestPoolUtil.getInstance().removeAllRequest();
        PostRequestPoolUtil.getInstance().isRunning = false;
    }

    /** Starts the manifest's launcher activity. */
    public AppDriver launch() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        return start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg));
    }

    /** A member the server knows, signed in through LoginActivity as a person would; ends on MainActivity. */
    public AppDriver signIn(String mobile, String password) {
        AppServer.state().addMember(mobile, "张三", password);
        start(com.evdevex.btc.core.Main.View.MainActivity.class); // signed out, it opens LoginActivity
        until(() -> top() instanceof com.evdevex.btc.member.Login.View.LoginActivity
                && !com.evdevex.btc.core.BApp.getInstance().getSharedPreUtil().getDeviceToken().isEmpty());
        type(R.id.et_name, mobile).type(R.id.et_password, password).click(R.id.bt_login);
        return until(() -> top() instanceof com.evdevex.btc.core.Main.View.MainActivity);
    }

    public AppDriver start(Class<? extends Activity> cls) {
        return start(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    @SuppressWarnings("unchecked")
    public AppDriver start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
            stack.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return settle();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> cls) {
        if (!cls.isInstance(top())) throw new AssertionError("on " + describe() + ", not " + cls.getSimpleName());
        return (T) top();
    }

    /** Runs the main looper until the app is idle: no post running, no screen to start or close. */
    public AppDriver settle() {
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            tick();
            boolean moved = follow();
            if (moved || PostRequestPoolUtil.getInstance().isRunning) {
                quiet = 0;
            } else {
                quiet++;
            }
            sleep(20);
        }
        return this;
    }

    /** Waits, running the main looper, until the condition holds. */
    public AppDriver until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out on " + screen() + "toast: " + toast());
            tick();
            follow();
            sleep(20);
        }
        return this;
    }

    /** The app's clock moves on as a device's would while the driver waits. */
    private static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }

    private boolean follow() {
        if (stack.isEmpty()) return false;
        Activity top = top();
        ShadowActivity st = shadowOf(top);
        Intent next = st.getNextStartedActivity();
        if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            start(next);
            return true;
        }
        if (top.isFinishing()) {
            ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
            done.pause().stop().destroy();
            if (!stack.isEmpty()) {
                Activity below = top();
                try {
                    shadowOf(below).receiveResult(done.getIntent(), st.getResultCode(), st.getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started without a request code: nothing to hand back
                }
                stack.get(stack.size() - 1).restart().resume();
            }
            return true;
        }
        return false;
    }

    public AppDriver click(int id) {
        View v = find(id);
        if (v == null) throw new AssertionError("no view " + name(id) + " on " + describe());
        v.performClick();
        return settle();
    }

    public AppDriver type(int id, String text) {
        ((TextView) find(id)).setText(text);
        return settle();
    }

    /** Answers the screen's last permission request as the person would: all granted, or all refused. */
    public AppDriver answerPermissions(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(request.requestedPermissions);
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return settle();
    }

    public AppDriver back() {
        top().onBackPressed();
        return settle();
    }

    /** A view of the dialog in front, else of the screen. */
    public View find(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d.getWindow() != null) {
            View v = d.getWindow().getDecorView().findViewById(id);
            if (v != null) return v;
        }
        return top() == null ? null : top().findViewById(id);
    }

    public String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        if (t.getView() == null) return ShadowToast.getTextOfLatestToast();
        StringBuilder sb = new StringBuilder();
        texts(t.getView(), sb);
        return sb.toString().trim();
    }

    /** The dialog in front, its texts, or "" when none is showing. */
    public String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing() || d.getWindow() == null) return "";
        StringBuilder sb = new StringBuilder();
        texts(d.getWindow().getDecorView(), sb);
        return sb.toString().trim();
    }

    public String screen() {
        StringBuilder sb = new StringBuilder(describe()).append('\n');
        if (top() != null) texts(top().getWindow().getDecorView(), sb);
        String d = dialog();
        if (!d.isEmpty()) sb.append("dialog:\n").append(d).append('\n');
        return sb.toString();
    }

    private String describe() {
        return top() == null ? "(no screen)" : top().getClass().getSimpleName();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append("  ").append(name(v.getId())).append(": ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    public static String name(int id) {
        if (id == View.NO_ID) return "-";
        try {
            return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return String.valueOf(id);
        }
    }

    public static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.evdevex.btc");
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
