package com.bookbook.xiaomiunion;

/**
 * Stand-in for the Xiaomi SDK's pay callback (see XiaomiPayApi).
 */
public interface XiaomiPayCallback {
    default void onFailure(int code) {
    }
}
