/*
 * Gson maps the JSON keys amount, extra and trade_code onto differently named properties, reading
 * amount as an Int.
 */
package com.dratavia.kidreading.basic.bean

import com.google.gson.annotations.SerializedName

data class XiaoMiResp(
    @SerializedName("amount")
    var feeValue: Int,
    @SerializedName("extra")
    var userInfo: String,
    @SerializedName("trade_code")
    var cpOrderId: String
)
