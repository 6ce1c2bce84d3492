/*
 * Answer object with getters only. Different callers read different fields, and the nested
 * DataBean holds a single privilege flag.
 */
package com.valvirex.android.net.bean;

/**
 * A common server answer: an error code for the scheduling calls, the voucher and gift flags of
 * the ticket entry, and the enterprise privileges under data.
 */
public class RestResponse {

    /**
     * A primitive, so an absent code reads as 0, as absent flags read as false.
     */
    private int errorCode;

    private boolean voucherUser;

    private boolean giftPermissions;

    /**
     * May be null, so check getData() before calling isMergePrivilege().
     */
    private DataBean data;

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isVoucherUser() {
        return voucherUser;
    }

    public boolean isGiftPermissions() {
        return giftPermissions;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private boolean mergePrivilege;

        public boolean isMergePrivilege() {
            return mergePrivilege;
        }
    }

    @Override
    public String toString() {
        // Leaves data out, so logs show only the code and the two flags.
        return "RestResponse{errorCode=" + errorCode + ", voucherUser=" + voucherUser
                + ", giftPermissions=" + giftPermissions + "}";
    }
}
