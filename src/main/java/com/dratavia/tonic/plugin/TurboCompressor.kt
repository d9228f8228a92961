package com.dratavia.tonic.plugin

import android.graphics.Bitmap
import java.io.FileOutputStream

/**
 * Writes a cropped image as JPEG to a file (the path ImageCropper takes below Android 7).
 */
object TurboCompressor {
    fun compress(bitmap: Bitmap, quality: Int, outPath: String) {
        // quality runs 0–100. use closes the file even if compress throws, and any file already at
        // outPath is overwritten.
        FileOutputStream(outPath).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
    }
}
