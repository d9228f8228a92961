/*
 * Pairs a content string with a sign string. Both are private, have no getters and are set only
 * through the constructor.
 */
package com.dratavia.kidreading.basic.bean;

public class Purchase {
    private String content;
    private String sign;

    public Purchase(String content, String sign) {
        this.content = content;
        this.sign = sign;
    }
}
