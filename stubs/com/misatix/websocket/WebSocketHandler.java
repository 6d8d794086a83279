/*
 * Stand-in for the maker's websocket client library (com.misatix.websocket): holds the default
 * connection and reconnects it when the network comes back.
 */
package com.misatix.websocket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WebSocketHandler {
    private static WebSocketManager defaultManager;

    /**
     * 以新的设置创建默认连接，旧的连接被关闭
     */
    public static synchronized WebSocketManager init(WebSocketSetting setting) {
        if (defaultManager != null) {
            defaultManager.disconnect();
        }
        defaultManager = new WebSocketManager(setting);
        return defaultManager;
    }

    public static synchronized WebSocketManager getDefault() {
        return defaultManager;
    }

    public static void registerNetworkChangedReceiver(Context context) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
                WebSocketManager webSocketManager = getDefault();
                if (info != null && info.isConnected() && webSocketManager != null
                        && webSocketManager.getSetting().isReconnectWithNetworkChanged()) {
                    webSocketManager.reconnect();
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
