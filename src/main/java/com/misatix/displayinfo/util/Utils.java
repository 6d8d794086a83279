/*
 * Small shared helpers: a per-key counter stored in a map, a null-to-empty string conversion, and
 * a numeric code for the active network type.
 */
package com.misatix.displayinfo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.Map;

/**
 * 公共工具类
 *
 */
public class Utils {

    /**
     * <summary>
     * 如果指定的map中的指定key对应的value是数字，则将该value加1。
     * <summary>
     */
    public static void makeMapValuePlus(String key, Map<String, Integer> maps) {
        // An empty key or a null map leaves the map unchanged.
        if (TextUtils.isEmpty(key) || maps == null) {
            return;
        }
        int value = 0;
        // A missing key or null value stores 1, and a stored n becomes n + 1. Any result of 0 or
        // below resets to 1. A stored -5 becomes -4 and then 1, and Integer.MAX_VALUE wraps to
        // negative and also becomes 1.
        if (maps.containsKey(key)) {
            Integer v = maps.get(key);
            if (v != null) {
                value = v;
                value++;
            }
        }
        if (value <= 0) {
            value = 1;
        }
        maps.put(key, value);
        return;
    }

    /**
     * 如果字符串为空或者null 就用""替换
     *
     * @param str
     * @return
     */
    public static String getString(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return str;
    }

    /**
     * 检查网络连接状态
     * @param context
     * @return 0:无连接，1:移动网络，2:wi-fi，3:其他
     */
    public static int getNetworkConnectState(Context context) {
        // Stays 0 unless there is an active network that reports it is connected.
        int connectState = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    connectState = 2;
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    connectState = 1;
                } else {
                    // Any other connected type, such as Ethernet, gives 3.
                    connectState = 3;
                }
            }
        }
        return connectState;
    }
}
