/*
 * Embeds a GSY/IJK video player in a layout and reports its events back to web-page script through
 * callbacks. initialize stores the config and callbacks, then sizes and places the view relative
 * to its parent and applies mute, volume, fullscreen and speed. playVideo then loads a URL, starts
 * playback and turns progress ticks into waiting and time-update events. The player callbacks set
 * up in init invoke the lateinit callback properties, so initialize must run before any playback
 * event, or Kotlin throws UninitializedPropertyAccessException. Positions and durations go to
 * script as seconds with two decimals.
 */
package com.dratavia.KidReading.bookbook.media.video

import android.content.Context
import android.widget.RelativeLayout

import com.dratavia.KidReading.bookbook.jsapi.model.video.ConfigVideo
import com.dratavia.KidReading.bookbook.jsapi.model.video.PlayVideo
import com.dratavia.KidReading.bookbook.jsapi.model.video.SeekVideo
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

import java.text.DecimalFormat

import tv.danmaku.ijk.media.player.IjkMediaPlayer

class IjkVideo(context: Context?) : StandardGSYVideoPlayer(context) {
    /**
     * Read again on every progress tick in playVideo, so it must be set by initialize before
     * playVideo is called.
     */
    lateinit var configVideo: ConfigVideo
    var parentWidth: Int = 0
    var parentHeight: Int = 0

    /**
     * Receives seconds as text, for example a position of 12340 ms becomes "12.34" through the
     * 0.00 pattern.
     */
    lateinit var timeUpdateJs: (String) -> Unit
    lateinit var metadataJs: (String) -> Unit
    lateinit var canPlayJs: () -> Unit
    lateinit var waitingJs: () -> Unit
    lateinit var playingJs: () -> Unit
    lateinit var pauseJs: () -> Unit
    lateinit var endedJs: () -> Unit
    lateinit var enterFullScreenJs: () -> Unit
    lateinit var exitFullScreenJs: () -> Unit

    lateinit var errorJs: (Int, Int) -> Unit

    /**
     * Set only by pauseByWeb and cleared by resumeByWeb, so it records whether the last pause came
     * from script rather than from pause().
     */
    var isPauseByWeb = false

    init {
        setTag("IjkVideo")
        hideAllWidget()
        // Touch gestures are turned off, and playback is cached while it plays.
        val gsyVideoOptionBuilder = GSYVideoOptionBuilder()
        gsyVideoOptionBuilder.setIsTouchWiget(false)
        gsyVideoOptionBuilder.setCacheWithPlay(true)
        gsyVideoOptionBuilder.setVideoAllCallBack(object : GSYSampleCallBack() {
            override fun onAutoComplete(url: String, vararg objects: Any) {
                super.onAutoComplete(url, *objects)
                endedJs.invoke()
            }

            override fun onPrepared(url: String, vararg objects: Any) {
                super.onPrepared(url, *objects)
                hideAllWidget()
                canPlayJs.invoke();
                // The duration from the manager is in milliseconds and is sent as seconds, for
                // example 90500 becomes "90.50". Script receives canplay, then metadata, then
                // playing, all in this one callback.
                metadataJs.invoke(DecimalFormat("######0.00").format(gsyVideoManager.duration / 1000.0f));
                playingJs.invoke();
            }

            override fun onClickStartError(url: String, vararg objects: Any) {
                super.onClickStartError(url, *objects)
                hideAllWidget()
            }

            override fun onEnterFullscreen(url: String, vararg objects: Any) {
                super.onEnterFullscreen(url, *objects)
                // Automatic rotation is turned off, so entering fullscreen does not reorient the
                // screen.
                orientationUtils.setEnable(false)
                setRotateViewAuto(false)
                setRotateWithSystem(false);
                orientationUtils.setIsLand(0);
                enterFullScreenJs.invoke()
            }

            override fun onQuitFullscreen(url: String, vararg objects: Any) {
                super.onQuitFullscreen(url, *objects)
                hideAllWidget()
                exitFullScreenJs.invoke()
            }

        })
        gsyVideoOptionBuilder.build(this)
    }

    /**
     * Every pause path goes through here, so script is told of each pause whatever its source.
     */
    private fun pauseAndNotify() {
        onVideoPause()
        pauseJs.invoke()
    }

    fun pause() {
        pauseAndNotify()
    }

    fun pauseByWeb() {
        isPauseByWeb = true
        pauseAndNotify()
    }

    /**
     * Clears the flag before resuming and reports playing straight away, without waiting for a
     * player callback.
     */
    fun resumeByWeb() {
        isPauseByWeb = false
        onVideoResume()
        playingJs.invoke()
    }

    /**
     * Each of these overrides only forwards to the base behavior while the player is fullscreen.
     */
    override fun M() {
        if (isIfCurrentIsFullscreen()) {
            super.M()
        }
    }

    override fun O() {
        if (isIfCurrentIsFullscreen()) {
            super.O()
        }
    }

    override fun P() {
        if (isIfCurrentIsFullscreen()) {
            super.P()
        }
    }

    override fun Q() {
        if (isIfCurrentIsFullscreen()) {
            super.Q()
        }
    }

    override fun R() {
        if (isIfCurrentIsFullscreen()) {
            super.R()
        }
    }

    override fun S() {
        if (isIfCurrentIsFullscreen()) {
            super.S()
        }
    }

    fun initialize(configVideo: ConfigVideo, parentWidth: Int, parentHeight: Int,
                   timeUpdateJs: (String) -> Unit,
                   metadataJs: (String) -> Unit,
                   canPlayJs: () -> Unit,
                   waitingJs: () -> Unit,
                   playingJs: () -> Unit,
                   pauseJs: () -> Unit,
                   endedJs: () -> Unit,
                   enterFullScreenJs: () -> Unit,
                   exitFullScreenJs: () -> Unit,
                   errorJs: (Int, Int) -> Unit
    ) {
        this.configVideo = configVideo
        this.parentWidth = parentWidth
        this.parentHeight = parentHeight
        this.timeUpdateJs = timeUpdateJs
        this.metadataJs = metadataJs
        this.canPlayJs = canPlayJs
        this.waitingJs = waitingJs
        this.playingJs = playingJs
        this.pauseJs = pauseJs
        this.endedJs = endedJs
        this.enterFullScreenJs = enterFullScreenJs
        this.exitFullScreenJs = exitFullScreenJs
        this.errorJs = errorJs

        // mute is stored as a property so that playVideo can apply it again after setUp creates a
        // new media player.
        mute = configVideo.mute

        configVideo.size?.run {
            // Size fractions scale the parent size, for example 0.5 of a 1080 px parent gives a
            // width of 540 px.
            layoutParams = RelativeLayout.LayoutParams((parentWidth * this.width).toInt(), (parentHeight * this.height).toInt())
        }
        configVideo.position?.run {
            // left and top are fractions of the parent size and become pixel offsets for the view.
            x = this.left * parentWidth
            y = this.top * parentHeight
        }

        // Unmuting restores the stored volume, which defaults to 0.5, rather than full volume.
        mute?.run {
            if(this){
                (GSYVideoManager.instance().getPlayer().getMediaPlayer() as IjkMediaPlayer).setVolume(0f, 0f)
            } else {
                (GSYVideoManager.instance().getPlayer().getMediaPlayer() as IjkMediaPlayer).setVolume(volume, volume)
            }
        }
        // Runs after the mute step, and the new level is kept in volume for later unmuting.
        configVideo.volume?.run {
            volume = this.toFloat()
            (GSYVideoManager.instance().getPlayer().getMediaPlayer() as IjkMediaPlayer).setVolume(volume, volume)
        }
        configVideo.fullScreen?.run {
            if(this) {
                startWindowFullscreen(context, false, false)
            } else {
                // Clears the fullscreen layout only when the player is actually fullscreen.
                if(isIfCurrentIsFullscreen()){
                    clearFullscreenLayout()
                }
                hideAllWidget()
            }
        }
        configVideo.speed?.run {
            setSpeed(this.toFloat())
        }

    }

    var mute: Boolean? = null

    var volume: Float = 0.5f

    override fun onError(what: Int, extra: Int) {
        super.onError(what, extra)
        errorJs.invoke(what, extra)
    }

    fun playVideo(playVideo: PlayVideo) {
        setUp(playVideo.url, true, "")
        startPlayLogic()
        setGSYVideoProgressListener { progress, secProgress, currentPosition, duration ->
            if(secProgress < progress && secProgress != 0) {
                waitingJs.invoke()
            }
            // A null timeEvent is treated as false, and time updates are sent only while playing.
            if(configVideo.timeEvent != null && configVideo.timeEvent!!) {
                if(isInPlayingState()) {
                    timeUpdateJs.invoke(DecimalFormat("######0.00").format(currentPosition / 1000.0f))
                }
            }
        };
        // Only muting is applied again here. An unmuted player keeps whatever volume the new
        // player starts with.
        mute?.run {
            if(this) {
                (GSYVideoManager.instance().getPlayer().getMediaPlayer() as IjkMediaPlayer).setVolume(0f, 0f)
            }
        }
    }

    fun seek(seekVideo: SeekVideo) {
        // The time is in seconds and is converted to milliseconds, for example 2.5 becomes 2500.
        gsyVideoManager.seekTo((seekVideo.time * 1000).toLong())
    }

    fun releasePlayer() {
        release()
    }

    companion object

}
