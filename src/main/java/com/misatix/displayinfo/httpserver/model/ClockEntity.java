/*
 * One live clock event: it adds name, team and work type to the inherited user id, status and
 * clock time, and BusinessManager passes these fields straight to the display.
 */
package com.misatix.displayinfo.httpserver.model;

/**
 * 闸机上传的一次刷脸打卡
 */
public class ClockEntity extends OfflineClockEntity {
    private String userName;
    private String team;
    private String workerType;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTeam() {
        return team;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public String getWorkerType() {
        return workerType;
    }

    public void setWorkerType(String workerType) {
        this.workerType = workerType;
    }
}
