/*
 * Caches the ticket answer in the "ticket" file. Validity and the last prompt time are kept per
 * user, while the price and the ticket list (stored as JSON) are shared by all users. reset clears
 * all of these at once.
 */
package com.valvirex.android.preferences;

import com.google.gson.reflect.TypeToken;
import com.valvirex.android.net.bean.TicketsBean;
import com.valvirex.util.JsonUtils;

import java.util.List;

/**
 * The last ticket answer: whether the user holds valid tickets, their price and list, and when
 * the main screen last asked.
 */
public class TicketPreferences extends BasePreferences {

    private static TicketPreferences instance;

    private TicketPreferences() {
        super("ticket");
    }

    public static synchronized TicketPreferences getInstance() {
        if (instance == null) {
            instance = new TicketPreferences();
        }
        return instance;
    }

    public long getLastPromptTime(long userId) {
        // 0 when the user has never been prompted.
        return preferences.getLong(key("lastPromptTime", userId), 0L);
    }

    public void setLastPromptTime(long userId, long time) {
        put(key("lastPromptTime", userId), time);
    }

    public boolean isValid(long userId) {
        return preferences.getBoolean(key("valid", userId), false);
    }

    public void setValid(long userId, boolean valid) {
        put(key("valid", userId), valid);
    }

    /**
     * The tickets' price (480 or 360).
     */
    public int getMoneyAmount() {
        // 0 when no price is stored.
        return preferences.getInt("moneyAmount", 0);
    }

    public void setMoneyAmount(int moneyAmount) {
        put("moneyAmount", moneyAmount);
    }

    public List<TicketsBean.ReceiveLastItemListBean> getTicketList() {
        return JsonUtils.fromJson(preferences.getString("ticketList", null),
                new TypeToken<List<TicketsBean.ReceiveLastItemListBean>>() {
                }.getType());
    }

    public void setTicketList(List<TicketsBean.ReceiveLastItemListBean> ticketList) {
        put("ticketList", JsonUtils.toJson(ticketList));
    }

    public void reset() {
        // Clears the whole file, including every user's validity and prompt time, not only the
        // current user's.
        preferences.edit().clear().apply();
    }
}
