/*
 * Stand-in for the maker's websocket client library (com.misatix.websocket): a failed send or a
 * response the dispatcher refused, with the request or response text it concerns.
 */
package com.misatix.websocket.response;

import com.misatix.websocket.request.Request;

public class ErrorResponse {
    private int errorCode;
    private Request<?> requestData;
    private Response<?> responseData;
    private String description;
    private Object reserved;
    private Throwable cause;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public Request<?> getRequestData() {
        return requestData;
    }

    public void setRequestData(Request<?> requestData) {
        this.requestData = requestData;
    }

    public Response<?> getResponseData() {
        return responseData;
    }

    public void setResponseData(Response<?> responseData) {
        this.responseData = responseData;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setReserved(Object reserved) {
        this.reserved = reserved;
    }

    public void setCause(Throwable cause) {
        this.cause = cause;
    }
}
