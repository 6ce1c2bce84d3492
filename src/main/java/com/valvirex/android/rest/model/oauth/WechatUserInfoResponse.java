/*
 * Holds uuid, nickname and logo as strings. With only getters, they stay null unless filled
 * reflectively.
 */
package com.valvirex.android.rest.model.oauth;

/**
 * The WeChat user the server found for a code, not yet bound to a phone.
 */
public class WechatUserInfoResponse {

    private String uuid;

    private String nickname;

    private String logo;

    public String getUuid() {
        return uuid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getLogo() {
        return logo;
    }
}
