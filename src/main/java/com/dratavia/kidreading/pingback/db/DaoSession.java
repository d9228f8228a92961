/*
 * Builds the greenDAO session for TraceModel: it takes a private copy of the TraceModelDao config,
 * sets its identity scope and registers the DAO for session-level calls on TraceModel.
 */
package com.dratavia.kidreading.pingback.db;

import com.dratavia.kidreading.pingback.bean.TraceModel;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig traceModelDaoConfig;

    private final TraceModelDao traceModelDao;


    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope out of the shared config map.
        traceModelDaoConfig = daoConfigMap.get(TraceModelDao.class).clone();
        traceModelDaoConfig.initIdentityScope(type);

        traceModelDao = new TraceModelDao(traceModelDaoConfig, this);

        registerDao(TraceModel.class, traceModelDao);
    }

    public void clear() {
        // Drops cached TraceModel instances, so later loads read fresh rows from the database.
        traceModelDaoConfig.clearIdentityScope();
    }

    public TraceModelDao getTraceModelDao() {
        return traceModelDao;
    }

}
