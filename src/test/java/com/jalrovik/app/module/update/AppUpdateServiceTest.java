/*
 * Runs the app update flow against a local CloudServer. AppUpgradeHelper starts AppUpdateService,
 * and the test drives that service on the main looper until it stops itself, then reads the
 * broadcasts it sent. The first run offers a published release. The version response from that
 * offer goes back into a second start, which downloads the file and broadcasts it for install with
 * a matching MD5. Each test starts a new server and resets NetManager, so the clients are built
 * for that server's port.
 */
package com.jalrovik.app.module.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jalrovik.net.manager.NetManager;
import com.jalrovik.net.util.ServerConfig;
import com.jalrovik.util.file.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private CloudServer server;

    @Before
    public void setUp() {
        server = CloudServer.start();
        // The address and the mix-server port together point the REST clients at the local server;
        // reset makes NetManager drop clients built for an earlier address.
        ServerConfig.setServerAddress("127.0.0.1");
        ServerConfig.setMixServer(String.valueOf(server.getPort()));
        NetManager.reset();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs the AppUpdateService that AppUpgradeHelper started last, with the main looper (what
     * Android would do), until it stops itself, and half a second more: a download stops it when
     * the last byte is read, before the file's MD5 is checked. The screens' receivers get its
     * broadcasts.
     */
    public static void runStartedUpgradeService() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Started services are taken from the shadow's queue in order, skipping those that are not
        // AppUpdateService.
        Intent started = shadowOf(app).getNextStartedService();
        while (!AppUpdateService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        // create runs onCreate; the idle lets whatever it posted to the main looper run before the
        // start command arrives.
        ServiceController<AppUpdateService> service = Robolectric.buildService(AppUpdateService.class, started).create();
        shadowOf(Looper.getMainLooper()).idle();
        service.startCommand(0, 1);
        try {
            // The loop gives up after 1000 polls of about 10 ms each, about 10 s. Once the service
            // has stopped itself, after grows with each poll and ends the loop at 50, about half a
            // second later.
            for (int i = 0, after = 0; i < 1000 && after < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
                after += shadowOf(service.get()).isStoppedBySelf() ? 1 : 0;
            }
        } finally {
            // Destroying in finally releases the service even when the wait is interrupted.
            service.destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Intent run(String action) throws InterruptedException {
        runStartedUpgradeService();
        // The first broadcast with the action is returned; if none was sent, an AssertionError
        // names the action.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("no " + action);
    }

    @Test
    public void aNewerReleaseIsOfferedThenDownloadedForInstall() throws Exception {
        server.publishRelease(2, "Faster calls");
        AppUpgradeHelper.startUpgradeService(app, false, true, AppUpdateService.START_TYPE_NORMAL, null);
        Intent offer = run(AppUpdateService.ACTION_DOWNLOAD_ALERT_DIALOG);
        assertEquals("Faster calls", offer.getStringExtra(AppUpdateService.EXTRA_UPGRADE_CONTENT));
        assertEquals(app.getPackageName(), offer.getPackage());
        // The offer run alone must leave no update service running before the answer starts a new
        // one.
        assertFalse(AppUpgradeHelper.isServiceRunning());

        // the download dialog's answer: the same version, downloaded this time
        AppUpgradeHelper.startUpgradeService(app, false, false, AppUpdateService.START_TYPE_RESPONSE,
                offer.getStringExtra(AppUpdateService.EXTRA_VERSION_RESPONSE));
        Intent install = run(AppUpdateService.ACTION_INSTALL_ALERT_DIALOG);
        String md5 = offer.getStringExtra(AppUpdateService.EXTRA_APK_FILE_MD5);
        assertEquals(md5, install.getStringExtra(AppUpdateService.EXTRA_APK_FILE_MD5));
        assertTrue(FileUtils.isValidateFile(md5, install.getStringExtra(AppUpdateService.EXTRA_APK_FILE_PATH)));
    }
}
