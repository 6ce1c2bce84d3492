/*
 * The constructor styles the label and then calls attachTo, which swaps the target for a
 * FrameLayout and adds the badge after it so the badge draws on top. applyPosition writes the
 * badge's size, gravity and margins into its FrameLayout.LayoutParams. It runs again whenever the
 * position or margin changes.
 */
package com.valvirex.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red label (a count or "NEW") over a corner or the centre of another view. The target is
 * put into a FrameLayout that takes its place and layout in the parent, and the badge sits in
 * that frame. It starts hidden; show() and hide() switch it.
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    private static final int BADGE_COLOR = Color.parseColor("#E53935");

    /** A dot badge shows no text, only a small red circle. */
    private final boolean dotOnly;
    /**
     * Any value other than the four other POSITION constants is drawn top right.
     */
    private int badgePosition = POSITION_TOP_RIGHT;
    /**
     * In pixels; the constructor starts it at 5 dp, which is 15 px at density 3.
     */
    private int badgeMargin;
    private final int dotSize;

    public BadgeView(Context context, View target, boolean dotOnly) {
        super(context);
        this.dotOnly = dotOnly;
        // Sizes are given in dp and scaled by density, so at density 3 the dot is 24 px and the
        // corner radius is 30 px.
        float density = context.getResources().getDisplayMetrics().density;
        badgeMargin = (int) (5 * density);
        GradientDrawable background = new GradientDrawable();
        background.setColor(BADGE_COLOR);
        // The radius is larger than half the 8 dp dot, so a dot draws as a circle and a text badge
        // as a pill.
        background.setCornerRadius(10 * density);
        setBackground(background);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        int padding = dotOnly ? 0 : (int) (4 * density);
        setPadding(padding, 0, padding, 0);
        dotSize = (int) (8 * density);
        setVisibility(View.GONE);
        // Done last, after styling, because attaching runs applyPosition, which needs dotOnly and
        // dotSize already set.
        attachTo(target);
    }

    private void attachTo(View target) {
        ViewParent parent = target.getParent();
        // A target with no ViewGroup parent gets no badge; the badge then has no layout params,
        // and applyPosition does nothing.
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) parent;
        int index = group.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        group.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        // The frame takes the target's index and layout params, so the parent lays it out where
        // the target was.
        group.addView(container, index, params);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Added without params, the badge gets the frame's default FrameLayout.LayoutParams, which
        // applyPosition then adjusts; being added last, it draws over the target.
        container.addView(this);
        applyPosition();
    }

    public void setBadgePosition(int position) {
        badgePosition = position;
        applyPosition();
    }

    /** The margin, in pixels, between the badge and the edges of the target. */
    public void setBadgeMargin(int margin) {
        badgeMargin = margin;
        applyPosition();
    }

    public void show() {
        // A dot badge clears any text set before, so only the circle shows.
        if (dotOnly) {
            setText("");
        }
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private void applyPosition() {
        // Returns early when the badge was never attached to a frame.
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.width = dotOnly ? dotSize : ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = dotOnly ? dotSize : ViewGroup.LayoutParams.WRAP_CONTENT;
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                params.gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case POSITION_BOTTOM_LEFT:
                params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_RIGHT:
                params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case POSITION_CENTER:
                params.gravity = Gravity.CENTER;
                break;
            default:
                params.gravity = Gravity.RIGHT | Gravity.TOP;
                break;
        }
        // The centre position ignores the margin; elsewhere the same margin goes on all four
        // sides, and the gravity decides which two of them push the badge in from the edges.
        int margin = badgePosition == POSITION_CENTER ? 0 : badgeMargin;
        params.setMargins(margin, margin, margin, margin);
        setLayoutParams(params);
    }
}
