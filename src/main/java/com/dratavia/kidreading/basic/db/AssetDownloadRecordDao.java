/*
 * Maps AssetDownloadRecord objects to rows of the ASSET_DOWNLOAD_RECORD table through greenDAO.
 * createTable and dropTable manage the schema, the bindValues methods copy an object's fields into
 * insert or update statements, and readKey and readEntity rebuild objects from cursor rows. Every
 * method relies on the same column positions: 0 is the auto-increment _id, 1 the asset identity
 * text and 2 the non-null start index. Changing the order in one method means changing it in all
 * of them and in the Properties table.
 */
package com.dratavia.kidreading.basic.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dratavia.kidreading.basic.bean.AssetDownloadRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class AssetDownloadRecordDao extends AbstractDao<AssetDownloadRecord, Long> {

    public static final String TABLENAME = "ASSET_DOWNLOAD_RECORD";


    /**
     * Property ordinals must match the column positions used in bindValues and readEntity; only Id
     * is marked as the primary key.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AssetIdentity = new Property(1, String.class, "assetIdentity", false, "ASSET_IDENTITY");
        public final static Property StartIndex = new Property(2, long.class, "startIndex", false, "START_INDEX");
    }


    public AssetDownloadRecordDao(DaoConfig config) {
        super(config);
    }

    public AssetDownloadRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ASSET_DOWNLOAD_RECORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ASSET_IDENTITY\" TEXT," + // 1: assetIdentity
                "\"START_INDEX\" INTEGER NOT NULL );"); // 2: startIndex
        // An ascending index on ASSET_IDENTITY lets lookups by asset identity avoid scanning the
        // whole table; with ifNotExists the same prefix guards both statements.
        db.execSQL("CREATE INDEX " + constraint + "IDX_ASSET_DOWNLOAD_RECORD_ASSET_IDENTITY ON \"ASSET_DOWNLOAD_RECORD\"" +
                " (\"ASSET_IDENTITY\" ASC);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ASSET_DOWNLOAD_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AssetDownloadRecord entity) {
        // Clearing first means a null id or identity stays unbound, so SQLite stores NULL; for a
        // null id, AUTOINCREMENT picks the next row id.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String assetIdentity = entity.getAssetIdentity();
        if (assetIdentity != null) {
            stmt.bindString(2, assetIdentity);
        }
        // Statement parameters are 1-based, so column position n binds at n + 1; the start index
        // is a primitive and is always bound.
        stmt.bindLong(3, entity.getStartIndex());
    }

    /**
     * Same binding as above, for a raw Android SQLiteStatement instead of greenDAO's
     * DatabaseStatement wrapper.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AssetDownloadRecord entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String assetIdentity = entity.getAssetIdentity();
        if (assetIdentity != null) {
            stmt.bindString(2, assetIdentity);
        }
        stmt.bindLong(3, entity.getStartIndex());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AssetDownloadRecord readEntity(Cursor cursor, int offset) {
        // The offset lets the row be read when these columns start partway through a wider cursor;
        // START_INDEX is declared NOT NULL, so it is read without a null check.
        AssetDownloadRecord entity = new AssetDownloadRecord(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // assetIdentity
                cursor.getLong(offset + 2) // startIndex
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AssetDownloadRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAssetIdentity(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStartIndex(cursor.getLong(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(AssetDownloadRecord entity, long rowId) {
        // After an insert, the database row id becomes the entity's key, so later updates and
        // deletes find the same row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AssetDownloadRecord entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AssetDownloadRecord entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
