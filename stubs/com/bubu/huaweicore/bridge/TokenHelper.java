package com.bubu.huaweicore.bridge;

import android.app.Activity;

/**
 * Stand-in for the Huawei bridge's push-token helper: HMS push is a device service that is not
 * here, so the answer is always "no token" (an empty string).
 */
public class TokenHelper {

    public static void fetchToken(Activity activity, TokenCallback callback) {
        callback.onToken("");
    }

    public interface TokenCallback {
        void onToken(String token);
    }
}
