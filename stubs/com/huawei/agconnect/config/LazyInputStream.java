package com.huawei.agconnect.config;

import android.content.Context;

import java.io.InputStream;

/**
 * Stand-in for Huawei AGConnect's lazily opened config stream (see AGConnectServicesConfig).
 */
public abstract class LazyInputStream {

    public LazyInputStream(Context context) {
    }

    public abstract InputStream get(Context context);
}
