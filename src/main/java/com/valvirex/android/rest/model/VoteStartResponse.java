/*
 * Holds what a meeting vote needs at its start. Only getters exist, so the fields are filled
 * reflectively.
 */
package com.valvirex.android.rest.model;

/**
 * The start of a vote in a meeting: a sign-in or a questionnaire.
 */
public class VoteStartResponse {

    /**
     * 2 sign-in, 3 questionnaire.
     */
    private int voteType;

    private String conferenceNo;

    /**
     * Seconds.
     */
    private int duration;

    /**
     * url and webViewUrl are separate values, and nothing here derives one from the other.
     */
    private String url;

    private String webViewUrl;

    private String questionnaireId;

    public int getVoteType() {
        return voteType;
    }

    public String getConferenceNo() {
        return conferenceNo;
    }

    /**
     * Seconds, so multiply by 1000L for milliseconds; for example, 60 gives 60000.
     */
    public int getDuration() {
        return duration;
    }

    public String getUrl() {
        return url;
    }

    public String getWebViewUrl() {
        return webViewUrl;
    }

    public String getQuestionnaireId() {
        return questionnaireId;
    }
}
