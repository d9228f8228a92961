/*
 * Reports the default time zone's short name, id and localized long name, plus the free space on
 * internal storage.
 */
package com.dratavia.kidreading.basic.utils;

import android.content.Context;
import android.os.StatFs;

import java.util.Locale;
import java.util.TimeZone;

public class TimeZoneUtils {

    /**
     * The current offset from GMT, e.g. "GMT+08:00".
     */
    public static String getTimeZone() {
        TimeZone timeZone = TimeZone.getDefault();
        // Passing whether daylight time is in effect now picks the matching short name.
        return timeZone.getDisplayName(timeZone.inDaylightTime(new java.util.Date()), TimeZone.SHORT, Locale.US);
    }

    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    public static String getTimeZoneName(Context context) {
        // The long name is localized for the configuration's locale.
        return TimeZone.getDefault().getDisplayName(context.getResources().getConfiguration().locale);
    }

    /**
     * Free space of the app's internal storage, in whole megabytes.
     */
    public static long getAvailableSize(Context context) {
        StatFs statFs = new StatFs(context.getFilesDir().getAbsolutePath());
        // Integer division rounds down, so 1.5 MB of free space reports 1.
        return statFs.getAvailableBytes() / (1024 * 1024);
    }
}
