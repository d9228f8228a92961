package com.bookbook.xiaomiunion;

/**
 * Stand-in for the Xiaomi SDK's login callback (see XiaomiPayApi).
 */
public interface XiaomiLoginCallback {
    default void onFailure(int callbackId, int code) {
    }
}
