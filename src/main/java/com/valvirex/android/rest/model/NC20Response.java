/*
 * Holds the bind answer's error code and the resource it attached. attachedResource stays null
 * when the answer has none, so callers check it first.
 */
package com.valvirex.android.rest.model;

/**
 * The answer to binding a device to an enterprise, with the cloud resource it attached.
 */
public class NC20Response {

    private int errorCode;

    private AttachedResource attachedResource;

    public int getErrorCode() {
        return errorCode;
    }

    public AttachedResource getAttachedResource() {
        return attachedResource;
    }

    public static class AttachedResource {

        private String number;

        /**
         * count and limitTime arrive as text, so a caller that parses them must handle values that
         * are not numbers.
         */
        private String count;

        private String limitTime;

        public String getNumber() {
            return number;
        }

        public String getCount() {
            return count;
        }

        public String getLimitTime() {
            return limitTime;
        }
    }
}
