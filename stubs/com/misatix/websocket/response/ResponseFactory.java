/*
 * Stand-in for the maker's websocket client library (com.misatix.websocket).
 */
package com.misatix.websocket.response;

public class ResponseFactory {
    public static ErrorResponse createErrorResponse() {
        return new ErrorResponse();
    }

    public static Response<String> createTextResponse() {
        return new Response<>();
    }
}
