/*
 * Drives the settings screen's upgrade flow from start to end. Each test publishes a release on a
 * fresh CloudServer and runs the started upgrade service through AppUpdateServiceTest. It then
 * inspects or presses the dialogs the screen adds under the tags appUpgradeDownload and
 * appUpgradeInstall. setUp points the app at the server and binds NemoAppService before it builds
 * SettingActivity, and it reports that screen as the top task. A second service run, after the
 * download press, does the download. The install step ends in a started ACTION_VIEW intent for an
 * APK.
 */
package com.valvirex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.jalrovik.app.module.update.AppUpdateServiceTest;
import com.jalrovik.util.file.FileManager;
import com.valvirex.android.AppLauncher;
import com.valvirex.android.R;
import com.valvirex.android.activity.business.SettingActivity;

import java.io.File;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.CloudServer;

/**
 * The app upgrade as the settings screen shows it: the check, the download dialog, the download
 * and the install prompt, against the server replacement's releases.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpgradeTest {

    private CloudServer server;

    private SettingActivity activity;

    @Before
    public void setUp() {
        server = CloudServer.start();
        AppLauncher.pointAt(server);
        AppLauncher.bindNemoAppService();
        // setup() takes the activity through create, start and resume, so the server address and
        // the bound service must already be in place when this line runs.
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // the screen is on top, as Android would report it
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(activity, SettingActivity.class);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        // Runs the main-looper tasks queued so far, so each test starts with nothing pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private DialogFragment dialog(String tag) {
        // Returns null when no fragment has this tag, which is how the tests assert that a dialog
        // was never shown.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Presses the button of the upgrade dialog shown under this tag. */
    private void press(String tag) {
        // A dialog that never appeared makes this line throw NullPointerException, so the test
        // fails at the step that expected it.
        dialog(tag).getView().findViewById(R.id.single_button_dialog_button).performClick();
        // Idling lets the click's posted work run before the test's next service run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewerReleaseIsDownloadedAndOfferedForInstall() throws Exception {
        server.publishRelease(1000, "Faster calls");
        // Two service runs surround the download press: the first finds the release and shows the
        // download dialog, and the second does the download that leads to the install dialog.
        AppUpdateServiceTest.runStartedUpgradeService();
        press("appUpgradeDownload");
        AppUpdateServiceTest.runStartedUpgradeService();
        press("appUpgradeInstall");
        // Robolectric records started activities instead of launching them, so the install prompt
        // is checked as the intent that the install press started.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void theInstalledReleaseIsNotOffered() throws Exception {
        // A release numbered 1 must not be offered, so no download dialog is added after the
        // check.
        server.publishRelease(1, "Installed");
        AppUpdateServiceTest.runStartedUpgradeService();
        assertNull(dialog("appUpgradeDownload"));
    }

    @Test
    public void aDamagedDownloadIsNotOfferedForInstall() throws Exception {
        server.publishRelease(1000, "Faster calls");
        // The release is damaged only after publishing, so the check still offers it and the press
        // below still finds the download dialog.
        server.damageRelease();
        AppUpdateServiceTest.runStartedUpgradeService();
        press("appUpgradeDownload");
        AppUpdateServiceTest.runStartedUpgradeService();
        assertNull(dialog("appUpgradeInstall"));
        // Besides the missing install dialog, no package file named after release 1000 may stay in
        // the install directory.
        assertFalse(new File(FileManager.getInstallPackageDir(activity), "ClientApp-1000.apk").exists());
    }

    private void assertCannotBeSkipped() {
        DialogFragment download = dialog("appUpgradeDownload");
        // "Cannot be skipped" means two things: the dialog can't be cancelled, and its close
        // button is GONE.
        assertFalse(download.isCancelable());
        assertEquals(View.GONE, download.getView().findViewById(R.id.single_button_dialog_close).getVisibility());
    }

    @Test
    public void theMustUpdateMessageForcesTheUpgrade() throws Exception {
        // The first run happens before the release exists, so the later offer comes from the
        // message sent to the activity's messenger and then handled when the looper idles.
        AppUpdateServiceTest.runStartedUpgradeService();
        server.publishRelease(1000, "Required");
        ((BaseMobileActivity) activity).getMessenger().send(Message.obtain(null, 1007));
        shadowOf(Looper.getMainLooper()).idle();
        AppUpdateServiceTest.runStartedUpgradeService();
        assertCannotBeSkipped();
    }

    @Test
    public void aReleaseTheServerRequiresCannotBeSkipped() throws Exception {
        server.publishRelease(1000, "Required");
        server.requireRelease();
        // With the server requiring the release, one service run must already show the dialog as
        // unskippable.
        AppUpdateServiceTest.runStartedUpgradeService();
        assertCannotBeSkipped();
    }
}
