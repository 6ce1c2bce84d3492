/*
 * A TextView that is styled and hidden in its constructor; onValue replaces its text with the
 * entries of a NewStatisticsInfo map, and show only makes it visible.
 */
package com.valvirex.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valvirex.shared.call.NewStatisticsInfo;

import java.util.Map;

/**
 * The media statistics panel of the call screen: one "name: value" line per value, light text
 * on a dark translucent panel. It stays hidden until show().
 */
public class StatisticsRender extends TextView {

    public StatisticsRender(Context context) {
        this(context, null);
    }

    public StatisticsRender(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        // An alpha of 0xB0 out of 0xFF leaves the panel partly see-through.
        setBackgroundColor(Color.argb(0xB0, 0x20, 0x20, 0x28));
        // In sp, the TextView default unit.
        setTextSize(12);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void onValue(NewStatisticsInfo info) {
        StringBuilder text = new StringBuilder();
        // Lines follow the map's iteration order; an empty map clears the text.
        for (Map.Entry<String, String> value : info.getValues().entrySet()) {
            // A newline goes only between lines: two entries give "fps: 30\nbitrate: 512", with no
            // trailing newline.
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(value.getKey()).append(": ").append(value.getValue());
        }
        // Updating the text does not make the panel visible; show() does that.
        setText(text);
    }
}
