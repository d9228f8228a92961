/*
 * Maps a JSON object with snake_case keys onto camel-case Kotlin properties, with Gson's
 * @SerializedName giving each property its JSON key.
 */
package com.dratavia.kidreading.basic.bean

import com.google.gson.annotations.SerializedName

/**
 * All fifteen properties are non-null mutable Strings, so amount stays text and is not parsed
 * here; the data class supplies equals, hashCode, copy and toString over all of them.
 */
data class HuaweiResp(
    @SerializedName("product_name")
	var productName:String,
    @SerializedName("product_desc")
	var productDesc:String,
    @SerializedName("application_id")
	var applicationId:String,
    @SerializedName("request_id")
	var requestId:String,
    @SerializedName("amount")
	var amount:String,
    @SerializedName("merchant_id")
	var merchantId:String,
    @SerializedName("merchant_name")
	var merchantName:String,
    @SerializedName("service_catalog")
	var serviceCataLog:String,
    @SerializedName("sdk_channel")
	var sdkChannel:String,
    @SerializedName("url")
	var url:String,
    @SerializedName("currency")
	var currency:String,
    @SerializedName("country")
	var country:String,
    @SerializedName("ext_reserved")
	var extReserved:String,
    @SerializedName("sign")
	var sign:String,
    @SerializedName("product_id")
	var product_id:String
)
