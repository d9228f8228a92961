package com.shuyu.gsyvideoplayer.utils;

/**
 * Stand-in for GSYVideoPlayer's orientation helper: a(boolean) turns auto-rotation on or off,
 * a(int) sets the landscape state. There is no sensor here, so they only record the setting.
 */
public class OrientationUtils {
    private boolean enable = true;
    private int isLand;

    public void a(boolean enable) {
        this.enable = enable;
    }

    public void a(int isLand) {
        this.isLand = isLand;
    }
}
