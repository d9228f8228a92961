/*
 * greenDAO data access for the TRACE_MODEL table, which holds an autoincrement _id and a PINGBACK
 * text column. Writes bind a TraceModel's id, and its pingback turned into text by
 * JsonObjectConverter, into an insert or update statement. Reads rebuild or refill a TraceModel
 * from a cursor at a given column offset, parsing the text back through the same converter. After
 * an insert the row id is copied into the entity, which is how a new TraceModel gets its key.
 */
package com.dratavia.kidreading.pingback.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dratavia.kidreading.pingback.JsonObjectConverter;
import com.dratavia.kidreading.pingback.bean.TraceModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.json.JSONObject;

/**
 * DAO for table "TRACE_MODEL".
 */
public class TraceModelDao extends AbstractDao<TraceModel, Long> {

    public static final String TABLENAME = "TRACE_MODEL";

    /**
     * Properties of entity TraceModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key in column _id; the ordinals match the cursor offsets used
         * by readKey and readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Declared as String because the column holds the converter's text, not the JSONObject
         * itself.
         */
        public final static Property Pingback = new Property(1, String.class, "pingback", false, "PINGBACK");
    }

    private final JsonObjectConverter pingbackConverter = new JsonObjectConverter();

    public TraceModelDao(DaoConfig config) {
        super(config);
    }

    public TraceModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT makes SQLite issue ids that are not reused after rows are deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"TRACE_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PINGBACK\" TEXT);"); // 1: pingback
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRACE_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TraceModel entity) {
        // Clearing first matters because statements are reused; an unbound parameter is NULL, so a
        // null id or pingback is written as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, so SQLite assigns the next key.
            stmt.bindLong(1, id);
        }

        JSONObject pingback = entity.getPingback();
        if (pingback != null) {
            stmt.bindString(2, pingbackConverter.convertToDatabaseValue(pingback));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TraceModel entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        JSONObject pingback = entity.getPingback();
        if (pingback != null) {
            stmt.bindString(2, pingbackConverter.convertToDatabaseValue(pingback));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TraceModel readEntity(Cursor cursor, int offset) {
        TraceModel entity = new TraceModel( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : pingbackConverter.convertToEntityProperty(cursor.getString(offset + 1)) // pingback
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TraceModel entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPingback(cursor.isNull(offset + 1) ? null : pingbackConverter.convertToEntityProperty(cursor.getString(offset + 1)));
    }

    @Override
    protected final Long updateKeyAfterInsert(TraceModel entity, long rowId) {
        // Stores the SQLite row id, which equals _id because an INTEGER PRIMARY KEY aliases the
        // rowid.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TraceModel entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TraceModel entity) {
        // Expects a non-null entity; getKey is the variant that tolerates null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update() on entities that already hold a key.
        return true;
    }

}
