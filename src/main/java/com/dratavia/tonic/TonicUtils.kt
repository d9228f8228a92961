package com.dratavia.tonic

import android.webkit.MimeTypeMap
import com.dratavia.kidreading.basic.bean.AssetModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.security.MessageDigest

/**
 * Folder under the APK's assets holding the bundled offline package: initial-manifest.json,
 * res-manifest.json and assets/<src md5>. This build bundles none; the engine logs the miss once.
 */
const val PRE_INSTALL_PATH = "tonic"

/**
 * Cache indexes, response headers and names of the offline assets.
 */
object TonicUtils {

    /**
     * The charset used when the Content-Type header names none.
     */
    const val DEFAULT_CHARSET = "UTF-8"

    /**
     * Manifest name -> (src -> asset), as saveManifestIndex wrote it.
     */
    fun getCacheManifestSrcAssetIndex(): HashMap<String, HashMap<String, AssetModel>> =
        readIndex("manifest_src", object : TypeToken<HashMap<String, HashMap<String, AssetModel>>>() {})

    /**
     * Manifest name -> assets found by URL pattern.
     */
    fun getCacheManifestMatchIndex(): HashMap<String, Set<AssetModel>> =
        readIndex("manifest_match", object : TypeToken<HashMap<String, Set<AssetModel>>>() {})

    /**
     * An index file that is missing or reads as empty gives an empty map, never null.
     */
    private fun <T : Map<*, *>> readIndex(name: String, type: TypeToken<T>): T =
        readFileToString(File(getIndexPath(name)))?.let { Gson().fromJson<T>(it, type.type) }
            ?: Gson().fromJson("{}", type.type)

    /**
     * Deletes the assets' files and their database rows.
     */
    fun removeAssets(assets: List<AssetModel>) {
        for (asset in assets) {
            // Files are deleted before their database rows are removed.
            deleteResource(asset.getResName())
        }
        TonicDataHelper.removeAssets(assets)
    }

    /**
     * True when the asset's file is on disk and not empty.
     */
    fun cacheAsset(asset: AssetModel): Boolean {
        val file = File(getResourcePath(asset.getResName()))
        // A zero-length file counts as not cached.
        return file.exists() && file.length() > 0
    }

    /**
     * The response headers saved beside the asset's file, or an empty map.
     */
    fun getCacheHeaders(asset: AssetModel): MutableMap<String, String> =
        readFileToString(File(getResourceHdPath(asset.getResName())))
            ?.let { Gson().fromJson<HashMap<String, String>>(it, object : TypeToken<HashMap<String, String>>() {}.type) }
            ?: HashMap()

    fun getMime(url: String): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url)) ?: "text/html"

    private fun contentType(headers: Map<String, String>) =
        headers.entries.firstOrNull { it.key.equals("content-type", true) }?.value

    fun getCharsetFromHeaders(headers: Map<String, String>): String =
        contentType(headers)?.split(';')?.map { it.trim() }
            ?.firstOrNull { it.startsWith("charset=", true) }?.substring(8) ?: DEFAULT_CHARSET

    fun getMimeTypeFromHeader(url: String, headers: Map<String, String>): String =
        contentType(headers)?.substringBefore(';')?.trim()?.takeIf { it.isNotEmpty() } ?: getMime(url)

    /**
     * toByteArray encodes as UTF-8. The result is always 32 lowercase hex characters.
     */
    fun getMD5(text: String): String = toHex(MessageDigest.getInstance("MD5").digest(text.toByteArray()))

    /**
     * Each byte gives two digits, with negative bytes printed unsigned: -1 -> "ff", 10 -> "0a".
     */
    fun toHex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}
