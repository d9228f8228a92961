package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.f.b_2;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * Stand-in for GSYVideoPlayer's option builder (obfuscated name d): a() makes one; b(boolean)
 * turns the touch gestures on or off, a(boolean) caching while playing, a(callback) sets the
 * player callback and a(player) applies the options to a player.
 */
public class d {
    private boolean touchGestures = true;
    private boolean cacheWithPlay;
    private b_2 callBack;

    public static d a() {
        return new d();
    }

    public d b(boolean touchGestures) {
        this.touchGestures = touchGestures;
        return this;
    }

    public d a(boolean cacheWithPlay) {
        this.cacheWithPlay = cacheWithPlay;
        return this;
    }

    public d a(b_2 callBack) {
        this.callBack = callBack;
        return this;
    }

    public void a(StandardGSYVideoPlayer player) {
        player.applyOptions(touchGestures, cacheWithPlay, callBack);
    }
}
