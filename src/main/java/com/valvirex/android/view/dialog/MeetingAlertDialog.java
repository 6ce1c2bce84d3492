/*
 * A plain Dialog with one helper that closes it only while it is on screen.
 */
package com.valvirex.android.view.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * A meeting alert shown over a screen; the screen closes it with dismissIfShowing() when it goes
 * away.
 */
public class MeetingAlertDialog extends Dialog {

    public MeetingAlertDialog(Context context) {
        super(context);
    }

    /**
     * Checking isShowing first makes the call do nothing when the dialog was never shown or is
     * already closed.
     */
    public void dismissIfShowing() {
        if (isShowing()) {
            dismiss();
        }
    }
}
