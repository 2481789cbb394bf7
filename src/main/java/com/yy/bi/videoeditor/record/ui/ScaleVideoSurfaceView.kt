package com.yy.bi.videoeditor.record.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.SurfaceView

/**
 * The camera preview's surface. A pinch zooms: the listener gets the zoom as a share of the camera's
 * largest zoom (0 to 1); a tap and a double tap are handed on.
 */
class ScaleVideoSurfaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SurfaceView(context, attrs) {

    interface VideoViewListener {
        fun onScale(scale: Float)
        fun onDoubleTap(e: MotionEvent?)
        fun onSingleTapConfirmed(e: MotionEvent?)
    }

    private var listener: VideoViewListener? = null
    private var zoom = 0f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            zoom = (zoom + detector.scaleFactor - 1f).coerceIn(0f, 1f)
            listener?.onScale(zoom)
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onDoubleTap(e: MotionEvent): Boolean {
            listener?.onDoubleTap(e)
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            listener?.onSingleTapConfirmed(e)
            return true
        }
    })

    fun setVideoViewListener(listener: VideoViewListener?) {
        this.listener = listener
    }

    /** Back to no zoom, as a newly opened camera has. */
    fun resetZoom() {
        zoom = 0f
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        if (!scaleDetector.isInProgress) {
            gestureDetector.onTouchEvent(event)
        }
        return true
    }
}
