package com.ai.fly.video.widget

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import callback.CallbackHolder
import com.ai.fly.video.ValueMatcher
import com.dralavo.vod.ui.StandardVodView

/**
 * The player view of a moment's page: the vod view that tells its [Listener] of single taps, double
 * taps (a like) and long presses on the video.
 */
class LikeGestureMonitorLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : StandardVodView(context, attrs, defStyleAttr), CallbackHolder {

    interface Listener {
        fun onLongPress(): Boolean

        fun onDoubleClick()

        fun onSingleClick()
    }

    private var listener: Listener? = null

    /** Asked which url the player should go on with when it plays another one. */
    var videoPlayerViewCallBack: ValueMatcher? = null
        private set

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            listener?.onSingleClick()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            listener?.onDoubleClick()
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            listener?.onLongPress()
        }
    })

    fun setLickClickListener(listener: Listener?) {
        this.listener = listener
    }

    fun setVideoPlayerViewCallBack(callback: ValueMatcher?) {
        videoPlayerViewCallBack = callback
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        detector.onTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }
}
