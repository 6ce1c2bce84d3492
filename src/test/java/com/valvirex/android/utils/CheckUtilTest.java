/*
 * Checks CheckUtil's password rule on sample strings and its foreground check against a
 * Robolectric activity before and after pause.
 */
package com.valvirex.android.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CheckUtilTest {

    @Test
    public void passwordHasSixToSixteenLettersOrDigits() {
        // Six to sixteen letters or digits pass: "abc12" has five and fails, "abcdefghij1234567"
        // has seventeen and fails. A symbol, a space, Chinese characters or null also fail.
        assertTrue(CheckUtil.checkPassword("abc123"));
        assertTrue(CheckUtil.checkPassword("Passw0rd2024abcd"));
        assertFalse(CheckUtil.checkPassword("abc12"));
        assertFalse(CheckUtil.checkPassword("Pa$$w0rd"));
        assertFalse(CheckUtil.checkPassword("abcdefghij1234567"));
        assertFalse(CheckUtil.checkPassword("abc 123"));
        assertFalse(CheckUtil.checkPassword("密码密码密码"));
        assertFalse(CheckUtil.checkPassword(null));
    }

    @Test
    public void onlyTheResumedScreenIsForeground() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();

        // The name is compared with the activity's local class name. The same name stops counting
        // once the activity is paused, because only the resumed screen is in the foreground.
        assertTrue(CheckUtil.isForeground(activity, activity.getLocalClassName()));
        assertFalse(CheckUtil.isForeground(activity, "activity.OtherActivity"));

        controller.pause();
        assertFalse(CheckUtil.isForeground(activity, activity.getLocalClassName()));
    }
}
