/*
 * Maps User objects to the five-column USER table for greenDAO's AbstractDao, which calls these
 * methods. Writes go through bindValues, which fills statement slots 1 to 5 in the same order as
 * the Properties ordinals and the CREATE TABLE columns. Reads go through readKey and readEntity,
 * which take the same columns starting at a cursor offset. The userId field is both the entity key
 * and the _id row id, and updateKeyAfterInsert copies the row id back into it after an insert.
 * Column order must stay the same in every one of these places.
 */
package com.misatix.displayinfo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name.
         * The ordinal is the column's cursor offset in readEntity and is one less than its bind
         * index in bindValues; for example, TEAM is ordinal 2, read at offset+2 and bound at index
         * 3.
         */
        public final static Property UserId = new Property(0, long.class, "userId", true, "_id");
        public final static Property UserName = new Property(1, String.class, "userName", false, "USER_NAME");
        public final static Property Team = new Property(2, String.class, "team", false, "TEAM");
        public final static Property WorkerType = new Property(3, String.class, "workerType", false, "WORKER_TYPE");
        public final static Property FaceImage = new Property(4, String.class, "faceImage", false, "FACE_IMAGE");
    }


    public UserDao(DaoConfig config) {
        super(config);
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // Adding IF NOT EXISTS lets this run on a database that already has the table without
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is an INTEGER PRIMARY KEY, so SQLite uses it as the row id; the four TEXT columns
        // accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: userId
                "\"USER_NAME\" TEXT," + // 1: userName
                "\"TEAM\" TEXT," + // 2: team
                "\"WORKER_TYPE\" TEXT," + // 3: workerType
                "\"FACE_IMAGE\" TEXT);"); // 4: faceImage
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // The statement is reused across entities, so clearing first makes every column skipped
        // below bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        // userId is always bound, so an insert stores the entity's own id as the row id rather
        // than letting SQLite choose one.
        stmt.bindLong(1, entity.getUserId());
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }
 
        String team = entity.getTeam();
        if (team != null) {
            stmt.bindString(3, team);
        }
 
        String workerType = entity.getWorkerType();
        if (workerType != null) {
            stmt.bindString(4, workerType);
        }
 
        String faceImage = entity.getFaceImage();
        if (faceImage != null) {
            stmt.bindString(5, faceImage);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        // Same bindings as the DatabaseStatement overload, but for a raw Android SQLiteStatement;
        // the two must be kept in step.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getUserId());
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }
 
        String team = entity.getTeam();
        if (team != null) {
            stmt.bindString(3, team);
        }
 
        String workerType = entity.getWorkerType();
        if (workerType != null) {
            stmt.bindString(4, workerType);
        }
 
        String faceImage = entity.getFaceImage();
        if (faceImage != null) {
            stmt.bindString(5, faceImage);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of the entity's columns, at the offset the caller passes.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Builds a new User; the isNull checks keep SQL NULL as a Java null field.
        User entity = new User( //
            cursor.getLong(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // team
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // workerType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // faceImage
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Refills an existing User in place, using the same column mapping as the constructor form
        // above.
        entity.setUserId(cursor.getLong(offset + 0));
        entity.setUserName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTeam(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setWorkerType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFaceImage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        // Writes the row id SQLite returned into the entity so its key matches the stored row.
        entity.setUserId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(User entity) {
        // A null entity has no key, so null is returned instead of reading an id.
        if(entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(User entity) {
        // Always throws, so callers must not ask this DAO whether an entity has a key.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao it may write the new key back into an entity after
        // insert, which is the job of updateKeyAfterInsert.
        return true;
    }
    
}
