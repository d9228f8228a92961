/*
 * Holds goods id, channel, nonce string, trade type and signature, all set by the constructor.
 * There are no getters, so the fields are reachable only within the package or by reflection such
 * as Gson.
 */
package com.dratavia.kidreading.basic.bean;

public class Order {
    int goods_id;
    int channel;
    String nonce_str;
    int trade_type;
    String sign;

    public Order(int goods_id, int channel, String nonce_str, int trade_type, String sign) {
        this.goods_id = goods_id;
        this.channel = channel;
        this.nonce_str = nonce_str;
        this.trade_type = trade_type;
        this.sign = sign;
    }
}
