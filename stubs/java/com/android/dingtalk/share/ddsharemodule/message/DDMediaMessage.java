/*
 * Stand-in for the DingTalk share SDK (no registry serves it): the card that carries a link,
 * with its title, text and thumbnail.
 */
package com.android.dingtalk.share.ddsharemodule.message;

import android.graphics.Bitmap;

public class DDMediaMessage {
    public DDWebpageMessage mMediaObject;
    public String mTitle;
    public String mContent;
    public Bitmap mThumbImage;

    public void setThumbImage(Bitmap bitmap) {
        mThumbImage = bitmap;
    }
}
