/*
 * Stand-in for the Xiaomi app store's update service (com.xiaomi.market.sdk), which cannot be had here:
 * every check answers "no update" to the listener; arrange() does nothing.
 */
package com.xiaomi.market.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XiaomiUpdateAgent {
    public static final int UPDATE_STATUS_NO_UPDATE = 1;
    private static XiaomiUpdateListener listener;

    public static void update(Context context, boolean onlyWifi) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onUpdateReturned(UPDATE_STATUS_NO_UPDATE, null);
            }
        });
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(XiaomiUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void arrange() {
    }
}
