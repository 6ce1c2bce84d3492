/*
 * Stand-in for the Sina Weibo share SDK (no registry serves it): the text part of a Weibo post.
 */
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
