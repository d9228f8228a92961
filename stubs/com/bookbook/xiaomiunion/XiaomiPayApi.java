package com.bookbook.xiaomiunion;

import android.app.Activity;

import com.dratavia.kidreading.basic.bean.OrderModel;

/**
 * Stand-in for the Xiaomi game-union account and payment SDK (not here): login answers not signed
 * in and pay answers unpaid, through the callbacks' onFailure.
 */
public class XiaomiPayApi {

    public static final int NOT_AVAILABLE = -1;

    public XiaomiPayApi(Activity activity) {
    }

    public void login(int callbackId, XiaomiLoginCallback callback) {
        callback.onFailure(callbackId, NOT_AVAILABLE);
    }

    public void pay(int type, OrderModel order, XiaomiPayCallback callback) {
        callback.onFailure(NOT_AVAILABLE);
    }
}
