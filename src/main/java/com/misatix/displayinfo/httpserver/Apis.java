/*
 * Handles the HTTP endpoints that AppHttpServer routes to. Each handler checks the method and
 * input, then reads the body: either bounded by Content-Length, or from the temp file that
 * NanoHTTPD's parseBody saves for a multipart upload. It parses the body with fastjson and passes
 * the result to the ApiCallbackListener given at construction. Accepted uploads are answered with
 * 204 and no body. Rejections go through badMethod, badRequest or ioError, all of which end in
 * buildResponse and send a small JSON object with a message.
 */
package com.misatix.displayinfo.httpserver;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.misatix.displayinfo.common.AppDataCache;
import com.misatix.displayinfo.db.User;
import com.misatix.displayinfo.httpserver.model.ClockEntity;
import com.misatix.displayinfo.httpserver.model.OfflineClockEntity;
import com.misatix.displayinfo.model.ProjectInfoEntity;
import com.misatix.displayinfo.util.FileUtils;
import com.misatix.displayinfo.util.HTTPUtils;
import com.misatix.displayinfo.util.LogUtil;

import org.apache.commons.io.input.BoundedInputStream;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.ResponseException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static fi.iki.elonen.NanoHTTPD.newFixedLengthResponse;

class Apis {
    private static final String TAG = "Apis";

    /**
     * Called synchronously inside each handler, so the reply is only sent after the listener
     * returns.
     */
    private ApiCallbackListener mListener;

    Apis(ApiCallbackListener l) {
        mListener = l;
    }

    /**
     * 刷脸信息上传
     */
    Response clock(IHTTPSession session) {
        LogUtil.i(TAG, "clock->");
        if (session.getMethod() != Method.POST) {
            return badMethod();
        }
        if (session.getInputStream() == null) {
            return badRequest("request is empty");
        }
        try {
            // Reads at most Content-Length bytes. With no such header, bodySize gives 0, nothing
            // is read, and the empty-text check below answers 400.
            String text = HTTPUtils.inputStream2String(new BoundedInputStream(session.getInputStream(), bodySize(session)));
            if (TextUtils.isEmpty(text)) {
                return badRequest("request is empty");
            }
            try {
                // The anonymous TypeReference subclass keeps the target type for fastjson.
                // Malformed JSON throws JSONException, which is answered with 400 carrying the
                // exception text.
                ClockEntity entity = JSON.parseObject(text, new TypeReference<ClockEntity>() {
                });
                mListener.onClock(entity);
                LogUtil.i(TAG, "<-clock");
                return newFixedLengthResponse(Response.Status.NO_CONTENT, "text/plain", null);
            } catch (JSONException e) {
                return badRequest(e.toString());
            }
        } catch (IOException e) {
            return ioError(e);
        }
    }

    /**
     * 项目所有用户信息上传
     */
    Response projectAllUser(IHTTPSession session) {
        LogUtil.i(TAG, "projectAllUser->");
        if (session.getMethod() != Method.POST) {
            return badMethod();
        }
        if (session.getInputStream() == null) {
            return badRequest("request is empty");
        }
        try {
            Map<String, String> fileMap = new HashMap<>();
            // parseBody reads the whole body; for a multipart upload, NanoHTTPD stores each file
            // part in a temporary file and puts its path in fileMap.
            session.parseBody(fileMap);
            if (!fileMap.isEmpty()) {
                // Only the first map value is read, and HashMap order is not insertion order, so
                // which part is read is not fixed when a request has several.
                File file = new File(fileMap.values().iterator().next());
                String text = FileUtils.readFile(file);
                if (TextUtils.isEmpty(text)) {
                    LogUtil.i(TAG, "text is empty<-projectAllUser");
                    return badRequest("text is empty");
                }
                try {
                    long startTime = System.currentTimeMillis();
                    // The whole file is parsed into an in-memory list before the listener sees it;
                    // the time logged below covers both parsing and the listener call.
                    List<User> list = JSON.parseObject(text, new TypeReference<List<User>>() {
                    });
                    mListener.onAllUser(list);
                    LogUtil.i(TAG, String.format("%s count, %s ms <-projectAllUser", list.size(), (System.currentTimeMillis() - startTime)));
                    return newFixedLengthResponse(Response.Status.NO_CONTENT, "text/plain", null);
                } catch (JSONException e) {
                    return badRequest(e.toString());
                }
            } else {
                LogUtil.i(TAG, "files is empty<-projectAllUser");
                return badRequest("files is empty");
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "projectAllUser()->IOException()", e);
            return ioError(e);
        } catch (ResponseException e) {
            LogUtil.e(TAG, "projectAllUser()->ResponseException()", e);
            return badRequest(e.toString());
        } catch (Exception e) {
            LogUtil.e(TAG, "projectAllUser()->Exception()", e);
            return badRequest(e.toString());
        }
    }

    /**
     * 离线刷脸数据上传
     */
    Response offlineClock(IHTTPSession session) {
        LogUtil.i(TAG, "offlineClock->");
        if (session.getMethod() != Method.POST) {
            return badMethod();
        }
        if (session.getInputStream() == null) {
            return badRequest("request is empty");
        }
        try {
            Map<String, String> fileMap = new HashMap<>();
            session.parseBody(fileMap);
            if (!fileMap.isEmpty()) {
                // Same upload handling as projectAllUser: the first stored file is read and parsed
                // as a list of OfflineClockEntity.
                String filePath = fileMap.values().iterator().next();
                File file = new File(filePath);
                String text = FileUtils.readFile(file);
                if (TextUtils.isEmpty(text)) {
                    LogUtil.i(TAG, "text is empty<-offlineClock");
                    return badRequest("text is empty");
                }
                try {
                    List<OfflineClockEntity> list = JSON.parseObject(text, new TypeReference<List<OfflineClockEntity>>() {
                    });
                    mListener.onOfflineClock(list);
                    LogUtil.i(TAG, "list.size = " + list.size());
                    LogUtil.i(TAG, "<-offlineClock");
                    return newFixedLengthResponse(Response.Status.NO_CONTENT, "text/plain", null);
                } catch (JSONException e) {
                    LogUtil.e(TAG, "offlineClock()->JSONException()", e);
                    return badRequest(e.toString());
                }
            } else {
                LogUtil.i(TAG, "file is empty<-offlineClock");
                return badRequest("file is empty");
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "offlineClock()->IOException()", e);
            return ioError(e);
        } catch (ResponseException e) {
            LogUtil.e(TAG, "offlineClock()->ResponseException()", e);
            return badRequest(e.toString());
        } catch (Exception e) {
            LogUtil.e(TAG, "offlineClock()->Exception()", e);
            return badRequest(e.toString());
        }
    }

    /**
     * 心跳上传
     */
    Response heartbeat(IHTTPSession session) {
        LogUtil.i(TAG, "heartbeat->");
        if (session.getMethod() != Method.GET) {
            return badMethod();
        }
        // Query parameters; each name maps to all of its values, and only the first value is used
        // below.
        Map<String, List<String>> params = session.getParameters();
        if (params == null || params.isEmpty()) {
            return badRequest("request is empty");
        }

        // deviceID, SID and projectID must each be present with a non-empty first value. They are
        // checked in that order, so the 400 message names the first one missing.
        List<String> IDs = params.get("deviceID");
        if (IDs == null || IDs.isEmpty()) {
            return badRequest("deviceID is empty");
        }
        String deviceID = IDs.get(0);
        if (TextUtils.isEmpty(deviceID)) {
            return badRequest("deviceID is null");
        }

        List<String> SIDs = params.get("SID");
        if (SIDs == null || SIDs.isEmpty()) {
            return badRequest("SID is empty");
        }
        String sid = SIDs.get(0);
        if (TextUtils.isEmpty(sid)) {
            return badRequest("SID is null");
        }

        List<String> projectIDs = params.get("projectID");
        if (projectIDs == null || projectIDs.isEmpty()) {
            return badRequest("projectID is empty");
        }
        String projectIDText = projectIDs.get(0);
        if (TextUtils.isEmpty(projectIDText)) {
            return badRequest("projectID is null");
        }
        int projectID;
        try {
            // For example, projectID=12 gives 12, while projectID=abc throws NumberFormatException
            // and is answered with 400; negative numbers pass.
            projectID = Integer.valueOf(projectIDText);
        } catch (Exception e) {
            return badRequest(e.toString());
        }

        mListener.onHeartBeat(deviceID, sid, projectID);

        LogUtil.i(TAG, String.format("deviceID:%s, SID:%s, projectID:%s", deviceID, sid, projectID));
        LogUtil.i(TAG, "<-heartbeat");
        return newFixedLengthResponse(Response.Status.NO_CONTENT, "text/plain", null);
    }

    /**
     * 返回上一次下载所有用户信息的时间截
     */
    Response getLastUpdateUserTime(IHTTPSession session) {
        LogUtil.i(TAG, "getLastUpdateUserTime->");
        if (session.getMethod() != Method.GET) {
            return badMethod();
        }
        LogUtil.i(TAG, "<-getLastUpdateUserTime");
        // Replies 200 with {"message":"success","data":"<value>"}, where the cached value is
        // turned into a string by String.valueOf.
        return buildResponse(Response.Status.OK, "success", String.valueOf(AppDataCache.getLastUpdateUserTime()));
    }

    /**
     * 项目信息上传
     */
    Response uploadProjectInfo(IHTTPSession session) {
        LogUtil.i(TAG, "uploadProjectInfo->");
        if (session.getMethod() != Method.POST) {
            return badMethod();
        }
        Map<String, String> headers = session.getHeaders();
        if (headers == null || headers.isEmpty()) {
            return badRequest("header is empty");
        }
        if (session.getInputStream() == null) {
            return badRequest("request is empty");
        }

        // The key is lower case because NanoHTTPD stores header names in lower case.
        String projectID = headers.get("projectid");
        if (projectID == null || TextUtils.isEmpty(projectID)) {
            return badRequest("bad header");
        }

        // The value stays -1 when parsing fails, so a non-numeric header reaches the ID <= 0 check
        // and gets "bad projectID"; zero is rejected there too.
        int ID = -1;
        try {
            ID = Integer.valueOf(projectID);
        } catch (Exception e) {
            LogUtil.e(TAG, "uploadProjectInfo()", e);
        }

        if (ID <= 0) {
            return badRequest("bad projectID");
        }

        // Info for a different project is acknowledged with 204, but its body is neither read nor
        // passed to the listener.
        if (ID != AppDataCache.getProjectId()) {
            return newFixedLengthResponse(Response.Status.NO_CONTENT, "text/plain", null);
        }

        try {
            // Same bounded read as in clock.
            String text = HTTPUtils.inputStream2String(new BoundedInputStream(session.getInputStream(), bodySize(session)));
            if (TextUtils.isEmpty(text)) {
                return badRequest("request is empty");
            }
            try {
                ProjectInfoEntity entity = JSON.parseObject(text, new TypeReference<ProjectInfoEntity>() {
                });
                mListener.onProjectInfo(entity);
                LogUtil.i(TAG, "<-uploadProjectInfo");
                return newFixedLengthResponse(Response.Status.NO_CONTENT, "text/plain", null);
            } catch (JSONException e) {
                return badRequest(e.toString());
            }
        } catch (IOException e) {
            return ioError(e);
        }
    }

    /**
     * 请求体的长度，没有请求体时为0
     */
    private static long bodySize(IHTTPSession session) {
        // A missing or empty Content-Length counts as 0, which makes the bounded read return
        // nothing.
        String length = session.getHeaders().get("content-length");
        return TextUtils.isEmpty(length) ? 0 : Long.parseLong(length);
    }

    /**
     * 请求方法错误
     *
     * @return Response
     */
    private Response badMethod() {
        LogUtil.i(TAG, "badMethod");
        // A wrong HTTP method is answered with 404 and the message "bad method".
        return buildResponse(Response.Status.NOT_FOUND, "bad method");
    }

    /**
     * 错误的请求
     *
     * @return Response
     */
    private Response badRequest(String message) {
        LogUtil.i(TAG, "badRequest:" + message);
        return buildResponse(Response.Status.BAD_REQUEST, message);
    }

    private Response ioError(IOException e) {
        LogUtil.i(TAG, "ioError:" + e.toString());
        // A body that cannot be read is answered with 500 and the exception text.
        return buildResponse(Response.Status.INTERNAL_ERROR, e.toString());
    }

    Response buildResponse(Response.IStatus status) {
        return buildResponse(status, null);
    }

    /**
     * AppHttpServer also uses this to answer empty or unknown URIs in the same JSON format.
     */
    Response buildResponse(Response.IStatus status, String message) {
        return buildResponse(status, message, null);
    }

    private Response buildResponse(Response.IStatus status, String message, String data) {
        // With neither message nor data, the reply is text/plain with no body.
        if (TextUtils.isEmpty(message) && TextUtils.isEmpty(data)) {
            return newFixedLengthResponse(status, "text/plain", null);
        }
        String text;
        try {
            JSONObject json = new JSONObject();
            if (!TextUtils.isEmpty(message)) {
                // Backslashes are removed before storing: the regex "\\\\" matches one backslash,
                // so a message C:\tmp is sent as C:tmp. The same applies to data below.
                json.put("message", message.contains("\\") ? message.replaceAll("\\\\", "") : message);
            }
            if (!TextUtils.isEmpty(data)) {
                json.put("data", data.contains("\\") ? data.replaceAll("\\\\", "") : data);
            }
            text = json.toString();
        } catch (Exception e) {
            // If building the JSON fails, the exception text itself is sent as the body, still
            // labelled text/json.
            text = e.toString();
            Log.e(TAG, "buildErrorResponse", e);
        }
        return newFixedLengthResponse(status, "text/json", text);
    }
}
