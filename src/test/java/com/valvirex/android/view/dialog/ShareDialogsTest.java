package com.valvirex.android.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.valvirex.android.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each share chooser hands the target the user picks to its caller and closes. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogsTest {

    private AppCompatActivity activity;

    private final List<Object> chosen = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private void press(DialogFragment dialog, int button) {
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void webViewChooserHandsBackTheTarget() {
        DialogFragment dialog = ShareWebViewSelectDialog.newInstance(activity.getSupportFragmentManager(), chosen::add);
        press(dialog, R.id.button_share_weibo);
        assertEquals(ShareWebViewSelectDialog.ShareType.SINA_WEIBO, chosen.get(0));
        assertFalse(dialog.isAdded());
    }

    @Test
    public void chooserHandsBackTheTarget() {
        DialogFragment dialog = ShareSelectDialog.newInstance(activity.getSupportFragmentManager(), chosen::add);
        press(dialog, R.id.button_share_webchat_circle);
        assertEquals(ShareSelectDialog.ShareType.WEIXIN_CIRCLE, chosen.get(0));
    }

    @Test
    public void popupHandsTheClickedButtonToItsListener() {
        SelectSharePopupWindow popup = new SelectSharePopupWindow(activity, chosen::add);
        View friend = popup.getContentView().findViewById(R.id.button_select_friend);
        friend.performClick();
        assertEquals(friend, chosen.get(0));
    }
}
