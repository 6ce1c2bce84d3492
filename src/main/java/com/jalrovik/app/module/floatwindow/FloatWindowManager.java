/*
 * Shows one confirm dialog that leads the user to the system screen for granting this app the
 * overlay permission.
 */
package com.jalrovik.app.module.floatwindow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.valvirex.android.R;

/**
 * The floating call window needs the "display over other apps" permission; this asks for it.
 */
public final class FloatWindowManager {

    private FloatWindowManager() {
    }

    /**
     * Explains why the permission is needed; confirming opens the system setting for this app.
     */
    public static void showRequestPermissionDialog(final Activity activity) {
        // The package: URI opens the setting for this app alone; Cancel has a null listener, so it
        // only closes the dialog, and whether the user then grants the permission is neither
        // awaited nor checked here.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.float_window_manager_permission)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + activity.getPackageName()))))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
