/*
 * Draws a white bar centred in the view whose width and fade follow a repeating 0-to-1 animation.
 * startAnim shows the view and starts the animator only if it is not already running; endAnim
 * cancels it and hides the view.
 */
package com.obdelia.luluchatchannel.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** The bar over a video while it buffers: a line that grows from the middle, shown from startAnim to endAnim. */
class VideoBufferLoadingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint().apply { color = Color.WHITE }
    private var fraction = 0f
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 500
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener {
            fraction = it.animatedValue as Float
            invalidate()
        }
    }

    fun startAnim() {
        visibility = VISIBLE
        if (!animator.isRunning) animator.start()
    }

    fun endAnim() {
        animator.cancel()
        visibility = INVISIBLE
    }

    override fun onDraw(canvas: Canvas) {
        // Example: width 200 and fraction 0.5 give half 50, a bar from 50 to 150 at alpha 127; at
        // fraction 1 the bar fills the width and is fully transparent.
        val half = width * fraction / 2
        paint.alpha = (255 * (1 - fraction)).toInt()
        canvas.drawRect(width / 2 - half, 0f, width / 2 + half, height.toFloat(), paint)
    }
}
