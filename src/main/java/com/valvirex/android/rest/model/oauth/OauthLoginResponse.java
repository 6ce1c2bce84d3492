/*
 * Wraps a status, an info text and data of type T. Because T is erased at run time, whatever fills
 * data must be told the concrete type.
 */
package com.valvirex.android.rest.model.oauth;

/**
 * The third-party login answer, with the login data under data.
 */
public class OauthLoginResponse<T> {

    /**
     * 10200 logged in, 10500 not yet bound.
     */
    private int status;

    private String info;

    private T data;

    public int getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }

    public T getData() {
        return data;
    }
}
