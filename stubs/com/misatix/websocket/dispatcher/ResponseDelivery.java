/*
 * Stand-in for the maker's websocket client library (com.misatix.websocket): hands each event on to
 * all listeners, on the main thread unless the setting processes data on the background.
 */
package com.misatix.websocket.dispatcher;

import android.os.Handler;
import android.os.Looper;

import com.misatix.websocket.SimpleListener;
import com.misatix.websocket.response.ErrorResponse;

import org.java_websocket.framing.Framedata;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class ResponseDelivery {
    private final List<SimpleListener> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final boolean mBackground;

    public ResponseDelivery(boolean background) {
        mBackground = background;
    }

    public void addListener(SimpleListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(SimpleListener listener) {
        mListeners.remove(listener);
    }

    public void onConnected() {
        deliver(SimpleListener::onConnected);
    }

    public void onConnectFailed(Throwable cause) {
        deliver(listener -> listener.onConnectFailed(cause));
    }

    public void onDisconnect() {
        deliver(SimpleListener::onDisconnect);
    }

    public void onSendDataError(ErrorResponse error) {
        deliver(listener -> listener.onSendDataError(error));
    }

    public <T> void onMessage(String message, T data) {
        deliver(listener -> listener.onMessage(message, data));
    }

    public <T> void onMessage(ByteBuffer bytes, T data) {
        deliver(listener -> listener.onMessage(bytes, data));
    }

    public void onPing(Framedata framedata) {
        deliver(listener -> listener.onPing(framedata));
    }

    public void onPong(Framedata framedata) {
        deliver(listener -> listener.onPong(framedata));
    }

    private void deliver(Consumer<SimpleListener> event) {
        Runnable runnable = () -> {
            for (SimpleListener listener : mListeners) {
                event.accept(listener);
            }
        };
        if (mBackground) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }
}
