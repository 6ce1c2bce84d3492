/*
 * Button styled by R.style.BlueButton given as defStyleRes, so attributes in the layout still
 * override that style; text is centred by default.
 */
package com.jalrovik.common.widget.button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

import com.valvirex.android.R;

/**
 * The app's main action button: the BlueButton style (white text on blue, darker when pressed,
 * paler when disabled) is its default, so it is blue without a style attribute too. Its text is
 * centred unless the layout says otherwise.
 */
public class BlueButton extends Button {

    private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

    public BlueButton(Context context) {
        this(context, null);
    }

    public BlueButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0, R.style.BlueButton);
        // Only an explicit android:gravity in the layout counts; gravity that comes from a style
        // set in the layout is not seen here and is replaced by CENTER.
        if (attrs == null || attrs.getAttributeValue(ANDROID_NAMESPACE, "gravity") == null) {
            setGravity(Gravity.CENTER);
        }
    }
}
