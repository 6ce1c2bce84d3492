/*
 * Shows the meeting prompts as platform AlertDialogs and keeps at most one on screen. Every show
 * method builds its dialog and hands it to show(), which first calls closeDialog to dismiss the
 * previous prompt and cancel any countdown. The current dialog and countdown live in static
 * fields, so all callers share them and should run on the main thread, where the countdown also
 * runs. The sign prompt re-posts itself every second to rewrite its message, and it closes itself
 * when the time runs out.
 */
package com.valvirex.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valvirex.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The sign-in and questionnaire prompts of a meeting. One prompt shows at a time; closeDialog
 * closes it.
 */
public final class DialogUtil {

    public interface ClickCallBack {
        void onClickBack(int id);
    }

    public interface DialogCallBack {
        void callBack();
    }

    /**
     * Bound to the main looper, so countdown ticks run on the UI thread, where the dialog may be
     * changed.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * The prompt now showing, or null after closeDialog.
     */
    private static AlertDialog dialog;
    private static Runnable countdown;

    private DialogUtil() {
    }

    /**
     * Cancels the countdown before dismissing, so no pending tick rewrites or closes a prompt that
     * is already gone; with nothing open it does nothing.
     */
    public static void closeDialog() {
        if (countdown != null) {
            HANDLER.removeCallbacks(countdown);
            countdown = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static void showSignSuccessDialog(Context context, String message, ClickCallBack callBack) {
        // The callback gets the button's which value, the positive button id, not a message id.
        showMessage(context, message, callBack);
    }

    public static void showSignFailureDialog(Context context, String message, ClickCallBack callBack) {
        showMessage(context, message, callBack);
    }

    /**
     * A finished vote: its title, the end time after the label, and the content.
     */
    public static void showResultDialog(Context context, String title, long endUtcTime, String timeLabel,
            String content) {
        // endUtcTime is read as milliseconds since the epoch and printed in the device's default
        // time zone.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(endUtcTime));
        show(new AlertDialog.Builder(context).setTitle(title)
                .setMessage(timeLabel + " " + time + "\n" + content)
                .setPositiveButton(android.R.string.ok, null));
    }

    /**
     * A vote that is open for the given seconds: the label counts them down, the button acts, and
     * the prompt closes when the time is up.
     */
    public static void showSignDialog(Context context, int voteType, String title, final String content,
            final String timeLabel, int seconds, int buttonTextRes, final DialogCallBack callBack) {
        show(new AlertDialog.Builder(context).setTitle(title)
                .setMessage(countdownText(content, timeLabel, seconds))
                .setPositiveButton(buttonTextRes, (d, which) -> callBack.callBack()));
        // Kept apart from the static field, which a later prompt replaces; show() cancels this
        // countdown in that case, so ticks only ever reach this dialog.
        final AlertDialog shown = dialog;
        // A one-slot array, because the anonymous Runnable can only capture final locals but must
        // count down. With seconds 3 the message reads 3s, then 2s and 1s a second apart, and the
        // prompt closes on the third tick; with 0 or less it shows that number and closes after
        // one second.
        final int[] left = {seconds};
        countdown = new Runnable() {
            @Override
            public void run() {
                left[0]--;
                if (left[0] <= 0) {
                    closeDialog();
                } else {
                    shown.setMessage(countdownText(content, timeLabel, left[0]));
                    HANDLER.postDelayed(this, 1000);
                }
            }
        };
        HANDLER.postDelayed(countdown, 1000);
    }

    /**
     * Tells that the answers are out; the button opens them.
     */
    public static void showAnswerResultDialog(Context context, DialogCallBack callBack) {
        show(new AlertDialog.Builder(context).setMessage(R.string.dialog_util_answer_result)
                .setPositiveButton(R.string.dialog_util_view_answer, (d, which) -> callBack.callBack())
                .setNegativeButton(android.R.string.cancel, null));
    }

    private static void showMessage(Context context, String message, ClickCallBack callBack) {
        show(new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(android.R.string.ok, (d, which) -> callBack.onClickBack(which)));
    }

    private static String countdownText(String content, String timeLabel, int seconds) {
        return content + "\n" + timeLabel + " " + seconds + "s";
    }

    private static void show(AlertDialog.Builder builder) {
        // Closing first is what keeps one prompt on screen and stops a running sign countdown.
        closeDialog();
        dialog = builder.create();
        dialog.show();
    }
}
