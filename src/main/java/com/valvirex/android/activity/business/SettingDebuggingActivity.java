/*
 * Shows a debug screen where each switch is loaded from DebugPreferences and is written back as
 * soon as it is toggled, with no separate save step. The ICE and TEL switches also notify the
 * bound service through broadcastDebugSettingChanged. The two audio input switches are kept
 * mutually exclusive. The automation switch stores the typed room id and sends broadcasts that
 * start the auto test and report its new state.
 */
package com.valvirex.android.activity.business;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import app.remote.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.intent.IntentActions;

import vulture.debug.DebugPreferences;

/**
 * setting debug
 */
public class SettingDebuggingActivity extends BaseMobileActivity {

    private TextView iceIsEnabled;

    /**
     * Set in onCreate to the most recently created screen and returned by getContext.
     */
    private static SettingDebuggingActivity instance;

    private static Context getContext() {
        return instance;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_debugging);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        instance = this;
        // One preferences object is captured by every listener below, so all writes go through it.
        final DebugPreferences preferences = new DebugPreferences(this);

        // The switches below share one pattern: the initial state comes from preferences and each
        // toggle writes straight back.
        Switch autoAnswer = findViewById(R.id.auto_answer);
        autoAnswer.setChecked(preferences.isAutoAnswer());
        autoAnswer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                preferences.setAutoAnswer(isChecked);
            }
        });

        Switch enableDba = findViewById(R.id.enable_dba);
        enableDba.setChecked(preferences.isEnableDba());
        enableDba.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                preferences.setEnableDba(isChecked);
            }
        });

        Switch enableIce = findViewById(R.id.enable_ice);
        enableIce.setChecked(preferences.isEnableIce());
        enableIce.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                preferences.setEnableIce(isChecked);
                // Unlike the other switches, ICE and TEL changes are also pushed to the service.
                broadcastDebugSettingChanged();
            }
        });

        Switch bTel = findViewById(R.id.enable_tel);
        bTel.setChecked(preferences.isEnableTel());
        bTel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                preferences.setEnableTel(isChecked);
                broadcastDebugSettingChanged();
            }
        });

        Switch bAec = findViewById(R.id.enable_aec);
        bAec.setChecked(preferences.isEnableAec());
        bAec.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                preferences.setEnableAec(isChecked);
            }
        });

        Switch bAecDump = findViewById(R.id.enable_audio_aec_dump);
        bAecDump.setChecked(preferences.isAudioAecDump());
        bAecDump.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                preferences.setAudioAecDump(isChecked);
            }
        });

        Switch bIoDump = findViewById(R.id.enable_audio_io_dump);
        bIoDump.setChecked(preferences.isAudioIoDump());
        bIoDump.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                preferences.setAudioIoDump(isChecked);
            }
        });

        Switch bCodecDump = findViewById(R.id.enable_audio_codec_dump);
        bCodecDump.setChecked(preferences.isAudioCodecDump());
        bCodecDump.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                preferences.setAudioCodecDump(isChecked);
            }
        });

        // The two input switches act as a pair: checking one unchecks the other, then stores its
        // mode (1 for MIC, 7 for communication). Unchecking either stores 6.
        final Switch switchAudioInputMIC = findViewById(R.id.audio_input_mic);
        final Switch switchAudioInputCommunication = findViewById(R.id.audio_input_communication);
        // Checked only when the stored mode is exactly 1; a stored 6 leaves both input switches
        // off.
        switchAudioInputMIC.setChecked(preferences.getAudioInputMode() == 1);
        switchAudioInputMIC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if(isChecked) {
                    // Unchecking the partner fires its listener, which stores 6, so 1 has to be
                    // written after it or the final value would be 6. If the partner is already
                    // off, no callback fires.
                    switchAudioInputCommunication.setChecked(false);
                    preferences.setAudioInputMode(1);
                } else {
                    preferences.setAudioInputMode(6);
                }
            }
        });

        switchAudioInputCommunication.setChecked(preferences.getAudioInputMode() == 7);
        switchAudioInputCommunication.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if(isChecked) {
                    // Same order as the MIC switch: the partner's callback may store 6 first, then
                    // 7 overwrites it.
                    switchAudioInputMIC.setChecked(false);
                    preferences.setAudioInputMode(7);
                } else {
                    preferences.setAudioInputMode(6);
                }
            }
        });

        Switch switchAudioMode = findViewById(R.id.audio_mode_normal);

        // Checked only for a stored 0. Checking stores 0 and unchecking stores 3, so any other
        // stored value shows as unchecked and becomes 0 or 3 on the next toggle.
        switchAudioMode.setChecked(preferences.getAudioMode() == 0);
        switchAudioMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if(isChecked) {
                    preferences.setAudioMode(0);
                } else {
                    preferences.setAudioMode(3);
                }
            }
        });

        Switch switchAudioStream = findViewById(R.id.audio_stream_music);

        // Checked for a stored stream of 3; each toggle writes 3 or 0.
        switchAudioStream.setChecked(preferences.getAudioStream() == 3);
        switchAudioStream.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {

                preferences.setAudioStream(isChecked?3:0);
            }
        });

        Switch switchSpeakertest = findViewById(R.id.enable_speaker_test);

        switchSpeakertest.setChecked(preferences.isSpeakerTest());
        switchSpeakertest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {

                preferences.setSpeakerTest(isChecked);
            }
        });

        Switch newFc = findViewById(R.id.enable_new_fc);
        newFc.setChecked(preferences.isNewFc());
        newFc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                preferences.setNewFc(isChecked);
            }
        });


        Switch eventReport = findViewById(R.id.enable_event_report);
        eventReport.setChecked(preferences.isEventReport());
        eventReport.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                preferences.setEventReport(isChecked);
            }
        });

        final EditText roomId = findViewById(R.id.automation_roomid);
        // Shows the stored room id as text; for example, 12 becomes "12".
        roomId.setText(String.valueOf(preferences.getAutomationRoomId()));

        Switch enableAutomation = findViewById(R.id.enable_automation_test);
        enableAutomation.setChecked(preferences.isAutomationTest());
        enableAutomation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {

                preferences.setAutomationTest(isChecked);

                // Turning it on sends a startup broadcast with TCP off before the enable broadcast
                // below; turning it off sends only the enable broadcast.
                if(isChecked) {
                    Intent startupIntent = new Intent(IntentActions.Receiver.START_AUTOTEST);
                    startupIntent.putExtra("msg", "startup");
                    startupIntent.putExtra("enableTcp", false);
                    sendBroadcast(startupIntent);
                }

                // The text is trimmed before parsing, so " 12 " becomes 12; an empty field keeps the
                // stored room id.
                String roomIdText = roomId.getText().toString().trim();
                if (!roomIdText.isEmpty()) {
                    preferences.setAutomationRoomId(Integer.parseInt(roomIdText));
                }
                // Sent on every toggle after the room id is stored, with the new state under
                // "checked".
                Intent enableChangeIntent = new Intent(IntentActions.Receiver.START_AUTOTEST);
                enableChangeIntent.putExtra("msg", "enable");
                enableChangeIntent.putExtra("checked", isChecked);
                sendBroadcast(enableChangeIntent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1) {
            iceIsEnabled.setText(resultCode == 1 ? "on" : "off");
        }
    }

    /**
     * Tells the bound service that the debug settings changed. It does nothing when the service
     * is not bound, and a RemoteException is ignored.
     */
    private void broadcastDebugSettingChanged() {

        try {
            IServiceAIDL service = getAIDLService();
            if(service != null) service.notifyDebugSettingChanged();
        } catch (RemoteException e) {

        }

    }
}
