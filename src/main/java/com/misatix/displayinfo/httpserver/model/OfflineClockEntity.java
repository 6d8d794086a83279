/*
 * Plain bean for one clock record a gate uploads: user id, status code and clock time as text,
 * with getters and setters and no validation.
 */
package com.misatix.displayinfo.httpserver.model;

/**
 * 闸机上传的一条考勤记录
 */
public class OfflineClockEntity {
    private long userId;
    //1 进场，其它离场
    private int status;
    //yyyy-MM-dd HH:mm:ss
    private String clockTime;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getClockTime() {
        return clockTime;
    }

    public void setClockTime(String clockTime) {
        this.clockTime = clockTime;
    }
}
