package com.shuyu.gsyvideoplayer.f;

/**
 * Stand-in for GSYVideoPlayer's sample callback (obfuscated name b_2): every event does nothing
 * until overridden.
 */
public class b_2 {
    public void onPrepared(String url, Object... objects) {
    }

    public void onAutoComplete(String url, Object... objects) {
    }

    public void onClickStartError(String url, Object... objects) {
    }

    public void onEnterFullscreen(String url, Object... objects) {
    }

    public void onQuitFullscreen(String url, Object... objects) {
    }
}
