/*
 * Answers questions about the installed app and the device. It reads the version name and builds a
 * User-Agent from package and build info, classifies the screen size, checks whether an intent or
 * the Alipay package resolves, and compares dotted version strings numerically.
 */
package com.dratavia.kidreading.basic.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import com.dratavia.kidreading.basic.base.BaseApplication;

public class AppUtils {

    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    public static String getVersionName() {
        Context context = BaseApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package yields an empty name rather than an exception.
            return "";
        }
    }

    /**
     * The app's User-Agent: app package and version, then the Android release and device model.
     */
    public static String getUserAgent() {
        return BaseApplication.getContext().getPackageName() + "/" + getVersionName()
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public static boolean isTablet(Context context) {
        // The masked size class is compared by its order, so both LARGE and XLARGE screens count
        // as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which are the
        // ones an implicit startActivity would resolve to.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static boolean isAlipayInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Compares dotted versions part by part as numbers, a missing part counting as 0: negative when
     * version1 is older, 0 when equal, positive when newer.
     */
    public static int compareVersion(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            // For example, "1.10" against "1.9" compares 10 with 9 and returns a positive number.
            // "1.0" against "1" pads the missing part with 0 and returns 0.
            int diff = Integer.compare(versionPart(parts1, i), versionPart(parts2, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        // Everything from the first non-digit is dropped, so "3-beta" gives 3 and "beta" gives 0.
        // A digit run beyond int range makes parseInt throw.
        String digits = parts[index].replaceAll("\\D.*$", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
