/*
 * Holds one string with a getter and no setter.
 */
package com.tencent.wework.api.model;

/**
 * The server's answer to the WeWork scan-code request: data is the code image.
 */
public class ShareCodeModel {
    private String data;

    public String getData() {
        return data;
    }
}
