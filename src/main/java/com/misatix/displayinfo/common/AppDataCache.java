/*
 * Caches app state in static fields, backed by a private SharedPreferences file named
 * AppInfoCache. Each setter updates the field and then writes the key with apply(), which changes
 * the in-memory prefs at once and saves to disk in the background. Getters for sid, project id,
 * modify time and clear-clock time read prefs only when the field holds its empty or -1 sentinel.
 * The two long timestamps are re-read from prefs on every get. Team info and team data live only
 * in memory and are lost with the process.
 */
package com.misatix.displayinfo.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.misatix.displayinfo.model.TeamInfoEntity;

import java.util.ArrayList;

public class AppDataCache {
    /**
     * -1 means "not loaded yet" and is also the default returned when no id was ever stored.
     */
    private static int mProjectId = -1;
    private static String mModifyTime = null;
    private static long mLastFullLoadUser = 0;
    private static long mLastUpdateUserTime = 0;
    private static String mLastClearClockRecordTime = null;
    /**
     * Created lazily by checkAndInitSharedPreferencesInstance; every method that touches prefs
     * calls that first.
     */
    private static SharedPreferences sharedPreferences;
    private static final String CACHE_FILE_NAME = "AppInfoCache";
    private static String SID_KEY = "sidKey";
    private static String sid;
    private static final String PROJECT_ID_KEY = "projectIdKey";
    private static final String MODIFY_TIME_KEY = "modifyTimeKey";
    private static final String LAST_FULL_LOAD_USER_KEY = "lastFullLoadUserKey";
    private static final String LAST_UPDATE_USER_TIME_KEY = "lastUpdateUserTime";
    private static final String LAST_CLEAR_CLOCK_RECORD_TIME_KEY = "lastClearClockRecordTime";
    /**
     * Both team fields are kept in memory only; nothing here saves them.
     */
    private static TeamInfoEntity teamInfoEntity;
    private static ArrayList<TeamInfoEntity.RealShowTeamData> teamData;

    /**
     * Returns the cached sid, or loads it from prefs when the field is null or empty. If nothing
     * was stored, "" is returned and prefs are read again on every call.
     */
    public static String getSid() {
        if (TextUtils.isEmpty(sid)) {
            checkAndInitSharedPreferencesInstance();
            sid = sharedPreferences.getString(SID_KEY, "");
        }
        return sid;
    }

    public static void setSid(String sid) {
        AppDataCache.sid = sid;
        checkAndInitSharedPreferencesInstance();
        sharedPreferences.edit().putString(SID_KEY, sid).apply();
    }

    /**
     * Passing -1 stores the sentinel itself, so the next getProjectId goes back to prefs and gets
     * -1 again.
     */
    public static void setProjectId(int projectId) {
        AppDataCache.mProjectId = projectId;
        checkAndInitSharedPreferencesInstance();
        sharedPreferences.edit().putInt(PROJECT_ID_KEY, projectId).apply();
    }

    public static int getProjectId() {
        if (mProjectId == -1) {
            checkAndInitSharedPreferencesInstance();
            // Passing the current field (-1) as the default keeps -1 when the key is absent.
            mProjectId = sharedPreferences.getInt(PROJECT_ID_KEY, mProjectId);
        }

        return mProjectId;
    }

    public static void setModifyTime(String time) {
        mModifyTime = time;
        checkAndInitSharedPreferencesInstance();
        sharedPreferences.edit().putString(MODIFY_TIME_KEY, time).apply();
    }

    public static String getModifyTime() {
        if (TextUtils.isEmpty(mModifyTime)) {
            checkAndInitSharedPreferencesInstance();
            mModifyTime = sharedPreferences.getString(MODIFY_TIME_KEY, "");
        }
        return mModifyTime;
    }

    /**
     * Reads prefs on every call and returns 0 when the key was never written. The field is
     * refreshed as a side effect.
     */
    public static long getLastFullLoadUser() {
        checkAndInitSharedPreferencesInstance();
        mLastFullLoadUser = sharedPreferences.getLong(LAST_FULL_LOAD_USER_KEY, 0);
        return mLastFullLoadUser;
    }

    public static void setLastFullLoadUser(long time) {
        AppDataCache.mLastFullLoadUser = time;
        checkAndInitSharedPreferencesInstance();
        sharedPreferences.edit().putLong(LAST_FULL_LOAD_USER_KEY, time).apply();
    }

    public static void setLastUpdateUserTime(long lastUpdateUserTime) {
        AppDataCache.mLastUpdateUserTime = lastUpdateUserTime;
        checkAndInitSharedPreferencesInstance();
        sharedPreferences.edit().putLong(LAST_UPDATE_USER_TIME_KEY, lastUpdateUserTime).apply();
    }

    public static long getLastUpdateUserTime() {
        checkAndInitSharedPreferencesInstance();
        mLastUpdateUserTime = sharedPreferences.getLong(LAST_UPDATE_USER_TIME_KEY, 0);
        return mLastUpdateUserTime;
    }

    /**
     * Loads the value lazily like getSid; an empty string means it was never set.
     */
    public static String getLastClearClockRecordTime() {
        if (TextUtils.isEmpty(mLastClearClockRecordTime)) {
            checkAndInitSharedPreferencesInstance();
            mLastClearClockRecordTime = sharedPreferences.getString(LAST_CLEAR_CLOCK_RECORD_TIME_KEY, "");
        }
        return mLastClearClockRecordTime;
    }

    public static void setLastClearClockRecordTime(String lastClearClockRecordTime) {
        AppDataCache.mLastClearClockRecordTime = lastClearClockRecordTime;
        checkAndInitSharedPreferencesInstance();
        sharedPreferences.edit().putString(LAST_CLEAR_CLOCK_RECORD_TIME_KEY, lastClearClockRecordTime).apply();
    }

    /**
     * Needs App.getInstance() to return a live context on the first prefs access. After that, the
     * same instance is reused.
     */
    private static void checkAndInitSharedPreferencesInstance() {
        if (sharedPreferences == null)
            sharedPreferences = App.getInstance().getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
    }


    /**
     * Plain static setter: it holds the reference passed in, and later changes to that object show
     * through the getter.
     */
    public static void setTeamInfoEntity(TeamInfoEntity teamInfoEntity) {
        AppDataCache.teamInfoEntity = teamInfoEntity;
    }

    public static TeamInfoEntity getTeamInfoEntity() {
        return teamInfoEntity;
    }

    public static void setTeamData(ArrayList<TeamInfoEntity.RealShowTeamData> teamData) {
        AppDataCache.teamData = teamData;
    }

    public static ArrayList<TeamInfoEntity.RealShowTeamData> getTeamData() {
        return teamData;
    }
}
