/*
 * Stand-in for the Baidu location SDK (no registry serves it): hears each position found.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
