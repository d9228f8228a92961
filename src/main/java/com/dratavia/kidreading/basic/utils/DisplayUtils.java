package com.dratavia.kidreading.basic.utils;

import android.app.Activity;
import android.content.Context;

public class DisplayUtils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5 +
        // 0.5, giving 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * A bottom sheet opens at full screen height.
     */
    public static int getPeekHeight(Activity activity) {
        return getScreenHeight(activity);
    }

    /**
     * False for null and for an activity that is finishing or destroyed.
     */
    public static boolean isContextAvailable(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // An activity that is finishing or destroyed can no longer show dialogs or views.
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }
}
