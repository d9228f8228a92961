package com.dratavia.kidreading.pingback.bean

/**
 * Http 请求跟踪
 * @property url String
 * @property totalTime Int
 * @property dnsTime Int
 * @property socketTime Int
 * @property tlsTime Int
 * @property sendTime Int
 * @property respTime Int
 * @property respSize Long
 * @property state String
 * @property errorCode Int
 * @property errorDetail String
 */
class HttpEventTrace(
    var url: String,
    var totalTime: Int,//总时长(ms)
    var dnsTime: Int,//dns 总时长(ms)
    var socketTime: Int,//tcp 总时长(ms)
    var tlsTime: Int,//Tls 总时长(ms)
    var sendTime: Int,//请求发送总时长(ms)
    var respTime: Int,//Response 总时长(ms)
    var respSize: Long,//Response body 总大小
    var state: String,//请求结束状态:succ 成功 fail 失败
    var errorCode: Int,//错误码
    var errorDetail: String//错误信息
)
