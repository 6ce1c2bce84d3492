/*
 * Static entry points that launch AppUpdateService with the upgrade options packed as intent
 * extras. startUpgradeService starts a pass only when none is running. bindUpgradeService always
 * starts the service and then binds it, so the service lasts until it has both stopped itself and
 * been unbound.
 */
package com.jalrovik.app.module.update;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.log.L;

public class AppUpgradeHelper {

    private static final String TAG = "AppUpgradeHelper";

    public static void startUpgradeService(Context context, boolean forceUpgrade, boolean forceAlert, int startType,
            String versionResponse) {
        // This relies on the static flag, which becomes true only in onCreate.
        if (isServiceRunning()) {
            L.i(TAG, "App Update Service is started!");
        } else {
            L.i(TAG, "startUpgradeService forceUpgrade:" + forceUpgrade + ", forceAlert:" + forceAlert
                    + ", startType:" + startType);
            Intent startIntent = new Intent(context, AppUpdateService.class);
            startIntent.putExtra(AppUpdateService.EXTRA_FORCE_UPGRADE, forceUpgrade);
            startIntent.putExtra(AppUpdateService.EXTRA_FORCE_ALERT, forceAlert);
            startIntent.putExtra(AppUpdateService.EXTRA_START_TYPE, startType);
            // Without this extra, a response start falls back to a normal version check inside the
            // service.
            if (startType == AppUpdateService.START_TYPE_RESPONSE) {
                startIntent.putExtra(AppUpdateService.EXTRA_VERSION_RESPONSE, versionResponse);
            }
            context.startService(startIntent);
        }
    }

    public static void bindUpgradeService(Context context, boolean forceUpgrade, boolean forceAlert,
            ServiceConnection serviceConnection, int startType) {
        L.i(TAG, "bindUpgradeService forceUpgrade:" + forceUpgrade + ", forceAlert:" + forceAlert + ", startType:" + startType);
        Intent startIntent = new Intent(context, AppUpdateService.class);
        startIntent.putExtra(AppUpdateService.EXTRA_FORCE_UPGRADE, forceUpgrade);
        startIntent.putExtra(AppUpdateService.EXTRA_FORCE_ALERT, forceAlert);
        startIntent.putExtra(AppUpdateService.EXTRA_START_TYPE, startType);
        context.startService(startIntent);
        // The same intent serves for both start and bind. No version response is attached here, so
        // a response start type falls back to a normal check.
        context.bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /***
     * 启动后台检查硬升逻辑是否正在运行
     * @return 是否正在运行
     */
    public static boolean isServiceRunning() {
        return AppUpdateService.isRunning();
    }

}
