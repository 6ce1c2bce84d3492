/*
 * A DialogFragment with a message and one button; newInstance stores both on the new fragment and
 * shows it at once.
 */
package com.valvirex.android.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * A message with one button that closes it.
 */
public class NemoAlertDialog extends DialogFragment {

    private String message;
    private int buttonTextRes;

    public static NemoAlertDialog newInstance(FragmentManager manager, String message, int buttonTextRes) {
        NemoAlertDialog dialog = new NemoAlertDialog();
        dialog.message = message;
        dialog.buttonTextRes = buttonTextRes;
        // show commits the fragment under this tag, and onCreateDialog later reads the fields set
        // above.
        dialog.show(manager, "NemoAlertDialog");
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setMessage(message)
                .setPositiveButton(buttonTextRes, null).create();
    }
}
