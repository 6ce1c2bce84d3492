/*
 * setViewPager registers this view as the pager's page listener and rebuilds one equal-width tab
 * per adapter page. Pager events are handled here and then passed to the listener from
 * setOnPageChangeListener, so outside code hears them through this view. A tab tap goes through
 * onPageSelected, which moves the pager and lets the pager's callback recolour the tabs. Badges
 * are made lazily for each tab and kept in a list that runs parallel to tabs.
 */
package com.valvirex.android.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab bar under the main pager: one tab per page, titled by the adapter's page titles. A tap
 * on a tab shows its page; the selected tab is blue. Each tab can carry a badge with a count of
 * new items, or a plain dot.
 */
public class TabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private static final int COLOR_SELECTED = Color.parseColor("#1E7BE0");
    private static final int COLOR_NORMAL = Color.parseColor("#7A7A85");

    private ViewPager viewPager;
    /**
     * The outside listener that receives every pager event after this view has handled it.
     */
    private ViewPager.OnPageChangeListener listener;
    private final List<TextView> tabs = new ArrayList<>();
    private final List<BadgeView> badges = new ArrayList<>();
    private int selectedIndex;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        // Old tabs and badges are dropped so the lists match the new adapter; badge frames go with
        // them, since they are direct children here.
        removeAllViews();
        tabs.clear();
        badges.clear();
        PagerAdapter adapter = pager.getAdapter();
        // A pager with no adapter yields no tabs.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(14);
            tab.setOnClickListener(v -> onPageSelected(index));
            // Width 0 with weight 1 gives every tab an equal share of the bar.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabs.add(tab);
            // A null placeholder keeps badges the same length as tabs, so a tab's index also
            // indexes its badge.
            badges.add(null);
        }
        // Taken from the pager so the colours match the page already shown.
        selectedIndex = pager.getCurrentItem();
        updateTabColors();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Shows count on the badge of tab index, or hides the badge when count is 0. A dot badge shows
     * no number.
     */
    public void updateNotification(Context context, int index, boolean dotOnly, long count) {
        // Indexes outside the tabs are ignored.
        if (index < 0 || index >= tabs.size()) {
            return;
        }
        BadgeView badge = badges.get(index);
        if (badge == null) {
            // The badge wraps the tab in a frame inside this bar, and the frame keeps the tab's
            // weighted layout params, so the tab widths do not change. dotOnly counts only on this
            // first call for an index; later calls reuse the badge as it was made.
            badge = new BadgeView(context, tabs.get(index), dotOnly);
            badge.setTextSize(10);
            badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
            badges.set(index, badge);
        }
        // A negative count also hides the badge; for a dot badge show() clears the number just
        // set, so only the dot appears.
        if (count > 0) {
            badge.setText(String.valueOf(count));
            badge.show();
        } else {
            badge.hide();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * Also called directly to switch tabs: the pager is moved first, and it calls back here.
     */
    @Override
    public void onPageSelected(int position) {
        // When the pager is on another page, it is moved, and its callback re-enters this method
        // with the same position, now equal to the current item, which then recolours and
        // notifies. Tapping the tab already shown skips the move and notifies again at once.
        if (viewPager != null && viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
            return;
        }
        selectedIndex = position;
        updateTabColors();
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

    private void updateTabColors() {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setTextColor(i == selectedIndex ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }
}
