/*
 * Runs the app interactively under Robolectric. main runs this class through JUnit so that run,
 * its single test, can read commands from standard input. Each input line is split into at most
 * three words and sent to an AppDriver call. After every command the loop prints the screen, any
 * outside-app intents not yet shown and any new toasts. The counters seen and opened hold how many
 * toasts and intents have already been printed.
 */
package com.evdevex.btc;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on Robolectric, its host here, with the server replacement, and lets a person use
 * it from a terminal: click ID, type ID TEXT, back, allow or deny (a permission request), sms MOBILE
 * (the SMS with the code sent to that mobile arrives), picture (the camera, gallery or crop app
 * answers), item LIST POSITION (a tap on a list or grid row), hold LIST POSITION (a long press on
 * it), hold ID (a long press on any view), tap TEXT (a tap on the shown text, e.g. a tab: the nearest
 * clickable view holding it takes it), drag ID DY (a finger moves down, or up if
 * negative: pull to refresh, scroll to load more), swipe ID DX (sideways: a row's swipe menu; ID may
 * be a list row's view), scan TEXT (the camera sees a QR code with that text), push TYPE TEXT (a push
 * of that type for the signed-in member arrives), openpush TYPE TEXT (one is tapped), download [damaged]
 * (the system finishes the app's download), gps on|off|LNG LAT (GPS switched, or a fix there), network
 * on|off, wait SECONDS (the app's clock runs on), maker NAME (the phone's maker, e.g. Xiaomi, for the
 * screens opened after it), screen, quit. After each command it prints the screen, the dialog in
 * front, a line for each screen of another app that the app opened meanwhile and the toasts shown.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        // Failures print only as stack traces, and exit(0) follows in every case, so a failure
        // does not change the exit code.
        for (Failure f : JUnitCore.runClasses(Launcher.class).getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(0);
    }

    @Test
    public void run() throws Exception {
        AppDriver app = new AppDriver().launch();
        System.out.print(app.screen());
        // Toasts shown during launch are printed here; opened starts at 0, so intents from launch
        // appear after the first command.
        int seen = print(0), opened = 0;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        // The loop ends at end of input or a quit line; a blank line falls through to the last
        // branch and only settles.
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            // A limit of 3 keeps the spaces inside the third word, so type ID TEXT receives its
            // text whole.
            String[] w = line.trim().split(" ", 3);
            // A missing word, bad id or bad number throws here and is caught below, and the loop
            // goes on.
            try {
                // hold and gps are told apart by whether a third word exists. tap and scan take
                // the rest of the trimmed line after the command word and its space, so their text
                // may contain spaces. push builds its payload JSON from the signed-in member's id
                // and passes the text twice. download passes true when any word follows it, and
                // wait idles one second per step.
                if (w[0].equals("click")) app.click(AppDriver.id(w[1]));
                else if (w[0].equals("type")) app.type(AppDriver.id(w[1]), w.length > 2 ? w[2] : "");
                else if (w[0].equals("back")) app.back();
                else if (w[0].equals("allow") || w[0].equals("deny")) app.answerPermissions(w[0].equals("allow"));
                else if (w[0].equals("sms")) app.receiveSms("您的验证码：" + cn.smssdk.SMSSDK.issuedCode(w[1]) + "，5分钟内有效。");
                else if (w[0].equals("picture")) app.answerPicture();
                else if (w[0].equals("item")) app.clickItem(AppDriver.id(w[1]), Integer.parseInt(w[2]), false);
                else if (w[0].equals("hold") && w.length > 2) app.clickItem(AppDriver.id(w[1]), Integer.parseInt(w[2]), true);
                else if (w[0].equals("hold")) app.hold(AppDriver.id(w[1]));
                else if (w[0].equals("tap")) app.tap(line.trim().substring(4)).idle(1000);
                else if (w[0].equals("drag")) app.drag(app.find(AppDriver.id(w[1])), 0, Float.parseFloat(w[2]));
                else if (w[0].equals("swipe")) app.drag(app.find(AppDriver.id(w[1])), Float.parseFloat(w[2]), 0);
                else if (w[0].equals("scan")) app.scan(line.trim().substring(5));
                else if (w[0].equals("push") || w[0].equals("openpush")) app.push(w[0].equals("openpush"), w[2], w[2],
                        "{\"type\":\"" + w[1] + "\",\"member_id\":\"" + com.evdevex.btc.core.BApp.getInstance().getSharedPreUserUtil().getMemberid() + "\"}");
                else if (w[0].equals("download")) app.download(w.length > 1);
                else if (w[0].equals("gps") && w.length > 2) app.gps(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                else if (w[0].equals("gps")) app.gps(w[1].equals("on"));
                else if (w[0].equals("network")) app.network(w[1].equals("on"));
                else if (w[0].equals("wait")) for (int i = Integer.parseInt(w[1]); i > 0; i--) app.idle(1000);
                else if (w[0].equals("maker")) ShadowBuild.setManufacturer(w[1]);
                else app.settle();
            } catch (Throwable e) {
                // Only the error's toString is printed, not its trace.
                System.out.println(e);
            }
            System.out.print(app.screen());
            // subList from opened prints only intents added during this command.
            for (android.content.Intent i : app.outside.subList(opened, app.outside.size())) System.out.println(outside(i));
            opened = app.outside.size();
            seen = print(seen);
        }
    }

    /** A screen of another app that the app opened: its action, type, data and component, as far as it has them. */
    private static String outside(android.content.Intent i) {
        StringBuilder sb = new StringBuilder("outside:");
        // Null parts are skipped, e.g. an intent with just an action and data prints "outside:
        // ACTION DATA".
        for (Object part : new Object[]{i.getAction(), i.getType(), i.getData(), i.getComponent() == null ? null : i.getComponent().flattenToString()}) {
            if (part != null) sb.append(' ').append(part);
        }
        return sb.toString();
    }

    /** Prints the toasts shown since the first unseen one; returns how many are seen. */
    private static int print(int seen) {
        // The list holds every toast since the app started; subList from seen prints only the new
        // ones.
        java.util.List<android.widget.Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (android.widget.Toast t : toasts.subList(seen, toasts.size())) System.out.println("toast: " + AppDriver.toast(t));
        return toasts.size();
    }
}
