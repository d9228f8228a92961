/*
 * Lenient conversions of nullable strings: null, empty or malformed input gives a default of 0 or
 * null instead of throwing. Any parsing failure is logged under this file's tag.
 */
package com.dratavia.kidreading.basic.ext

import com.dratavia.kidreading.basic.log.Logger

import org.json.JSONObject

private val TAG: String = "StringExt"

fun String?.parseIntOrZero(): Int {
    var result = 0
    try {
        this?.takeIf {
            it.isNotEmpty()
        }?.let {
            // Integer.valueOf throws on text like "12a" or "3000000000", which leaves result at 0.
            result = Integer.valueOf(it)
        }
    } catch (e: Exception) {
        Logger.withTag(TAG)
            .error(e, "String?.intValue() occur an error this = $this msg = ${e.message}")
    }
    return result
}

fun String?.toJsonObject(): JSONObject? {
    var result: JSONObject? = null
    try {
        this?.takeIf {
            it.isNotEmpty()
        }?.let {
            result = JSONObject(this)
        }
    } catch (e: Exception) {
        Logger.withTag(TAG)
            .error(e, "String?.toJSONObject() occur an error this = $this msg = ${e.message}")
    }
    return result
}
