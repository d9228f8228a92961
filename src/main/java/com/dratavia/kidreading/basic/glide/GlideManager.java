/*
 * Returns Glide's request manager for the given context, the starting point for image loads.
 */
package com.dratavia.kidreading.basic.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class GlideManager {

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
