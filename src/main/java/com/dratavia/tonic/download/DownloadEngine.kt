/*
 * Schedules asset downloads onto runtime workers, capping how many run at once, and gathers
 * per-manifest progress. Requests enter through preloadAsset or addManifestPreloadTask, which call
 * startDownload. Cached assets finish at once; others either run now or are posted to a private
 * handler thread that keeps them in DownloadQueue. Every network task carries completionCallback,
 * whose onFinished lowers activeCount and posts a dequeue message, so each finished download pulls
 * the next queued task. ManifestTracker counts the loaded and failed assets of one manifest and
 * notifies its listeners once every asset has a result.
 */
package com.dratavia.tonic.download

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.dratavia.kidreading.basic.bean.AssetModel
import com.dratavia.kidreading.basic.log.Logger
import com.dratavia.kidreading.pingback.bean.ManifestDownloadTrack
import com.dratavia.tonic.TonicEngine
import com.dratavia.tonic.TonicExecutor
import com.dratavia.tonic.TonicRuntime
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Acts as its own Handler.Callback, so downloadWhat and dequeueWhat messages are handled on the
 * single Download-Thread.
 */
class DownloadEngine : Handler.Callback {
    private val logTag = "TonicDownloadEngine"
    private val downloadWhat = 0
    private val dequeueWhat = 1
    private val looper: Looper
    private val handler: Handler
    private val queue = DownloadQueue()
    /**
     * Number of tasks handed to the runtime and not yet finished. It is compared with
     * TonicExecutor.getCorePoolSize() to choose between running a task now and queuing it.
     */
    private val activeCount: AtomicInteger = AtomicInteger()
    /**
     * Keyed by manifest URL. A tracker removes its own entry when its last asset resolves.
     */
    private val manifestTrackers = ConcurrentHashMap<String, ManifestTracker>()
    /**
     * Added to every task that is not served from cache. When such a task reports onFinished, this
     * frees a slot and asks the handler thread for the next queued task.
     */
    private val completionCallback: DownloadCallback

    init {
        // The thread must be started before its looper is read, because the Handler is bound to
        // that looper.
        val thread = HandlerThread("Download-Thread")
        thread.start()
        this.looper = thread.looper
        this.handler = Handler(looper, this)
        completionCallback = object : DownloadCallback() {
            override fun onFinished() {
                activeCount.decrementAndGet()
                handler.sendEmptyMessage(dequeueWhat)
            }
        }
    }

    /**
     * downloadWhat only enqueues the task and marks it queued. dequeueWhat takes one task from
     * queue.next() and executes it without checking activeCount, because each finish posts one
     * dequeue and so frees one slot.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            downloadWhat -> {
                val task = msg.obj as DownloadTask
                queue.add(task)
                // queued
                task.state.set(1)
            }
            dequeueWhat -> {
                val task = queue.next()
                if (null != task) {
                    execute(task)
                }
            }
            else -> {

            }
        }
        return false
    }

    /**
     * Returns null only when the asset has no src, after passing code -5 to the caller's callback
     * alone. Example: with a core pool size of 4 and activeCount 4, a fifth uncached task is
     * posted as a message instead of being executed.
     */
    private fun startDownload(assetModel: AssetModel,
                              baseUrl: String,
                              targetPath: String,
                              callback: DownloadCallback,
                              cachedAssetModelMap: HashMap<AssetModel, AssetModel>?): DownloadTask? {
        val url = assetModel.src
        if (TextUtils.isEmpty(url)) {
            callback.onAssetFailed(-5, assetModel)
            return null
        }

        val task = DownloadTask(assetModel)
        task.url = url
        task.callbacks.add(completionCallback)
        task.callbacks.add(callback)
        // A cache hit skips the network. The task gets state 5, and the callback receives onStart
        // and onAssetLoaded synchronously. This path does not call completionCallback, so
        // activeCount is unchanged.
        val file = ResourceCache.getCachedFile(assetModel, true, cachedAssetModelMap)
        if (null != file) {
            task.file = file
            task.cachePath = ResourceCache.getPath(assetModel)
            // loaded from cache
            task.state.set(5)
            callback.onStart()
            callback.onAssetLoaded(task.assetModel, task.headers ?: HashMap())
            Logger.withTag(logTag).log("load sub resource($url) from cache.")
            return task
        }
        task.baseUrl = baseUrl
        task.targetPath = targetPath
        // Below the pool size the task is submitted from the caller's thread. Otherwise it reaches
        // the queue through the handler thread.
        if (activeCount.get() < TonicExecutor.getCorePoolSize()) {
            execute(task)
        } else {
            val msg = handler.obtainMessage(downloadWhat, task)
            handler.sendMessage(msg)
        }
        return task
    }

    private fun execute(task: DownloadTask) {
        // The slot is counted before submission. If the runtime rejects the runnable, each
        // callback receives onStart, onAssetFailed(-1) and onFinished. completionCallback's
        // onFinished then decrements the count and posts a dequeue, which restores the balance.
        activeCount.incrementAndGet()
        if (!TonicEngine.getInstance().getRuntime().execute(StartTaskRunnable(task))) {
            // submission rejected
            task.state.set(6)
            for (item in task.callbacks) {
                item.onStart()
                item.onAssetFailed(-1, task.assetModel)
                item.onFinished()
            }
        }
    }

    fun release() {
        // Pending downloadWhat and dequeueWhat messages are dropped before the looper quits. Tasks
        // already handed to the runtime are not cancelled here.
        handler.removeCallbacksAndMessages(null)
        looper.quit()
        queue.clear()
    }

    /**
     * Serves as the DownloadCallback for every asset of one manifest. pendingAssets is removed
     * from on each asset's first result, so repeated reports for the same asset count once. Both
     * overrides are synchronized on the tracker, which keeps the counters consistent when results
     * arrive from several threads.
     */
    inner class ManifestTracker(private val manifestUrl: String, private val pendingAssets: HashSet<AssetModel>, val listeners: ArrayList<DownloadListener>) : DownloadCallback() {
        /**
         * Fixed at construction. The completion test compares completed plus failed against it.
         */
        private val totalCount = pendingAssets.size
        private var failedCount = 0
        private var completedCount = 0
        private var totalSize = 0L
        private var totalCostTime = 0L
        private var totalRetries = 0
        private val succeededAssets = HashSet<AssetModel>()
        private val startTime = System.currentTimeMillis()

        @Synchronized
        override fun onAssetLoaded(assetModel: AssetModel, rspHeaders: Map<String, String>) {
            super.onAssetLoaded(assetModel, rspHeaders)
            if (pendingAssets.contains(assetModel)) {
                pendingAssets.remove(assetModel)
                completedCount++
                totalSize += assetModel.size
                totalCostTime += assetModel.costTime
                totalRetries += assetModel.retry

                for (listener in listeners) {
                    listener.onProgress(totalCount, completedCount, failedCount)
                }

                // Passes only once, when the last pending asset resolves. The tracker then removes
                // itself, so a later addManifestPreloadTask for this URL creates a new tracker.
                if (completedCount + failedCount == totalCount) {
                    manifestTrackers.remove(manifestUrl)
                    val currTime = System.currentTimeMillis()
                    // Wall time is in seconds and size is divided by 1024. Speed uses the summed
                    // per-asset costTime instead of wall time. Example: a totalSize of 2048000
                    // gives 2000, and a totalCostTime of 4000 ms gives 2000 / 4 = 500.
                    val costTime = (currTime - startTime) / 1000f
                    val totalFileSize = totalSize / 1024f
                    val speed = if (totalCostTime == 0L) {
                        0f
                    } else {
                        totalFileSize / (totalCostTime / 1000f)
                    }

                    val track = ManifestDownloadTrack(totalCount, totalFileSize.toLong(), costTime.toLong(), speed.toInt(), totalRetries, succeededAssets.size)
                    for (listener in listeners) {
                        listener.onComplete(track, succeededAssets)
                    }
                    Logger.withTag(logTag).log("TonicLog 下载完成 onSuccess manifestUrl = ${manifestUrl} 总任务 = ${totalCount} 下载了  = ${completedCount} 失败了 =  ${failedCount} mManifestResourceDownloadCallbacks.len = ${manifestTrackers.size}")
                }
                Logger.withTag(logTag).log("TonicLog onSuccess manifestUrl = ${manifestUrl} 总任务 = ${totalCount} 下载了  = ${completedCount} 失败了 =  ${failedCount} assetModel = ${assetModel}")
            }
        }

        @Synchronized
        override fun onAssetFailed(errorCode: Int, assetModel: AssetModel) {
            super.onAssetFailed(errorCode, assetModel)
            // Failed assets add only retries, so totalSize and totalCostTime reflect loaded assets
            // alone.
            if (pendingAssets.contains(assetModel)) {
                pendingAssets.remove(assetModel)
                succeededAssets.add(assetModel)
                failedCount++
                totalRetries += assetModel.retry
                for (listener in listeners) {
                    listener.onProgress(totalCount, completedCount, failedCount)
                }

                if (completedCount + failedCount == totalCount) {
                    manifestTrackers.remove(manifestUrl)
                    val currTime = System.currentTimeMillis()
                    val costTime = (currTime - startTime) / 1000f
                    val totalFileSize = totalSize / 1024f
                    val speed = if (totalCostTime == 0L) {
                        0f
                    } else {
                        totalFileSize / (totalCostTime / 1000f)
                    }
                    val track = ManifestDownloadTrack(totalCount, totalFileSize.toLong(), costTime.toLong(), speed.toInt(), totalRetries, succeededAssets.size)
                    for (listener in listeners) {
                        listener.onComplete(track, succeededAssets)
                    }
                    Logger.withTag(logTag).log("TonicLog 下载完成 onError manifestUrl = ${manifestUrl} 总任务 = ${totalCount} 下载了  = ${completedCount} 失败了 =  ${failedCount} mManifestResourceDownloadCallbacks.len = ${manifestTrackers.size}")
                }
                Logger.withTag(logTag).log("TonicLog onError errorCode = ${errorCode} manifestUrl = ${manifestUrl} 总任务 = ${totalCount} 下载了  = ${completedCount} 失败了 =  ${failedCount} assetModel = ${assetModel}")
            }
        }
    }

    /**
     * Receives manifest-level events. callbackId defaults to 0.
     */
    abstract class DownloadListener(val callbackId: Int = 0) {
        abstract fun onProgress(total: Int, completed: Int, failed: Int)
        abstract fun onComplete(track: ManifestDownloadTrack, failedAssets: HashSet<AssetModel>)
        abstract fun onError(e: Throwable)
        abstract fun onNoNeedDownload()
    }

    private class StartTaskRunnable(private val task: DownloadTask) : Runnable {

        /**
         * Runs on a runtime worker thread. The state is set to downloading before AssetDownloader
         * starts.
         */
        override fun run() {
            // downloading
            task.state.set(2)
            AssetDownloader(task).start()
        }

    }

    /**
     * An empty set only triggers onNoNeedDownload on each listener. If the manifest is already
     * tracked, the new listeners join the existing tracker and the assets go to queue.addAssets at
     * the given priority. They are not added to that tracker's pending set.
     */
    fun addManifestPreloadTask(manifestUrl: String,
                               preloadAssets: HashSet<AssetModel>,
                               allResourceInDB: HashMap<AssetModel, AssetModel>,
                               downloadListeners: ArrayList<DownloadListener>,
                               priority: Int) {
        Logger.withTag(logTag).log("addManifestResourcePreloadTask before manifestUrl = ${manifestUrl} preloadAssets size = ${preloadAssets.size} ")

        if (preloadAssets.isEmpty()) {
            downloadListeners.map {
                it.onNoNeedDownload()
            }
            return
        }
        if (manifestTrackers.containsKey(manifestUrl)) { //该Manifest已添加到下载列表中
            val manifestTracker = manifestTrackers[manifestUrl]!!
            manifestTracker.listeners.addAll(downloadListeners)

            if (preloadAssets.isEmpty()) { // 异常情况
                downloadListeners.map {
                    it.onNoNeedDownload()
                }
                return
            }
            queue.addAssets(priority, preloadAssets)
            return
        }
        val zipEtagStore = TonicEngine.getInstance().getRuntime()

        // The tracker receives a copy, so its removals do not change preloadAssets while the loop
        // below iterates it.
        val tracker = ManifestTracker(manifestUrl, HashSet(preloadAssets), downloadListeners)
        // Tracked before any asset starts, so a manifest that completes inside the loop is removed.
        manifestTrackers[manifestUrl] = tracker
        // Each asset reports to the tracker. Cached assets resolve during this loop, so the
        // tracker may complete before the loop ends.
        preloadAssets.map {
            preloadAsset(zipEtagStore, it, priority, tracker, allResourceInDB)
        }
        Logger.withTag(logTag).log("addManifestResourcePreloadTask after manifestUrl = ${manifestUrl} preloadAssets size = ${preloadAssets.size}")
    }

    fun preloadAsset(runtime: TonicRuntime,
                     preloadAsset: AssetModel,
                     priority: Int,
                     downloadCallback: DownloadCallback = DownloadCallback(),
                     allResourceInDB: HashMap<AssetModel, AssetModel>? = null) {
        // Priority is written onto the model before startDownload. The remote URL and local path
        // are resolved through the runtime.
        preloadAsset.priority = priority
        val baseUrl = runtime.resolveRemoteUrl(preloadAsset)
        val targetPath = runtime.resolveLocalPath(preloadAsset)
        startDownload(preloadAsset, baseUrl, targetPath, downloadCallback, allResourceInDB)
    }

    /**
     * Unlike release, leaves the handler thread running, so the engine can accept new requests
     * afterwards.
     */
    fun reset() {
        queue.clear()
        activeCount.set(0)
        manifestTrackers.clear()
    }

}
