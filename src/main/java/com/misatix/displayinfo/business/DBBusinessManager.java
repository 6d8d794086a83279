/*
 * Reads and writes the local database through the shared DBManager's DAOs. After every write to
 * users, clock records or gate info, it calls the matching change hook on the display manager
 * passed in at construction, so the board can reload. Reads return DAO results directly and notify
 * no one.
 */
package com.misatix.displayinfo.business;

import com.misatix.displayinfo.business.display.DisplayBusinessManager;
import com.misatix.displayinfo.db.ClockRecord;
import com.misatix.displayinfo.db.DBManager;
import com.misatix.displayinfo.db.GateInfo;
import com.misatix.displayinfo.db.User;
import com.misatix.displayinfo.db.UserDao;

import java.util.List;

/**
 * 本地数据库的读写，每次写入后通知展示端刷新
 */
public class DBBusinessManager {
    private final DBManager mDBManager = DBManager.getInstance();
    private final DisplayBusinessManager mDisplayManager;

    /**
     * Package-private, so only classes in this package can build one; a null display manager would
     * make every write fail after the database change.
     */
    DBBusinessManager(DisplayBusinessManager displayManager) {
        mDisplayManager = displayManager;
    }

    /**
     * 用全量用户替换本地用户
     */
    public void clearAndInsertUsers(List<User> users) {
        UserDao userDao = mDBManager.getUserDao();
        // Deleting first means the table ends up holding only the given list, not a merge with
        // older rows.
        userDao.deleteAll();
        userDao.insertOrReplaceInTx(users);
        mDisplayManager.onUserChanged();
    }

    public void insertOrReplaceUser(List<User> users) {
        mDBManager.getUserDao().insertOrReplaceInTx(users);
        mDisplayManager.onUserChanged();
    }

    public void deleteUser(long userId) {
        mDBManager.getUserDao().deleteByKey(userId);
        mDisplayManager.onUserChanged();
    }

    public void deleteUser(List<Long> userIds) {
        mDBManager.getUserDao().deleteByKeyInTx(userIds);
        mDisplayManager.onUserChanged();
    }

    public List<User> readUserPage(int page, int size) {
        // page is zero-based: page 2 with size 20 skips 40 rows and returns up to 20, fewer on the
        // last page.
        return mDBManager.getUserDao().queryBuilder().limit(size).offset(page * size).list();
    }

    public List<User> readAllUsers() {
        return mDBManager.getUserDao().loadAll();
    }

    public void insertOrReplaceClockRecord(long userId, int status, String clockTime) {
        // Insert-or-replace, so a row with the same key is overwritten rather than duplicated.
        mDBManager.getClockRecordDao().insertOrReplace(new ClockRecord(userId, status, clockTime));
        mDisplayManager.onClockRecordChanged();
    }

    public void insertOrReplaceClockRecord(List<ClockRecord> records) {
        mDBManager.getClockRecordDao().insertOrReplaceInTx(records);
        mDisplayManager.onClockRecordChanged();
    }

    public List<ClockRecord> readAllClockRecord() {
        return mDBManager.getClockRecordDao().loadAll();
    }

    public void clearClockRecord() {
        mDBManager.getClockRecordDao().deleteAll();
        mDisplayManager.onClockRecordChanged();
    }

    public void insertOrReplaceGateInfo(GateInfo gateInfo) {
        mDBManager.getGateInfoDao().insertOrReplace(gateInfo);
        mDisplayManager.onGateInfoChanged();
    }

    public List<GateInfo> getGateInfoList() {
        return mDBManager.getGateInfoDao().loadAll();
    }
}
