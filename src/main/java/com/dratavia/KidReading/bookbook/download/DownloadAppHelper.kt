/*
 * Sends the user to an app store or downloads an APK when the web page asks to download an app,
 * and reports the outcome back to the page. handleDownloadClick walks the event's market list and
 * tries to match each entry against the app's channel or the device factory value. The first match
 * opens that market's store, with a confirm dialog first if the event asks for one. If nothing
 * matches, a dialog offers to download the APK instead. downApk fetches the icon, asks for storage
 * permission and then runs the download and install, while sendResult returns codes to the web
 * page's callback id.
 */
package com.dratavia.KidReading.bookbook.download

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.dratavia.KidReading.R
import com.dratavia.KidReading.bookbook.event.DownloadAppEvent
import com.dratavia.KidReading.bookbook.jsapi.model.DownloadApp
import com.dratavia.KidReading.bookbook.utils.AppStoreLauncher
import com.dratavia.appupdate.AppUpdater
import com.dratavia.appupdate.service.OnDownloadListener
import com.dratavia.kidreading.basic.base.BaseApplication
import com.dratavia.kidreading.basic.dsbridge.DWebView
import com.dratavia.kidreading.basic.log.Logger
import com.dratavia.kidreading.basic.network.http.RetrofitFactory
import com.dratavia.kidreading.basic.utils.ChannelHelper
import com.dratavia.kidreading.basic.utils.DeviceHelper
import com.dratavia.kidreading.basic.utils.PermissionHelper
import com.dratavia.kidreading.basic.utils.ToastUtils
import com.dratavia.kidreading.pingback.PingbackReporter
import com.dratavia.kidreading.pingback.bean.AppClickTrace
import com.dratavia.kidreading.pingback.bean.ErrorLogTrace
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject
import java.io.File
import java.io.IOException

/**
 * Works on one DownloadAppEvent; each result goes back through the given DWebView under that
 * event's callBackId.
 */
class DownloadAppHelper(
    val event: DownloadAppEvent,
    val permissionHelper: PermissionHelper,
    val activity: Activity,
    private val webView: DWebView,
    private val scope: CoroutineScope
) {
    companion object {
        /**
         * Used by the download and permission logs; the store-matching logs use the literal tag
         * "TAG" instead.
         */
        private var TAG = "DownloadAppHelper"
    }

    fun handleDownloadClick() {
        val downloadApp = event.downloadApp
        val channel = ChannelHelper.getInstance().channel
        val factory = DeviceHelper.getInstance().factory
        var matched = false
        var matchChannel = false
        var matchFactory = false
        // stops at the first market whose app store could be matched
        run loop@{
            // A null market list skips the loop entirely, so matched stays false and the APK
            // dialog is shown.
            downloadApp.markets?.forEach { item ->
                if (item.channel == channel || item.channel == factory) {
                    // The channel is tried first and the factory only if that fails; both flags
                    // are overwritten for each qualifying entry, so the log at the end shows the
                    // values from the last entry tried.
                    matchChannel = AppStoreLauncher.tryOpenMarketForChannel(
                        BaseApplication.getContext(), item.appPkg, channel, item.marketPkg
                    )
                    if (!matchChannel) {
                        matchFactory = AppStoreLauncher.tryOpenMarketForChannel(
                            BaseApplication.getContext(), item.appPkg, factory, item.marketPkg
                        )
                    }
                    if (matchChannel || matchFactory) {
                        matched = true
                        if (downloadApp.showConfirm) {
                            showConfirmDialog("是否前往应用商店？", DialogInterface.OnClickListener { _, _ ->
                                AppStoreLauncher.openAppStoreByChannel(
                                    BaseApplication.getContext(), item.appPkg, item.channel, item.marketPkg,
                                    object : AppStoreLauncher.AppStoreListener {
                                        override fun onSuccess() {
                                            Logger.tag("TAG").d("MTMTMT onMatchAppStoreSuccess->%s", "")
                                            sendResult(event.callBackId, 0, "", null)
                                        }
                                        override fun onFailure() {
                                            Logger.tag("TAG").d("MTMTMT onMatchAppStoreFail->%s", "")
                                        }
                                    }
                                )
                            }, DialogInterface.OnClickListener { _, _ ->
                                sendResult(event.callBackId, 1, "", null)
                            })
                        } else {
                            // The store is opened with the entry's own channel, not whichever of
                            // channel or factory produced the match.
                            AppStoreLauncher.openAppStoreByChannel(
                                BaseApplication.getContext(), item.appPkg, item.channel, item.marketPkg,
                                object : AppStoreLauncher.AppStoreListener {
                                    override fun onSuccess() {
                                        Logger.tag("TAG").d("MTMTMT onMatchAppStoreSuccess->%s", "")
                                        sendResult(event.callBackId, 0, "", null)
                                    }
                                    override fun onFailure() {
                                        Logger.tag("TAG").d("MTMTMT onMatchAppStoreFail->%s", "")
                                    }
                                }
                            )
                        }
                        // This leaves only the run block, not the method, so the check below still
                        // runs but finds matched set to true.
                        return@loop
                    } else {
                        // A qualifying entry whose store could not be opened is reported, and the
                        // loop moves on to the next entry.
                        PingbackReporter.instance.report(ErrorLogTrace(6, "marketPkg:" + item.marketPkg + ", appPkg:" + item.appPkg + ", 匹配失败"))
                    }
                }
            }
        }

        // Reached when the list is null, no entry qualifies, or every qualifying entry failed to
        // open a store.
        if (!matched) {
            showConfirmDialog("是否下载安装包？", DialogInterface.OnClickListener { _, _ ->
                downApk(downloadApp)
            }, DialogInterface.OnClickListener { _, _ ->
                sendResult(event.callBackId, 1, "", null)
            })
        }

        Logger.tag("TAG").d("MTMTMT downloadApp->%s", "$matchFactory $matchChannel")
    }

    /**
     * Because the dialog cannot be cancelled, it closes only through one of the two buttons.
     */
    fun showConfirmDialog(msg: CharSequence?, postListener: DialogInterface.OnClickListener?,
                          negListener: DialogInterface.OnClickListener?) {
        AlertDialog.Builder(activity).setMessage(msg)
            .setPositiveButton("确定", postListener)
            .setNegativeButton("取消", negListener)
            .setCancelable(false).create().show()
    }

    private fun downApk(downloadApp: DownloadApp) {
        // The icon is fetched inside the coroutine before permission is requested, so the download
        // starts only after that fetch ends or fails.
        scope.launch {
            val url = downloadApp.download.url
            var icon : Bitmap? = null
            try {
                icon = downloadImg(downloadApp.download.appIcon)
            } catch (e: IllegalArgumentException) {
                // the apk is still downloaded, just without an icon
            } catch (e: IOException) {
                // the icon could not be fetched: the apk is still downloaded, without it
            }

            permissionHelper.request(
                activity.resources.getString(R.string.permission_local_storage_write_and_read),
                object : PermissionHelper.PermissionCallback {
                    override fun onGranted(vararg permission: String) {
                        Logger.tag(TAG).i("用户同意本地存储权限信息 ~~~~ ")
                        ToastUtils.show(R.string.download)
                        // Makes sure success code 0 goes out only once, at the first progress
                        // report above zero, not on every progress tick.
                        var resultSent = false
                        AppUpdater.with(activity).setCacheDir(com.xuexiang.xutil.app.PathUtils.getExtDownloadsPath()).build().download(url, icon, downloadApp.download.appName, object : OnDownloadListener {
                            override fun onProgress(progress: Float, total: Long) {
                                // Progress is multiplied by 100 for the log, so 0.25 is logged as
                                // 25.0.
                                Logger.tag(TAG).i("下载中 :::  onProgress  :::  " + progress * 100)
                                if (progress > 0) {
                                    if (!resultSent) {
                                        resultSent = true
                                        sendResult(event.callBackId, 0, "", null)
                                    }
                                }
                            }

                            override fun onStart() {
                                Logger.tag(TAG).i("开始下载 :::  onStart")
                            }

                            override fun onCompleted(apkFile: File): Boolean {
                                Logger.tag(TAG).i("apk下载完毕，文件路径 :::  onCompleted   ${apkFile.path}")
                                // The installer runs only when the finished file's path ends in
                                // "apk"; any other file is left in the download folder.
                                if (apkFile.path.endsWith("apk")) {
                                    com.dratavia.appupdate.manager.ApkInstaller.install(activity, apkFile)
                                }
                                return true
                            }

                            override fun onError(throwable: Throwable) {
                                Logger.tag(TAG).i("下载异常 :::  onError  :: ${throwable.message}")
                                ToastUtils.show(R.string.download_error)
                                PingbackReporter.instance
                                    .report(ErrorLogTrace(4, url.toString() + "下载失败"))
                                // Code 2 marks a failed download; code 0 may already have been
                                // sent if progress had passed zero before the error.
                                sendResult(event.callBackId, 2, "", null)
                            }
                        })
                        // Recorded as soon as the download has been handed to AppUpdater, not
                        // after it finishes.
                        reportStoragePermission("accept")
                    }

                    // On refusal nothing is downloaded and no result code is sent back to the
                    // page; the refusal is only logged and reported.
                    override fun onDenied(vararg permission: String) {
                        Logger.tag(TAG).d("用户不同意本地存储权限信息 ~~~~~~~~ ")
                        reportStoragePermission("denied")
                    }
                },
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }

    }

    /**
     * Runs the request on the IO dispatcher and returns null when the bytes cannot be decoded as
     * an image. A malformed URL throws IllegalArgumentException and a network failure throws
     * IOException, which are the two cases downApk catches.
     */
    suspend fun downloadImg(imageUrl: String): Bitmap? {
        return withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url(imageUrl)
                .build()
            val client = RetrofitFactory.getInstance().okHttpClient
            val response = client.newCall(request).execute()
            val bytes = response.body()!!.byteStream()
            // use closes the response after decoding, so the stream taken above is read fully
            // before the body is released.
            response.use { BitmapFactory.decodeStream(bytes) }
        }
    }

    protected fun reportStoragePermission(result: String?) {
        // The result must be non-null; downApk only passes "accept" or "denied".
        val trace : AppClickTrace = AppClickTrace("storage_permission_view", result!!)
        PingbackReporter.instance.report(trace)
    }

    private fun sendResult(callBackId: Int, resultCode: Int, resultMsg: String?, data: Map<*, *>?) {
        // A null data map becomes an empty JSON object, so the callback always receives an object
        // payload.
        webView.returnCallback(callBackId, resultCode, resultMsg, if (data != null) JSONObject(data) else JSONObject())
    }
}
