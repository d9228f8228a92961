/*
 * Builds one AssetDownloadRecordDao and one AssetModelDao over a shared database. Each DAO gets
 * its own copy of its configuration and an identity scope of the requested type. Both are
 * registered by entity class, so generic session calls reach the right DAO, and clear empties both
 * scopes.
 */
package com.dratavia.kidreading.basic.db;

import com.dratavia.kidreading.basic.bean.AssetDownloadRecord;
import com.dratavia.kidreading.basic.bean.AssetModel;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig assetDownloadRecordDaoConfig;
    private final DaoConfig assetModelDaoConfig;

    private final AssetDownloadRecordDao assetDownloadRecordDao;
    private final AssetModelDao assetModelDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig>
            daoConfigMap) {
        super(db);

        // The config map must contain each DAO class, or get returns null and clone throws;
        // cloning keeps this session's identity scope separate from other sessions built from the
        // same map.
        assetDownloadRecordDaoConfig = daoConfigMap.get(AssetDownloadRecordDao.class).clone();
        assetDownloadRecordDaoConfig.initIdentityScope(type);

        assetModelDaoConfig = daoConfigMap.get(AssetModelDao.class).clone();
        assetModelDaoConfig.initIdentityScope(type);

        assetDownloadRecordDao = new AssetDownloadRecordDao(assetDownloadRecordDaoConfig, this);
        assetModelDao = new AssetModelDao(assetModelDaoConfig, this);

        registerDao(AssetDownloadRecord.class, assetDownloadRecordDao);
        registerDao(AssetModel.class, assetModelDao);
    }

    public void clear() {
        // Drops cached entities so that later loads read fresh rows from the database.
        assetDownloadRecordDaoConfig.clearIdentityScope();
        assetModelDaoConfig.clearIdentityScope();
    }

    public AssetDownloadRecordDao getAssetDownloadRecordDao() {
        return assetDownloadRecordDao;
    }

    public AssetModelDao getAssetModelDao() {
        return assetModelDao;
    }

}
