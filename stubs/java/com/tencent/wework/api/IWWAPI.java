/*
 * Stand-in for the WeWork share SDK (no registry serves it): the share interface the app calls.
 */
package com.tencent.wework.api;

import com.tencent.wework.api.model.WWMediaMessage;

public interface IWWAPI {
    boolean isWWAppInstalled();

    boolean isWWAppSupportAPI();

    boolean sendMessage(WWMediaMessage message);
}
