/*
 * Saves an image requested by the page in a DWebView to the external pictures folder and reports
 * the outcome through the page's callback id. saveImage runs in the given coroutine scope. It gets
 * a bitmap from an inline Base64 data URI or by downloading it on the IO dispatcher. It asks for
 * storage permission only once a bitmap exists. A grant leads to saveBitmap and code 0, a denial
 * to code 2, and a missing bitmap to code 1; each permission answer is also tracked as a pingback.
 */
package com.dratavia.KidReading.bookbook.download

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.text.TextUtils
import android.util.Base64
import com.dratavia.KidReading.R
import com.dratavia.KidReading.bookbook.event.SaveImageEvent
import com.dratavia.kidreading.basic.dsbridge.DWebView
import com.dratavia.kidreading.basic.network.http.RetrofitFactory
import com.dratavia.kidreading.basic.utils.PermissionHelper
import com.dratavia.kidreading.pingback.PingbackReporter.PingbackTracker
import com.dratavia.kidreading.pingback.bean.AppClickTrace
import com.xuexiang.xutil.app.PathUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class SaveImageHelper(val event: SaveImageEvent, val permissionHelper: PermissionHelper, val activity: Activity, private val webView: DWebView, private val scope: CoroutineScope) {

    fun saveImage() {
        scope.launch {
            // Filled by exactly one of the two branches below; null from either one ends in the
            // code-1 callback.
            var bitmap: Bitmap?
            val saveImage = event.saveImage
            // Inline image data takes precedence, so imageUrl is fetched only when imageData is
            // empty.
            if (!TextUtils.isEmpty(saveImage.imageData)) {
                // imageData is a data URI: the Base64 payload follows the first comma
                val bytes = Base64.decode(saveImage.imageData.split(",").toTypedArray()[1], Base64.DEFAULT)
                // Bytes that are not a decodable image give a null bitmap here rather than an
                // exception.
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            } else {
                // A bad URL, or a network or I/O failure of the download, ends in the code-1
                // callback.
                bitmap = try {
                    downloadBitmap(saveImage.imageUrl)
                } catch (e: IllegalArgumentException) {
                    null
                } catch (e: IOException) {
                    null
                }
            }
            if (bitmap == null) {
                sendCallback(event.callBackId, 1, "bitmap 生成失败", null)
                return@launch
            }
            // Both read and write storage permissions are asked for together under one rationale
            // string.
            permissionHelper.request(activity.resources.getString(R.string.permission_local_storage_write_and_read), object : PermissionHelper.PermissionCallback {
                override fun onGranted(vararg permission: String) {
                reportStoragePermission("accept")
                    // bitmap is known non-null here because the null case returned above.
                    saveBitmap(bitmap)
                    sendCallback(event.callBackId, 0, "", null)
                }

                override fun onDenied(vararg permission: String) {
                    reportStoragePermission("denied")
                    sendCallback(event.callBackId, 2, "权限被拒绝", null)
                }
            }, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    /**
     * Uses the last path segment of the URL when it ends in .jpg or .png, otherwise the current
     * time in milliseconds plus ".jpg"; for example ".../a/b.png" gives "b.png", while
     * ".../b.jpg?w=1" falls back to a timestamp name.
     */
    private fun buildFileName(url: String): String {
        return if (TextUtils.isEmpty(url)) {
            System.currentTimeMillis().toString() + ".jpg"
        } else {
            // With no slash, lastIndexOf gives -1, so index is 0 and the whole string is taken.
            val index = url.lastIndexOf("/") + 1
            var name = url.substring(index, url.length)
            if (!(name.endsWith(".jpg") || name.endsWith(".png"))) {
                name = System.currentTimeMillis().toString() + ".jpg"
            }
            name
        }
    }

    /**
     * Runs the blocking OkHttp execute on the IO dispatcher so the caller's thread is not blocked;
     * use closes the body after decoding, and a non-image response decodes to null.
     */
    internal suspend fun downloadBitmap(url: String): Bitmap? {
        return withContext(Dispatchers.IO) {
            val request = Request.Builder().url(url).build()
            val call = RetrofitFactory.getInstance().okHttpClient.newCall(request)
            val responseBody = call.execute().body()
            val inputStream = responseBody!!.byteStream()
            responseBody.use { BitmapFactory.decodeStream(inputStream) }
        }
    }

    /**
     * Writes the bitmap as quality-100 JPEG into the external pictures path under the name from
     * buildFileName.
     */
    private fun saveBitmap(bitmap: Bitmap) {
        val filename = buildFileName(event.saveImage.imageUrl)
        val file = File(PathUtils.getExtPicturesPath(), filename)
        try {
            val fileOutputStream = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
            fileOutputStream.flush()
            fileOutputStream.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // Scans the file so the media store indexes it; the completion callback also broadcasts
        // the scanned uri.
        MediaScannerConnection.scanFile(activity, arrayOf(file.absolutePath), null
        ) { path, uri ->
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            intent.data = uri
            activity.sendBroadcast(intent)
        }
    }

    /**
     * Callers pass "accept" or "denied", which becomes the trace's value for the storage
     * permission view.
     */
    protected fun reportStoragePermission(result: String?) {
        val pingback = AppClickTrace("storage_permission_view", result!!)
        PingbackTracker.getInstance().track(pingback)
    }

    private fun sendCallback(callBackId: Int, code: Int, message: String, map: Map<*, *>?) {
        // A null map yields an empty JSON object; every call in this class passes null.
        val jsonObject = if (map != null) JSONObject(map) else JSONObject()
        webView.returnCallback(callBackId, code, message, jsonObject)
    }
}
