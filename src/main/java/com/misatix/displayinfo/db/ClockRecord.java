/*
 * Plain entity for the CLOCK_RECORD table: a user id, the status code of that user's last clock
 * event, and its time text. ClockRecordDao maps userId to the _id primary key, so each user has at
 * most one row. The DAO fills instances through the full constructor or the no-arg constructor
 * plus setters.
 */
package com.misatix.displayinfo.db;

public class ClockRecord {
    private static final String TAG = "ClockRecord";
    static final long serialVersionUID = 43896L;
    private long userId;
    private int lastClockStatus;
    /**
     * Stored as TEXT and may be null; the DAO reads a NULL column back as null.
     */
    private String lastClockTime;
    public ClockRecord(long userId, int lastClockStatus, String lastClockTime) {
        this.userId = userId;
        this.lastClockStatus = lastClockStatus;
        this.lastClockTime = lastClockTime;
    }
    public ClockRecord() {
    }
    public long getUserId() {
        return this.userId;
    }
    public void setUserId(long userId) {
        this.userId = userId;
    }
    public int getLastClockStatus() {
        return this.lastClockStatus;
    }
    public void setLastClockStatus(int lastClockStatus) {
        this.lastClockStatus = lastClockStatus;
    }
    public String getLastClockTime() {
        return this.lastClockTime;
    }
    public void setLastClockTime(String lastClockTime) {
        this.lastClockTime = lastClockTime;
    }

}
