/*
 * Covers the work MainActivity starts beside its tabs: the update check with its download through
 * UpdateService, fetching splash images into external storage, and checking a saved account
 * against the server. Downloaded bytes are compared with the seed files that seedFile reads. Most
 * steps run on other threads, so the tests poll with waitFor. Started activities and services are
 * taken from the application's shadow, which hands each one out only once.
 */
package com.net.sordy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.net.sordy.activity.UpdateService;
import com.net.sordy.utils.DBUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What the start does besides the tabs: update, splash images, saved account check. */
public class StartJobsTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        launch();
        // The update check answers after launch, so the dialog is awaited. Its message carries the
        // new version and its description.
        waitFor("update dialog", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版本1.1：修复若干问题，购物更流畅", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the click's queued work on the main looper so that the service start is recorded.
        shadowOf(Looper.getMainLooper()).idle();

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        assertEquals("http://app.example:10101/gouwuapp-1.1.apk", service.getStringExtra("url"));
        // The service is built and started by hand with the recorded intent. startCommand
        // downloads the package and then starts the installer.
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        Intent installer = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The package lands under external storage and must match the seed file byte for byte.
        File apk = new File(installer.getData().getPath());
        assertTrue(apk.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
        assertArrayEquals(seedFile("gouwuapp-1.1.apk"), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void failedDownloadStartsNoInstaller() throws Exception {
        // The server has no file at this URL, so it answers 404.
        Intent intent = new Intent(app, UpdateService.class).putExtra("url", "http://app.example:10101/missing-1.1.apk");
        final UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1).get();
        // The service stops itself after the failed download. Only after that do the checks for no
        // installer and no left-over file mean anything.
        waitFor("service stopped", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(service).isStoppedBySelf();
            }
        });
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/update/missing-1.1.apk").exists());
    }

    /** The splash images, and a good saved account: it stays saved. */
    @Test
    public void splashImagesAreSavedAndAGoodAccountStays() throws Exception {
        signIn("13800000002", "vip12345");
        final File[] splash = new File[3];
        for (int i = 0; i < 3; i++) {
            // The images are saved as 1.jpg to 3.jpg under the package's folder in external
            // storage, and none may exist before launch.
            splash[i] = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/" + (i + 1) + ".jpg");
            assertFalse(splash[i].exists());
        }
        launch();
        waitFor("splash images", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (int i = 0; i < 3; i++) {
                    // Each saved file must exist and match splash_1.png to splash_3.png from the
                    // seed folder byte for byte.
                    if (!splash[i].exists() || !Arrays.equals(seedFile("img/splash_" + (i + 1) + ".png"), Files.readAllBytes(splash[i].toPath()))) {
                        return false;
                    }
                }
                return true;
            }
        });
        // the account check was asked before the splash list, whose images have all arrived since
        idleFor(300);
        assertNotNull(DBUtils.getUserInfo());
        // Neither logout toast may have been shown at any point.
        assertFalse(ShadowToast.showedToast("账号被禁用了，请联系管理员"));
        assertFalse(ShadowToast.showedToast("账号被修改了，请重新登录"));
    }

    @Test
    public void disabledOrChangedSavedAccountIsLoggedOut() {
        // The server refuses this account as disabled, and the app logs out with the disabled
        // toast.
        signIn("13800000003", "off12345");
        launch();
        waitForToastShown("账号被禁用了，请联系管理员");
        assertNull(DBUtils.getUserInfo());

        // A saved password the server no longer accepts gives the changed-account toast. This
        // second launch runs in the same test, after the first logout.
        signIn("13800000001", "old-password");
        launch();
        waitForToastShown("账号被修改了，请重新登录");
        assertNull(DBUtils.getUserInfo());
    }

    /** The mine tab toasts "请先登录" right after a logout, so the toast looked for may not be the latest. */
    private void waitForToastShown(final String text) {
        waitFor("toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    private Intent nextStartedActivity() {
        final Intent[] started = new Intent[1];
        waitFor("started activity", new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so the poll that finds it
                // keeps it in the array.
                started[0] = shadowOf(app).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    private static byte[] seedFile(String name) throws Exception {
        // The path is relative to the working directory.
        return Files.readAllBytes(new File("stubs/seed", name).toPath());
    }
}
