package com.dratavia.kidreading.basic.bean

import com.google.gson.annotations.SerializedName

/**
 * 订单状态
 */
data class OrderStatus(
    @SerializedName("order_number")
    var orderNumber: String,
    @SerializedName("user_id")
    var user_id: Int,
    @SerializedName("user_mobile")
    var userMobile: String,
    @SerializedName("amount")
    var amount: Int,
    @SerializedName("status")
    var status: Int,
    @SerializedName("pay_time")
    var payTime: String,
    @SerializedName("expire_time")
    var expireTime: String,
    @SerializedName("create_time")
    var createTime: String,
    @SerializedName("update_time")
    var updateTime: String,
    @SerializedName("extra")
    var extra: String,
    @SerializedName("platform")
    var platform: String,
    @SerializedName("channel")
    var channel: Int,
    @SerializedName("trade_type")
    var tradeType: String
)
