/*
 * Gson target for a "sign" key. getSign returns an empty string instead of null, so callers need
 * no null check.
 */
package com.dratavia.kidreading.basic.bean;

import com.google.gson.annotations.SerializedName;

public class SignModel {
    @SerializedName("sign")
    String sign;

    public String getSign() {
        return sign == null ? "" : sign;
    }

}
