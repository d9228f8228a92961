/*
 * Persists AssetModel objects in the ASSET_MODEL table through greenDAO. The columns are _id
 * (auto-increment key), MATCH, SRC and MD5 as nullable text, and POLICY as a non-null integer.
 * createTable also builds an index on SRC. The two bindValues overloads write an entity's fields
 * into a statement for insert or update, and readKey and both readEntity forms turn a cursor row
 * back into a new entity or refresh an existing one. Every method relies on the same column order,
 * which the Properties ordinals record.
 */
package com.dratavia.kidreading.basic.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dratavia.kidreading.basic.bean.AssetModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class AssetModelDao extends AbstractDao<AssetModel, Long> {

    public static final String TABLENAME = "ASSET_MODEL";


    /**
     * Ordinals 0 to 4 are the cursor offsets and, plus one, the statement parameter indexes used
     * below; the column names here must match createTable.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Match = new Property(1, String.class, "match", false, "MATCH");
        public final static Property Src = new Property(2, String.class, "src", false, "SRC");
        public final static Property Md5 = new Property(3, String.class, "md5", false, "MD5");
        public final static Property Policy = new Property(4, int.class, "policy", false, "POLICY");
    }


    public AssetModelDao(DaoConfig config) {
        super(config);
    }

    public AssetModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ASSET_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MATCH\" TEXT," + // 1: match
                "\"SRC\" TEXT," + // 2: src
                "\"MD5\" TEXT," + // 3: md5
                "\"POLICY\" INTEGER NOT NULL );"); // 4: policy
        // The index on SRC speeds up queries that filter or sort by source; it is created in the
        // same call, so a freshly created table always has it.
        db.execSQL("CREATE INDEX " + constraint + "IDX_ASSET_MODEL_SRC ON \"ASSET_MODEL\"" +
                " (\"SRC\" ASC);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ASSET_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AssetModel entity) {
        // After clearBindings, any field left null is not bound and SQLite stores NULL; a null id
        // lets AUTOINCREMENT assign one on insert.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String match = entity.getMatch();
        if (match != null) {
            stmt.bindString(2, match);
        }

        String src = entity.getSrc();
        if (src != null) {
            stmt.bindString(3, src);
        }

        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(4, md5);
        }
        // Policy is a primitive int bound through bindLong, so it always has a value, matching the
        // NOT NULL column.
        stmt.bindLong(5, entity.getPolicy());
    }

    /**
     * Mirrors the DatabaseStatement overload for the platform SQLiteStatement type; both must bind
     * identically, or rows written through the two paths would differ.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AssetModel entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String match = entity.getMatch();
        if (match != null) {
            stmt.bindString(2, match);
        }

        String src = entity.getSrc();
        if (src != null) {
            stmt.bindString(3, src);
        }

        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(4, md5);
        }
        stmt.bindLong(5, entity.getPolicy());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AssetModel readEntity(Cursor cursor, int offset) {
        // Nullable text columns come back as null rather than an empty string; POLICY is read with
        // getInt without a null check because the column cannot be null.
        AssetModel entity = new AssetModel(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // match
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // src
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // md5
                cursor.getInt(offset + 4) // policy
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AssetModel entity, int offset) {
        // Overwrites every field of an already loaded object from the row, so it can be refreshed
        // without creating a new instance.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMatch(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSrc(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMd5(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPolicy(cursor.getInt(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(AssetModel entity, long rowId) {
        // Writing the row id back gives the entity its key, so hasKey reports true for it
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AssetModel entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AssetModel entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true tells greenDAO these entities may be updated and refreshed in place.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
