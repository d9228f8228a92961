/*
 * Inspects the active network through ConnectivityManager, and every check treats a missing
 * service or no active network as offline.
 */
package com.dratavia.kidreading.basic.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dratavia.kidreading.basic.base.BaseApplication;

public class NetStatusUtils {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, which is handled the same as having no active network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Available only means a connection is possible, while isConnected also requires that data
        // can flow.
        return info != null && info.isAvailable();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * "wifi", "mobile", another type's name in lower case, or "none" without a network.
     */
    public static String getNetworkType() {
        NetworkInfo info = activeNetwork(BaseApplication.getContext());
        // A network that exists but is not yet connected also reports "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                // Other network types use the platform's type name in lower case.
                return info.getTypeName().toLowerCase();
        }
    }
}
