/*
 * Sets up greenDAO for schema version 1 with two DAOs, AssetDownloadRecordDao and AssetModelDao.
 * The constructor registers both, so every session it makes has their configs. newSession with no
 * argument uses session identity scope. OpenHelper creates both tables when the database is first
 * made.
 */
package com.dratavia.kidreading.basic.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * greenDAO master for the asset tables: creates them and opens sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the master and to the open helper, which compares it with the version stored
     * in the database when it opens.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        AssetDownloadRecordDao.createTable(db, ifNotExists);
        AssetModelDao.createTable(db, ifNotExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AssetDownloadRecordDao.class);
        registerDaoClass(AssetModelDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the tables when the database is first made.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // false because the tables cannot exist yet on a brand-new database, so no IF NOT
            // EXISTS clause is needed.
            createAllTables(db, false);
        }
    }
}
