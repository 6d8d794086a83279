/*
 * Sends HTTP requests through HurlStack.executeRequest and reports each outcome to an optional
 * callback. The public methods differ only in the body writer they pass: none, files, form params,
 * or raw bytes. Every path first logs the method, URL, headers, code and text. 2xx codes go to
 * onSuccess, other codes to onError with the response text, and thrown exceptions to onError with
 * a negative code. The listener is invoked on the calling thread before the method returns.
 */
package com.misatix.displayinfo.util;

import android.text.TextUtils;

import org.apache.commons.io.IOUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Map;

/**
 * 网络请求工具类
 */

public class HTTPUtils {
    private static final String TAG = "HTTPUtils";
    /**
     * Codes reported when no HTTP status exists; they are negative so they cannot match a real
     * status.
     */
    private static final int URL_ERROR = -1;
    private static final int IO_ERROR = -2;

    /**
     * 网络请求回调接口
     */
    public interface OnHTTPCallbackListener {
        /**
         * code is always in the 200–299 range here.
         */
        void onSuccess(int code, String body);

        /**
         * Either a non-2xx status with the response text and a null throwable, or
         * URL_ERROR/IO_ERROR with e.toString() and the exception.
         */
        void onError(int code, String errorMsg, Throwable throwable);

    }

    //GET请求
    public static void get(String url, Map<String, String> headers, OnHTTPCallbackListener listener) {
        try {
            HurlStack.Response response = HurlStack.executeRequest(url, HurlStack.Method.GET, headers, null);
            processResponse(url, HurlStack.Method.GET, headers, response, listener);
        } catch (Exception e) {
            processException(e, url, HurlStack.Method.GET, headers, listener);
        }
    }


    //POST请求
    public static void postFilesWithHeader(String url, Map<String, String> headers, Map<String, File> files, OnHTTPCallbackListener listener) {
        try {
            // HurlStack.buildFileBody writes the files only when executeRequest invokes this
            // lambda with the connection.
            HurlStack.Response response = HurlStack.executeRequest(url, HurlStack.Method.POST, headers, (connection -> HurlStack.buildFileBody(connection, files)));
            processResponse(url, HurlStack.Method.POST, headers, response, listener);
        } catch (Exception e) {
            processException(e, url, HurlStack.Method.POST, headers, listener);
        }
    }

    //POST请求
    public static void post(String url, Map<String, String> headers, OnHTTPCallbackListener listener) {
        try {
            HurlStack.Response response = HurlStack.executeRequest(url, HurlStack.Method.POST, headers, null);
            processResponse(url, HurlStack.Method.POST, headers, response, listener);
        } catch (Exception e) {
            processException(e, url, HurlStack.Method.POST, headers, listener);
        }
    }

    //POST请求
    public static void post(String url, Map<String, String> headers, Map<String, String> params, OnHTTPCallbackListener listener) {
        try {
            HurlStack.Response response = HurlStack.executeRequest(url, HurlStack.Method.POST, headers, (connection -> HurlStack.buildFormBody(connection, params)));
            processResponse(url, HurlStack.Method.POST, headers, response, listener);
        } catch (Exception e) {
            processException(e, url, HurlStack.Method.POST, headers, listener);
        }
    }

    //POST请求
    public static void post(String url, Map<String, String> headers, String json, OnHTTPCallbackListener listener) {
        // Encodes with the platform default charset. A null json throws here, outside any try, so
        // the exception reaches the caller instead of the listener.
        post(url, headers, json.getBytes(), listener);
    }

    //POST请求
    public static void post(String url, Map<String, String> headers, byte[] body, OnHTTPCallbackListener listener) {
        try {
            HurlStack.Response response = HurlStack.executeRequest(url, HurlStack.Method.POST, headers, (connection) -> {
                // Closing the wrapper also closes the connection's output stream once the body is
                // written.
                try (DataOutputStream out = new DataOutputStream(connection.getOutputStream());) {
                    out.write(body);
                    out.flush();
                }
            });
            processResponse(url, HurlStack.Method.POST, headers, response, listener);
        } catch (Exception e) {
            processException(e, url, HurlStack.Method.POST, headers, listener);
        }
    }

    //处理http请求回调结果
    private static void processResponse(String url, HurlStack.Method method, Map<String, String> headers, HurlStack.Response response, OnHTTPCallbackListener listener) {
        int responseCode = response.getCode();
        printResponse(url, method, headers, responseCode, response.getResponseText());
        if (listener != null) {
            // Only 2xx counts as success, e.g. 304 or 404 go to onError with the response text as
            // errorMsg.
            if (responseCode >= 200 && responseCode < 300) {
                listener.onSuccess(responseCode, response.getResponseText());
            } else {
                listener.onError(responseCode, response.getResponseText(), null);
            }
        }
    }

    //处理http请求回调异常
    private static void processException(Exception e, String url, HurlStack.Method method, Map<String, String> headers, OnHTTPCallbackListener listener) {
        // Any exception other than MalformedURLException, including runtime ones from HurlStack,
        // is reported as IO_ERROR.
        int code = IO_ERROR;
        if (e instanceof MalformedURLException) {
            code = URL_ERROR;
        }
        printResponse(url, method, headers, code, e.toString());
        if (listener != null) {
            listener.onError(code, e.toString(), e);
        }
    }


    //打印http请求信息
    private static void printResponse(String url, HurlStack.Method method, Map<String, String> headers, int responseCode, String response) {
        LogUtil.i(TAG, String.format("HTTPUtils--->%s:%s", method.getValue(), url));
        StringBuilder sb = new StringBuilder();
        if (headers != null && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                sb.append(String.format("%s:%s\n", key, headers.get(key)));
            }
        }
        // The header block is logged only when at least one header was appended.
        if (!TextUtils.isEmpty(sb)) {
            LogUtil.i(TAG, sb.toString());
        }

        LogUtil.i(TAG, String.format("HTTPUtils<--- %s", responseCode));
        // Null or empty bodies are logged as the word null.
        LogUtil.i(TAG, TextUtils.isEmpty(response) ? "null" : response);
    }


    //inputStream 转 String
    public static String inputStream2String(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        // Decoded with the platform default charset.
        return new String(readByteFromNetworkInputStream(in));
    }

    /**
     * Loops while available() reports zero bytes, for up to 10 seconds. The buffer it allocates
     * only serves as a readiness check and is discarded. The data actually returned is then read
     * separately.
     */
    private static byte[] readByteFromNetworkInputStream(InputStream inputStream) throws IOException {
        byte[] buf = null;
        long readStart = System.currentTimeMillis();
        // 等待数据可读，最多10秒
        while ((buf == null || buf.length == 0)) {
            int available = inputStream.available();
            buf = new byte[available];
            // The time check comes after allocation, so a stream that never reports data leaves
            // the loop after 10000 ms and still goes on to the full read below.
            if ((System.currentTimeMillis() - readStart) > 10000) {
                break;
            }
        }
        // 读取全部数据，直到流结束
        return IOUtils.toByteArray(inputStream);
    }
}
