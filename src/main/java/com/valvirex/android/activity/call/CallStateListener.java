/*
 * A single callback carries an int mode and data of any type.
 */
package com.valvirex.android.activity.call;

/**
 * Hears the mode codes of the call screen's controls, such as the far-end camera pad's 205-214.
 */
public interface CallStateListener {

    void onModeChanged(int mode, Object data);
}
