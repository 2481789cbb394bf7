package com.dralavo.templatemaker.ui.editpanel.preview

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ycloud.api.process.MediaProbe
import com.ycloud.api.videorecord.MediaSampleExtraInfoListener
import com.ycloud.audio.FFTProcessor
import com.ycloud.gpuimagefilter.filter.PlayerFilterSessionWrapper
import com.ycloud.mediaprocess.MusicFilter

/**
 * The template maker's player of the background video, with the filter session its effects are put
 * on. The ycloud player is not rebuilt: [PlayerView] draws no frame; it keeps the play state and the
 * position, which a clock moves on while it plays, back to the start at the end.
 */
class TmVideoPlayerFragment : Fragment() {

    interface PlayerListener {
        fun onPrepared()
        fun faceMeshAvatarLoaded()
        fun onRenderStart()
        fun onStartPlay()
        fun onProgress(position: Long, duration: Long)
        fun onStopPlay()
    }

    /** The player's view: its play state and the listener that fills each frame's extra data. */
    class PlayerView(context: Context) : View(context) {
        var isPlaying = false
            internal set
        var mediaInfoRequireListener: MediaSampleExtraInfoListener? = null
            private set

        fun setMediaInfoRequireListener(listener: MediaSampleExtraInfoListener?) {
            mediaInfoRequireListener = listener
        }
    }

    private val listeners = ArrayList<PlayerListener>()
    private val handler = Handler(Looper.getMainLooper())
    private val fft = FFTProcessor()

    lateinit var playerView: PlayerView
        private set
    val filterChain = PlayerFilterSessionWrapper()
    var videoSource: String = ""
        private set

    /** The length of the video, in ms. */
    var duration = 0L
        private set
    var playbackPosition = 0L
        private set
    val isPlaying: Boolean get() = playerView.isPlaying

    private var videoVolume = 1f
    private var musicVolume = 1f
    private var frequencyRequired = false
    private var musicFilter: MusicFilter? = null

    private val tick = object : Runnable {
        override fun run() {
            if (!playerView.isPlaying) return
            playbackPosition += TICK_MS
            if (playbackPosition >= duration) {
                playbackPosition = 0
            }
            listeners.toList().forEach { it.onProgress(playbackPosition, duration) }
            handler.postDelayed(this, TICK_MS)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        playerView = PlayerView(inflater.context)
        return playerView
    }

    fun addPlayerListener(listener: PlayerListener) {
        listeners.add(listener)
    }

    fun removePlayerListener(listener: PlayerListener) {
        listeners.remove(listener)
    }

    /** Opens the video; the listeners hear it is prepared once the view is laid out. */
    fun setSourcePath(path: String) {
        videoSource = path
        duration = ((MediaProbe.getMediaInfo(path, false)?.duration ?: 0.0) * 1000).toLong()
        playbackPosition = 0
        playerView.post { listeners.toList().forEach { it.onPrepared() } }
    }

    fun startPlayback() {
        if (playerView.isPlaying) return
        playerView.isPlaying = true
        listeners.toList().forEach { it.onStartPlay() }
        if (duration > 0) handler.postDelayed(tick, TICK_MS)
    }

    fun pause() {
        if (!playerView.isPlaying) return
        playerView.isPlaying = false
        handler.removeCallbacks(tick)
        listeners.toList().forEach { it.onStopPlay() }
    }

    fun seekTo(position: Long) {
        playbackPosition = position.coerceIn(0, maxOf(0, duration))
    }

    fun setVolume(videoVolume: Float, musicVolume: Float) {
        this.videoVolume = videoVolume
        this.musicVolume = musicVolume
    }

    fun renderFirstFrame() {
        seekTo(0)
        listeners.toList().forEach { it.onRenderStart() }
    }

    fun renderLastFrame() {
        playerView.invalidate()
    }

    fun setFrequencyRequired(required: Boolean) {
        frequencyRequired = required
    }

    fun setVideoFilter(filter: MusicFilter) {
        musicFilter = filter
    }

    /** The spectrum (0..1) of the music at the position; silence while no music plays. */
    fun fillFrequencyData(out: FloatArray, size: Int) {
        fft.getFrequencyData(out, size)
    }

    override fun onDestroyView() {
        handler.removeCallbacks(tick)
        playerView.isPlaying = false
        fft.release()
        super.onDestroyView()
    }

    companion object {
        private const val TICK_MS = 40L
    }
}
