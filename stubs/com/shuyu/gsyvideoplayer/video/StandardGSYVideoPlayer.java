package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Stand-in for GSYVideoPlayer's standard player view, kept to the members the app calls: a plain
 * view that plays its URL through the shared player of GSYVideoManager and draws no controls of its
 * own. M, O, P, Q, R and S are the UI state changes, under the obfuscated names the app overrides.
 */
public class StandardGSYVideoPlayer extends FrameLayout {

    private static final int PROGRESS_INTERVAL = 300;

    protected OrientationUtils orientationUtils = new OrientationUtils();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String url;
    private GSYSampleCallBack callBack = new GSYSampleCallBack();
    private GSYVideoProgressListener progressListener;
    private boolean playing;
    private int bufferedPercent;
    private boolean fullscreen;
    private boolean rotateViewAuto = true;
    private boolean rotateWithSystem = true;
    private boolean touchGestures = true;
    private boolean cacheWithPlay;

    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (playing && progressListener != null) {
                long duration = getGSYVideoManager().getDuration();
                long position = player().getCurrentPosition();
                int percent = duration > 0 ? (int) (position * 100 / duration) : 0;
                progressListener.onProgress(percent, bufferedPercent, (int) position, (int) duration);
            }
            if (playing) {
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public void applyOptions(boolean touchGestures, boolean cacheWithPlay, GSYSampleCallBack callBack) {
        this.touchGestures = touchGestures;
        this.cacheWithPlay = cacheWithPlay;
        this.callBack = callBack == null ? new GSYSampleCallBack() : callBack;
    }

    public GSYVideoManager getGSYVideoManager() {
        return GSYVideoManager.instance();
    }

    private IjkMediaPlayer player() {
        return (IjkMediaPlayer) getGSYVideoManager().getMediaPlayer();
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        this.cacheWithPlay = cacheWithPlay;
        return true;
    }

    public void startPlayLogic() {
        IjkMediaPlayer player = player();
        player.reset();
        bufferedPercent = 0;
        player.setOnBufferingUpdateListener((mp, percent) -> bufferedPercent = percent);
        player.setOnPreparedListener(mp -> {
            playing = true;
            handler.post(progressTicker);
            callBack.onPrepared(url);
        });
        player.setOnCompletionListener(mp -> {
            playing = false;
            callBack.onAutoComplete(url);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            playing = false;
            onError(what, extra);
            return true;
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            callBack.onClickStartError(url);
        }
    }

    public void setGSYVideoProgressListener(GSYVideoProgressListener listener) {
        progressListener = listener;
    }

    public void onVideoPause() {
        if (playing) {
            player().pause();
            playing = false;
        }
    }

    public void onVideoResume() {
        if (!playing && url != null) {
            player().start();
            playing = true;
            handler.post(progressTicker);
        }
    }

    public boolean isInPlayingState() {
        return playing;
    }

    public void release() {
        playing = false;
        handler.removeCallbacks(progressTicker);
        player().reset();
    }

    public void setSpeed(float speed) {
        player().setSpeed(speed);
    }

    public void setRotateViewAuto(boolean rotateViewAuto) {
        this.rotateViewAuto = rotateViewAuto;
    }

    public void setRotateWithSystem(boolean rotateWithSystem) {
        this.rotateWithSystem = rotateWithSystem;
    }

    public boolean isIfCurrentIsFullscreen() {
        return fullscreen;
    }

    /**
     * This stub only sets the flag and calls onEnterFullscreen; GSYVideoPlayer builds a separate
     * full-screen player view in the window's content.
     */
    public void startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        fullscreen = true;
        callBack.onEnterFullscreen(url);
    }

    public void clearFullscreenLayout() {
        fullscreen = false;
        callBack.onQuitFullscreen(url);
    }

    protected void onError(int what, int extra) {
    }

    public void hideAllWidget() {
    }

    protected void M() {
    }

    protected void O() {
    }

    protected void P() {
    }

    protected void Q() {
    }

    protected void R() {
    }

    protected void S() {
    }
}
