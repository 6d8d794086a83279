/*
 * Plain entity for the GATE_INFO table: a device id string used as the primary key, and the time
 * of that device's last heartbeat as a long. GateInfoDao fills it through the full constructor or
 * the no-arg constructor plus setters.
 */
package com.misatix.displayinfo.db;

public class GateInfo {
    private String deviceID;
    /**
     * Stored in an INTEGER NOT NULL column, so it always has a value, 0 by default.
     */
    private long lastHeartbeatTime;
    public GateInfo(String deviceID, long lastHeartbeatTime) {
        this.deviceID = deviceID;
        this.lastHeartbeatTime = lastHeartbeatTime;
    }
    public GateInfo() {
    }
    public String getDeviceID() {
        return this.deviceID;
    }
    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }
    public long getLastHeartbeatTime() {
        return this.lastHeartbeatTime;
    }
    public void setLastHeartbeatTime(long lastHeartbeatTime) {
        this.lastHeartbeatTime = lastHeartbeatTime;
    }

}
