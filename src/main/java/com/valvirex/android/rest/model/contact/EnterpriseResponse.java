/*
 * Holds an enterprise id and timestamp, plus the nested profile that names the enterprise. Reading
 * the timestamp as a number takes Long.parseLong, which throws on null or on text that is not
 * digits.
 */
package com.valvirex.android.rest.model.contact;

/**
 * The enterprise answer (id and timestamp of the enterprise), also read from the login answer,
 * whose userProfile carries the enterprise id.
 */
public class EnterpriseResponse {

    private String id;

    /**
     * Milliseconds since the epoch, as text.
     */
    private String timestamp;

    /**
     * Refers to the nested class below, not to the model package's UserProfile.
     */
    private UserProfile userProfile;

    public String getId() {
        return id;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    /**
     * The part of the login answer's profile that names the user's enterprise.
     */
    public static class UserProfile {

        private String enterpriseId;

        public String getEnterpriseId() {
            return enterpriseId;
        }
    }
}
