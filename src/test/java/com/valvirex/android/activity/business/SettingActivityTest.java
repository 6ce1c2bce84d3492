/*
 * Drives the settings screen under Robolectric against a locally started CloudServer, with
 * NemoAppService bound through AppLauncher before the activity is built. Each test presses a row
 * with click(), which flushes the main looper and returns the next activity the screen started,
 * then checks that intent's target class and extras; a row that first opens a two-button dialog is
 * answered with confirm(). Tests that wait on background work poll the server's recorded log
 * uploads or the API security key, idling the main looper on each bounded try. tearDown removes
 * stored login data and clears the security key so the next test starts logged out.
 */
package com.valvirex.android.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.widget.EditText;

import com.jalrovik.app.module.update.AppUpdateServiceTest;
import com.jalrovik.net.manager.ApiManager;
import com.jalrovik.net.manager.NetManager;
import com.valvirex.android.AppLauncher;
import com.valvirex.android.R;
import com.valvirex.android.activity.business.actions.WebBusinessActivity;
import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.rest.model.LoginParams;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.CloudServer;

/**
 * The settings screen's rows, its logo gesture and its version row, against the server
 * replacement, with NemoAppService bound as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Started fresh in setUp and stopped in tearDown; every page URL the tests expect is built
     * from its port.
     */
    private CloudServer server;

    /**
     * Reassigned by the logged-in hotline test, so the helpers act on whichever screen is current.
     */
    private SettingActivity activity;

    @Before
    public void setUp() {
        // The server must run and the app must point at it before the service is bound and the
        // activity is built, so the screen's first requests reach this server.
        server = CloudServer.start();
        AppLauncher.pointAt(server);
        AppLauncher.bindNemoAppService();
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Runs the work posted during creation and resume, so views and any early results are
        // settled before a test touches them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Login rows and the ApiManager singleton's security key outlive the activity, so without
        // this a later test would begin logged in.
        new DatabaseAccessor().deleteLoginData();
        ApiManager.getInstance().setSecurityKey(null);
        server.stop();
    }

    /**
     * performClick runs synchronously, idling then runs what the click posted, and
     * getNextStartedActivity pops the oldest unread started intent, or null if none, so each call
     * consumes one.
     */
    private Intent click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Presses the primary button of the two-button dialog the screen shows under this tag. */
    private void confirm(String tag) {
        // The cast fails if no fragment has this tag; the dialog must have been shown by an
        // earlier click whose looper idle committed the fragment transaction.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        dialog.getView().findViewById(R.id.double_button_dialog_primary).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String page(String path) {
        // Loopback host and the server's port, so expected URLs match only if the app builds its
        // links from the server AppLauncher.pointAt set.
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    private Map<String, List<String>> awaitLogUpload() throws InterruptedException {
        // Up to 500 tries of 20 ms, about ten seconds, idling the main looper each round so the
        // upload's callbacks can run; the map comes back even if still empty, so a timeout shows
        // up in the caller's assertion.
        for (int i = 0; i < 500 && server.getLogUploads().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return server.getLogUploads();
    }

    /**
     * Rows backed by server pages go to WebPageActivity with the server URL as an extra, while the
     * FAQ row goes to WebBusinessActivity with a fixed constant.
     */
    @Test
    public void pageRowsOpenTheServersPages() {
        Intent newFeatures = click(R.id.layout_newfeature);
        assertEquals(WebPageActivity.class.getName(), newFeatures.getComponent().getClassName());
        assertEquals(page("/page/newFeature"), newFeatures.getStringExtra("webpageactivity.key.url"));
        Intent faq = click(R.id.action_item_faq);
        assertEquals(WebBusinessActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals(SettingActivity.USER_GUIDE_URL, faq.getStringExtra("web_business_url"));
        assertEquals(page("/page/serviceLicense"),
                click(R.id.settting_service_lisence).getStringExtra("webpageactivity.key.url"));
        assertEquals(page("/page/privacyPolicy"),
                click(R.id.setting_service_privacy).getStringExtra("webpageactivity.key.url"));
    }

    @Test
    public void hotlineDialsTheServiceNumber() {
        // The row only opens the dialog tagged "Call HotLine"; the call intent is started by its
        // primary button, hence the read after confirm.
        click(R.id.layout_service_phone);
        confirm("Call HotLine");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel://01055500100", dial.getData().toString());
    }

    @Test
    public void hotlineDialsForALoggedInUserWhoseServerNamesNoNumber() throws Exception {
        // openSettings logs a user in by phone and returns a new settings screen; the field is
        // replaced before reusing the guest test body, which expects the same service number.
        activity = (SettingActivity) AppLauncher.openSettings(server, "+86-13800000031");
        assertNotNull(NetManager.getServerConfig());
        hotlineDialsTheServiceNumber();
    }

    @Test
    public void videoServiceCallsTheServiceCenter() throws Exception {
        activity.getAIDLService().updateLogin(new LoginParams("guest", null, "phone", "model", "15", "sn", 2));
        // Waits up to 500 × 20 ms for the security key the guest login sets, before the video row
        // is pressed.
        for (int i = 0; i < 500 && ApiManager.getSecurityKey() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Camera and audio are granted up front so the call path does not stop at a permission
        // request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        click(R.id.layout_service_vidoe);
        confirm("Call Video");
        // The call screen starts after asynchronous work, so the intent is awaited with a 10000
        // timeout rather than read at once.
        Intent call = AppLauncher.awaitNextStartedActivity(10000);
        assertEquals(JalrovikCallActivity.class.getName(), call.getComponent().getClassName());
    }

    @Test
    public void feedbackIsSentWithTheLogs() throws Exception {
        // AppLauncher.start builds the activity named by the intent the feedback row started.
        FeedbackActivity feedback = (FeedbackActivity) AppLauncher.start(click(R.id.setting_layout_feedback));
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("No sound");
        feedback.findViewById(R.id.feedback_submit).performClick();
        Map<String, List<String>> uploads = awaitLogUpload();
        // The upload's name ends with an underscore and the typed text, so "No sound" must appear
        // as its suffix.
        assertTrue(uploads.keySet().iterator().next().endsWith("_No sound"));
        // After the upload the feedback screen is given up to 100 × 20 ms to finish.
        for (int i = 0; i < 100 && !feedback.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void holdingTheLogoFiveSecondsUploadsTheLogs() throws Exception {
        // Seeds a log file under the cache's logs folder so the upload can be shown to include
        // files already on disk.
        File logs = new File(activity.getCacheDir(), "logs");
        logs.mkdirs();
        try (Writer log = new FileWriter(new File(logs, "earlier.log"))) {
            log.write("I/Valvirex: earlier\n");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        assertTrue(activity.findViewById(R.id.nemo_logo).isShown());
        activity.findViewById(R.id.nemo_logo).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Real wall time of 5.1 s passes between the down and up events, just over the five-second
        // hold.
        Thread.sleep(5100);
        activity.findViewById(R.id.nemo_logo).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Map.Entry<String, List<String>> upload = awaitLogUpload().entrySet().iterator().next();
        // Key names the upload; value lists the file names it carried.
        assertTrue(upload.getKey().startsWith("Android_feedback_"));
        assertTrue(upload.getValue().contains("earlier.log"));
    }

    @Test
    public void versionRowSaysNewestWhenTheServerHasNothingNewer() throws Exception {
        // Run before and after the click, so any upgrade service started by the screen's launch
        // and by the row press runs, then two seconds of looper time let the result toast post.
        AppUpdateServiceTest.runStartedUpgradeService();
        click(R.id.setting_version_layout);
        AppUpdateServiceTest.runStartedUpgradeService();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(activity.getString(R.string.string_version_newest), ShadowToast.getTextOfLatestToast());
    }
}
