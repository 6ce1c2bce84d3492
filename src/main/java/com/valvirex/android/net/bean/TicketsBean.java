/*
 * Answer object with getters only: an overall validity flag, a total amount, and the list of
 * received vouchers, each with its own name, amount and end time.
 */
package com.valvirex.android.net.bean;

import java.util.List;

/**
 * The vouchers a user has been given, as the ticket entry answers.
 */
public class TicketsBean {

    private boolean valid;

    /**
     * Whole numbers held in an int; an absent amount reads as 0.
     */
    private int moneyAmount;

    private List<ReceiveLastItemListBean> receiveLastItemList;

    public boolean isValid() {
        return valid;
    }

    public int getMoneyAmount() {
        return moneyAmount;
    }

    /**
     * May be null when the answer has no list, so check it before iterating.
     */
    public List<ReceiveLastItemListBean> getReceiveLastItemList() {
        return receiveLastItemList;
    }

    /**
     * One voucher received.
     */
    public static class ReceiveLastItemListBean {

        private String voucherName;

        private int moneyAmount;

        private String endTime;

        public String getVoucherName() {
            return voucherName;
        }

        public int getMoneyAmount() {
            return moneyAmount;
        }

        public String getEndTime() {
            return endTime;
        }
    }
}
