/*
 * Runs a NanoHTTPD server on the given port and sends each request to the Apis handler matching
 * its exact URI path; Apis then passes parsed data to the ApiCallbackListener. Empty or unknown
 * paths get 404 with a JSON message.
 */
package com.misatix.displayinfo.httpserver;

import android.text.TextUtils;

import fi.iki.elonen.NanoHTTPD;

public class AppHttpServer extends NanoHTTPD {

    private static final String TAG = "AppHttpServer";

    private Apis mApi;

    public AppHttpServer(ApiCallbackListener l, int port) {
        super(port);
        mApi = new Apis(l);
        // Creates a temp file manager from the server's factory and clears it before any request
        // is handled.
        getTempFileManagerFactory().create().clear();
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        if (TextUtils.isEmpty(uri)) {
            return mApi.buildResponse(Response.Status.NOT_FOUND, "uri is empty");
        }
        // Matching is exact, so a trailing slash, as in /clock/, falls to the default case.
        switch (uri) {
            case "/clock":
                return mApi.clock(session);
            case "/project_all_user":
                return mApi.projectAllUser(session);
            case "/off_line_clock":
                return mApi.offlineClock(session);
            case "/heartbeat":
                return mApi.heartbeat(session);
            case "/get_last_update_user_time":
                return mApi.getLastUpdateUserTime(session);
            case "/project_info":
                return mApi.uploadProjectInfo(session);
            default:
                return mApi.buildResponse(Response.Status.NOT_FOUND, "unknown uri");
        }
    }
}
