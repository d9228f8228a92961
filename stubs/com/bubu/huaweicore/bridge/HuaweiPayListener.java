package com.bubu.huaweicore.bridge;

/**
 * Stand-in for the Huawei bridge's purchase listener (see HuaweiBridge).
 */
public interface HuaweiPayListener {
    default void onFailure(int callbackId, int code) {
    }
}
