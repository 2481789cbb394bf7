/*
 * Drives a single MediaPlayer, created lazily, that loops one track and reports each change of a
 * simple playState through a callback. play prepares http and https URIs asynchronously and all
 * others synchronously. Playback itself is started in the prepared callback that initPlayer
 * installs. Volume and listeners live on this object, so they outlast destroy and apply to the
 * next MediaPlayer. getDuration uses its own throwaway MediaPlayer and leaves the playing one
 * untouched.
 */
package com.bi.musicstore.music.player

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import com.dralavo.log.Logger
import java.util.Locale

class MSPlayerImpl(val context: Context) {

    companion object {
        private const val TAG = "MSPlayerImpl"
    }

    /**
     * 内部播放器
     */
    private var mediaPlayer: MediaPlayer? = null

    /**
     * 是否网络音频
     */
    private var isNetMusic: Boolean = false

    /**
     * 播放状态：0 默认，1 播放，2 停止
     */
    var playState: Int = 0
        private set

    /**
     * 播放状态变更监听
     *
     * @param playState 播放状态
     */
    private var onPlayStateChangedListener: ((playState: Int) -> Unit)? = null

    /**
     * 准备完成监听
     */
    private var onPreparedListener: MediaPlayer.OnPreparedListener? = null

    /**
     * 跳转完成监听
     */
    private var onSeekCompleteListener: MediaPlayer.OnSeekCompleteListener? = null

    /**
     * 错误监听
     */
    private var onErrorListener: MediaPlayer.OnErrorListener? = null

    private var leftVolume = 1.0f
    private var rightVolume = 1.0f

    fun setOnPlayStateChangedListener(listener: (playState: Int) -> Unit) {
        onPlayStateChangedListener = listener
    }

    fun setOnPreparedListener(listener: MediaPlayer.OnPreparedListener) {
        onPreparedListener = listener
    }

    fun setOnSeekCompletedListener(listener: MediaPlayer.OnSeekCompleteListener) {
        onSeekCompleteListener = listener
    }

    fun setOnErrorListener(listener: MediaPlayer.OnErrorListener) {
        onErrorListener = listener
    }

    /**
     * 播放
     */
    fun play(uri: Uri) {
        // Computed first so that the prepare choice below matches the new URI.
        isNetMusic = uri.isNetwork()
        if (mediaPlayer == null) {
            initPlayer()
        }
        mediaPlayer?.apply {
            try {
                // stop is called only when the state says playing. reset then returns the player
                // to idle so that setDataSource is allowed; errors here are logged and ignored.
                if (playState == 1) {
                    this.stop()
                }
                this.reset()
            } catch (e: Throwable) {
                e.printStackTrace()
            }

            this.setDataSource(context, uri)
            if (isNetMusic) {
                this.prepareAsync()
            } else {
                this.prepare()
            }
        }
        // State 1 is set as soon as preparation is requested, so listeners hear "playing" before
        // audio starts and before an async prepare could fail.
        setState(1)
    }

    /**
     * 跳转到
     *
     * @param msec 时间，ms级
     */
    fun seekTo(msec: Int) {
        mediaPlayer?.seekTo(msec)
    }
    /**
     * 音量
     *
     * @param leftVolume 左边的音量
     * @param rightVolume 右边的音量
     */
    fun setVolume(leftVolume: Float, rightVolume: Float) {
        this.leftVolume = leftVolume
        this.rightVolume = rightVolume
        // Kept in fields so that initPlayer can apply them to a player created later.
        mediaPlayer?.setVolume(this.leftVolume, this.rightVolume)
    }

    /**
     * 停止
     */
    fun stop() {
        if (playState == 1) {
            // A player left in its error state throws on stop.
            try {
                mediaPlayer?.stop()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            // State becomes 2 even when MediaPlayer.stop threw.
            setState(2)
        }
    }

    /**
     * 销毁
     */
    fun destroy() {
        mediaPlayer?.apply {
            try {
                this.stop()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            this.release()
            mediaPlayer = null
        }
        // Notifies state 0 even when no player existed.
        setState(0)
    }

    /**
     * Blocks the caller while a separate MediaPlayer prepares the path. Returns milliseconds, or
     * -1 if any step throws.
     */
    fun getDuration(path: String): Int {
        return try {
            val player = MediaPlayer()
            player.setDataSource(path)
            player.prepare()
            val dur = player.duration
            player.release()
            dur
        } catch (e: Throwable) {
            e.printStackTrace()
            return -1
        }
    }

    /**
     * Null when no MediaPlayer exists; MSAudioPlayer turns that into -1.
     */
    val duration: Int? get() = mediaPlayer?.duration

    /**
     * 初始化Player
     */
    private fun initPlayer() {
        // Reset without notifying the listener.
        playState = 0
        this.mediaPlayer = MediaPlayer()
        this.mediaPlayer?.apply {
            setVolume(leftVolume, rightVolume)
            // The track repeats until stop or destroy.
            isLooping = true
            setOnPreparedListener {
                // This is the only place in the class where playback is started.
                this@apply.start()
                onPreparedListener?.onPrepared(it)
            }
            setOnSeekCompleteListener {
                onSeekCompleteListener?.onSeekComplete(it)
            }
            setOnErrorListener { mp, what, extra ->
                Logger.d(TAG, "init() called with: mp = $mp, what = $what, extra = $extra")
                onErrorListener?.onError(mp, what, extra)
                // Whatever the outer listener returns is ignored. False tells the platform the
                // error was not handled, so it also calls the completion listener, which is not
                // set here.
                return@setOnErrorListener false
            }
        }
    }

    /**
     * URI 是否为网络连接
     */
    private fun Uri.isNetwork(): Boolean {
        // Lowercasing with Locale.US lets "HTTPS" match too. A URI with no scheme, such as a plain
        // file path, counts as local.
        return when (this.scheme?.lowercase(Locale.US)) {
            "http" -> true
            "https" -> true
            else -> false
        }
    }

    /**
     * 设置播放状态，同时通知状态变更
     *
     * @param value 播放状态
     */
    private fun setState(value: Int) {
        playState = value
        onPlayStateChangedListener?.invoke(playState)
    }
}
