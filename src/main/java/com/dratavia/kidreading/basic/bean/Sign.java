/*
 * Holds goods id, channel, nonce string, the field trade_trade and uid, all set by the
 * constructor. A name-based serializer such as Gson uses these field names as keys.
 */
package com.dratavia.kidreading.basic.bean;

public class Sign {
    int goods_id;
    int channel;
    String nonce_str;
    int trade_trade;
    String uid;

    public Sign(int goods_id, int channel, String nonce_str, int trade_trade, String uid) {
        this.goods_id = goods_id;
        this.channel = channel;
        this.nonce_str = nonce_str;
        this.trade_trade = trade_trade;
        this.uid = uid;
    }
}
