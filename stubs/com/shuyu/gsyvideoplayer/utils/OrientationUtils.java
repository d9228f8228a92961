package com.shuyu.gsyvideoplayer.utils;

/**
 * Stand-in for GSYVideoPlayer's orientation helper: setEnable turns auto-rotation on or off,
 * setIsLand sets the landscape state. There is no sensor here, so they only record the setting.
 */
public class OrientationUtils {
    private boolean enable = true;
    private int isLand;

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setIsLand(int isLand) {
        this.isLand = isLand;
    }
}
