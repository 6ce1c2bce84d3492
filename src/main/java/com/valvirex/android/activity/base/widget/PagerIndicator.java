/*
 * View that draws one dot per page of a linked ViewPager and follows page changes. setViewPager()
 * registers the indicator as a page listener. onPageSelected stores the page and redraws, then
 * every page event is passed on to an optional listener of the caller. onDraw reads the page count
 * from the adapter each time and spaces the dots from the view's own size.
 */
package com.valvirex.android.activity.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a pager, one per page; the dot of the current page is filled white, the
 * others are half transparent.
 */
public class PagerIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    /**
     * Receives every page event after the indicator has handled it.
     */
    private ViewPager.OnPageChangeListener listener;
    private int currentItem;

    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Added, not set, so other listeners on the pager keep working; calling this twice
        // registers the indicator twice.
        pager.addOnPageChangeListener(this);
        // Starts from the pager's current page, so the correct dot is filled before any page
        // change.
        currentItem = pager.getCurrentItem();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int item) {
        currentItem = item;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The count is read at every draw, but a change in the adapter does not trigger a redraw
        // by itself.
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        // The radius is a sixth of the height and the centres are four radii apart, so the row is
        // centred. For a height of 60, a width of 300 and 3 pages: radius 10, gap 40, startX (300
        // - 80) / 2 = 110, which gives centres at 110, 150 and 190.
        float radius = getHeight() / 6f;
        float gap = radius * 4;
        float startX = (getWidth() - gap * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // Alpha 0x80 out of 0xFF is about half opacity.
            paint.setColor(i == currentItem ? Color.WHITE : Color.argb(0x80, 0xFF, 0xFF, 0xFF));
            canvas.drawCircle(startX + gap * i, y, radius, paint);
        }
    }
}
