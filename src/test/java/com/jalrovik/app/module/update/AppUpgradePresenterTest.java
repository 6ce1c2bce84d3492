package com.jalrovik.app.module.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.remote.IServiceAIDL;

import com.valvirex.android.upgrade.UpgradeContract;

import com.jalrovik.net.manager.NetManager;
import com.jalrovik.net.util.ServerConfig;
import com.jalrovik.util.file.FileUtils;
import com.valvirex.util.JsonUtils;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class AppUpgradePresenterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private CloudServer server;

    /** The service's side: what the presenter asks it to show or send. */
    private static class View implements UpgradeContract.UpgradeView {
        volatile boolean stopped;
        String md5;
        String releaseNote;
        String versionResponse;
        String apkPath;

        public void sendInstallBroadcast(String md5, boolean forceUpgrade, String apkPath, String releaseNote) {
            this.md5 = md5;
            this.apkPath = apkPath;
        }

        public void showDownloadNotification() {
        }

        public void showNewVersionToast() {
        }

        public void updateDownloadProgress(int progress) {
        }

        public void cancelDownloadNotification() {
        }

        public void sendShowDownloadBroadcast(String md5, boolean forceUpgrade, String releaseNote, String versionResponse) {
            this.md5 = md5;
            this.releaseNote = releaseNote;
            this.versionResponse = versionResponse;
        }

        public IServiceAIDL getNemoService() {
            return null;
        }

        public void stopUpgradeService() {
            stopped = true;
        }
    }

    @Before
    public void setUp() {
        server = CloudServer.start();
        ServerConfig.setServerAddress("127.0.0.1");
        ServerConfig.setMixServer(String.valueOf(server.getPort()));
        NetManager.reset();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the presenter and waits until it has stopped the service with its answer out. */
    private static View run(AppUpgradePresenter presenter, View view) throws InterruptedException {
        presenter.start();
        for (int i = 0; i < 1000 && (!view.stopped || view.md5 == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return view;
    }

    @Test
    public void aNewerReleaseIsOfferedThenDownloadedForInstall() throws Exception {
        server.publishRelease(1, "Faster calls");
        View offer = new View();
        AppUpgradePresenter check = new AppUpgradePresenter(context, offer);
        check.setUpgradeOptions(true, false, AppUpdateService.START_TYPE_NORMAL);
        run(check, offer);
        assertEquals("Faster calls", offer.releaseNote);

        // the download dialog hands the same answer back to a new start of the service
        View install = new View();
        AppUpgradePresenter download = new AppUpgradePresenter(context, install);
        download.setUpgradeOptions(false, false, AppUpdateService.START_TYPE_RESPONSE);
        download.setVersionResponse(JsonUtils.fromJson(offer.versionResponse, NetVersionResponse.class));
        run(download, install);
        assertEquals(offer.md5, install.md5);
        assertTrue(new File(install.apkPath).getName().endsWith(".apk"));
        assertTrue(FileUtils.isValidateFile(offer.md5, install.apkPath));
    }

    @Test
    public void noNewerReleaseOffersNothing() throws Exception {
        View view = new View();
        AppUpgradePresenter check = new AppUpgradePresenter(context, view);
        check.setUpgradeOptions(true, false, AppUpdateService.START_TYPE_NORMAL);
        check.start();
        for (int i = 0; i < 1000 && !view.stopped; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(view.stopped);
        assertNull(view.versionResponse);
        assertFalse(check.isChecking());
    }
}
