package com.dratavia.kidreading.basic.utils;

import android.os.Build;

import java.util.Locale;

public class DeviceHelper {

    private static final DeviceHelper INSTANCE = new DeviceHelper();

    public static DeviceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The device maker in lower case, e.g. "huawei", as market channels are named.
     */
    public String getFactory() {
        // Locale.ROOT keeps the result the same whatever the device language.
        return Build.MANUFACTURER.toLowerCase(Locale.ROOT);
    }
}
