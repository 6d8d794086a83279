/*
 * Callbacks through which Apis hands parsed request data to the app: heartbeat parameters, lists
 * of offline clock records and of users, one clock record, and project info.
 */
package com.misatix.displayinfo.httpserver;

import com.misatix.displayinfo.db.User;
import com.misatix.displayinfo.httpserver.model.ClockEntity;
import com.misatix.displayinfo.httpserver.model.OfflineClockEntity;
import com.misatix.displayinfo.model.ProjectInfoEntity;

import java.util.List;

public interface ApiCallbackListener {
    //心跳回调
    void onHeartBeat(String deviceID, String sid, int projectID);

    //离线刷脸数据回调
    void onOfflineClock(List<OfflineClockEntity> list);

    //所有用户信息回调
    void onAllUser(List<User> list);

    //刷脸信息回调
    void onClock(ClockEntity entity);

    //上传项目信息
    void onProjectInfo(ProjectInfoEntity entity);
}
