/*
 * Reproduces an imageMogr2-style crop from a URL's path parameters on a local image file, and
 * returns the result as a stream. cropImage wraps doCrop and turns any throwable into null. doCrop
 * parses the parameters with parseMogrParams and reads the image bounds. It then decodes with a
 * power-of-two sample from computeSampleSize, trims to the target aspect with applyGravity,
 * re-encodes, and reports size and duration. A null result means no local crop was produced.
 * stripMogrParams is a separate helper that cuts the query from such a URL.
 */
package com.dratavia.tonic.plugin

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import com.dratavia.kidreading.basic.log.Logger
import com.dratavia.kidreading.pingback.PingbackReporter
import com.dratavia.kidreading.pingback.bean.CompressTrace
import com.dratavia.tonic.getImagePath
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

class ImageCropper{

    /**
     * These nine names are matched against the "gravity" parameter in applyGravity; any other
     * value, or none, centers the crop.
     */
    private val gravityNorthWest = "northwest" // Top left corner
    private val gravityNorth = "north" // Top edge, centered
    private val gravityNorthEast = "northeast" // Top right corner
    private val gravityWest = "west" // Left edge, centered
    private val gravityCenter = "center" // Centered
    private val gravityEast = "east" // Right edge, centered
    private val gravitySouthWest = "southwest" // Bottom left corner
    private val gravitySouth = "south" // Bottom edge, centered
    private val gravitySouthEast = "southeast" // Bottom right

    private fun doCrop(url: String, filePath: String): InputStream? {
        val startTime = System.currentTimeMillis()
        var inputStream: InputStream? = null
        val parsedUrl = Uri.parse(url)

        // GIF paths return null before any parameter parsing.
        if (parsedUrl.path?.endsWith(".gif") == true) {
            return null
        }

        // Null when "imageMogr2/" is absent or sits at position 0.
        var params = parseMogrParams(url) ?: return null

        val validKeys = listOf("gravity", "quality", "crop", "interlace")
        // The key check runs only for maps of four or fewer entries. For example, {crop, quality}
        // passes but {thumbnail} returns null; maps with five or more entries skip the check.
        if(params.size <= 4){
            params.forEach {
                if(!validKeys.contains(it.key)){
                    //接口不认识的参数不进行本地裁剪
                    return null
                }
            }
        }

        var gravity = params["gravity"]
        var quality: Int
        var cropTargetWidth: Float
        var cropTargetHeight: Float

        // Without "crop", the original file comes back unchanged, or null if it is missing or
        // empty; quality and gravity are ignored.
        if(params.get("crop") == null){
            val file = File(filePath)
            if (file.exists() && file.length() > 0) {
                inputStream = FileInputStream(filePath)
            }
            return inputStream
        }else{
            // A missing quality gives 90, while an unparseable one gives 0 through parseQuality.
            quality = params["quality"]?.let { parseQuality(it) } ?: 90
            var bitmapOptions = BitmapFactory.Options()
            // A bounds-only decode fills outWidth/outHeight without allocating pixels; both stay
            // -1 when the file can't be decoded.
            bitmapOptions.inJustDecodeBounds = true
            BitmapFactory.decodeFile(filePath, bitmapOptions)

            var width = bitmapOptions.outWidth.toFloat()
            var height = bitmapOptions.outHeight.toFloat()

            if(width == -1f || height == -1f){
                Logger.tag("Cropper").error("performCrop Bounds for bitmap could not be retrieved from the filePath: [$filePath]")
                return null
            }

            // "crop" has the form "WxH". For "300x" on a 1200x800 image, the empty height fails to
            // parse, so the target becomes 300x800.
            val cropConfig = params["crop"]?.split("x")
            var configWidth = cropConfig?.getOrNull(0)
            var configHeight = cropConfig?.getOrNull(1)
            cropTargetWidth = parseCropSize(configWidth, width)
            cropTargetHeight = parseCropSize(configHeight, height)
            bitmapOptions.inJustDecodeBounds = false
            // The sample size comes from full-size bounds. applyGravity works from ratios, so the
            // smaller decoded bitmap still gets the right shape.
            bitmapOptions.inSampleSize = computeSampleSize(width, height, cropTargetWidth, cropTargetHeight)
            val rcBitmap = FileInputStream(filePath).use { BitmapFactory.decodeStream(it, null, bitmapOptions) }

            if(rcBitmap == null) { return null }

            // Shapes within 0.05 of each other skip trimming, and the output is never scaled to
            // the exact target. For example, 1200x800 cropped to 300x200 has both ratios at 1.5
            // and sample 4, so the decoded 300x200 bitmap is used as is.
            val originRatio = width/height
            val chopRatio = cropTargetWidth/cropTargetHeight
            var minExpArea = 0.05

            val croppedBitmap = if (Math.abs(originRatio - chopRatio) > minExpArea) {
                // A target wider than the source keeps the full width and trims height.
                applyGravity(rcBitmap, gravity, cropTargetWidth, cropTargetHeight, chopRatio > originRatio)
            } else {
                rcBitmap
            }
            // These fresh options only read the encoded result's dimensions for the trace.
            bitmapOptions = BitmapFactory.Options()
            bitmapOptions.inJustDecodeBounds = true

            var byteArrayOutputStream : ByteArrayOutputStream? = null
            var bytes : ByteArray? = null
            var length = 0L
            // Paths ending in ".png" (any case) are encoded as PNG, which ignores the quality
            // value.
            if(parsedUrl.path?.endsWith(".png",true) == true){
                byteArrayOutputStream = ByteArrayOutputStream()
                croppedBitmap.compress(Bitmap.CompressFormat.PNG, quality, byteArrayOutputStream);
                bytes = byteArrayOutputStream.toByteArray()
                inputStream = ByteArrayInputStream(bytes);
                length = bytes.size.toLong()
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bitmapOptions)
            }else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                val index = filePath.lastIndexOf(File.separator)
                val path = filePath.substring(index)
                val outPath = getImagePath(path)
                TurboCompressor.compress(croppedBitmap, quality, outPath)
                //读取outPath
                val file = File(outPath)
                if (file.exists() && file.length() > 0) {
                    inputStream = FileInputStream(outPath)
                    length = file.length()
                    BitmapFactory.decodeFile(outPath, bitmapOptions)
                }
            }else{
                byteArrayOutputStream = ByteArrayOutputStream()
                croppedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
                bytes = byteArrayOutputStream.toByteArray()
                inputStream = ByteArrayInputStream(bytes);
                length = bytes.size.toLong()
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bitmapOptions)
            }
            // The returned stream holds encoded bytes or a file, so the bitmaps can be released
            // here; croppedBitmap may be the same object as rcBitmap.
            rcBitmap.recycle()
            croppedBitmap.recycle()
            byteArrayOutputStream?.close()

            val stopTime = System.currentTimeMillis()
            val sizes = bitmapOptions.outWidth.toString() + "x" + bitmapOptions.outHeight
            val compressTime = stopTime - startTime
            // Size is in whole kilobytes, so 1536 bytes reports "1". Duration runs from the start
            // of doCrop.
            val trace = CompressTrace(url, sizes, (length/1024).toString(), compressTime.toString())
            PingbackReporter.Companion.getInstance().report(trace)

            Logger.tag("Cropper").info("imageWidth = $width imageHeight = $height" +"\r\n" +
                    "cropWidth = $cropTargetWidth cropHeight = $cropTargetHeight"+"\r\n" +
                    "url = $url " + "\r\n" +
                    "filePath = $filePath" + "\r\n" +
                    "duration = $compressTime"
            )
            return inputStream
        }
    }

    /**
     * Returns 0 for non-integer input; no range check is applied before the value reaches
     * compress.
     */
    private fun parseQuality(string: String): Int {
        var value = 0
        try {
            value = java.lang.Integer.parseInt(string)
        } catch (e: Exception){
            Logger.tag("Cropper").error("parseFloat error string $string msg = ${e.message}")
        }
        return value
    }

    /**
     * @param url 判断是否有效，有效则返回处理后的url，无效返回null
     */
    fun stripMogrParams(url: String): String? {
        if(!url.contains("imageMogr2/")){
            return  null
        }

        // Keeps everything before the first "?", so "a/b?imageMogr2/crop/1x1" gives "a/b". No "?",
        // or a "?" at position 0, gives null.
        val index = url.indexOf("?")
        if(index > 0){
            return url.substring(0, index)
        }

        return null
    }

    fun cropImage(url: String, filePath: String): InputStream? {
        // Any Throwable, OutOfMemoryError included, is logged and becomes null.
        try {
            return doCrop(url, filePath)
        } catch (e: Throwable) {
            Logger.tag("Cropper").error("Throwable e message = ${e.message}")
            return null
        }
    }

    /**
     * Returns the largest power of two not above the smaller source/target ratio, so neither
     * decoded side drops below its target. For 1200x800 to 200x200, the ratios are 6 and 4, giving
     * 4 and a 300x200 decode; a ratio under 2 gives 1.
     */
    private fun computeSampleSize(sourceWidth: Float, sourceHeight: Float, targetWidth: Float, targetHeight: Float): Int {
        val widthRatio = sourceWidth.toDouble() / targetWidth
        val heightRatio = sourceHeight.toDouble() / targetHeight
        val maxRatio = Math.min(widthRatio, heightRatio)

        // Since we have the ratio, let's see which would be the largest power of two that fits:
        var sampleSize = 1f

        while (sampleSize * 2 <= maxRatio) {
            sampleSize = sampleSize.times(2)
        }
        return sampleSize.toInt()
    }

    /**
     * A null, zero, non-numeric or larger-than-source value returns the source size, so the target
     * never exceeds the image.
     */
    private fun parseCropSize(string: String?, defaultSize: Float): Float {
        var value = 0f
        if(string != null){
            try {
                value = java.lang.Float.parseFloat(string)
            } catch (e: Exception){
                Logger.tag("Cropper").error("parseFloat error string $string msg = ${e.message}")
            }

            if(value == 0f || value > defaultSize){
                return defaultSize
            }
        } else {
            return defaultSize
        }

        return value
    }

    /**
     * Keeps one full side and trims the other to the target aspect; flowLeftRight keeps the full
     * width. For a 400x400 bitmap with crop 200x100, the height becomes min(400*100/200, 400) =
     * 200.
     */
    private fun applyGravity(bitmap: Bitmap, gravity: String?, cropW: Float, cropH: Float, flowLeftRight:Boolean): Bitmap {
        var cropX = 0
        var cropY = 0
        val bmpWidth = bitmap.width
        val bmpHeight = bitmap.height
        var cropWidth = 0
        var cropHeight = 0
        if (flowLeftRight) {
            cropHeight = Math.min((bmpWidth * cropH / cropW).toInt(), bmpHeight)
            cropWidth = bmpWidth
        } else {
            cropWidth = Math.min((bmpHeight * cropW / cropH).toInt(), bmpWidth)
            cropHeight = bmpHeight
        }
        // Gravity places the window. The >= checks give 0 on an untrimmed axis; with "south" in
        // the example above, cropY = 400-200 = 200.
        when (gravity) {
            gravityNorthWest -> {
                cropY = 0
                cropX = 0
            }
            gravityWest -> {
                cropX = 0
                cropY = if (cropHeight >= bmpHeight) 0 else ((bmpHeight - cropHeight) * 0.5f).toInt()
            }
            gravitySouthWest -> {
                cropX = 0
                cropY = if (cropHeight >= bmpHeight) 0 else bmpHeight - cropHeight
            }
            gravityNorth -> {
                cropX = if (cropWidth >= bmpWidth) 0 else ((bmpWidth - cropWidth) * 0.5f).toInt()
                cropY = 0
            }
            gravityCenter -> {
                cropX = if (cropWidth >= bmpWidth) 0 else ((bmpWidth - cropWidth) * 0.5f).toInt()
                cropY = if (cropHeight >= bmpHeight) 0 else ((bmpHeight - cropHeight) * 0.5f).toInt()
            }
            gravitySouth -> {
                cropX = if (cropWidth >= bmpWidth) 0 else ((bmpWidth - cropWidth) * 0.5f).toInt()
                cropY = if (cropHeight >= bmpHeight) 0 else bmpHeight - cropHeight
            }
            gravityNorthEast -> {
                cropX = if (cropWidth >= bmpWidth) 0 else bmpWidth - cropWidth
                cropY = 0
            }
            gravityEast -> {
                cropX = if (cropWidth >= bmpWidth) 0 else bmpWidth - cropWidth
                cropY = if (cropHeight >= bmpHeight) 0 else ((bmpHeight - cropHeight) * 0.5f).toInt()
            }
            gravitySouthEast -> {
                cropX = if (cropWidth >= bmpWidth) 0 else bmpWidth - cropWidth
                cropY = if (cropHeight >= bmpHeight) 0 else bmpHeight - cropHeight
            }
            else -> {
                cropX = if (cropWidth >= bmpWidth) 0 else ((bmpWidth - cropWidth) * 0.5f).toInt()
                cropY = if (cropHeight >= bmpHeight) 0 else ((bmpHeight - cropHeight) * 0.5f).toInt()
            }
        }

        return Bitmap.createBitmap(bitmap, cropX, cropY, cropWidth, cropHeight)
    }

    // Path segments after "imageMogr2/" alternate between key and value
    private fun parseMogrParams(url: String): HashMap<String, String>?{
        var ret = HashMap<String, String>()
        var index = url.indexOf("imageMogr2/")
        if(index <= 0){
            return null
        }
        // 11 is the length of "imageMogr2/".
        val params: String = url.substring(index+11)
        val paramArr = params.split("/")
        var tmp = ""
        // "crop/300x200/gravity/north" gives {crop=300x200, gravity=north}. A trailing key without
        // a value is dropped, a repeated key keeps its last value, and any query text stays inside
        // the last value.
        for(i in paramArr.indices){
            if(i%2 == 0){
                tmp = paramArr[i]
            }else{
                ret[tmp] = paramArr[i]
            }
        }
        return ret
    }
}
