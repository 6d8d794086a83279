/*
 * Stand-in for the maker's websocket client library (com.misatix.websocket): data sent.
 */
package com.misatix.websocket.request;

public class Request<T> {
    private T requestData;

    public T getRequestData() {
        return requestData;
    }

    public void setRequestData(T requestData) {
        this.requestData = requestData;
    }
}
