/*
 * Holds one page of each person's last clock record of the day, as a string link to the next page
 * plus a list of user id and ret pairs.
 */
package com.misatix.displayinfo.business.request;

import java.util.List;

/**
 * 当天每人最后一次考勤记录，分页
 */
public class LastClockEntity {
    private String next;
    private List<ResultsBean> results;

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public List<ResultsBean> getResults() {
        return results;
    }

    public void setResults(List<ResultsBean> results) {
        this.results = results;
    }

    /**
     * ret packs the time of day and the status into one comma-separated string; this class stores
     * it without parsing or checking it.
     */
    public static class ResultsBean {
        private long user_id;
        //HH:mm:ss.ffffff,状态
        private String ret;

        public long getUser_id() {
            return user_id;
        }

        public void setUser_id(long user_id) {
            this.user_id = user_id;
        }

        public String getRet() {
            return ret;
        }

        public void setRet(String ret) {
            this.ret = ret;
        }
    }
}
