/*
 * Maps GateInfo objects to the GATE_INFO table for greenDAO, keyed by the device id string.
 * Properties ordinals, createTable columns, bind indices and cursor offsets share one order:
 * deviceID, lastHeartbeatTime. Because the key is text, not the SQLite rowid, the key is always
 * taken from the entity, never from an insert's row id.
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
 * DAO for table "GATE_INFO".
*/
public class GateInfoDao extends AbstractDao<GateInfo, String> {

    public static final String TABLENAME = "GATE_INFO";

    /**
     * Properties of entity GateInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks deviceID as the primary key, stored in DEVICE_ID.
         */
        public final static Property DeviceID = new Property(0, String.class, "deviceID", true, "DEVICE_ID");
        public final static Property LastHeartbeatTime = new Property(1, long.class, "lastHeartbeatTime", false, "LAST_HEARTBEAT_TIME");
    }


    public GateInfoDao(DaoConfig config) {
        super(config);
    }
    
    public GateInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left alone instead of raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GATE_INFO\" (" + //
                "\"DEVICE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: deviceID
                "\"LAST_HEARTBEAT_TIME\" INTEGER NOT NULL );"); // 1: lastHeartbeatTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GATE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GateInfo entity) {
        // Clearing first stops a reused statement from carrying the previous device id into column
        // 1.
        stmt.clearBindings();
 
        String deviceID = entity.getDeviceID();
        // A null id leaves column 1 unbound, so the row would get NULL, which the NOT NULL primary
        // key rejects.
        if (deviceID != null) {
            stmt.bindString(1, deviceID);
        }
        stmt.bindLong(2, entity.getLastHeartbeatTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GateInfo entity) {
        stmt.clearBindings();
 
        String deviceID = entity.getDeviceID();
        if (deviceID != null) {
            stmt.bindString(1, deviceID);
        }
        stmt.bindLong(2, entity.getLastHeartbeatTime());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Returns null for a NULL key column instead of reading it as text.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public GateInfo readEntity(Cursor cursor, int offset) {
        GateInfo entity = new GateInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // deviceID
            cursor.getLong(offset + 1) // lastHeartbeatTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GateInfo entity, int offset) {
        entity.setDeviceID(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setLastHeartbeatTime(cursor.getLong(offset + 1));
     }
    
    /**
     * The text key does not depend on the row id, so rowId is ignored and the entity's own id is
     * returned.
     */
    @Override
    protected final String updateKeyAfterInsert(GateInfo entity, long rowId) {
        return entity.getDeviceID();
    }
    
    @Override
    public String getKey(GateInfo entity) {
        if(entity != null) {
            return entity.getDeviceID();
        } else {
            return null;
        }
    }

    /**
     * An entity with no device id counts as having no key. The entity itself must be non-null.
     */
    @Override
    public boolean hasKey(GateInfo entity) {
        return entity.getDeviceID() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
