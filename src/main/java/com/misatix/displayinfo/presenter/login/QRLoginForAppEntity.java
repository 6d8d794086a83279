/*
 * Data holder for a login push: a session id plus a nested message holding the project id.
 */
package com.misatix.displayinfo.presenter.login;

/**
 * app 扫码登录推送
 */
public class QRLoginForAppEntity {
    private String sid;
    private PushMessageBean push_message;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public PushMessageBean getPush_message() {
        return push_message;
    }

    public void setPush_message(PushMessageBean push_message) {
        this.push_message = push_message;
    }

    public static class PushMessageBean {
        /**
         * A primitive int, so it reads as 0 when the push message carries no project id.
         */
        private int project_id;

        public int getProject_id() {
            return project_id;
        }

        public void setProject_id(int project_id) {
            this.project_id = project_id;
        }
    }
}
