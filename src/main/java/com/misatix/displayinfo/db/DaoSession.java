/*
 * Builds one session around a Database. For each of the three entity DAOs it clones the shared
 * DaoConfig, gives the copy an identity scope of the requested type, creates the DAO on that copy,
 * and registers it under its entity class. clear() empties those scopes, so later loads build
 * fresh entity objects. It does not touch the stored rows.
 */
package com.misatix.displayinfo.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig clockRecordDaoConfig;
    private final DaoConfig gateInfoDaoConfig;
    private final DaoConfig userDaoConfig;

    private final ClockRecordDao clockRecordDao;
    private final GateInfoDao gateInfoDao;
    private final UserDao userDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope. The map must hold an entry for every
        // DAO class, or get(...) returns null and clone() throws.
        clockRecordDaoConfig = daoConfigMap.get(ClockRecordDao.class).clone();
        clockRecordDaoConfig.initIdentityScope(type);

        gateInfoDaoConfig = daoConfigMap.get(GateInfoDao.class).clone();
        gateInfoDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        // DAOs are built after their configs, because each one reads its scope from the config.
        clockRecordDao = new ClockRecordDao(clockRecordDaoConfig, this);
        gateInfoDao = new GateInfoDao(gateInfoDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);

        // Registering by entity class lets the generic AbstractDaoSession methods, such as
        // insert(entity), find the right DAO from the object's class.
        registerDao(ClockRecord.class, clockRecordDao);
        registerDao(GateInfo.class, gateInfoDao);
        registerDao(User.class, userDao);
    }
    
    /**
     * Only the cached objects are dropped; rows on disk stay.
     */
    public void clear() {
        clockRecordDaoConfig.clearIdentityScope();
        gateInfoDaoConfig.clearIdentityScope();
        userDaoConfig.clearIdentityScope();
    }

    public ClockRecordDao getClockRecordDao() {
        return clockRecordDao;
    }

    public GateInfoDao getGateInfoDao() {
        return gateInfoDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

}
