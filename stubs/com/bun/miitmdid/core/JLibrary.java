package com.bun.miitmdid.core;

import android.content.Context;

/**
 * Stand-in for the MSA device-identifier SDK's loader (a native library that cannot load here).
 */
public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
