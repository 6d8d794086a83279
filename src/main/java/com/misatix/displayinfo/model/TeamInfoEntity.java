/*
 * Carries per-team headcounts in two lists, total and actual, whose elements each pair a team
 * name, a team id and a count, as in the sample in the class comment. RealShowTeamData is a
 * separate plain holder of a name, an in-area count and a total for display; nothing in this file
 * builds it from the two lists. The entity and both bean types are Serializable, and every class
 * overrides toString to print its field values for logging.
 */
package com.misatix.displayinfo.model;

import java.io.Serializable;
import java.util.List;

/**
 * 团队实时数据
 */
public class TeamInfoEntity implements Serializable {
    /**
     * total : [{"team__name":"龙岗专队","team_id__count":15,"team_id":5},{"team__name":"智能锁一队","team_id__count":15,"team_id":3},{"team__name":"外墙一队","team_id__count":15,"team_id":1},{"team__name":"外墙二队","team_id__count":15,"team_id":4}]
     * actual : [{"team__name":"外墙一队","team_id__count":1,"team_id":1},{"team__name":"外墙二队","team_id__count":2,"team_id":4},{"team__name":"智能锁一队","team_id__count":3,"team_id":3}]
     */

    private List<TotalBean> total;
    /**
     * In the sample above, actual lists three teams while total lists four, so the two lists need
     * not line up by position or length; match entries by team_id.
     */
    private List<ActualBean> actual;

    @Override
    public String toString() {
        return "TeamInfoEntity{" +
                "total=" + total +
                ", actual=" + actual +
                '}';
    }

    public List<TotalBean> getTotal() {
        return total;
    }

    public void setTotal(List<TotalBean> total) {
        this.total = total;
    }

    public List<ActualBean> getActual() {
        return actual;
    }

    public void setActual(List<ActualBean> actual) {
        this.actual = actual;
    }

    /**
     * 实时人数Model
     */
    public static class RealShowTeamData {
        /**
         * The fields are public and mutable and there are no getters, so any holder of the object
         * can change them.
         */
        public String name;
        public int total;
        public int inArea;

        /**
         * The parameters come in the order name, inArea, total, which differs from the field
         * order; swapping the two ints still compiles, so check call sites. For example, new
         * RealShowTeamData("A", 1, 15) gives inArea 1 and total 15.
         */
        public RealShowTeamData(String name, int inArea, int total) {
            this.name = name;
            this.total = total;
            this.inArea = inArea;
        }

        @Override
        public String toString() {
            return "RealShowTeamData{" +
                    "name='" + name + '\'' +
                    ", total=" + total +
                    ", inArea=" + inArea +
                    '}';
        }
    }

    /**
     * Has the same three fields as TotalBean but is a distinct type, so a list of one cannot be
     * assigned to the other.
     */
    public static class ActualBean implements Serializable {
        /**
         * team__name : 外墙一队
         * team_id__count : 1
         * team_id : 1
         */

        private String team__name;
        /**
         * Per-team count for this list: 1 to 3 in the actual sample against 15 per team in the
         * total sample.
         */
        private int team_id__count;
        private int team_id;

        @Override
        public String toString() {
            return "ActualBean{" +
                    "team__name='" + team__name + '\'' +
                    ", team_id__count=" + team_id__count +
                    ", team_id=" + team_id +
                    '}';
        }

        public ActualBean() {
        }

        public String getTeam__name() {
            return team__name;
        }

        public void setTeam__name(String team__name) {
            this.team__name = team__name;
        }

        public int getTeam_id__count() {
            return team_id__count;
        }

        public void setTeam_id__count(int team_id__count) {
            this.team_id__count = team_id__count;
        }

        public int getTeam_id() {
            return team_id;
        }

        public void setTeam_id(int team_id) {
            this.team_id = team_id;
        }
    }

    /**
     * Mirrors ActualBean field for field; changing one class's fields does not change the other.
     */
    public static class TotalBean implements Serializable {
        /**
         * team__name : 龙岗专队
         * team_id__count : 15
         * team_id : 5
         */

        private String team__name;
        private int team_id__count;
        private int team_id;

        @Override
        public String toString() {
            return "TotalBean{" +
                    "team__name='" + team__name + '\'' +
                    ", team_id__count=" + team_id__count +
                    ", team_id=" + team_id +
                    '}';
        }

        public String getTeam__name() {
            return team__name;
        }

        public void setTeam__name(String team__name) {
            this.team__name = team__name;
        }

        public int getTeam_id__count() {
            return team_id__count;
        }

        public void setTeam_id__count(int team_id__count) {
            this.team_id__count = team_id__count;
        }

        public int getTeam_id() {
            return team_id;
        }

        public void setTeam_id(int team_id) {
            this.team_id = team_id;
        }
    }
}
