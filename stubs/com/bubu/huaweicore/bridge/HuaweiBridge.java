package com.bubu.huaweicore.bridge;

import android.app.Activity;
import android.content.Intent;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Stand-in for the Huawei account and in-app purchase bridge (Huawei's services are not here):
 * sign-in answers not signed in and paying answers unpaid, through the listeners' onFailure.
 */
public class HuaweiBridge {

    public static final int NOT_AVAILABLE = -1;

    private HuaweiPayListener payListener;
    private int payCallbackId;

    public void login(Activity activity, int callbackId, HuaweiLoginListener listener) {
        listener.onFailure(callbackId, NOT_AVAILABLE);
    }

    public void pay(String productId, Activity activity, int callbackId, String orderNumber,
                    CompositeDisposable disposables, HuaweiPayListener listener) {
        payListener = listener;
        payCallbackId = callbackId;
        listener.onFailure(callbackId, NOT_AVAILABLE);
    }

    /**
     * The purchase screen's result (request codes 6666 and 7777); nothing was bought here.
     */
    public void handleResult(int requestCode, int resultCode, Intent data, Activity activity) {
        if (payListener != null) {
            payListener.onFailure(payCallbackId, NOT_AVAILABLE);
        }
    }
}
