/*
 * Stand-in for the WeWork share SDK (no registry serves it): a link to share, with its title,
 * text and thumbnail.
 */
package com.tencent.wework.api.model;

import android.graphics.Bitmap;

public class WWMediaLink extends WWMediaMessage {
    public String webpageUrl;
    public String title;
    public String description;
    public Bitmap thumbImage;

    public void setThumbImage(Bitmap bitmap) {
        thumbImage = bitmap;
    }
}
