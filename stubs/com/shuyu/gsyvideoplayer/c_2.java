package com.shuyu.gsyvideoplayer;

/**
 * Stand-in: GSYVideoManager under the obfuscated name the app also calls it by; o() is instance().
 */
public class c_2 extends GSYVideoManager {

    public static GSYVideoManager o() {
        return instance();
    }
}
