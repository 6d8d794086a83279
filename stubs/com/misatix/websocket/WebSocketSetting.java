/*
 * Stand-in for the maker's websocket client library (com.misatix.websocket), which no registry serves:
 * a small working client on Java-WebSocket with the members the app calls. The connection settings.
 */
package com.misatix.websocket;

import com.misatix.websocket.dispatcher.IResponseDispatcher;

public class WebSocketSetting {
    private String connectUrl;
    //掉线后重连的次数，每次间隔 RECONNECT_DELAY_MS
    private int reconnectFrequency;
    private boolean processDataOnBackground;
    private boolean reconnectWithNetworkChanged;
    private IResponseDispatcher responseProcessDispatcher;

    public String getConnectUrl() {
        return connectUrl;
    }

    public void setConnectUrl(String connectUrl) {
        this.connectUrl = connectUrl;
    }

    public int getReconnectFrequency() {
        return reconnectFrequency;
    }

    public void setReconnectFrequency(int reconnectFrequency) {
        this.reconnectFrequency = reconnectFrequency;
    }

    public boolean isProcessDataOnBackground() {
        return processDataOnBackground;
    }

    public void setProcessDataOnBackground(boolean processDataOnBackground) {
        this.processDataOnBackground = processDataOnBackground;
    }

    public boolean isReconnectWithNetworkChanged() {
        return reconnectWithNetworkChanged;
    }

    public void setReconnectWithNetworkChanged(boolean reconnectWithNetworkChanged) {
        this.reconnectWithNetworkChanged = reconnectWithNetworkChanged;
    }

    public IResponseDispatcher getResponseProcessDispatcher() {
        return responseProcessDispatcher;
    }

    public void setResponseProcessDispatcher(IResponseDispatcher responseProcessDispatcher) {
        this.responseProcessDispatcher = responseProcessDispatcher;
    }
}
