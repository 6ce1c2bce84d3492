/*
 * Stand-in for the Sina Weibo share SDK (no registry serves it): one post made of text, picture
 * and link card.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}
