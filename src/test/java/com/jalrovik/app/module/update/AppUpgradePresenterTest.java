/*
 * Drives AppUpgradePresenter directly against a local CloudServer, with a View that records what
 * the presenter asks of the service. With no release published, a check asks the service to stop
 * and offers nothing. With a release published, the check's offer carries a version response. A
 * second presenter, started for that response, downloads the release, counts as checking right
 * away and reports progress up to 100.
 */
package com.jalrovik.app.module.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.remote.IServiceAIDL;

import com.valvirex.android.upgrade.UpgradeContract;
import com.jalrovik.net.manager.NetManager;
import com.jalrovik.net.util.ServerConfig;
import com.valvirex.util.JsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class AppUpgradePresenterTest {

    private CloudServer server;

    /** The service's side: whether anything was offered, and whether it was stopped. */
    private static class View implements UpgradeContract.UpgradeView {
        /**
         * stopped and progress are polled by the test's loops and may be set from another thread,
         * hence volatile.
         */
        volatile boolean stopped;
        /**
         * Any of the four offering callbacks sets it, and nothing resets it.
         */
        boolean offered;
        String versionResponse;
        volatile int progress;

        public void sendInstallBroadcast(String md5, boolean forceUpgrade, String apkPath, String releaseNote) {
            offered = true;
        }

        public void showDownloadNotification() {
            offered = true;
        }

        public void showNewVersionToast() {
            offered = true;
        }

        public void updateDownloadProgress(int progress) {
            this.progress = progress;
        }

        public void cancelDownloadNotification() {
        }

        public void sendShowDownloadBroadcast(String md5, boolean forceUpgrade, String releaseNote, String versionResponse) {
            offered = true;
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

    private static AppUpgradePresenter check(View view) throws InterruptedException {
        AppUpgradePresenter check = new AppUpgradePresenter(RuntimeEnvironment.getApplication(), view);
        check.setUpgradeOptions(true, false, AppUpdateService.START_TYPE_NORMAL);
        check.start();
        // The main looper is idled between polls so work posted to it can finish; the wait gives
        // up after about 10 s, and the callers assert stopped themselves.
        for (int i = 0; i < 1000 && !view.stopped; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return check;
    }

    @Test
    public void noNewerReleaseOffersNothing() throws Exception {
        View view = new View();
        AppUpgradePresenter check = check(view);
        assertTrue(view.stopped);
        assertFalse(view.offered);
        assertFalse(check.isChecking());
    }

    /**
     * The service's idle check stops it unless the presenter is still busy: a download is, and it
     * reports its progress up to 100.
     */
    @Test
    public void aDownloadKeepsThePresenterBusyAndReportsProgress() throws Exception {
        server.publishRelease(2, "Faster calls");
        View view = new View();
        check(view);
        View downloading = new View();
        AppUpgradePresenter download = new AppUpgradePresenter(RuntimeEnvironment.getApplication(), downloading);
        // The JSON that the first presenter broadcast is read back into a NetVersionResponse, so
        // the download targets the offered release.
        download.setVersionResponse(JsonUtils.fromJson(view.versionResponse, NetVersionResponse.class));
        download.setUpgradeOptions(false, false, AppUpdateService.START_TYPE_RESPONSE);
        download.start();
        // isChecking is read right after start, before the download can finish.
        assertTrue(download.isChecking());
        // This loop never idles the main looper, so the test expects the download to finish and
        // report 100 without it.
        for (int i = 0; i < 1000 && !downloading.stopped; i++) {
            Thread.sleep(10);
        }
        assertEquals(100, downloading.progress);
    }
}
