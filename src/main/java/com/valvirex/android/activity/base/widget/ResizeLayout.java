/*
 * Reports keyboard changes from onSizeChanged, which the framework calls when a layout gives the
 * view a new size. Nothing is reported while no listener is set.
 */
package com.valvirex.android.activity.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A vertical layout that tells its listener when the soft keyboard opens or closes, seen as its
 * height shrinking or growing by more than a quarter while its width stays the same.
 */
public class ResizeLayout extends LinearLayout {

    public interface OnKeyboardChangeListener {
        void onKeyboardChange(boolean keyBoardShown);
    }

    private OnKeyboardChangeListener listener;

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyboardChangeListener(OnKeyboardChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout (oldh 0) is ignored, and so is any change of width, such as a rotation.
        if (listener == null || oldh == 0 || w != oldw) {
            return;
        }
        // Shrinking is measured against the old height and growing against the new one. For
        // example, 1000 to 700 shrinks by 300 > 250 and reports shown; 700 to 1000 grows by 300 >
        // 250 and reports hidden; 1000 to 800 reports nothing.
        if (oldh - h > oldh / 4) {
            listener.onKeyboardChange(true);
        } else if (h - oldh > h / 4) {
            listener.onKeyboardChange(false);
        }
    }
}
