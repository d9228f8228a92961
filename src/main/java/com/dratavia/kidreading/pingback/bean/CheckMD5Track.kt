package com.dratavia.kidreading.pingback.bean

/**
 * resource MD5 验证
 */
class CheckMD5Track(
    val url: String,
    val download_file_md5: String,
    val manifest_asset_md5: String
)
