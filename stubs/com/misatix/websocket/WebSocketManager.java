/*
 * Stand-in for the maker's websocket client library (com.misatix.websocket): one connection on
 * Java-WebSocket. Every event goes through the setting's IResponseDispatcher, which hands it on to the
 * listeners through the ResponseDelivery.
 */
package com.misatix.websocket;

import com.misatix.websocket.dispatcher.IResponseDispatcher;
import com.misatix.websocket.dispatcher.ResponseDelivery;
import com.misatix.websocket.request.Request;
import com.misatix.websocket.response.ErrorResponse;
import com.misatix.websocket.response.ResponseFactory;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

public class WebSocketManager {
    private static final long RECONNECT_DELAY_MS = 3000;
    //发送时未连接
    private static final int ERROR_NOT_CONNECTED = 0;

    private final WebSocketSetting mSetting;
    private final ResponseDelivery mDelivery;
    private final Timer mReconnectTimer = new Timer("websocket-reconnect", true);
    private Client mClient;
    private boolean mConnecting;
    private boolean mClosed;
    private int mReconnectCount;

    WebSocketManager(WebSocketSetting setting) {
        mSetting = setting;
        mDelivery = new ResponseDelivery(setting.isProcessDataOnBackground());
    }

    WebSocketSetting getSetting() {
        return mSetting;
    }

    public synchronized WebSocketManager start() {
        if (!mConnecting && !isConnect()) {
            mConnecting = true;
            mClient = new Client(URI.create(mSetting.getConnectUrl()));
            mClient.connect();
        }
        return this;
    }

    public void reconnect() {
        start();
    }

    public boolean isConnect() {
        Client client = mClient;
        return client != null && client.isOpen();
    }

    public void send(String text) {
        Client client = mClient;
        if (client != null && client.isOpen()) {
            client.send(text);
        } else {
            ErrorResponse error = ResponseFactory.createErrorResponse();
            error.setErrorCode(ERROR_NOT_CONNECTED);
            Request<String> request = new Request<>();
            request.setRequestData(text);
            error.setRequestData(request);
            dispatcher().onSendDataError(error, mDelivery);
        }
    }

    public void addListener(SimpleListener listener) {
        mDelivery.addListener(listener);
    }

    public void removeListener(SimpleListener listener) {
        mDelivery.removeListener(listener);
    }

    synchronized void disconnect() {
        mClosed = true;
        mReconnectTimer.cancel();
        if (mClient != null) {
            mClient.close();
        }
    }

    private IResponseDispatcher dispatcher() {
        return mSetting.getResponseProcessDispatcher();
    }

    private synchronized void onClosed() {
        mConnecting = false;
        if (!mClosed && mReconnectCount++ < mSetting.getReconnectFrequency()) {
            mReconnectTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    reconnect();
                }
            }, RECONNECT_DELAY_MS);
        }
    }

    private class Client extends WebSocketClient {
        private boolean opened;

        Client(URI uri) {
            super(uri);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            synchronized (WebSocketManager.this) {
                opened = true;
                mConnecting = false;
                mReconnectCount = 0;
            }
            dispatcher().onConnected(mDelivery);
        }

        @Override
        public void onMessage(String message) {
            dispatcher().onMessage(message, mDelivery);
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            dispatcher().onMessage(bytes, mDelivery);
        }

        @Override
        public void onWebsocketPing(WebSocket conn, Framedata f) {
            super.onWebsocketPing(conn, f);
            dispatcher().onPing(f, mDelivery);
        }

        @Override
        public void onWebsocketPong(WebSocket conn, Framedata f) {
            dispatcher().onPong(f, mDelivery);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            if (opened) {
                dispatcher().onDisconnect(mDelivery);
            }
            onClosed();
        }

        @Override
        public void onError(Exception ex) {
            if (!opened) {
                dispatcher().onConnectFailed(ex, mDelivery);
            }
        }
    }
}
