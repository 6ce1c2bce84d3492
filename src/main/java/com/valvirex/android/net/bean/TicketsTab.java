/*
 * Getter-only description of one tab: its key, whether it starts selected, what to call on a tap,
 * and its item text.
 */
package com.valvirex.android.net.bean;

/**
 * A tab of the ticket bar that a web page configures.
 */
public class TicketsTab {

    /**
     * "present" or "voucher".
     */
    private String key;

    /**
     * An absent value reads as false.
     */
    private boolean selected;

    /**
     * The page's JavaScript function to call on a tap.
     */
    private String click;

    private String item;

    public String getKey() {
        return key;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getClick() {
        return click;
    }

    public String getItem() {
        return item;
    }
}
