package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.model.VideoOptionModel;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Stand-in for GSYVideoPlayer's video manager: the one shared player that the video views play
 * through (the ijkplayer stand-in). getPlayer() is its player manager and getMediaPlayer() that manager's
 * media player.
 */
public class GSYVideoManager {

    private static GSYVideoManager instance;

    private IjkMediaPlayer player;
    private List<VideoOptionModel> optionModelList;

    public static synchronized GSYVideoManager instance() {
        if (instance == null) {
            instance = new GSYVideoManager();
        }
        return instance;
    }

    /**
     * Only stored in this stub; GSYVideoPlayer applies these options to the player it makes.
     */
    public void setOptionModelList(List<VideoOptionModel> optionModelList) {
        this.optionModelList = optionModelList;
    }

    public GSYVideoManager getPlayer() {
        return this;
    }

    public synchronized IMediaPlayer getMediaPlayer() {
        if (player == null) {
            player = new IjkMediaPlayer();
        }
        return player;
    }

    public long getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    public void seekTo(long position) {
        if (player != null) {
            player.seekTo(position);
        }
    }
}
