package com.dratavia.kidreading.basic.glide;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;

/**
 * A Glide target that only needs onResourceReady (and optionally onLoadFailed) from its users.
 */
public abstract class CustomBitmapTarget<T> extends CustomTarget<T> {

    /**
     * This is left empty so subclasses need not implement it; nothing is released when Glide
     * clears the load.
     */
    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
