package com.bubu.huaweicore.bridge;

/**
 * Stand-in for the Huawei bridge's sign-in listener (see HuaweiBridge).
 */
public interface HuaweiLoginListener {
    default void onFailure(int callbackId, int code) {
    }
}
