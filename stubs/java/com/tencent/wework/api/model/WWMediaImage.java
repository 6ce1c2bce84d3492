/*
 * Stand-in for the WeWork share SDK (no registry serves it): a picture to share, as file bytes.
 */
package com.tencent.wework.api.model;

public class WWMediaImage extends WWMediaMessage {
    public byte[] fileData;
}
