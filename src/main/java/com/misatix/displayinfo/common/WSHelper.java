/*
 * Static helpers for the WebSocket JSON protocol. buildRequest puts together a command object
 * (path, optional unique) and a parameters object, and returns the JSON string.
 * getPathFromErrorResponse works the other way: it takes the raw request text from an
 * ErrorResponse, falling back to the response text, parses it as CommonEntity<String>, and pulls
 * out command.path. getEntityFromResponse narrows a generic response to CommonEntity.
 */
package com.misatix.displayinfo.common;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.misatix.displayinfo.util.LogUtil;
import com.misatix.websocket.response.ErrorResponse;

import java.util.Iterator;
import java.util.Map;

public class WSHelper {
    private static final String TAG = "WSHelper";

    /**
     * Returns null for null or any non-CommonEntity value.
     */
    public static <T> CommonEntity<String> getEntityFromResponse(T response) {
        try {
            if (response instanceof CommonEntity) {
                // The generic argument is erased, so this cast does not check that the payload is
                // a String. A mismatch would only show up where the data is used.
                return (CommonEntity<String>) response;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getEntityFromResponse", e);
        }
        return null;
    }

    /**
     * Returns null when there is no text, when parsing throws (the error is logged), when there is
     * no command, or when the path is empty.
     */
    public static String getPathFromErrorResponse(ErrorResponse response) {
        String path = null;
        String requestOrResponseText = getRequestOrResponseText(response);
        if (!TextUtils.isEmpty(requestOrResponseText)) {
            try {
                // The anonymous TypeReference subclass keeps the generic type, so fastjson can
                // build CommonEntity<String>.
                CommonEntity<String> commonEntity = JSON.parseObject(requestOrResponseText, new TypeReference<CommonEntity<String>>() {
                });
                if (commonEntity.getCommand() != null && !TextUtils.isEmpty(commonEntity.getCommand().getPath()))
                    path = commonEntity.getCommand().getPath();
            } catch (Exception e) {
                LogUtil.e(TAG, "getPath()", e);
            }
        }
        return path;
    }

    /**
     * Request data wins when it is a non-empty String. Response data is used only as a fallback;
     * otherwise "" is returned, and a null errorResponse also gives "".
     */
    private static String getRequestOrResponseText(ErrorResponse errorResponse) {
        String result = "";
        if (errorResponse == null)
            return "";

        if (errorResponse.getRequestData() != null && errorResponse.getRequestData().getRequestData() != null
                && errorResponse.getRequestData().getRequestData() instanceof String) {
            result = (String) errorResponse.getRequestData().getRequestData();
        }

        // Covers request data that is missing, not a String, or an empty String.
        if (TextUtils.isEmpty(result)) {
            if (errorResponse.getResponseData() != null && errorResponse.getResponseData().getResponseData() != null
                    && errorResponse.getResponseData().getResponseData() instanceof String) {
                result = (String) errorResponse.getResponseData().getResponseData();
            }
        }
        return result;
    }

    public static String buildRequest(String path, Map<String, String> parameters) {
        return buildRequest(path, null, parameters);
    }

    /**
     * Example: path "p", unique null, parameters {a:"1"} gives a JSON object whose command holds
     * only path "p" and whose parameters holds a:"1".
     */
    public static String buildRequest(String path, String unique, Map<String, String> parameters) {
        JSONObject request = new JSONObject();
        request.put("command", buildCommand(path, unique));
        JSONObject para = new JSONObject();
        // A null or empty map still yields an empty parameters object, because para is put in
        // either way.
        if (parameters != null && !parameters.isEmpty()) {
            Iterator<String> iterator = parameters.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                para.put(key, parameters.get(key));
            }
        }
        // parameters is always present so the receiver never sees it missing.
        request.put("parameters", para);
        return request.toJSONString();
    }

    private static JSONObject buildCommand(String path, String unique) {
        JSONObject result = new JSONObject();
        result.put("path", path);
        // A null or empty unique leaves the key out of command instead of sending null.
        if (!TextUtils.isEmpty(unique)) {
            result.put("unique", unique);
        }
        return result;
    }
}
