package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * Stand-in for GSYVideoPlayer's option builder: setIsTouchWiget turns the touch gestures on or off,
 * setCacheWithPlay caching while playing, setVideoAllCallBack sets the player callback and build
 * applies the options to a player.
 */
public class GSYVideoOptionBuilder {
    private boolean touchGestures = true;
    private boolean cacheWithPlay;
    private GSYSampleCallBack callBack;

    public GSYVideoOptionBuilder setIsTouchWiget(boolean touchGestures) {
        this.touchGestures = touchGestures;
        return this;
    }

    public GSYVideoOptionBuilder setCacheWithPlay(boolean cacheWithPlay) {
        this.cacheWithPlay = cacheWithPlay;
        return this;
    }

    public GSYVideoOptionBuilder setVideoAllCallBack(GSYSampleCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public void build(StandardGSYVideoPlayer player) {
        player.applyOptions(touchGestures, cacheWithPlay, callBack);
    }
}
