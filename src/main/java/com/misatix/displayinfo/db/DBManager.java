/*
 * Holds the one app-wide greenDAO DaoSession over the zldData.db database and hands out the User,
 * ClockRecord and GateInfo DAOs from it. init(context) must run before any getter, or the getters
 * hit a null daoSession. clearCache empties the session's in-memory identity scopes; stored rows
 * stay as they are.
 */
package com.misatix.displayinfo.db;

import android.content.Context;

public class DBManager {
    private static final String DB_NAME = "zldData.db";
    private static DBManager dbManager;
    private DaoSession daoSession;

    /**
     * The method itself is synchronized, so at most one DBManager is ever built, even with
     * concurrent first calls.
     */
    public static synchronized DBManager getInstance() {
        if (dbManager == null) {
            synchronized (DBManager.class) {
                if (dbManager == null) {
                    dbManager = new DBManager();
                }
            }
        }
        return dbManager;
    }

    /**
     * Each call opens a writable database and replaces the session. DAOs fetched before the call
     * keep pointing at the old session.
     */
    public void init(Context context) {
        DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(context, DB_NAME);
        DaoMaster daoMaster = new DaoMaster(devOpenHelper.getWritableDatabase());
        daoSession = daoMaster.newSession();
    }

    /**
     * 获取存储 User 的Dao
     *
     * @return UserDao
     */
    public UserDao getUserDao() {
        return daoSession.getUserDao();
    }

    /**
     * 获取存储 ClockRecord 的Dao
     *
     * @return ClockRecordDao
     */
    public ClockRecordDao getClockRecordDao() {
        return daoSession.getClockRecordDao();
    }

    /**
     * 获取存储 GateInfo 的Dao。
     *
     * @return GateInfoDao
     */
    public GateInfoDao getGateInfoDao() {
        return daoSession.getGateInfoDao();
    }

    /**
     * Safe to call before init; it does nothing while daoSession is null.
     */
    public void clearCache() {
        if (daoSession != null) {
            daoSession.clear();
        }
    }
}
