package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * Stand-in for Tencent X5's set-up (see WebView): the X5 core is never available here, so set-up
 * reports at once that the system WebView is used.
 */
public class QbSdk {

    public static void initX5Environment(Context context, PreInitCallback callback) {
        callback.onCoreInitFinished();
        callback.onViewInitFinished(false);
    }

    public interface PreInitCallback {
        void onViewInitFinished(boolean isX5Core);

        void onCoreInitFinished();
    }
}
