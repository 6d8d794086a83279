/*
 * Stand-in for the maker's websocket client library (com.misatix.websocket): data received.
 */
package com.misatix.websocket.response;

public class Response<T> {
    private T responseData;

    public T getResponseData() {
        return responseData;
    }

    public void setResponseData(T responseData) {
        this.responseData = responseData;
    }
}
