/*
 * Holds the questionnaire's page address and id. Only getters exist, so both stay null unless
 * filled reflectively.
 */
package com.valvirex.android.rest.model.answer;

/**
 * A questionnaire opened to all in a meeting.
 */
public class PublicAnswerResponse {

    private String webViewUrl;

    private String questionnaireId;

    public String getWebViewUrl() {
        return webViewUrl;
    }

    public String getQuestionnaireId() {
        return questionnaireId;
    }
}
