/*
 * A singleton manages a "contact" directory under the app's internal files dir, and the two
 * interfaces split the upgrade flow. UpgradeView sends install and download broadcasts, drives
 * notifications and progress, and owns the service. UpgradePresenter takes options and a version
 * response, then checks the version and downloads the apk.
 */
package com.valvirex.android.upgrade;

import android.log.L;

import com.valvirex.android.activity.MobileApplication;
import com.jalrovik.app.module.update.NetVersionResponse;

import app.remote.IServiceAIDL;

import java.io.File;

/**
 * The app upgrade's two sides (the service that shows it, the presenter that checks and
 * downloads), and where downloaded data is unpacked: the enterprise contacts archive goes to its
 * own directory.
 */
public class UpgradeContract {

    private static final String TAG = "UpgradeContract";

    private static final UpgradeContract INSTANCE = new UpgradeContract();

    private UpgradeContract() {
    }

    public static UpgradeContract getInstance() {
        return INSTANCE;
    }

    public File getContactDir() {
        File dir = new File(MobileApplication.getContext().getFilesDir(), "contact");
        // mkdirs runs only when the directory is absent, and a failure is only logged: the File is
        // still returned, so callers may get a directory that does not exist.
        if (!dir.exists() && !dir.mkdirs()) {
            L.w(TAG, "could not make " + dir);
        }
        return dir;
    }

    public void clearContactDir() {
        File[] files = getContactDir().listFiles();
        // listFiles gives null when the directory is missing or can't be read.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only direct children are deleted, so a non-empty subdirectory fails to delete, is
            // logged and stays.
            if (!file.delete()) {
                L.w(TAG, "could not delete " + file);
            }
        }
    }

    public interface UpgradeView {

        void sendInstallBroadcast(String apkFileMD5, boolean forceUpgrade, String apkFilePath, String releaseNote);

        void sendShowDownloadBroadcast(String apkFileMd5, boolean forceUpgrade, String releaseNote, String versionResponse);

        void showDownloadNotification();

        void showNewVersionToast();

        void updateDownloadProgress(int progress);

        void cancelDownloadNotification();

        IServiceAIDL getNemoService();

        void stopUpgradeService();
    }

    public interface UpgradePresenter {

        void setUpgradeOptions(boolean forceAlert, boolean forceUpgrade, int startType);

        void setVersionResponse(NetVersionResponse response);

        void start();

        void checkVersion();

        boolean isChecking();

        void downloadApk();
    }
}
