/*
 * Wraps the private SharedPreferences file "debug". Each switch is a boolean under its own key
 * that reads as false until set, and four numbers use int keys with their own defaults. Setters
 * write with apply(), so readers see the new value at once while the disk write happens later.
 * Each key string appears in both its getter and its setter, and the two must match.
 */
package vulture.debug;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The debugging screen's switches for the call engine. CallSettings reads auto-answer from the
 * same file.
 */
public class DebugPreferences {

    public static final String FILE_NAME = "debug";
    /**
     * Public so other code can read the same key; renaming it leaves values already stored under
     * the old key.
     */
    public static final String AUTO_ANSWER = "autoAnswer";

    private final SharedPreferences preferences;

    public DebugPreferences(Context context) {
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Gives false for a key never written, so every switch starts off.
     */
    private boolean get(String key) {
        return preferences.getBoolean(key, false);
    }

    private void set(String key, boolean value) {
        // apply() returns before the disk write and reports no failure; commit() would block and
        // return whether the write succeeded.
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Same pattern for the int settings. A key read with getInt must never be written as a
     * boolean, or the read throws ClassCastException.
     */
    private void set(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean isAutoAnswer() {
        return get(AUTO_ANSWER);
    }

    public void setAutoAnswer(boolean value) {
        set(AUTO_ANSWER, value);
    }

    public boolean isEnableDba() {
        // Key literals are written inline, so a typo in either the getter or the setter splits one
        // switch into two keys.
        return get("enableDba");
    }

    public void setEnableDba(boolean value) {
        set("enableDba", value);
    }

    public boolean isEnableIce() {
        return get("enableIce");
    }

    public void setEnableIce(boolean value) {
        set("enableIce", value);
    }

    public boolean isEnableTel() {
        return get("enableTel");
    }

    public void setEnableTel(boolean value) {
        set("enableTel", value);
    }

    public boolean isEnableAec() {
        return get("enableAec");
    }

    public void setEnableAec(boolean value) {
        set("enableAec", value);
    }

    public boolean isAudioAecDump() {
        return get("audioAecDump");
    }

    public void setAudioAecDump(boolean value) {
        set("audioAecDump", value);
    }

    public boolean isAudioIoDump() {
        return get("audioIoDump");
    }

    public void setAudioIoDump(boolean value) {
        set("audioIoDump", value);
    }

    public boolean isAudioCodecDump() {
        return get("audioCodecDump");
    }

    public void setAudioCodecDump(boolean value) {
        set("audioCodecDump", value);
    }

    public boolean isSpeakerTest() {
        return get("speakerTest");
    }

    public void setSpeakerTest(boolean value) {
        set("speakerTest", value);
    }

    public boolean isNewFc() {
        return get("newFc");
    }

    public void setNewFc(boolean value) {
        set("newFc", value);
    }

    public boolean isEventReport() {
        return get("eventReport");
    }

    public void setEventReport(boolean value) {
        set("eventReport", value);
    }

    public boolean isAutomationTest() {
        return get("automationTest");
    }

    public void setAutomationTest(boolean value) {
        set("automationTest", value);
    }

    /**
     * 6 (AudioSource.VOICE_RECOGNITION) unless the screen picked 1 (MIC) or 7
     * (VOICE_COMMUNICATION).
     */
    public int getAudioInputMode() {
        return preferences.getInt("audioInputMode", 6);
    }

    public void setAudioInputMode(int value) {
        set("audioInputMode", value);
    }

    /**
     * 3 (AudioManager.MODE_IN_COMMUNICATION) or 0 (MODE_NORMAL).
     */
    public int getAudioMode() {
        return preferences.getInt("audioMode", 3);
    }

    public void setAudioMode(int value) {
        set("audioMode", value);
    }

    /**
     * 0 (AudioManager.STREAM_VOICE_CALL) or 3 (STREAM_MUSIC).
     */
    public int getAudioStream() {
        return preferences.getInt("audioStream", 0);
    }

    public void setAudioStream(int value) {
        set("audioStream", value);
    }

    public int getAutomationRoomId() {
        // Gives 0 until set.
        return preferences.getInt("automationRoomId", 0);
    }

    public void setAutomationRoomId(int value) {
        set("automationRoomId", value);
    }
}
