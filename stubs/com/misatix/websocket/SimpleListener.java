/*
 * Stand-in for the maker's websocket client library (com.misatix.websocket): a listener of the
 * connection's events, every method empty.
 */
package com.misatix.websocket;

import com.misatix.websocket.response.ErrorResponse;

import org.java_websocket.framing.Framedata;

import java.nio.ByteBuffer;

public abstract class SimpleListener {
    public void onConnected() {
    }

    public void onConnectFailed(Throwable cause) {
    }

    public void onDisconnect() {
    }

    public void onSendDataError(ErrorResponse error) {
    }

    public <T> void onMessage(String message, T data) {
    }

    public <T> void onMessage(ByteBuffer bytes, T data) {
    }

    public void onPing(Framedata framedata) {
    }

    public void onPong(Framedata framedata) {
    }
}
