/*
 * A View that keeps its state in isOn, flips it in a click listener set in the constructor, and
 * paints the track and knob in onDraw from that state and the view's size. It starts off.
 */
package com.valvirex.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A two-state switch drawn as a rounded track with a round knob: gray with the knob on the left
 * when off, blue with the knob on the right when on. A tap flips it and tells the listener the
 * new state.
 */
public class SwitchView extends View {

    public interface OnSwitchListener {
        void onSwitched(boolean isOn);
    }

    private static final int TRACK_OFF = Color.parseColor("#C8CAD0");
    private static final int TRACK_ON = Color.parseColor("#1E7BE0");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean isOn;
    private OnSwitchListener listener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // The flip and redraw request come before the listener call, so the listener sees the new
        // state; with no listener the switch still flips.
        setOnClickListener(v -> {
            isOn = !isOn;
            invalidate();
            if (listener != null) {
                listener.onSwitched(isOn);
            }
        });
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // Half the height, so the track ends are semicircles and the knob sits in one of them.
        float radius = height / 2f;
        track.set(0, 0, width, height);
        paint.setColor(isOn ? TRACK_ON : TRACK_OFF);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        float knobX = isOn ? width - radius : radius;
        // The knob's radius is 3 px smaller than the track end, which leaves a ring of track
        // colour; in a 100 by 40 view the knob is centred at x 20 when off or 80 when on, with
        // radius 17.
        canvas.drawCircle(knobX, radius, radius - 3, paint);
    }
}
