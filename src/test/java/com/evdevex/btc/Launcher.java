package com.evdevex.btc;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Starts the app on Robolectric, its host here, with the server replacement, and lets a person use
 * it from a terminal: click ID, type ID TEXT, back, allow or deny (a permission request), screen, quit.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        for (Failure f : JUnitCore.runClasses(Launcher.class).getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(0);
    }

    @Test
    public void run() throws Exception {
        AppDriver app = new AppDriver().launch();
        System.out.print(app.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            String[] w = line.trim().split(" ", 3);
            try {
                if (w[0].equals("click")) app.click(AppDriver.id(w[1]));
                else if (w[0].equals("type")) app.type(AppDriver.id(w[1]), w.length > 2 ? w[2] : "");
                else if (w[0].equals("back")) app.back();
                else if (w[0].equals("allow") || w[0].equals("deny")) app.answerPermissions(w[0].equals("allow"));
                else app.settle();
            } catch (Throwable e) {
                System.out.println(e);
            }
            System.out.print(app.screen());
            String toast = app.toast();
            if (toast != null) System.out.println("toast: " + toast);
        }
    }
}
