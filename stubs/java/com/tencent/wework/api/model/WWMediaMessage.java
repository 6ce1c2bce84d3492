/*
 * Stand-in for the WeWork share SDK (no registry serves it): what every message names of the
 * sending app.
 */
package com.tencent.wework.api.model;

public abstract class WWMediaMessage {
    public String appPkg;
    public String appName;
    public String appId;
    public String agentId;
}
