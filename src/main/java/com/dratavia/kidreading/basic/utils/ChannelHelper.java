/*
 * Reads the distribution channel from the application's manifest meta-data and keeps it in a
 * process-wide singleton.
 */
package com.dratavia.kidreading.basic.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dratavia.kidreading.basic.base.BaseApplication;

/**
 * The app's distribution channel, from the manifest meta-data UMENG_CHANNEL; null when the manifest
 * names none.
 */
public class ChannelHelper {

    private static final ChannelHelper INSTANCE = new ChannelHelper();

    private String channel;

    public static ChannelHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized, so concurrent first calls read the manifest one at a time. A null result is
     * not cached, so each call repeats the lookup until a channel is found.
     */
    public synchronized String getChannel() {
        if (channel == null) {
            Context context = BaseApplication.getContext();
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // metaData is null when the application declares no meta-data at all.
                if (info.metaData != null) {
                    channel = info.metaData.getString("UMENG_CHANNEL");
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return channel;
    }
}
