/*
 * Checks that the debugging settings screen persists each switch and the automation room id, and
 * that the automation switch broadcasts to the test agent. Each test changes views on one instance
 * and then opens a second instance, so stored state is read back through a fresh screen rather
 * than the same views; NemoAppService is bound first so the screen can be built.
 */
package com.valvirex.android.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;

import com.valvirex.android.AppLauncher;
import com.valvirex.android.R;
import com.valvirex.android.intent.IntentActions;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vulture.debug.DebugPreferences;

@RunWith(RobolectricTestRunner.class)
public class SettingDebuggingActivityTest {

    /**
     * Switches that each store an independent flag; the two audio-input switches are left out
     * because turning one on affects the other.
     */
    private static final int[] SWITCHES = {R.id.auto_answer, R.id.enable_dba, R.id.enable_ice, R.id.enable_tel,
            R.id.enable_aec, R.id.enable_audio_aec_dump, R.id.enable_audio_io_dump, R.id.enable_audio_codec_dump,
            R.id.audio_mode_normal, R.id.audio_stream_music, R.id.enable_speaker_test, R.id.enable_new_fc,
            R.id.enable_event_report};

    @Before
    public void setUp() {
        AppLauncher.bindNemoAppService();
    }

    private static SettingDebuggingActivity open() {
        return Robolectric.buildActivity(SettingDebuggingActivity.class).setup().get();
    }

    private static Switch switchOf(SettingDebuggingActivity screen, int id) {
        return (Switch) screen.findViewById(id);
    }

    @Test
    public void eachSwitchIsStoredAndReadBack() {
        SettingDebuggingActivity screen = open();
        // The starting state is recorded instead of assumed, so the test holds whatever defaults
        // or earlier runs left stored.
        boolean[] before = new boolean[SWITCHES.length];
        for (int i = 0; i < SWITCHES.length; i++) {
            before[i] = switchOf(screen, SWITCHES[i]).isChecked();
            switchOf(screen, SWITCHES[i]).toggle();
        }
        // A new instance reads from storage, so each switch must come back inverted: a switch that
        // began off must now be on.
        SettingDebuggingActivity again = open();
        for (int i = 0; i < SWITCHES.length; i++) {
            assertEquals(!before[i], switchOf(again, SWITCHES[i]).isChecked());
        }
    }

    @Test
    public void theAudioInputSwitchesAreOneChoice() {
        SettingDebuggingActivity screen = open();
        // Turning on communication after mic must leave only communication stored as on.
        switchOf(screen, R.id.audio_input_mic).setChecked(true);
        switchOf(screen, R.id.audio_input_communication).setChecked(true);
        SettingDebuggingActivity again = open();
        assertTrue(switchOf(again, R.id.audio_input_communication).isChecked());
        assertFalse(switchOf(again, R.id.audio_input_mic).isChecked());
    }

    @Test
    public void theAutomationSwitchTellsTheTestAgent() {
        SettingDebuggingActivity screen = open();
        ((EditText) screen.findViewById(R.id.automation_roomid)).setText(" 12 ");
        switchOf(screen, R.id.enable_automation_test).setChecked(true);
        // Broadcasts sent by the application, oldest first: enabling sends "startup" with
        // enableTcp false, then "enable" with checked true.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(IntentActions.Receiver.START_AUTOTEST, sent.get(0).getAction());
        assertEquals("startup", sent.get(0).getStringExtra("msg"));
        assertFalse(sent.get(0).getBooleanExtra("enableTcp", true));
        assertEquals("enable", sent.get(1).getStringExtra("msg"));
        assertTrue(sent.get(1).getBooleanExtra("checked", false));

        // an empty room id keeps the stored one
        ((EditText) screen.findViewById(R.id.automation_roomid)).setText("");
        // Disabling sends a third broadcast with checked false, and the empty field leaves the
        // stored 12 unchanged.
        switchOf(screen, R.id.enable_automation_test).setChecked(false);
        sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertFalse(sent.get(2).getBooleanExtra("checked", true));
        assertEquals(12, new DebugPreferences(screen).getAutomationRoomId());
    }
}
