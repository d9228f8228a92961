/*
 * Sets up greenDAO for the single trace table. The master registers TraceModelDao for schema
 * version 1 and hands sessions the shared DAO configuration. OpenHelper creates the table when the
 * database file is first made.
 */
package com.dratavia.kidreading.pingback.db;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * greenDAO master for the trace table: creates it and opens sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(TraceModelDao.class);
    }

    public DaoSession newSession() {
        // The default session caches loaded entities by key for as long as the session lives.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the trace table when the database is first made.
     */
    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // false means a plain CREATE TABLE without IF NOT EXISTS, which relies on onCreate
            // running only for a new file.
            TraceModelDao.createTable(db, false);
        }
    }
}
