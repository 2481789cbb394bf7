package com.bi.musicstore.music.ui.widget

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.HorizontalScrollView
import androidx.core.content.ContextCompat
import com.bi.musicstore.R
import com.bi.musicstore.music.beat.PcmInfo

/**
 * The wave of a music in the clip dialog. One page (setOnePageWidth) shows the part to cut
 * (setCutMusicDuring, in s); scrolling the wave moves where that part starts in the music
 * (setMusicDuration, in ms). While the part plays (start) the played span is drawn in the accent
 * colour. Bars follow the music's loudness when its beat data gives one, else they are even.
 */
class MusicWaveLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    HorizontalScrollView(context, attrs) {

    interface OnMusicScrollListener {
        /** The user let go at [position] ms; the part now starts at [startPosition] ms. */
        fun onMusicScrollDone(position: Int, startPosition: Int)

        /** The part now starts at [mMusicStartPosition] ms; called while the wave moves. */
        fun onMusicScrolling(mMusicStartPosition: Int)
    }

    private val wave = WaveView(context)
    private var listener: OnMusicScrollListener? = null
    private var cutDurationMs = 0
    private var musicDurationMs = 0
    private var pageWidth = 0
    private var playAnimator: ValueAnimator? = null
    private var playing = false

    init {
        isHorizontalScrollBarEnabled = false
        addView(wave, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun setOnMusicScrollListener(listener: OnMusicScrollListener?) {
        this.listener = listener
    }

    fun setCutMusicDuring(seconds: Int) {
        cutDurationMs = seconds * 1000
        wave.requestLayout()
    }

    fun setOnePageWidth(width: Int) {
        pageWidth = width
        wave.requestLayout()
    }

    fun setMusicDuration(durationMs: Int) {
        musicDurationMs = durationMs
        wave.requestLayout()
    }

    fun setBeatData(pcmInfos: List<PcmInfo>?) {
        wave.levels = pcmInfos?.map { it.value.coerceIn(0.1f, 1f) }
        wave.invalidate()
    }

    /** Moves the part to start at [timeMs], then reports it as a finished scroll. */
    fun scrollToByTime(timeMs: Int) {
        post {
            scrollTo(xOfTime(timeMs), 0)
            val start = startTime()
            listener?.onMusicScrollDone(start, start)
        }
    }

    /** Plays the part from [startPosition] ms, over and over, until stop. */
    fun start(startPosition: Int) {
        playAnimator?.cancel()
        playing = true
        wave.playedFromMs = startPosition
        if (cutDurationMs <= 0) return
        playAnimator = ValueAnimator.ofInt(0, cutDurationMs).apply {
            duration = cutDurationMs.toLong()
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                wave.playedMs = it.animatedValue as Int
                wave.invalidate()
            }
            start()
        }
    }

    /** Stops drawing the played span; [reset] also clears it. */
    fun stop(reset: Boolean) {
        playAnimator?.cancel()
        playAnimator = null
        if (reset) {
            wave.playedMs = 0
            wave.invalidate()
        }
    }

    /** Plays again from where the part starts, when it was playing before stop. */
    fun resume() {
        if (playing && playAnimator == null) start(wave.playedFromMs)
    }

    fun onDestroy() {
        playing = false
        stop(true)
        listener = null
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        listener?.onMusicScrolling(startTime())
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val handled = super.onTouchEvent(ev)
        if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
            val start = startTime()
            listener?.onMusicScrollDone(start, start)
        }
        return handled
    }

    /** Where the part starts, in ms, from how far the wave is scrolled. */
    private fun startTime(): Int {
        val width = wave.width
        if (width <= 0 || musicDurationMs <= 0) return 0
        return (scrollX.toLong() * musicDurationMs / width).toInt()
    }

    private fun xOfTime(timeMs: Int): Int =
        if (musicDurationMs <= 0) 0 else (timeMs.toLong() * wave.width / musicDurationMs).toInt()

    /** The bars of the whole music, as wide as the pages its length fills. */
    private inner class WaveView(context: Context) : View(context) {
        var levels: List<Float>? = null
        var playedFromMs = 0
        var playedMs = 0
        private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(context, R.color.music_store_color_666)
        }
        private val playedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(context, R.color.music_store_accent)
        }
        private val barWidth = resources.getDimension(R.dimen.music_store_wave_bar_width)

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val page = if (pageWidth > 0) pageWidth else MeasureSpec.getSize(widthMeasureSpec)
            val pages = if (cutDurationMs > 0 && musicDurationMs > cutDurationMs) musicDurationMs.toFloat() / cutDurationMs else 1f
            setMeasuredDimension((page * pages).toInt(), MeasureSpec.getSize(heightMeasureSpec))
        }

        override fun onDraw(canvas: Canvas) {
            val count = (width / (barWidth * 2)).toInt()
            if (count <= 0) return
            val playedFrom = xOfTime(playedFromMs)
            val playedTo = xOfTime(playedFromMs + playedMs)
            for (i in 0 until count) {
                val x = i * barWidth * 2
                val level = levels?.let { if (it.isEmpty()) null else it[i * it.size / count] } ?: 0.5f
                val half = height * level / 2
                val paint = if (x >= playedFrom && x < playedTo) playedPaint else barPaint
                canvas.drawRect(x, height / 2f - half, x + barWidth, height / 2f + half, paint)
            }
        }
    }
}
