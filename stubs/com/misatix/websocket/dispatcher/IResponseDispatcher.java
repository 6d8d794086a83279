/*
 * Stand-in for the maker's websocket client library (com.misatix.websocket): what the app sets to
 * process each event of the connection before the listeners get it.
 */
package com.misatix.websocket.dispatcher;

import com.misatix.websocket.response.ErrorResponse;

import org.java_websocket.framing.Framedata;

import java.nio.ByteBuffer;

public interface IResponseDispatcher {
    void onConnected(ResponseDelivery delivery);

    void onConnectFailed(Throwable cause, ResponseDelivery delivery);

    void onDisconnect(ResponseDelivery delivery);

    void onMessage(String message, ResponseDelivery delivery);

    void onMessage(ByteBuffer byteBuffer, ResponseDelivery delivery);

    void onPing(Framedata framedata, ResponseDelivery delivery);

    void onPong(Framedata framedata, ResponseDelivery delivery);

    void onSendDataError(ErrorResponse error, ResponseDelivery delivery);
}
