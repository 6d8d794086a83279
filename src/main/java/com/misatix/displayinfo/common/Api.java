/*
 * Holds the server endpoints: one domain picked at class load by App.debug(), the WebSocket and
 * HTTPS base URLs built from it, REST path suffixes, and plain or dotted command names.
 */
package com.misatix.displayinfo.common;

public class Api {
    /**
     * Starts empty and is overwritten by the static block below before any URL constant is built.
     */
    private static String DOMAIN = "";

    static {
        if (App.debug())
            DOMAIN = "test-server.example";
        else
            DOMAIN = "api-server.example";
    }

    /**
     * DOMAIN is not final, so these two URLs are built at class init, in text order. Moving the
     * static block below them would bake in the empty domain.
     */
    public static final String WS_URL = "wss://" + DOMAIN + "/wsapi";
    public static final String HTTP_URL = "https://" + DOMAIN;
    public static final String LAST_CLOCK = "/api/v1/last_attendance/";
    public static final String PROJECT_USER_INCREMENT = "/api/v1/project_user_entryexit/";
    /**
     * Has one %s placeholder, so it needs String.format with one argument before use.
     */
    public static final String PROJECT_INFO = "/api/v1/project_tvset/%s/";
    public static final String GET_QR_SID = "employee.consumer.QRLogin";
    public static final String QR_LOGIN_FOR_APP = "employee.consumer.QRLoginForApp";
    public static final String WORKER_IN = "ProcessCreate";
    public static final String WORKER_OUT = "WorkerContractTerminate";
    public static final String CLOCK_ADD = "AttendanceInstantAdd";
    public static final String SUBSCRIBE_CLOCK = "operation.consumer.SubScribeAttendNotify";
    public static final String SUBSCRIBE_WORKER_IN = "operation.consumer.SubScribeWorkerInNotify";
    public static final String SUBSCRIBE_WORKER_OUT = "operation.consumer.SubScribeWorkerOutNotify";
    public static final String REAL_TIME_PEOPLE_NUM = "operation.consumer.RealTimePeopleNum";
    /**
     * The query string asks to omit characteristic_value and characteristic_value2 and sets
     * with_employee=true.
     */
    public static final String HP_FACE = "/api/v1/hpFaceIdentify/?omit=characteristic_value,characteristic_value2&with_employee=true";
}
