package com.misatix.displayinfo.db;

/**
 * Plain record for one person: a numeric id, a name, a team, a work type and a face image string.
 * It has a full constructor and an empty one whose fields are filled in later through setters.
 */
public class User {
    /**
     * A primitive long, so it is 0 when built with the empty constructor and never set.
     */
    private long userId;
    private String userName;
    private String team;
    private String workerType;
    private String faceImage;
    /**
     * The order is id, name, team, work type, face image. All four text arguments are strings, so
     * swapping team and work type will still compile.
     */
    public User(long userId, String userName, String team, String workerType, String faceImage) {
        this.userId = userId;
        this.userName = userName;
        this.team = team;
        this.workerType = workerType;
        this.faceImage = faceImage;
    }
    public User() {
    }
    public long getUserId() {
        return this.userId;
    }
    public void setUserId(long userId) {
        this.userId = userId;
    }
    public String getUserName() {
        return this.userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
    public String getTeam() {
        return this.team;
    }
    public void setTeam(String team) {
        this.team = team;
    }
    public String getWorkerType() {
        return this.workerType;
    }
    public void setWorkerType(String workerType) {
        this.workerType = workerType;
    }
    public String getFaceImage() {
        return this.faceImage;
    }
    public void setFaceImage(String faceImage) {
        this.faceImage = faceImage;
    }

}
