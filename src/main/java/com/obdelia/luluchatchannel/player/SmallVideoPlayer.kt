/*
 * Wraps one YYPlayerProtocol instance for short-video playback and receives its messages as the
 * listener. attachPlayer must run first: it creates the player and wires up the TextureView, the
 * log output and a PlaybackHelper. detachPlayer removes the view from its parent and drops the
 * player. play copies the VideoBean and goes through innerPlay, which compares the requested URL
 * with currentUrl to choose between a fresh start, continuing the same video, or stopping and
 * switching. The stopped flag is shared by innerPlay, stopPlayer and replay, and records whether
 * the current URL must be reloaded rather than just played on.
 */
package com.obdelia.luluchatchannel.player

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import channel.ChannelManager
import com.obdelia.luluchatchannel.module.bean.VideoBean
import com.yy.transvod.yyplayer.OnMessageListenerWrapper
import com.yy.transvod.yyplayer.UrlOption
import com.yy.transvod.yyplayer.YYPlayerProtocol
import java.io.File
import listener.PlayListener

/**
 * @Description: 小视频播放器一层封装，根据使用场景提供合适的功能
 */
class SmallVideoPlayer(var context: Context) : OnMessageListenerWrapper {

    /**
     * Null until attachPlayer runs and again after detachPlayer; most methods return early while
     * it is null.
     */
    var player: YYPlayerProtocol? = null

    var helper: PlaybackHelper? = null

    /**
     * URL last passed to playUrl. Null means nothing has started yet, and innerPlay treats that as
     * a first play.
     */
    private var currentUrl: String? = null

    /**
     * Set by stopPlayer. While it is true, innerPlay reloads currentUrl with playUrl instead of
     * calling play() on the existing stream.
     */
    var stopped = false

    var textureView: TextureView? = null

    var playListener: PlayListener? = null

    /**
     * Copy made by play. It feeds the listener callbacks, the helper id, replay and resumePlayer.
     */
    var videoBean: VideoBean? = null

    /**
     * Order matters here: the player must exist before its listener, view and log path are set.
     * The context must be an Activity for the PlaybackHelper cast. The log folder is the cache dir
     * string with "sdklog" appended and no separator added.
     */
    fun attachPlayer() {
        player = PlayerManager.createPlayer(context)
        CatonDetectorFactory.onPlayerAttached(player!!.playerUID)
        Log.i("SmallVideoPlayer", "attachPlayer mPlayerid=" + player!!.playerUID)
        player!!.setOnMessageWrapperListener(this)
        player!!.setDisplayMode(2)
        player!!.setCacheTime(500)
        textureView = player!!.playerView as TextureView
        val cacheDir = ChannelManager.getChannelOption()?.cacheDir
        if (cacheDir != null) {
            player!!.initPlayerLog("${ChannelManager.getChannelOption()?.cacheDir}sdklog", "playercore.txt")
        }
        helper = PlaybackHelper(context as Activity, player)
    }

    fun clearRender() {
        if (player != null) {
            player!!.clearRender()
        }
    }

    /**
     * Takes the player view out of whichever ViewGroup holds it and reports the UID to
     * CatonDetectorFactory, then clears the reference. currentUrl and stopped keep their values.
     */
    fun detachPlayer() {
        if (player != null) {
            Log.i("SmallVideoPlayer", "detachPlayer mPlayerid=" + player!!.playerUID)
            val playerView = player!!.playerView
            if (playerView is View) {
                if (playerView.getParent() != null) {
                    val parent = playerView.getParent()
                    if (parent is ViewGroup) {
                        parent.removeView(playerView)
                    }
                }
            }
            CatonDetectorFactory.onPlayerDetached(player!!.playerUID)
        }
        player = null
    }

    /**
     * With no currentUrl it starts playback, with a currentUrl containing the requested URL it
     * reuses that URL, and in any other case it stops the player and switches. The first-play and
     * switch paths start only when a helper exists and its interceptPlay returns false for the
     * video id; otherwise nothing plays and currentUrl stays as it was.
     */
    fun innerPlay(video: VideoBean, isFirstPlay: Boolean) {
        // Logs and returns, so a null player never reaches the !! calls below.
        if (player == null || TextUtils.isEmpty(video.videoUrl)) {
            Log.i("SmallVideoPlayer", "innerPlay mPlayer is null or url is null")
            return
        }
        if (currentUrl == null) {
            Log.i("SmallVideoPlayer", "innerPlay first play")
            recordPosition(0)
            if (helper != null && !helper!!.interceptPlay(video.id)) {
                currentUrl = videoBean?.videoUrl
                player!!.playUrl(currentUrl, UrlOption())
                stopped = false
                playListener?.onPlayStart(videoBean)
            }
        } else if (currentUrl!!.contains(video.videoUrl)) {
            Log.i("SmallVideoPlayer", "innerPlay play the same video mPlayStopped:" + stopped)
            // A stopped stream has to be reloaded with playUrl, while a paused one only needs
            // playLocalVideo to call play().
            if (stopped) {
                player!!.playUrl(currentUrl, UrlOption())
                stopped = false
                playListener?.onPlayStart(videoBean)
            } else {
                playLocalVideo()
            }
        } else {
            Log.i("SmallVideoPlayer", "innerPlay stop current video and play new video")
            recordPosition(0)
            stopPlayer()
            if (helper != null && !helper!!.interceptPlay(video.id)) {
                currentUrl = video.videoUrl
                Log.i("SmallVideoPlayer", "innerPlay stop current video and play new video innner:" + currentUrl)
                player!!.playUrl(currentUrl, UrlOption())
                stopped = false
                playListener?.onPlayStart(videoBean)
            }
        }
    }

    /**
     * Also false when no video has been set through play, even if the engine reports that it is
     * playing.
     */
    val isPlaying: Boolean
        get() = player != null && player!!.isPlaying && videoBean != null

    fun pausePlayer() {
        if (player == null) {
            Log.i("SmallVideoPlayer", "pausePlayer mPlayer is null ")
            return
        }
        Log.i("SmallVideoPlayer", "pausePlayer getPlayerUID()=" + player!!.playerUID)
        if (player!!.isPlaying) {
            Log.i("SmallVideoPlayer", "pausePlayer")
            player!!.pausePlay()
        }
    }

    /**
     * A null video only produces the timing log. Otherwise the stored bean is a new object built
     * from the id, cover and video URL, so later reassignments on the caller's bean do not reach
     * it.
     */
    fun play(video: VideoBean?) {
        val startTime = System.currentTimeMillis()
        if (video != null) {
            videoBean =
                VideoBean(
                    video.id, video.coverUrl,
                    video.videoUrl
                )
            innerPlay(video, true)
        }
        val costTime = System.currentTimeMillis() - startTime
        Log.d("SmallVideoPlayer", "play costTime=$costTime")
    }

    /**
     * Plays the engine's current URL only when it names an existing local file or starts with
     * "http"; otherwise it reports onPlayError(2) to the listener.
     */
    fun playLocalVideo() {
        if (player == null) {
            Log.i("SmallVideoPlayer", "playLocalVideo mPlayer is null ")
            return
        }
        val fileName = player!!.playingUrl
        if (!FileChecker.isFileExists(fileName) && (fileName == null || !fileName.startsWith("http"))) {
            Log.i("SmallVideoPlayer", "playLocalVideo file not exist")
            playListener?.onPlayError(2)
        } else {
            Log.i("SmallVideoPlayer", "playLocalVideo play time:" + player!!.time)
            player!!.play()
        }
    }

    /**
     * Stopping first sets stopped, so innerPlay on the same URL reloads it with playUrl instead of
     * only resuming.
     */
    fun replay() {
        stopPlayer()
        videoBean?.let {
            innerPlay(videoBean!!, false)
        }
    }

    /**
     * Passes the bean id to the helper, or 0 when no bean is set. It then restarts only when the
     * engine is not playing and a bean exists, and innerPlay's currentUrl check decides whether to
     * reload, resume or start.
     */
    fun resumePlayer() {
        if (player == null) {
            Log.i("SmallVideoPlayer", "resumePlayer mPlayer is null ")
            return
        }
        Log.i("SmallVideoPlayer", "resumePlayer getPlayerUID()=" + player!!.playerUID)
        if (helper != null) {
            helper!!.resume(if (videoBean != null) videoBean!!.id else 0)
        }
        if (!player!!.isPlaying && videoBean != null) {
            if (!TextUtils.isEmpty(currentUrl)) {
                Log.i("SmallVideoPlayer", "resumePlayer:$videoBean")
                innerPlay(videoBean!!, false)
            } else {
                innerPlay(videoBean!!, true)
            }
        }
    }

    /**
     * Runs in full even when playback is already stopped, only logging that case. The engine time
     * is read before stopPlay, and a positive value is handed to recordPosition.
     */
    fun stopPlayer() {
        if (player == null) {
            Log.i("SmallVideoPlayer", "stopPlayer mPlayer is null ")
            return
        } else if (stopped) {
            Log.i("SmallVideoPlayer", "has stopped getPlayerUID()=" + player!!.playerUID)
        }
        Log.i("SmallVideoPlayer", "getPlayerUID()=" + player!!.playerUID)
        stopped = true
        val lastPosition = player!!.time
        if (lastPosition > 0) {
            recordPosition(lastPosition.toLong())
        }
        player!!.stopPlay()
    }

    fun recordPosition(position: Long) {
    }

    /**
     * Returns false for a null or empty name and when File throws; otherwise returns whether the
     * path exists.
     */
    companion object FileChecker {
        fun isFileExists(fileName: String?): Boolean {
            var isSuccess = false
            if (fileName == null || fileName.length <= 0) {
                return false
            }
            try {
                val f = File(fileName)
                isSuccess = f.exists()
            } catch (e: Exception) {
            }
            return isSuccess
        }
    }

}
