package com.jalrovik.app.module.update;

import app.remote.IServiceAIDL;

/**
 * The app upgrade's view (the service that shows notifications and sends the dialog broadcasts)
 * and presenter (version check and APK download).
 */
public interface UpgradeContract {

    interface UpgradeView {

        void sendInstallBroadcast(String apkFileMD5, boolean forceUpgrade, String apkFilePath, String releaseNote);

        void showDownloadNotification();

        void showNewVersionToast();

        void updateDownloadProgress(int progress);

        void cancelDownloadNotification();

        void sendShowDownloadBroadcast(String apkFileMd5, boolean forceUpgrade, String releaseNote, String versionResponse);

        IServiceAIDL getNemoService();

        void stopUpgradeService();
    }

    interface UpgradePresenter {

        void setUpgradeOptions(boolean forceAlert, boolean forceUpgrade, int startType);

        void setVersionResponse(NetVersionResponse response);

        void checkVersion();

        boolean isChecking();

        void downloadApk();

        void start();
    }
}
