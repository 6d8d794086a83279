/*
 * Stand-in for the Xiaomi app store's update service (com.xiaomi.market.sdk).
 */
package com.xiaomi.market.sdk;

public interface XiaomiUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
