/*
 * Sends four subscription requests over the shared WebSocket connection so the server pushes clock
 * events, worker arrivals, worker departures and per-team live head counts. Each subscription puts
 * the session id and project id in a map, wraps it with WSHelper.buildRequest under its own API
 * name and sends it through the default WebSocketHandler; the team subscription also sets
 * statistics_type to team. Each method returns without sending when the session id is empty or the
 * project id is not positive, so calling subscribe before those are set sends nothing.
 */
package com.misatix.displayinfo.business.request;

import android.text.TextUtils;

import com.misatix.displayinfo.common.Api;
import com.misatix.displayinfo.common.AppDataCache;
import com.misatix.displayinfo.common.WSHelper;
import com.misatix.websocket.WebSocketHandler;

import java.util.HashMap;
import java.util.Map;

public class SubscribeApi {

    /**
     * WebSocketResponseDispatcher calls this on every successful connect, so all four
     * subscriptions are re-sent after each reconnect.
     */
    public static void subscribe() {
        subscribeClock();
        subscribeWorkerIn();
        subscribeWorkerOut();
        subscribeTeamList();
    }

    /**
     * 考勤打卡
     */
    private static void subscribeClock() {
        if (TextUtils.isEmpty(AppDataCache.getSid()) || AppDataCache.getProjectId() <= 0) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("sid", AppDataCache.getSid());
        map.put("project_id", String.valueOf(AppDataCache.getProjectId()));
        WebSocketHandler.getDefault().send(WSHelper.buildRequest(Api.SUBSCRIBE_CLOCK, map));
    }

    /**
     * 进场人员通知
     */
    private static void subscribeWorkerIn() {
        if (TextUtils.isEmpty(AppDataCache.getSid()) || AppDataCache.getProjectId() <= 0) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("sid", AppDataCache.getSid());
        map.put("project_id", String.valueOf(AppDataCache.getProjectId()));
        WebSocketHandler.getDefault().send(WSHelper.buildRequest(Api.SUBSCRIBE_WORKER_IN, map));
    }

    /**
     * 离场人员通知
     */
    private static void subscribeWorkerOut() {
        if (TextUtils.isEmpty(AppDataCache.getSid()) || AppDataCache.getProjectId() <= 0) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("sid", AppDataCache.getSid());
        map.put("project_id", String.valueOf(AppDataCache.getProjectId()));
        WebSocketHandler.getDefault().send(WSHelper.buildRequest(Api.SUBSCRIBE_WORKER_OUT, map));
    }

    /**
     * 班组实时人数统计
     */
    private static void subscribeTeamList() {
        if (TextUtils.isEmpty(AppDataCache.getSid()) || AppDataCache.getProjectId() <= 0) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("sid", AppDataCache.getSid());
        map.put("project_id", String.valueOf(AppDataCache.getProjectId()));
        map.put("statistics_type", "team");
        WebSocketHandler.getDefault().send(WSHelper.buildRequest(Api.REAL_TIME_PEOPLE_NUM, map));
    }

}
