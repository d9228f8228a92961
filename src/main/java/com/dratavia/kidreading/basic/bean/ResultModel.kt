/*
 * Holds an API reply's integer code, optional message and nullable payload of type T; code starts
 * at 0.
 */
package com.dratavia.kidreading.basic.bean

/**
 * 接口返回基类
 */
class ResultModel<T> {
    var code: Int = 0
    var msg: String? = null
    var data: T? = null
}
