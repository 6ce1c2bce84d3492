/*
 * Builds and shows the app's shared dialogs through one eagerly created instance that holds no
 * state. The two upgrade methods differ only in title, button text and fragment tag. Both go
 * through showUpgrade, which builds a SingleButtonDialog from string resources, shows it and hands
 * it back so the caller can dismiss it later. The password dialog goes straight to
 * PasswordDialog.show, with a tag the caller chooses.
 */
package com.valvirex.android.view.dialog;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.R;
import com.jalrovik.common.widget.dialog.PasswordDialog;
import com.jalrovik.common.widget.dialog.SingleButtonDialog;

/**
 * Shows the app-wide dialogs: the two steps of an app upgrade and a password input.
 */
public class DialogManager {

    /**
     * Distinct tags keep the download and install dialogs apart in the FragmentManager.
     */
    private static final String TAG_UPGRADE_DOWNLOAD = "appUpgradeDownload";
    private static final String TAG_UPGRADE_INSTALL = "appUpgradeInstall";

    /**
     * The class has no instance fields, so sharing this one object across callers shares no state.
     */
    private static final DialogManager INSTANCE = new DialogManager();

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    /**
     * Asks to download the new version. A forced upgrade passes cancelable false: the dialog then
     * has no close button and back does not close it.
     */
    public DialogFragment showAppUpgradeDownload(FragmentManager manager, String upgradeContent,
            boolean cancelable, SingleButtonDialog.ButtonListener listener) {
        return showUpgrade(manager, R.string.app_upgrade_download_title, upgradeContent,
                R.string.app_upgrade_download_button, cancelable, listener, TAG_UPGRADE_DOWNLOAD);
    }

    /**
     * Asks to install the downloaded version, closable as the download dialog.
     */
    public DialogFragment showAppUpgradeInstall(FragmentManager manager, String upgradeContent,
            boolean cancelable, SingleButtonDialog.ButtonListener listener) {
        return showUpgrade(manager, R.string.app_upgrade_install_title, upgradeContent,
                R.string.app_upgrade_install_button, cancelable, listener, TAG_UPGRADE_INSTALL);
    }

    /**
     * Pure delegation: title, listener and tag pass through unchanged.
     */
    public PasswordDialog showPasswordDialog(FragmentManager manager, String title,
            PasswordDialog.PasswordListener listener, String tag) {
        return PasswordDialog.show(manager, title, listener, tag);
    }

    /**
     * Title and button text are resolved through the application context, so no activity is needed
     * to look them up. setCanceledOnTouchOutside is always false, so even a cancelable upgrade
     * dialog cannot be closed by a touch outside it. A single flag drives both setCancelable and
     * setShowClose.
     */
    private DialogFragment showUpgrade(FragmentManager manager, int titleRes, String upgradeContent,
            int buttonRes, boolean cancelable, SingleButtonDialog.ButtonListener listener, String tag) {
        SingleButtonDialog dialog = new SingleButtonDialog.Builder()
                .setTitle(MobileApplication.getContext().getString(titleRes))
                .setContent(upgradeContent)
                .setButtonText(MobileApplication.getContext().getString(buttonRes))
                .setCancelable(cancelable)
                .setCanceledOnTouchOutside(false)
                .setShowClose(cancelable)
                .setListener(listener)
                .build();
        // DialogFragment.show commits a regular transaction, so calling this after the activity
        // has saved its state throws IllegalStateException. The prompt and share dialogs add
        // themselves with commitAllowingStateLoss instead.
        dialog.show(manager, tag);
        // Returned so the caller can dismiss it itself, which matters for a forced upgrade dialog
        // that has no close button.
        return dialog;
    }
}
