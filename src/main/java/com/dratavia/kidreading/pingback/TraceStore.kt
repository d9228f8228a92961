/*
 * Wraps the greenDAO trace DAO over "pingback.db" for loading, inserting and deleting queued
 * traces.
 */
package com.dratavia.kidreading.pingback

import com.dratavia.kidreading.basic.base.BaseApplication
import com.dratavia.kidreading.pingback.bean.TraceModel
import com.dratavia.kidreading.pingback.db.DaoMaster
import org.greenrobot.greendao.identityscope.IdentityScopeType

/**
 * The stored traces waiting for upload, in the app's pingback database.
 */
object TraceStore {

    /**
     * The database opens once, on first use and on the calling thread.
     */
    private val dao by lazy {
        val db = DaoMaster.OpenHelper(BaseApplication.getContext(), "pingback.db").writableDb
        // With no identity scope, every load builds fresh objects instead of returning cached
        // ones.
        DaoMaster(db).newSession(IdentityScopeType.None).traceModelDao
    }

    fun queryAll(): List<TraceModel> = dao.loadAll()

    fun insert(trace: TraceModel) {
        dao.insert(trace)
    }

    /**
     * Inserts the whole list in one transaction.
     */
    fun insertAll(traces: List<TraceModel>) = dao.insertInTx(traces)

    fun delete(traces: List<TraceModel>) = dao.deleteInTx(traces)
}
