package com.huawei.agconnect.config;

import android.content.Context;

/**
 * Stand-in for Huawei AGConnect's services config. AGConnect opens an overlaid config only when a
 * Huawei service asks for a value; no Huawei service runs here, so it is kept unopened.
 */
public class AGConnectServicesConfig {

    private LazyInputStream overlay;

    public static AGConnectServicesConfig fromContext(Context context) {
        return new AGConnectServicesConfig();
    }

    public void overlayWith(LazyInputStream input) {
        overlay = input;
    }
}
