/*
 * Builds an AlertDialog from values that newInstance stores in fields, and adds the fragment right
 * away. OK always gets a button; the second button appears only for a positive string resource id.
 * Callbacks are optional and are looked up only when a button is pressed.
 */
package com.valvirex.android.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.valvirex.android.R;

/**
 * A prompt with a title, a message, an OK button and an optional second button. Each button runs
 * its callback, if any, and closes the prompt; back does not close it.
 */
public class NemoPromptDialog extends DialogFragment {

    public static final String TAG = "NemoPromptDialog";

    /**
     * Called with no arguments, on the main thread, when its button is clicked.
     */
    public interface DialogCallback {
        void onButtonClicked();
    }

    /**
     * These fields are set only by newInstance; nothing restores them from a Bundle.
     */
    private DialogCallback okCallback;
    private DialogCallback cancelCallback;
    private String title;
    private String message;
    private int okTextRes;
    private int cancelTextRes;

    /**
     * Shows the prompt at once. A cancelTextRes of 0 or -1 means no second button.
     */
    public static NemoPromptDialog newInstance(FragmentManager manager, DialogCallback okCallback,
            DialogCallback cancelCallback, String title, String message, int okTextRes, int cancelTextRes) {
        NemoPromptDialog dialog = new NemoPromptDialog();
        dialog.okCallback = okCallback;
        dialog.cancelCallback = cancelCallback;
        dialog.title = title;
        dialog.message = message;
        dialog.okTextRes = okTextRes;
        dialog.cancelTextRes = cancelTextRes;
        // Set before the add, so the dialog is not cancelable from its first showing; this also
        // rules out closing it by touching outside.
        dialog.setCancelable(false);
        // commitAllowingStateLoss keeps this from throwing when it is called after the activity
        // has saved its state.
        manager.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.NemoDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okTextRes, (dialog, which) -> {
                    if (okCallback != null) {
                        okCallback.onButtonClicked();
                    }
                });
        // The test is greater than zero, not a check for two sentinels. Any non-positive id drops
        // the second button, and cancelCallback then never runs.
        if (cancelTextRes > 0) {
            builder.setNegativeButton(cancelTextRes, (dialog, which) -> {
                if (cancelCallback != null) {
                    cancelCallback.onButtonClicked();
                }
            });
        }
        return builder.create();
    }
}
