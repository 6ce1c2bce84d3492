/*
 * Runs one app-upgrade pass as an Android service. Each start command reads the upgrade options
 * from the intent, hands them to an AppUpgradePresenter, and has it either check the server or
 * download directly. The service is also the presenter's view, so the presenter drives
 * notifications, toasts, in-app broadcasts and the service's own shutdown through the callbacks
 * below. On creation the service binds to NemoAppService so the presenter can read the user
 * profile and report version state. A static running flag, set in onCreate and cleared in
 * onDestroy, lets callers avoid starting a second pass.
 */
package com.jalrovik.app.module.update;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.log.L;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import app.remote.IServiceAIDL;

import com.valvirex.android.upgrade.UpgradeContract;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.service.NemoAppService;
import com.valvirex.util.JsonUtils;
import com.valvirex.rflink.R;
import com.jalrovik.app.notification.NotificationChannels;
import com.jalrovik.common.widget.toast.ToastUtils;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class AppUpdateService extends Service implements UpgradeContract.UpgradeView {

    private static final String TAG = "AppUpdateService";

    /**
     * A normal start asks the server for version info before deciding anything.
     */
    public static final int START_TYPE_NORMAL = 0;
    /**
     * A response start skips the server check and downloads from a version response passed in the
     * intent, provided that response parses.
     */
    public static final int START_TYPE_RESPONSE = 1;


    public static final String EXTRA_FORCE_ALERT = "forceAlert";
    public static final String EXTRA_FORCE_UPGRADE = "forceUpgrade";
    public static final String EXTRA_APK_FILE_MD5 = "apkFileMD5";
    public static final String EXTRA_APK_FILE_PATH = "apkFilePath";
    public static final String EXTRA_UPGRADE_CONTENT = "upgradeContent";

    public static final String EXTRA_START_TYPE = "startType";
    /**
     * The extra holds a NetVersionResponse as JSON. handleIntent reads it only for
     * START_TYPE_RESPONSE, and sendShowDownloadBroadcast writes it under the same key.
     */
    public static final String EXTRA_VERSION_RESPONSE = "versionResponse";

    /**
     * Both actions are sent only to this app's package and require the app broadcast permission,
     * so only in-app receivers get them.
     */
    public static final String ACTION_INSTALL_ALERT_DIALOG = "com.jalrovik.app.ACTION_APP_UPGRADE_INSTALL_ALERT_DIALOG";
    public static final String ACTION_DOWNLOAD_ALERT_DIALOG = "com.jalrovik.app.ACTION_APP_UPGRADE_DOWNLOAD_ALERT_DIALOG";

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    private static final int NOTIFICATION_ID = 0x00050000;

    /**
     * The flag is static, so AppUpgradeHelper can read it without binding. It describes only the
     * current process.
     */
    private static boolean running = false;

    private boolean forceAlert = false;
    private boolean forceUpgrade = false;
    private int startType = START_TYPE_NORMAL;

    private IServiceAIDL nemoService = null;

    private AppUpgradePresenter presenter;

    public static boolean isRunning() {
        L.i(TAG, "get app update service state:" + running);
        return running;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding hands out a bare Binder with no methods of its own, so a bound client gets only
        // the binding's effect on the service lifetime, not an interface to the service.
        return new Binder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        L.i(TAG, "onCreate");
        // The presenter is created here, before any start command arrives, because onStartCommand
        // uses it straight away. This service is passed as both the context and the view.
        presenter = new AppUpgradePresenter(this, this);
        Intent explicitServiceIntent = new Intent(this, NemoAppService.class);
        // The bind completes asynchronously, so nemoService stays null until onServiceConnected
        // runs. Presenter calls made before then see no remote service.
        bindService(new Intent(IntentActions.Service.createExplicitFromImplicitIntent(this, explicitServiceIntent)), serviceConnection, Context.BIND_AUTO_CREATE);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            L.i(TAG, "bind service success!");
            nemoService = IServiceAIDL.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            nemoService = null;
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // This must run after handleIntent, because handleIntent can downgrade a response start to
        // a normal check when the response is missing.
        presenter.setUpgradeOptions(forceAlert, forceUpgrade, startType);
        presenter.start();
        // Each start command schedules its own idle check, so repeated starts leave several
        // delayed checks pending.
        scheduleVersionCheck();
        return super.onStartCommand(intent, flags, startId);
    }

    private void scheduleVersionCheck() {
        // After about ten seconds on the main thread, the service stops unless the presenter is
        // still checking or downloading. A pass that is still busy ends later through its own
        // stopUpgradeService call.
        Observable.just(1)
                .skipUntil(Observable.just(!running))
                .delay(10, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.observers.DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                        stopIfIdle((Integer) o);
                    }

                    public void stopIfIdle(Integer value) {
                        if (presenter != null && !presenter.isChecking()) {
                            stopUpgradeService();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    private void handleIntent(Intent intent) {
        // When the system restarts the service with a null intent, these fields keep the values
        // from the previous start.
        if (intent != null) {
            forceAlert = intent.getBooleanExtra(EXTRA_FORCE_ALERT, false);
            forceUpgrade = intent.getBooleanExtra(EXTRA_FORCE_UPGRADE, false);
            startType = intent.getIntExtra(EXTRA_START_TYPE, START_TYPE_NORMAL);
        }
        L.i(TAG, "forceAlert:" + forceAlert + ", forceUpgrade:" + forceUpgrade + ", startType:" + startType);
        // An empty or unparsable response falls back to a normal check. Without that fallback,
        // presenter.start would try to download with no version response.
        if (startType == START_TYPE_RESPONSE) {
            String responseData = intent == null ? null : intent.getStringExtra(EXTRA_VERSION_RESPONSE);
            L.i(TAG, "responseData:" + responseData);
            NetVersionResponse response = null;
            if (responseData != null) {
                response = JsonUtils.fromJson(responseData, NetVersionResponse.class);
            }
            if (response != null) {
                // The presenter also derives its APK file path from the response here, which
                // downloadApk needs later.
                presenter.setVersionResponse(response);
            } else {
                L.i(TAG, "version response is null, type change to check!");
                startType = START_TYPE_NORMAL;
            }
        }
    }

    @Override
    public void onDestroy() {
        L.i(TAG, "onDestroy");
        running = false;
        // This pairs with the bind in onCreate. A pass that ends before the connection completes
        // still unbinds here.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    public void sendInstallBroadcast(String apkFileMD5, boolean forceUpgrade, String apkFilePath, String releaseNote) {
        L.i(TAG, "sendInstallBroadcast");
        Intent intent = new Intent();
        intent.setAction(ACTION_INSTALL_ALERT_DIALOG);
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_APK_FILE_MD5, apkFileMD5);
        intent.putExtra(EXTRA_FORCE_UPGRADE, forceUpgrade);
        intent.putExtra(EXTRA_APK_FILE_PATH, apkFilePath);
        intent.putExtra(EXTRA_UPGRADE_CONTENT, releaseNote);
        sendBroadcast(intent, IntentActions.Receiver.APP_BROADCAST_PERMISSION);
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void showDownloadNotification() {
        L.i(TAG, "showDownloadNotification !");
        // The builder is kept in a field because updateDownloadProgress reuses it. This method
        // must therefore run before any progress update, and downloadApk calls it before starting
        // the download.
        notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), NotificationChannels.getChannelId())
                .setSmallIcon(R.drawable.app_icon)
                .setOnlyAlertOnce(true)
                .setSound(null)
                .setVibrate(new long[]{0})
                .setContentTitle(getString(R.string.app_upgrade_download_progress_title))
                .setContentText(String.format(getString(R.string.app_upgrade_download_progress_message), 0))
                .setProgress(100, 0, false);

        // Every call uses the same notification ID, so each later notify replaces this
        // notification instead of adding a new one.
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    @Override
    public void showNewVersionToast() {
        ToastUtils.show(this, "发现新版本, 开始下载.", Toast.LENGTH_SHORT);
    }


    @Override
    public void updateDownloadProgress(int progress) {
        L.i(TAG, "progress:" + progress);
        // Example: a progress of 40 formats 40 into the message and fills the bar to 40 of 100.
        notificationBuilder
                .setContentText(String.format(getString(R.string.app_upgrade_download_progress_message), progress))
                .setProgress(100, progress, false);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        // A complete download removes the notification right after its final update.
        if (progress == 100) {
            cancelDownloadNotification();
        }
    }

    @Override
    public void cancelDownloadNotification() {
        // The check matters because this method can be called before onCreate has set the manager.
        if (notificationManager != null) {
            L.i(TAG, "取消下载通知!");
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    @Override
    public void sendShowDownloadBroadcast(String apkFileMd5, boolean forceUpgrade, String releaseNote, String versionResponse) {
        L.i(TAG, "sendShowDownloadBroadcast");
        Intent intent = new Intent();
        intent.setAction(ACTION_DOWNLOAD_ALERT_DIALOG);
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_APK_FILE_MD5, apkFileMd5);
        intent.putExtra(EXTRA_FORCE_UPGRADE, forceUpgrade);
        intent.putExtra(EXTRA_UPGRADE_CONTENT, releaseNote);
        // The full version response travels as JSON, so a receiver can start a response-type pass
        // with it under the same extra key.
        intent.putExtra(EXTRA_VERSION_RESPONSE, versionResponse);
        sendBroadcast(intent, IntentActions.Receiver.APP_BROADCAST_PERMISSION);
    }

    @Override
    public IServiceAIDL getNemoService() {
        // This returns null until the bind completes or after a disconnect, and the presenter
        // handles that case.
        return nemoService;
    }

    @Override
    public void stopUpgradeService() {
        L.i(TAG, "stopService");
        // stopSelf ends the pass, and onDestroy then unbinds and clears running. A client that is
        // still bound keeps the service alive until it unbinds.
        stopSelf();
    }

}
