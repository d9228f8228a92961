package com.dratavia.kidreading.pingback.bean

/**
 * 支付跟踪: one step of a payment, with the order's parameters once they are known
 */
class PayTrace(var step: String, var params: PayParams?)

/**
 * All six fields are non-null, so PayTrace carries null params until an order exists.
 */
class PayParams(
    var order_no: String,
    var result: String,
    var product_id: String,
    var type: String,
    var hw_order_no: String,
    var hw_rst: String
)
