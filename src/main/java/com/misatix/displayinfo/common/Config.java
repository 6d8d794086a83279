/*
 * Millisecond timing constants: HTTP interval, network-check interval and seven-day full user
 * reload.
 */
package com.misatix.displayinfo.common;

public final class Config {
    //http请求的间隔，毫秒
    public static final int HTTP_REQUEST_INTERVAL = 20 * 60 * 1000;
    public static final int CHECK_NETWORK_STATUS_INTERVAL = 60 * 1000;
    /**
     * The int product 604,800,000 fits below Integer.MAX_VALUE, then widens to long.
     */
    public static final long FULL_USER_LOAD_TIME = 7 * 24 * 60 * 60 * 1000;
}
