package com.vivo.unionsdk.open;

import android.app.Activity;

/**
 * Stand-in for the vivo union SDK (not here): paying answers unpaid.
 */
public class VivoUnionSDK {

    public static final int NOT_AVAILABLE = -1;

    /**
     * Answers before returning, unlike the vivo SDK, which answers after its payment screen.
     */
    public static void payNowV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback, int channel) {
        callback.onVivoPayResult(NOT_AVAILABLE);
    }
}
