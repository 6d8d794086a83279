/*
 * Maps ClockRecord objects to rows of the CLOCK_RECORD table for greenDAO. The Properties
 * ordinals, the column order in createTable, the 1-based bind indices and the cursor offsets all
 * follow the same order: userId, lastClockStatus, lastClockTime. AbstractDao uses bindValues for
 * writes and readEntity/readKey for reads. Changing one of these places without the others would
 * shift columns.
 */
package com.misatix.displayinfo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Keyed by Long, which is userId boxed.
 */
public class ClockRecordDao extends AbstractDao<ClockRecord, Long> {

    public static final String TABLENAME = "CLOCK_RECORD";

    /**
     * Properties of entity ClockRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks the primary key; it is stored in the _id column, not a USERID
         * column.
         */
        public final static Property UserId = new Property(0, long.class, "userId", true, "_id");
        public final static Property LastClockStatus = new Property(1, int.class, "lastClockStatus", false, "LAST_CLOCK_STATUS");
        public final static Property LastClockTime = new Property(2, String.class, "lastClockTime", false, "LAST_CLOCK_TIME");
    }


    public ClockRecordDao(DaoConfig config) {
        super(config);
    }

    public ClockRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ifNotExists true adds IF NOT EXISTS, so repeated calls at startup do not fail on an
        // existing table.
        db.execSQL("CREATE TABLE " + constraint + "\"CLOCK_RECORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: userId
                "\"LAST_CLOCK_STATUS\" INTEGER NOT NULL ," + // 1: lastClockStatus
                "\"LAST_CLOCK_TIME\" TEXT);"); // 2: lastClockTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CLOCK_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ClockRecord entity) {
        // Clearing first stops a reused statement from keeping an old time when lastClockTime is
        // null. Left unbound, column 3 becomes NULL.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getUserId());
        stmt.bindLong(2, entity.getLastClockStatus());

        String lastClockTime = entity.getLastClockTime();
        // Only the time is nullable; status and id are primitives and always bound.
        if (lastClockTime != null) {
            stmt.bindString(3, lastClockTime);
        }
    }

    /**
     * Same binding as above, for the platform SQLiteStatement path.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ClockRecord entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getUserId());
        stmt.bindLong(2, entity.getLastClockStatus());

        String lastClockTime = entity.getLastClockTime();
        if (lastClockTime != null) {
            stmt.bindString(3, lastClockTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first selected column, at offset + 0.
        return cursor.getLong(offset + 0);
    }

    @Override
    public ClockRecord readEntity(Cursor cursor, int offset) {
        // Reads at offset so the same code works when these columns sit inside a wider joined row.
        // The NULL check keeps a missing time as null rather than a value read from NULL.
        ClockRecord entity = new ClockRecord( //
                cursor.getLong(offset + 0), // userId
                cursor.getInt(offset + 1), // lastClockStatus
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // lastClockTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ClockRecord entity, int offset) {
        entity.setUserId(cursor.getLong(offset + 0));
        entity.setLastClockStatus(cursor.getInt(offset + 1));
        entity.setLastClockTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    /**
     * _id is an INTEGER PRIMARY KEY, which SQLite treats as the rowid. So after inserting with an
     * explicit userId, rowId equals that id, and setting it back keeps the entity and the row in
     * step.
     */
    @Override
    protected final Long updateKeyAfterInsert(ClockRecord entity, long rowId) {
        entity.setUserId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ClockRecord entity) {
        if (entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    /**
     * A primitive long key has no unset state to report, so this throws for every entity.
     */
    @Override
    public boolean hasKey(ClockRecord entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /**
     * Lets readEntity(cursor, entity, offset) refresh an existing instance in place.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
