/*
 * Plain data holder for a project and user pair with a modify time string and an entry flag, read
 * and written through getters and setters; unlike the other models here it is not Serializable.
 */
package com.misatix.displayinfo.model;

public class ProjectUserIncrementEntity {

    /**
     * project : 3
     * user : 3
     * entry : true
     */

    private int project;
    /**
     * The user id is a long while the project id is an int, so the two setters take different
     * types.
     */
    private long user;
    private String modify_time;
    private boolean entry;

    public int getProject() {
        return project;
    }

    public void setProject(int project) {
        this.project = project;
    }

    public long getUser() {
        return user;
    }

    public void setUser(long user) {
        this.user = user;
    }

    public String getModify_time() {
        return modify_time;
    }

    public void setModify_time(String modify_time) {
        this.modify_time = modify_time;
    }

    public boolean isEntry() {
        return entry;
    }

    public void setEntry(boolean entry) {
        this.entry = entry;
    }
}
