/*
 * Opens each share dialog on a Robolectric activity, presses one of its buttons and checks what
 * reached the callback, collected in chosen. afterRecreation rebuilds the activity to check that
 * dialogs built with a callback or a builder do not survive without it. press idles the main
 * looper around a click so the dialog exists before it is clicked and its dismissal has run
 * afterwards.
 */
package com.valvirex.android.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.valvirex.android.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Each share chooser hands the target the user picks to its caller and closes. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogsTest {

    private ActivityController<AppCompatActivity> controller;

    private AppCompatActivity activity;

    /**
     * Every callback adds what it was handed, in order: a ShareType from the choosers, a Button
     * from the tickets dialog, a View from the popup.
     */
    private final List<Object> chosen = new ArrayList<>();

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = controller.get();
    }

    /** The dialogs left under tag once the screen is recreated, as on a rotation. */
    private Object afterRecreation(String tag) {
        // The first idle commits any pending show before recreation. The second lets the recreated
        // fragments settle, so a null result means the dialog removed itself.
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get().getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void press(DialogFragment dialog, int button) {
        // getDialog() is null until the fragment has been shown, so the looper is idled before the
        // lookup. Idling again afterwards runs the dismissal.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void webViewChooserHandsBackTheTarget() {
        // newInstance both creates the dialog and shows it on the given manager; nothing else
        // calls show.
        DialogFragment dialog = ShareWebViewSelectDialog.newInstance(activity.getSupportFragmentManager(), chosen::add);
        press(dialog, R.id.button_share_weibo);
        assertEquals(ShareWebViewSelectDialog.ShareType.SINA_WEIBO, chosen.get(0));
        // The dialog is no longer added: it dismissed itself after handing back the choice.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void chooserHandsBackTheTarget() {
        DialogFragment dialog = ShareSelectDialog.newInstance(activity.getSupportFragmentManager(), chosen::add);
        press(dialog, R.id.button_share_webchat_circle);
        assertEquals(ShareSelectDialog.ShareType.WEIXIN_CIRCLE, chosen.get(0));
    }

    @Test
    public void choosersRecreatedWithoutTheirCallerClose() {
        ShareWebViewSelectDialog.newInstance(activity.getSupportFragmentManager(), chosen::add);
        // Recreation rebuilds the fragment without the callback given to newInstance, and the test
        // expects the dialog to be gone.
        assertNull(afterRecreation(ShareWebViewSelectDialog.FLAG));
        // controller.get() is now the recreated activity, so the second dialog uses that
        // activity's manager.
        ShareSelectDialog.newInstance(controller.get().getSupportFragmentManager(), chosen::add);
        assertNull(afterRecreation(ShareSelectDialog.FLAG));
    }

    @Test
    public void ticketsDialogShownInOneCallTellsItsCallback() {
        PriceTicketsDialog.showDialog(activity.getSupportFragmentManager(), "Tickets", 0, "For you", "Use",
                new PriceTicketsDialog.OnDialogCallback() {
                    @Override
                    public void onCloseClicked(ImageView imgClose) {
                    }

                    @Override
                    public void onButtonClicked(Button btBuy) {
                        chosen.add(btBuy);
                    }
                }, "tickets");
        // Commits the show so the fragment can be found under its "tickets" tag.
        shadowOf(Looper.getMainLooper()).idle();
        press((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tickets"), R.id.bt_tickets);
        assertEquals(1, chosen.size());
    }

    @Test
    public void ticketsDialogRecreatedWithoutItsBuilderCloses() {
        // Shown through a plain show() call. After recreation it lacks what its builder set, and
        // the test expects it to be gone.
        new PriceTicketsDialog.Builder().setTitle("Tickets").build().show(activity.getSupportFragmentManager(), "tickets");
        assertNull(afterRecreation("tickets"));
    }

    @Test
    public void popupHandsTheClickedButtonToItsListener() {
        // The content view exists without the popup being shown. The listener receives the clicked
        // view itself.
        SelectSharePopupWindow popup = new SelectSharePopupWindow(activity, chosen::add);
        View friend = popup.getContentView().findViewById(R.id.button_select_friend);
        friend.performClick();
        assertEquals(friend, chosen.get(0));
    }
}
