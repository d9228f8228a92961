package com.reyun.tracking.sdk;

import android.util.Log;

/**
 * Stand-in for the Reyun TrackingIO SDK (its server is not here): each event is written to the
 * log instead of being sent.
 */
public class Tracking {
    private static final String TAG = "TrackingIO";

    public static void setOrder(String orderId, String currency, float amount) {
        Log.i(TAG, "order " + orderId + " " + amount + " " + currency);
    }

    public static void setLoginSuccessBusiness(String account) {
        Log.i(TAG, "login " + account);
    }

    public static void setRegisterWithAccountID(String account) {
        Log.i(TAG, "register " + account);
    }

    public static void setEvent(String eventName) {
        Log.i(TAG, "event " + eventName);
    }

    public static void exitSdk() {
        Log.i(TAG, "exit");
    }
}
