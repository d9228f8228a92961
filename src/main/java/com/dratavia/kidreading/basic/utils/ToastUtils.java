/*
 * Shows short toasts with the application context by posting them to a main-thread Handler.
 */
package com.dratavia.kidreading.basic.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dratavia.kidreading.basic.base.BaseApplication;

/**
 * Short toasts, shown on the main thread whichever thread asks.
 */
public class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(String text) {
        // Posting happens even when called from the main thread, so the toast appears only after
        // the current message finishes.
        MAIN.post(() -> Toast.makeText(BaseApplication.getContext(), text, Toast.LENGTH_SHORT).show());
    }

    public static void show(int resId) {
        show(BaseApplication.getAppResources().getString(resId));
    }

    public static void showRes(int resId) {
        show(resId);
    }
}
