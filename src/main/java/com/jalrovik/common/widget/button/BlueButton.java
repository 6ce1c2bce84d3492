package com.jalrovik.common.widget.button;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.valvirex.android.R;

/**
 * The app's main action button: white text on blue, darker when pressed, grey when disabled.
 */
public class BlueButton extends AppCompatButton {

    public BlueButton(Context context) {
        this(context, null);
    }

    public BlueButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public BlueButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(R.drawable.blue_button_background);
        setTextColor(Color.WHITE);
    }
}
