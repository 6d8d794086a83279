/*
 * Data holder for one page of a person list: next points to the following page, and results holds
 * each person's id, name, face image and contract. The team and work type names sit inside the
 * contract, not directly on the person. Getters and setters copy the field spellings exactly,
 * underscores included.
 */
package com.misatix.displayinfo.business.request;

import java.util.List;

/**
 * 人脸（人员）列表，分页
 */
public class FaceListEntity {
    /**
     * Paging value for the next page, kept as a string exactly as received.
     */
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

    public static class ResultsBean {
        /**
         * A primitive long, so it reads as 0 if never set, and it matches the long ids used by
         * User and IMClockPushEntity.
         */
        private long user_id;
        private String visitorName;
        private String faceImage;
        /**
         * Stays null until set, so code reading team or work type names must go through this
         * object first.
         */
        private Contract contract;

        public long getUser_id() {
            return user_id;
        }

        public void setUser_id(long user_id) {
            this.user_id = user_id;
        }

        public String getVisitorName() {
            return visitorName;
        }

        public void setVisitorName(String visitorName) {
            this.visitorName = visitorName;
        }

        public String getFaceImage() {
            return faceImage;
        }

        public void setFaceImage(String faceImage) {
            this.faceImage = faceImage;
        }

        public Contract getContract() {
            return contract;
        }

        public void setContract(Contract contract) {
            this.contract = contract;
        }
    }

    public static class Contract {
        /**
         * Double-underscore names are used as they stand; their accessors keep the same spelling.
         */
        private String team__name;
        private String worktype__name;

        public String getTeam__name() {
            return team__name;
        }

        public void setTeam__name(String team__name) {
            this.team__name = team__name;
        }

        public String getWorktype__name() {
            return worktype__name;
        }

        public void setWorktype__name(String worktype__name) {
            this.worktype__name = worktype__name;
        }
    }
}
