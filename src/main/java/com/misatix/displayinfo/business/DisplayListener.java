package com.misatix.displayinfo.business;

import com.misatix.displayinfo.business.display.DisplayBusinessManager;
import com.misatix.displayinfo.model.ProjectInfoEntity;

import java.util.List;

/**
 * 展示端的数据监听器
 */
public interface DisplayListener {
    //收到闸机心跳
    void onGateHeartbeat();

    //实时打卡
    void onImmediateClock(String name, String workTypeName, String teamName, String faceImage, boolean isEntrance, String clockTime);

    //项目信息更新
    void setupProjectInfo(ProjectInfoEntity projectInfoEntity);

    //在线闸机数量变化
    void onGateCountChanged(int count);

    //项目被切换
    void onProjectChanged();

    //网络状态变化：0 无网络，1 无法访问互联网，2 网络正常
    void onNetworkStatusChanged(int status);

    //在场人数、班组、工种数据变化
    void onCurrentTeamAndWorkTypeChanged(int total, int inArea, List<DisplayBusinessManager.InTotalEntity> teamList, List<DisplayBusinessManager.InTotalEntity> workTypeList);
}
