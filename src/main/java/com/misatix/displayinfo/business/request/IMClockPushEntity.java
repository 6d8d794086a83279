/*
 * Data holder for a real-time clock push: a list of entries, each with a user id, real name, team
 * name, work type name and a direction code. All fields are plain values set through setters, with
 * no logic of their own.
 */
package com.misatix.displayinfo.business.request;

import java.util.List;

/**
 * 实时打卡推送
 */
public class IMClockPushEntity {
    /**
     * Stays null until set, so readers must handle a missing list as well as an empty one.
     */
    private List<ReturnListBean> return_list;

    public List<ReturnListBean> getReturn_list() {
        return return_list;
    }

    public void setReturn_list(List<ReturnListBean> return_list) {
        this.return_list = return_list;
    }

    public static class ReturnListBean {
        /**
         * A primitive long, so it reads as 0 if never set.
         */
        private long user_id;
        private String realname;
        private String team_name;
        private String work_type_name;
        //1 进场，其它离场
        private int type;

        public long getUser_id() {
            return user_id;
        }

        public void setUser_id(long user_id) {
            this.user_id = user_id;
        }

        public String getRealname() {
            return realname;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }

        public String getTeam_name() {
            return team_name;
        }

        public void setTeam_name(String team_name) {
            this.team_name = team_name;
        }

        public String getWork_type_name() {
            return work_type_name;
        }

        public void setWork_type_name(String work_type_name) {
            this.work_type_name = work_type_name;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
