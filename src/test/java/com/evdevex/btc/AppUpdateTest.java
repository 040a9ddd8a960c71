/*
 * Drives the app-update flow end to end against the in-process AppServer. setUp publishes version
 * 2.0, built from the installed apk's bytes. acceptUpdate signs in and accepts the offer, and
 * AppDriver.download then completes the transfer or damages it. installFromDialog confirms the
 * install and returns the file handed to the installer. The full-apk case compares that file with
 * newApk. The patch case first publishes a bsdiff patch, so the app must rebuild the same bytes
 * from the installed apk. The damaged case expects the checksum failure dialog instead of an
 * install offer.
 */
package com.evdevex.btc;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evdevex.btc.core.Settings.View.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import server.AppServer;
import utils.PhoneInformationUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App update (issue 11 job 1): the offered apk or patch is downloaded, checked, patched and offered for install. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    private AppDriver app;
    private byte[] newApk;

    /** Version 2.0 on the server: the installed apk (1.0) with a byte changed and some added. */
    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        byte[] installed = Files.readAllBytes(Paths.get(PhoneInformationUtil.getInstance().getAppPath()));
        // Copying to a longer length pads 64 zero bytes, which the next line overwrites with 7;
        // for an installed apk of N bytes, newApk has N+64 bytes with bytes N to N+63 equal to 7.
        newApk = Arrays.copyOf(installed, installed.length + 64);
        Arrays.fill(newApk, installed.length, newApk.length, (byte) 7);
        // Flipping the low bit of byte 100 also puts a change inside the original range, so a
        // patch must carry an edit and not only an appended tail.
        newApk[100] ^= 1;
        AppServer.state().setLatestVersion(2, "2.0", newApk, "修复问题", false);
    }

    /** Settings' version check offers 2.0 and the person takes it: the download service starts. */
    private void acceptUpdate() {
        app.signIn("13800000011", "abc123").start(SettingsActivity.class).click(R.id.ll_version_update);
        assertTrue(app.dialog(), app.dialog().contains("BTC有新版本:2.0"));
        app.click(R.id.bt_uiot_positive);
    }

    /** The "apkInstall" dialog of the screen in front, then the file of the installer it opens. */
    private Path installFromDialog() {
        assertTrue(app.dialog(), app.dialog().contains("下载完成\n  tv_uiot_tips: BTC下载成功,是否立即安装"));
        app.click(R.id.bt_uiot_positive);
        // The installer intent is taken as the last intent the app sent outside, so it must be
        // sent after any others.
        Intent installer = app.outside.get(app.outside.size() - 1);
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The intent's data path is read as a local file, so the test can compare the bytes
        // offered for install.
        return Paths.get(installer.getData().getPath());
    }

    @Test
    public void theNewApkIsDownloadedCheckedAndOfferedForInstall() throws Exception {
        acceptUpdate();
        app.download(false);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification must be the download result, with an exact title.
        assertEquals("BTC下载成功", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());
        Path apk = installFromDialog();
        // The apk is saved under a fixed folder, with the version name 2.0 in its file name.
        assertTrue(apk.toString().endsWith("/YGK/BluePath/Download/BTC_For_Android2.0.apk"));
        assertArrayEquals(newApk, Files.readAllBytes(apk));
    }

    @Test
    public void aPatchIsDownloadedAndAppliedToTheInstalledApk() throws Exception {
        // neu holds the target bytes; patch stays empty until bsdiff writes it.
        Path neu = Files.write(Files.createTempFile("new", ".apk"), newApk), patch = Files.createTempFile("app", ".patch");
        String installedApk = PhoneInformationUtil.getInstance().getAppPath();
        // Runs the external bsdiff tool, which must be on the PATH of the machine running this;
        // its arguments are the old file, the new file and the patch, and exit code 0 means the
        // patch was written.
        assertEquals(0, new ProcessBuilder("bsdiff", installedApk, neu.toString(), patch.toString()).inheritIO().start().waitFor());
        // The patch is keyed by 1, the installed version according to setUp's comment, so the
        // server can offer the patch to this app.
        AppServer.state().setPatch(1, Files.readAllBytes(patch));
        acceptUpdate();
        app.download(false);
        Path made = installFromDialog();
        // A .patch file beside the rebuilt apk, with the same name, shows the patch route was
        // taken rather than a full download.
        assertTrue(Files.exists(Paths.get(made.toString().replace(".apk", ".patch"))));
        // Byte equality proves that applying the patch to the installed apk produced exactly
        // version 2.0.
        assertArrayEquals(newApk, Files.readAllBytes(made));
    }

    @Test
    public void aDamagedDownloadFailsItsMd5Check() {
        acceptUpdate();
        // With download(true) the failed check replaces the install dialog, so installFromDialog
        // is not called.
        app.download(true);
        assertTrue(app.dialog(), app.dialog().contains("BTC下载失败,文件校验失败"));
    }
}
