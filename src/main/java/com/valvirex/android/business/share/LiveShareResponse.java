/*
 * Read-only holder of a share's title, description, link and thumbnail; with no setters or
 * constructor arguments, its values come only from whatever builds it.
 */
package com.valvirex.android.business.share;

/**
 * What a live broadcast page gives to share.
 */
public class LiveShareResponse {

    private String shareTitle;

    private String shareDescription;

    private String shareUrl;

    private String shareThumbnail;

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareDescription() {
        return shareDescription;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareThumbnail() {
        return shareThumbnail;
    }
}
