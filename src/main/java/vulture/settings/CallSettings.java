/*
 * Reads the auto-answer flag from the private SharedPreferences file named by
 * DebugPreferences.FILE_NAME.
 */
package vulture.settings;

import android.content.Context;
import android.content.SharedPreferences;

import vulture.debug.DebugPreferences;

/**
 * The call settings the call screen reads. Auto-answer is the switch of the debugging screen.
 */
public class CallSettings {

    private final SharedPreferences preferences;

    public CallSettings(Context context) {
        preferences = context.getSharedPreferences(DebugPreferences.FILE_NAME, Context.MODE_PRIVATE);
    }

    public boolean isAutoAnswer() {
        // Each call reads the stored value again, so a change written to the file shows on the
        // next call; with nothing stored the answer is false.
        return preferences.getBoolean(DebugPreferences.AUTO_ANSWER, false);
    }
}
