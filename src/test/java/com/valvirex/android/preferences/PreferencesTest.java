/*
 * Each test writes through one preference class and reads back through another, so the pairs must
 * keep storing under the same keys. The tests cover the enterprise status written during contact
 * download, the saved cloud meeting number, the debug screen's auto-answer switch and the upgrade
 * mark. Values are kept per user id where the setters take one.
 */
package com.valvirex.android.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vulture.debug.DebugPreferences;
import vulture.settings.CallSettings;

/**
 * Values that one class writes and another reads under its own name.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void contactDownloadStatusReachesTheEnterpriseScreens() {
        // The user id is the key under which all the enterprise values below are stored.
        long userId = 41;
        EnterpriseStatusPreferences status = EnterpriseStatusPreferences.getInstance();
        status.setEnterpriseName(userId, "Acme");
        status.setAdminName(userId, "Ann");
        // The admin flag and the apply-to-join flag are written as strings "true" and "false", and
        // the screens read them back as booleans.
        status.setIsAdmin(userId, "true");
        status.setApplyToJoin(userId, "false");
        // The enterprise id comes from EnterprisePreferences yet is read through
        // EnterprisePreferences2.
        EnterprisePreferences.getInstance().setEnterpriseId(userId, "e1");
        EnterprisePreferences2.getInstance().setUserInEnterprise(userId, true);

        EnterprisePreferences2 screens = EnterprisePreferences2.getInstance();
        assertEquals("Acme", screens.getEnterpriseName(userId));
        assertEquals("Ann", screens.getCreatorName(userId));
        assertTrue(screens.isAdmin(userId));
        assertFalse(screens.isAdminCheckEnabled(userId));
        assertEquals("e1", screens.getEnterpriseId(userId));

        // removed from the enterprise: the contact download clears what the screens read
        EnterprisePreferences.getInstance().setInEnterprise(userId, false);
        // An empty enterprise id reads back as "", and a null admin flag reads as not admin.
        status.setEnterpriseId(userId, "");
        status.setIsAdmin(userId, null);
        assertFalse(screens.isUserInEnterprise(userId));
        assertEquals("", screens.getEnterpriseId(userId));
        assertFalse(screens.isAdmin(userId));
    }

    @Test
    public void savedCloudMeetingNumberIsTheOneTheMeetingScreensRead() {
        // CmrPreference stores the number under the key "cloudMeetingNumber" in AppPreferences2.
        new CmrPreference(context).saveCmrNumber("9001234");

        assertEquals("9001234", AppPreferences2.getInstance().getString("cloudMeetingNumber"));
    }

    @Test
    public void debugScreenSwitchesTheCallScreensAutoAnswer() {
        // Auto-answer reads false before the debug screen sets it, then true afterwards through a
        // fresh CallSettings.
        assertFalse(new CallSettings(context).isAutoAnswer());
        new DebugPreferences(context).setAutoAnswer(true);
        assertTrue(new CallSettings(context).isAutoAnswer());
    }

    @Test
    public void upgradeCheckRaisesTheNewVersionMarkUntilSettingsClearIt() {
        BrandGuidePreferences preferences = new BrandGuidePreferences(context);
        // Force alert raises the new-version mark. Clearing it through another instance is also
        // seen by the first one, so the mark is read from storage on each call.
        preferences.setForceAlert(true);
        assertTrue(new BrandGuidePreferences(context).hasNewVersion());
        new BrandGuidePreferences(context).setHasNewVersion(false);
        assertFalse(preferences.hasNewVersion());
    }
}
