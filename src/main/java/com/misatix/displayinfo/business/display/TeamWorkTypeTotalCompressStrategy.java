/*
 * Turns the user list and the clock records into the on-site summary: user totals per team and per
 * work type, the number of records whose last status is 1, and the in-area count per team and work
 * type for those records. updateCurrentStatus rebuilds all results in place on each call, and the
 * getters hand out the same list instances, so callers see them change on the next update. The
 * class does no locking itself; DisplayBusinessManager calls it while holding both of its list
 * locks.
 */
package com.misatix.displayinfo.business.display;

import android.text.TextUtils;
import android.util.LongSparseArray;

import com.misatix.displayinfo.db.ClockRecord;
import com.misatix.displayinfo.db.User;
import com.misatix.displayinfo.util.LogUtil;
import com.misatix.displayinfo.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamWorkTypeTotalCompressStrategy {
    private static final String TAG = "WTCompressStrategy";
    private List<DisplayBusinessManager.InTotalEntity> mCurrentTeamList = new ArrayList<>();
    private List<DisplayBusinessManager.InTotalEntity> mCurrentWorkTypeList = new ArrayList<>();
    private int mCurrentInArea = 0;

    TeamWorkTypeTotalCompressStrategy() {
    }

    /**
     * Recomputes every result from scratch; nothing from the previous call is kept except the list
     * objects themselves.
     */
    void updateCurrentStatus(List<User> users, List<ClockRecord> records) {
        LogUtil.i(TAG, "开始通过进出场记录计算在场工人");
        if (!mCurrentTeamList.isEmpty()) {
            mCurrentTeamList.clear();
        }

        if (!mCurrentWorkTypeList.isEmpty()) {
            mCurrentWorkTypeList.clear();
        }

        mCurrentInArea = 0;

        //用于保存 userId -> 班组和工种 的映射信息
        LongSparseArray<UserIdToTeamAndWT> userIdToTeamArray = new LongSparseArray<>(users.size());
        Map<String, Integer> totalTeamMap = new HashMap<>();
        Map<String, Integer> totalWorkTypeMap = new HashMap<>();

        for (User user : users) {
            // An empty team or work type is filed under "其它", so every user lands in some group.
            String team = TextUtils.isEmpty(user.getTeam()) ? "其它" : user.getTeam();
            String workType = TextUtils.isEmpty(user.getWorkerType()) ? "其它" : user.getWorkerType();

            Utils.makeMapValuePlus(team, totalTeamMap);
            Utils.makeMapValuePlus(workType, totalWorkTypeMap);

            UserIdToTeamAndWT value = new UserIdToTeamAndWT(team, workType);
            // Keyed by userId; if two users share an id, the later one's team and work type win
            // here, though both were counted in the totals.
            userIdToTeamArray.put(user.getUserId(), value);
        }

        Map<String, Integer> inTeamMap = new HashMap<>();
        Map<String, Integer> inWorkTypeMap = new HashMap<>();

        for (ClockRecord record : records) {
            //判断用户是否在场内（状态1），是则累加班组和工种数据
            int status = record.getLastClockStatus();
            if (status == 1) {
                // Counts records, not distinct users, and includes records for unknown users:
                // three status-1 records, one for an id not in users, give mCurrentInArea 3, but
                // only two reach the per-group maps.
                mCurrentInArea++;

                UserIdToTeamAndWT entity = userIdToTeamArray.get(record.getUserId());
                if (entity != null) {
                    if (!TextUtils.isEmpty(entity.team)) {
                        Utils.makeMapValuePlus(entity.team, inTeamMap);
                    }

                    if (!TextUtils.isEmpty(entity.workType)) {
                        Utils.makeMapValuePlus(entity.workType, inWorkTypeMap);
                    }
                }
            }
        }

        //格式化班组列表
        for (String team : totalTeamMap.keySet()) {
            Integer total = totalTeamMap.get(team);
            Integer inArea = inTeamMap.get(team);

            if (total != null) {
                mCurrentTeamList.add(new DisplayBusinessManager.InTotalEntity(team, inArea == null ? 0 : inArea, total));
            }
        }

        //格式化工种列表
        for (String workType : totalWorkTypeMap.keySet()) {
            Integer total = totalWorkTypeMap.get(workType);
            Integer inArea = inWorkTypeMap.get(workType);

            if (total != null) {
                mCurrentWorkTypeList.add(new DisplayBusinessManager.InTotalEntity(workType, inArea == null ? 0 : inArea, total));
            }
        }

        LogUtil.i(TAG, String.format("计算完成，当前在场工人：%s, 班组列表：%s, 工种列表：%s", mCurrentInArea, mCurrentTeamList.size(), mCurrentWorkTypeList.size()));
    }

    /**
     * Number of status-1 records from the last update, 0 before any update.
     */
    int getCurrentInArea() {
        return mCurrentInArea;
    }

    /**
     * Returns the live list, which the next updateCurrentStatus call clears and refills.
     */
    List<DisplayBusinessManager.InTotalEntity> getCurrentTeamList() {
        return mCurrentTeamList;
    }

    List<DisplayBusinessManager.InTotalEntity> getCurrentWorkTypeList() {
        return mCurrentWorkTypeList;
    }

    /**
     * A user's team and work type after the "其它" fallback, looked up by userId when tallying
     * records.
     */
    private class UserIdToTeamAndWT {
        String team;
        String workType;

        UserIdToTeamAndWT(String team, String workType) {
            this.team = team;
            this.workType = workType;
        }
    }
}
