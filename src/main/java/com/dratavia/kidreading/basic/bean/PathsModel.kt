package com.dratavia.kidreading.basic.bean

/**
 * Every field is a non-null String, so each path is expected in the payload; none has a default.
 */
class PathsModel(
    //官网地址
    val www_path: String,
    //  res 地址
    val res_path: String,
    //  cdn 地址
    val cdn_path: String,
    // 音频流地址
    val aud_path: String
)
