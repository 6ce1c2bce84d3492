/*
 * Keeps the background call in the "call" file as JSON text under "callBean", through one lazily
 * created instance; getCallBean parses that text into a CallBean.
 */
package com.valvirex.android.preferences;

import com.valvirex.android.activity.call.CallBean;
import com.valvirex.util.JsonUtils;

/**
 * The call that runs while its screen is in the background.
 */
public class CallPreferences extends BasePreferences {

    private static CallPreferences instance;

    private CallPreferences() {
        super("call");
    }

    public static synchronized CallPreferences getInstance() {
        if (instance == null) {
            instance = new CallPreferences();
        }
        return instance;
    }

    /**
     * Null when no call was kept.
     */
    public CallBean getCallBean() {
        // The stored text must match CallBean's fields for JsonUtils to rebuild it.
        return JsonUtils.fromJson(preferences.getString("callBean", null), CallBean.class);
    }
}
