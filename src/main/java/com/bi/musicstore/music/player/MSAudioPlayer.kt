/*
 * Wraps one shared MSPlayerImpl, built on the app context, as a process-wide player that remembers
 * the path and MusicItem last passed to play. State changes from the inner player are forwarded
 * through Sly as MSPlayerStateChangedEvent, carrying that path and item so subscribers know what
 * is playing. Failures inside play are posted as MSPlayerErrorEvent instead.
 */
package com.bi.musicstore.music.player

import android.media.MediaPlayer
import android.net.Uri
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicStoreAPI
import tv.athena.core.sly.Sly
import tv.athena.util.RuntimeInfo

object MSAudioPlayer {

    private val player = MSPlayerImpl(RuntimeInfo.appContext).apply {
        setOnPlayStateChangedListener {
            // The lambda reads musicPath and musicItem when the event fires, so play must assign
            // them before calling player.play.
            Sly.postMessage(MSPlayerStateChangedEvent(it, musicPath, musicItem))
        }
        setOnPreparedListener(MediaPlayer.OnPreparedListener {
        })
        setOnSeekCompletedListener(MediaPlayer.OnSeekCompleteListener {
        })
        setOnErrorListener(MediaPlayer.OnErrorListener { _, what, _ ->
            true
        })
    }

    /** 当前播放的路径 */
    var musicPath: String? = null
        private set

    /** 当前播放的音乐信息 */
    var musicItem: MusicItem? = null
        private set

    /** 当前播放状态 */
    val playState: Int get() = player.playState

    /** 当前时长 */
    val duration: Int get() = player.duration ?: -1

    fun destroy() {
        player.destroy()
        musicPath = null
        musicItem = null
    }

    /**
     * Path and item are stored first so that both the state event and the error event carry them.
     * Any exception from parsing the URI, setting the data source or a synchronous prepare lands
     * in the catch.
     */
    fun play(path: String?, music: MusicItem?) {
        try {
            musicPath = path
            musicItem = music
            musicItem?.playState = MusicStoreAPI.PlayState.PLAY
            player.play(Uri.parse(path))
        } catch (e: Exception) {
            e.printStackTrace()
            // 播放对外错误事件
            Sly.postMessage(MSPlayerErrorEvent(-93, musicPath, musicItem))
        }
    }

    fun seekTo(msec: Int) {
        player.seekTo(msec)
    }

    fun setVolume(leftVolume: Float, rightVolume: Float) {
        player.setVolume(leftVolume, rightVolume)
    }

    fun stop() {
        if (musicItem != null) {
            musicItem?.playState = MusicStoreAPI.PlayState.STOP
        }
        player.stop()
    }

    /**
     * Stops only when path equals the current musicPath, so a null path or a different track
     * leaves playback alone.
     */
    fun stopMusicByPath(path: String?) {
        val localPathA = musicPath
        if (localPathA != null && localPathA == path) {
            stop()
        }
    }

    fun getDuration(path: String): Int {
        return player.getDuration(path)
    }
}
