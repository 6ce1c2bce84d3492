/*
 * A TextView whose code comes from java.util.Random; it is set once in the constructor and again
 * on every click, and the current code is simply the view's text.
 */
package com.valvirex.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Random;

/**
 * Shows a random four-digit picture code beside its input; a tap draws a new one.
 */
public class VerifyCode extends TextView {

    private final Random random = new Random();

    public VerifyCode(Context context) {
        this(context, null);
    }

    public VerifyCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextSize(20);
        setTextColor(Color.parseColor("#1259A8"));
        setBackgroundColor(Color.parseColor("#E4E6EA"));
        refresh();
        setOnClickListener(v -> refresh());
    }

    private void refresh() {
        // nextInt(10000) gives 0 to 9999 and %04d pads with zeros, so 42 shows as "0042";
        // String.format uses the default locale.
        setText(String.format("%04d", random.nextInt(10000)));
    }
}
