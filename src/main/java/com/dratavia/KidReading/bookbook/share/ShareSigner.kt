package com.dratavia.KidReading.bookbook.share

import java.security.MessageDigest

/**
 * Signs WeChat QR-code login parameters: the SHA-1 hex of "key=value" pairs sorted by key and
 * joined with "&".
 */
object ShareSigner {
    @JvmStatic
    fun sign(params: Map<String, String>): String {
        // Sorted by key, so {b=2, a=1} and {a=1, b=2} both sign "a=1&b=2".
        val text = params.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
        return MessageDigest.getInstance("SHA-1").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
