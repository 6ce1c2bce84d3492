/*
 * Holds the share request as nested beans with getters only. ContentBean is what the outer object
 * carries, while ParamsBean and ShareDes are the shapes that a caller parses the params and desc
 * texts into, as a second step. None of these classes refers to another, so that second parse is
 * left to the caller.
 */
package com.valvirex.android.net.bean;

/**
 * What a web page asks to share: where from, how ("mp" a mini program, "card" a link card) and
 * the content. The params and desc of the content are JSON texts of their own.
 */
public class ShareBean {

    private String from;

    private String shareType;

    /**
     * May be null when the request carries no content, so check it before reading its fields.
     */
    private ContentBean content;

    public String getFrom() {
        return from;
    }

    public String getShareType() {
        return shareType;
    }

    public ContentBean getContent() {
        return content;
    }

    public static class ContentBean {

        /**
         * A JSON text, not an object; parse it into ParamsBean to read its fields.
         */
        private String params;

        private String url;

        /**
         * A JSON text as well, parsed into ShareDes.
         */
        private String desc;

        private String title;

        private String img;

        public String getParams() {
            return params;
        }

        public String getUrl() {
            return url;
        }

        public String getDesc() {
            return desc;
        }

        public String getTitle() {
            return title;
        }

        public String getImg() {
            return img;
        }
    }

    /**
     * Every field is a String, amounts, counts and times included. Callers therefore convert
     * moneyAmount or dispenseNum to numbers themselves and must handle text that does not parse.
     */
    public static class ParamsBean {

        private String mergeId;

        private String shareCode;

        private String type;

        private String dispenseRecordId;

        private String md5;

        private String voucherId;

        private String moneyAmount;

        private String dispenseUserId;

        private String typeName;

        private String dispenseEnterpriseId;

        private String dispenseNum;

        private String endTime;

        private String topic;

        private String time;

        /**
         * Kept as text, so a number is shown exactly as the page sent it.
         */
        private String meetingNumber;

        public String getMergeId() {
            return mergeId;
        }

        public String getShareCode() {
            return shareCode;
        }

        public String getType() {
            return type;
        }

        public String getDispenseRecordId() {
            return dispenseRecordId;
        }

        public String getMd5() {
            return md5;
        }

        public String getVoucherId() {
            return voucherId;
        }

        public String getMoneyAmount() {
            return moneyAmount;
        }

        public String getDispenseUserId() {
            return dispenseUserId;
        }

        public String getTypeName() {
            return typeName;
        }

        public String getDispenseEnterpriseId() {
            return dispenseEnterpriseId;
        }

        public String getDispenseNum() {
            return dispenseNum;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getTopic() {
            return topic;
        }

        public String getTime() {
            return time;
        }

        public String getMeetingNumber() {
            return meetingNumber;
        }
    }

    /**
     * The meeting summary found in desc: who applied, who receives, the topic, the start time and
     * the conference number, all as text.
     */
    public static class ShareDes {

        private String applyName;

        private String receiveName;

        private String topic;

        private String startTime;

        private String conferenceNumber;

        public String getApplyName() {
            return applyName;
        }

        public String getReceiveName() {
            return receiveName;
        }

        public String getTopic() {
            return topic;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getConferenceNumber() {
            return conferenceNumber;
        }
    }
}
