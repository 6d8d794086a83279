/*
 * Performs blocking HTTP requests over HttpURLConnection and returns the status code together with
 * the body decoded as UTF-8 text. executeRequest opens a connection with fixed timeouts and copies
 * the caller's headers. setConnectionParametersForRequest then sets the verb and, for POST, PUT
 * and PATCH, hands the connection to an AddBodyCallback that writes the body, for example through
 * buildFormBody or buildFileBody. The response is read through UrlConnectionInputStream, whose
 * close also disconnects, so the connection is released either there or in the finally block of
 * executeRequest.
 */
package com.misatix.displayinfo.util;

import org.apache.commons.io.IOUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.UUID;

public class HurlStack {

    /**
     * HTTP verbs accepted by executeRequest; each value is the exact string passed to
     * setRequestMethod.
     */
    public static enum Method {
        GET("GET"), POST("POST"), PUT("PUT"), DELETE("DELETE"), HEAD(
            "HEAD"), OPTIONS("OPTIONS"), TRACE("TRACE"), PATCH(
            "PATCH");

        private String value;

        Method(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * Writes the request body. It runs after the verb, the default Content-Type and doOutput have
     * been set, and before the response code is requested.
     */
    interface AddBodyCallback {
        void addBody(HttpURLConnection connection) throws IOException;
    }

    /**
     * Status code plus decoded body; the body stays an empty string for 204 and 205 responses.
     */
    public static class Response {
        private int code;
        private String responseText;

        private Response(int code, String responseText) {
            this.code = code;
            this.responseText = responseText;
        }

        int getCode() {
            return code;
        }

        void setCode(int code) {
            this.code = code;
        }

        String getResponseText() {
            return responseText;
        }

        void setResponseText(String responseText) {
            this.responseText = responseText;
        }
    }


    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    static final String DEFAULT_PARAMS_ENCODING = "UTF-8";

    /**
     * Both timeouts are in milliseconds, so 30 * 1000 gives 30 seconds to connect and 30 seconds
     * for each blocking read.
     */
    private static final int CONNECT_TIMEOUT = 30 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    /**
     * @param url      URL字符串.
     * @param method   请求方式
     * @param headers  请求头
     * @param callback 回调函数
     * @return Response
     */
    static Response executeRequest(String url, Method method,
                                                  Map<String, String> headers, AddBodyCallback callback) throws IOException {
        HttpURLConnection connection = openConnection(url);
        // While false, any exception leaving the try block makes the finally block disconnect; it
        // turns true only once a valid status code has arrived.
        boolean keepConnectionOpen = false;

        try {
            // Headers must be copied before the body is added: once the callback opens the output
            // stream, the connection is connected and setRequestProperty throws
            // IllegalStateException. addBody also looks at these headers for a caller-supplied
            // Content-Type.
            if (headers != null && !headers.isEmpty()) {
                for (String headerName : headers.keySet()) {
                    connection.setRequestProperty(headerName, headers.get(headerName));
                }
            }
            setConnectionParametersForRequest(connection, method, callback);

            // Sends the request if it has not gone out yet, then blocks until the status line
            // arrives or the read timeout expires.
            int responseCode = connection.getResponseCode();
            if (responseCode == -1) {
                // -1 is returned by getResponseCode() if the response code could not be retrieved.
                // Signal to the caller that something was wrong with the connection.
                throw new IOException(
                        "Could not retrieve response code from HttpUrlConnection.");
            }

            //设置连接状态
            keepConnectionOpen = true;
            //获得响应文本
            String responseText = "";
            // For 204 No Content and 205 Reset Content no body is read, and the text stays empty.
            if (responseCode != HttpURLConnection.HTTP_NO_CONTENT
                    && responseCode != HttpURLConnection.HTTP_RESET) {
                // The wrapper falls back to the error stream when getInputStream throws, so bodies
                // of error statuses are returned as text instead of raising an exception. Closing
                // it in the finally block also disconnects.
                UrlConnectionInputStream in = new UrlConnectionInputStream(connection);
                try {
                    // The whole body is decoded as UTF-8, whatever charset the response declares.
                    responseText = IOUtils.toString(in, Charset.forName(DEFAULT_PARAMS_ENCODING));
                } finally {
                    in.close();
                }
            }
            return new Response(responseCode, responseText);
        } finally {
            // Still false only when an exception was thrown before the status code was checked.
            if (!keepConnectionOpen) {
                connection.disconnect();
            }
        }
    }

    /**
     * 打开连接
     *
     * @param url URL
     * @return HttpURLConnection
     */
    private static HttpURLConnection openConnection(String url)
            throws IOException {
        // The cast holds for http and https URLs; a URL with another scheme yields a different
        // connection type and a ClassCastException.
        HttpURLConnection connection = (HttpURLConnection) new URL(
                url).openConnection();
        // Copies the process-wide redirect default onto this one connection.
        connection.setInstanceFollowRedirects(HttpURLConnection
                .getFollowRedirects());
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        return connection;
    }

    /**
     * 获得输入流
     *
     * @param connection HttpURLConnection
     * @return InputStream
     */
    private static InputStream inputStreamFromConnection(
            HttpURLConnection connection) {
        InputStream inputStream;
        try {
            inputStream = connection.getInputStream();
        } catch (IOException ioe) {
            // For error statuses getInputStream throws IOException, and getErrorStream supplies
            // the server's error body instead. getErrorStream returns null when there is no error
            // data.
            inputStream = connection.getErrorStream();
        }
        return inputStream;
    }

    /**
     * 设置请求参数
     *
     * @param connection HttpURLConnection
     */
    private static void setConnectionParametersForRequest(
            HttpURLConnection connection, Method method, AddBodyCallback callback) throws IOException {
        // Only POST, PUT and PATCH get a body; the other verbs ignore the callback. The verb must
        // be set before the callback opens the output stream. A null method throws
        // NullPointerException at the switch, so the default branch is reached only if an enum
        // constant is added without a case here.
        switch (method) {
            case GET:
                connection.setRequestMethod(Method.GET.getValue());
                break;
            case DELETE:
                connection.setRequestMethod(Method.DELETE.getValue());
                break;
            case POST:
                connection.setRequestMethod(Method.POST.getValue());
                addBodyIfExists(connection, callback);
                break;
            case PUT:
                connection.setRequestMethod(Method.PUT.getValue());
                addBodyIfExists(connection, callback);
                break;
            case HEAD:
                connection.setRequestMethod(Method.HEAD.getValue());
                break;
            case OPTIONS:
                connection.setRequestMethod(Method.OPTIONS.getValue());
                break;
            case TRACE:
                connection.setRequestMethod(Method.TRACE.getValue());
                break;
            case PATCH:
                connection.setRequestMethod(Method.PATCH.getValue());
                addBodyIfExists(connection, callback);
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }


    private static void addBodyIfExists(HttpURLConnection connection, AddBodyCallback callback) throws IOException {
        // With a null callback the request goes out with no body and no default Content-Type.
        if (callback != null) addBody(connection, callback);
    }

    private static void addBody(HttpURLConnection connection, AddBodyCallback callback) throws IOException {
        // doOutput must be true before the callback calls getOutputStream.
        connection.setDoOutput(true);
        // A Content-Type taken from the caller's headers is kept. Otherwise form-urlencoded UTF-8
        // is set here, and buildFormBody and buildFileBody then overwrite it with their multipart
        // type.
        if (!connection.getRequestProperties().containsKey(HEADER_CONTENT_TYPE)) {
            connection.setRequestProperty(HEADER_CONTENT_TYPE, "application/x-www-form-urlencoded; charset=" + DEFAULT_PARAMS_ENCODING);
        }
        callback.addBody(connection);
    }

    /**
     * 构建添加表单数据的请求参数
     *
     * @param connection HttpURLConnection
     * @param params     请求提交数据
     */
    static void buildFormBody(HttpURLConnection connection, Map<String, String> params) throws IOException {
        // A null connection, or a null or empty map, writes nothing, so the request body stays
        // empty.
        if (connection != null && params != null && !params.isEmpty()) {
            // A random UUID is the boundary. For params {a=1} with boundary B, the body is "--B",
            // then the Content-Disposition, Content-Type and transfer-encoding lines, a blank line
            // and "1", each line ending in CRLF, followed by "--B--" and CRLF.
            String boundary = UUID.randomUUID().toString();
            connection.setRequestProperty(HEADER_CONTENT_TYPE, "multipart/form-data;boundary=" + boundary);
            StringBuilder sb = new StringBuilder();
            for (String key : params.keySet()) {
                sb.append("--");
                sb.append(boundary);
                sb.append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"");
                sb.append(key);
                sb.append("\"");
                sb.append("\r\n");
                sb.append("Content-Type: text/plain; charset=");
                sb.append(DEFAULT_PARAMS_ENCODING);
                sb.append("\r\n");
                sb.append("Content-Transfer-Encoding: 8bit");
                sb.append("\r\n");
                sb.append("\r\n");
                sb.append(params.get(key));
                sb.append("\r\n");
            }
            // Opening the output stream connects, so the Content-Type header above must already be
            // set.
            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            try {
                // String.getBytes() with no argument encodes with the platform default charset.
                dos.write(sb.toString().getBytes());
                dos.write(("--" + boundary + "--\r\n").getBytes());
                dos.flush();
            } finally {
                dos.close();
            }
        }
    }

    /**
     * 构建添加文件数据请求参数
     *
     * @param connection HttpURLConnection
     * @param files      文件集合
     * @throws IOException
     */
    static void buildFileBody(HttpURLConnection connection, Map<String, File> files) throws IOException {
        // Same guard as buildFormBody: a null connection or a null or empty map writes nothing.
        if (connection != null && files != null && !files.isEmpty()) {
            String boundary = UUID.randomUUID().toString();
            connection.setRequestProperty(HEADER_CONTENT_TYPE, "multipart/form-data;boundary=" + boundary);
            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            try {
                // Each entry's key is used both as the form field name and as the filename.
                for (Map.Entry<String, File> entry : files.entrySet()) {
                    String header = "--" + boundary + "\r\n" +
                            "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; " +
                            "filename=\"" + entry.getKey() + "\"\r\n" +
                            "Content-Type: multipart/form-data; charset=UTF-8\r\n\r\n";
                    dos.write(header.getBytes());
                    File file = entry.getValue();
                    // For a null or missing file, its part header is still written, but no content
                    // or closing CRLF follows it.
                    if (file != null && file.exists()) {
                        // The file is copied into the request in chunks of up to 1024 bytes.
                        byte[] buffer = new byte[1024];
                        InputStream in = new FileInputStream(file);
                        try {
                            int count;
                            while ((count = in.read(buffer)) != -1) {
                                dos.write(buffer, 0, count);
                            }
                            in.close();
                            dos.write("\r\n".getBytes());
                        } finally {
                            in.close();
                        }
                    }
                }
                dos.write(("--" + boundary + "--\r\n").getBytes());
                dos.flush();
            } finally {
                dos.close();
            }

        }
    }

    /**
     * Ties the connection's lifetime to the response stream: closing the stream disconnects the
     * connection.
     */
    static class UrlConnectionInputStream extends FilterInputStream {

        private final HttpURLConnection mConnection;

        UrlConnectionInputStream(HttpURLConnection connection) {
            super(inputStreamFromConnection(connection));
            mConnection = connection;
        }

        @Override
        public void close() throws IOException {
            // Closes the underlying stream before disconnecting, so the body has been fully
            // released first.
            super.close();
            mConnection.disconnect();
        }
    }

}
