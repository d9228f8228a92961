/*
 * Holds an order reply that Gson builds from JSON, with @SerializedName tying each property to its
 * wire key. One object carries the order number, signing fields, a payment URL and several nested
 * per-provider reply objects.
 */
package com.dratavia.kidreading.basic.bean

import com.google.gson.annotations.SerializedName

/**
 * Every property is declared non-null, but Gson fills fields by reflection, so a key missing from
 * the JSON can leave one null anyway.
 */
data class OrderModel(@SerializedName("order_number") var orderNumber: String,
                      @SerializedName("vivo_resp") var vivoResp: VivoResp,
                      @SerializedName("appid") var appId: String,
                      @SerializedName("device_info") var deviceInfo: String,
                      @SerializedName("nonce_str") var nonceStr: String,
                      @SerializedName("sign") var sign: String,
                      @SerializedName("trade_type") var tradeType: String,
                      @SerializedName("prepay_id") var prepayId: String,
                      @SerializedName("timestamp") var timestamp: String,
                      @SerializedName("partner_id") var partnerId: String,
                      @SerializedName("package") var packageSt: String,
                      @SerializedName("alipay_url") var alipayUrl: String,
                      @SerializedName("HuaweiResp") var huaweiResp: HuaweiResp,
                      @SerializedName("xiaomi") var xiaoMiResp: XiaoMiResp)
