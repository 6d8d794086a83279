/*
 * Stand-in for the Xiaomi app store's update service (com.xiaomi.market.sdk): what an update offers.
 */
package com.xiaomi.market.sdk;

public class UpdateResponse {
    public String apkHash;
    public String path;
    public String updateLog;
    public long apkSize;
    public String versionName;
    public int versionCode;
}
