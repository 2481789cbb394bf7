/*
 * Draws an animated record button as a white ring around a gradient-filled disc, with both sizes
 * taken from a fixed keyframe table indexed by currentFrame. startAnimation builds a linear
 * ValueAnimator over the frames of a DrawRange at 30 frames per second. onAnimationUpdate stores
 * each new frame, tells drawListener and invalidates, and onDraw then maps the frame to sizes in
 * dp scaled to the view width. When the animator ends, fillAfter pins the view to the last frame
 * played.
 */
package com.bi.minivideo.main.camera.record.capturebutton

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.bi.minivideo.main.R
import com.dralavo.commonutil.util.DensityUtil
import app.log2.LogFacade as L2
import kotlin.math.roundToInt

/**
 * 描述 : 拍摄按钮动画逻辑
 */
class CaptureButton @JvmOverloads constructor(context: Context, attrs: AttributeSet?=null, defStyleAttr: Int=0)
    : View(context, attrs, defStyleAttr) {
    /**
     * Replaced on each startAnimation call, after stopAnimation has cancelled the previous one.
     */
    private var animator: ValueAnimator? = null
    /**
     * Keyframe index read by onDraw; the animator writes it on each update, and onAnimationEnd may
     * set it when fillAfter is on.
     */
    var currentFrame: Int = 0

    private var reverse: Boolean = false
    private val innerRectF = RectF()
    private val innerPaint = Paint()
    private val outerPaint = Paint()
    private val buttonColorStart: Int = resources.getColor(R.color.common_make_start_color_nor)
    private val buttonColorEnd: Int = resources.getColor(R.color.common_make_end_color_nor)
    private val buttonOutColorStart: Int = Color.WHITE
    private val buttonOutColorEnd: Int = Color.WHITE
    private val outerStrokeWidth = DensityUtil.dip2px(2f)
    private var drawRange = DrawRange(0, 0)
    private val dip1 = DensityUtil.dip2px(1f)
    var isAnimating: Boolean = false
        private set
    /**
     * When true, the frame shown after the animation ends is the start of the range for a reverse
     * run and the end of the range otherwise.
     */
    var fillAfter = true
    var drawListener: DrawListener? = null

    /**
     * Zero or less repeats 99999 times; a positive n plays the range n times in total, because
     * repeatCount is set to n - 1.
     */
    var loops = 0
    init {
        innerPaint.isAntiAlias = true
        innerPaint.style = Paint.Style.FILL
        outerPaint.isAntiAlias = true
        outerPaint.style = Paint.Style.STROKE
        outerPaint.strokeWidth = outerStrokeWidth.toFloat()
    }

    /**
     * 动画帧刷新
     */
    private fun onAnimationUpdate(reverse: Boolean, valueAnimator: ValueAnimator) {
        // ofInt can report the same integer on several ticks, so the listener and invalidate run
        // only when the frame changes.
        val frame = animator?.animatedValue as Int
        if (this.currentFrame != frame) {
            this.currentFrame = frame
            L2.fatal(TAG, "update frame listener = $currentFrame")
            drawListener?.onFrame(currentFrame, reverse)
            invalidate()
        }
    }

    /**
     * 计算begin--->end变化中间的距离大小
     * @param begin 开始位置
     * @param end 结束位置
     * @param totalIndex 总共关键帧的数量
     * @param index 当前关键帧的序号
     * @return 对当前关键帧的变化距离大小px
     */
    fun interpolateSize(begin: Int, end: Int, totalIndex: Int, index: Int): Int {
        // Interpolates in dp and converts to px; for example, begin 47, end 59, totalIndex 6,
        // index 3 gives 47 + round(12 * 3 / 6) = 53 dp, times dip1.
        return (begin + ((end - begin) * 1.0f * index / totalIndex).roundToInt()) * dip1
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling here keeps a long-repeating animator from driving invalidations on a view
        // that has left the window.
        stopAnimation()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        var ringSize = 0
        var innerSize = 0
        var innerAlpha = 1f
        var isInnerVisiable = false
        // when takes the first matching branch, so the shared boundary frames 16, 26, 41, 48 and
        // 57 use the earlier range.
        when (currentFrame) {
            in 0..6 -> {
                ringSize = interpolateSize(47, 59, 6, currentFrame)
                innerSize = interpolateSize(39, 22, 6, currentFrame)
                interpolateSize(20, 7, 6, currentFrame)
                isInnerVisiable = true
            }
            in 7..16 -> {
                ringSize = interpolateSize(59, 51, 9, (currentFrame - 7))
                innerSize = 22 * dip1
                isInnerVisiable = true
            }
            in 16..26 -> {
                ringSize = interpolateSize(51, 59, 9, (currentFrame - 16))
                innerSize = 22 * dip1
                isInnerVisiable = true
            }
            in 26..30 -> {
                ringSize = 59 * dip1
                innerSize = 22 * dip1
                isInnerVisiable = true
            }
            in 31..34 -> {
                // isInnerVisiable stays false for frames 31 to 34, so onDraw returns before
                // drawing and the button is blank.
                ringSize = 0
                innerSize = 0
                innerAlpha = 1f
            }
            in 35..41 -> {
                ringSize = interpolateSize(47, 59, 6, (currentFrame - 35))
                innerSize = interpolateSize(39, 22, 6, (currentFrame - 35))
                interpolateSize(20, 7, 6, (currentFrame - 35))
                isInnerVisiable = true
            }
            in 41..48 -> {
                ringSize = interpolateSize(59, 73, 7, (currentFrame - 41))
                innerSize = interpolateSize(22, 0, 7, (currentFrame - 41))
                interpolateSize(7, 0, 7, (currentFrame - 41))
                // Frame 41 is handled by the earlier branch, so here alpha goes from 6/7 at frame
                // 42 down to 0 at frame 48.
                innerAlpha = 1f - (currentFrame - 41) / 7f
                isInnerVisiable = true
            }
            in 48..57 -> {
                ringSize = interpolateSize(73, 59, 9, (currentFrame - 48))
                innerSize = 0
                innerAlpha = 1f
                isInnerVisiable = true
            }
            in 57..67 -> {
                ringSize = interpolateSize(59, 73, 9, (currentFrame - 57))
                innerSize = 0
                innerAlpha = 1f
                isInnerVisiable = true
            }
            else -> {
                // Frames past 67 hold the ring at 73 dp, and negative frames draw neither the ring
                // nor the disc.
                ringSize = if (currentFrame >= 67) 73 * dip1 else 0
                innerSize = 0
                innerAlpha = 1f
                isInnerVisiable = true
            }
        }
        if (!isInnerVisiable) return
        innerPaint.alpha = (255 * innerAlpha).toInt()
        // Sizes are laid out for a 77 dp box and fill 70% of the width; with width equal to 77 dp
        // the scale is 0.7, so a 59 dp ring becomes about 41 dp.
        val scale = width / (77 * dip1.toFloat()) * 0.7f
        ringSize = (ringSize * scale).toInt()
        innerSize = (innerSize * scale).toInt()
        val strokeWidth = outerStrokeWidth * scale
        outerPaint.strokeWidth = strokeWidth
        outerPaint.shader = LinearGradient(0f, 0f, width * 1f, 0f, buttonOutColorStart, buttonOutColorEnd, Shader.TileMode.MIRROR)
        // Adding half the stroke width puts the whole stroke outside the ring diameter.
        canvas?.drawCircle(width / 2f, height / 2f, ringSize / 2f + strokeWidth / 2f, outerPaint)
        // The disc is skipped when its size is zero, which avoids building a gradient for an empty
        // rect.
        if (innerSize != 0) {
            innerRectF.set(width / 2f - innerSize / 2f, height / 2f - innerSize / 2f, width / 2f + innerSize / 2f, height / 2f + innerSize / 2f)

            innerPaint.shader = LinearGradient(innerRectF.width() * 1f, 0f, 0f, 0f, buttonColorStart, buttonColorEnd, Shader.TileMode.MIRROR)
            canvas?.drawCircle(innerRectF.centerX(), innerRectF.centerY(), innerRectF.width() / 2, innerPaint)
        }

        L2.fatal(TAG, "draw keyframe = $currentFrame")
    }

    fun startAnimation(drawRange: DrawRange, reverse: Boolean = false) {
        stopAnimation()
        this.drawRange = drawRange
        this.reverse = reverse
        val from = drawRange.start()
        // Last frame index of the range; if the length is 0, toTmp falls below start and the range
        // becomes the single frame start.
        val toTmp = drawRange.start() + drawRange.length() - 1
        val to = if(from > toTmp){
            from
        }else {
            toTmp
        }
        animator = ValueAnimator.ofInt(drawRange.start(), to)
        animator?.interpolator = LinearInterpolator()
        // One frame lasts 1000 / 30 = 33 ms in integer math; for example, start 0 and length 7
        // give to = 6 and 7 * 33 = 231 ms.
        animator?.duration = ((to - from + 1) * (1000 / FPS)).toLong()
        animator?.repeatCount = if (loops <= 0) 99999 else loops -1
        L2.fatal("jdoe", "from = $from, end = $to, range location = ${drawRange.start()}, range = ${drawRange.length()}")
        L2.fatal(TAG, "draw frame, from $from to $to , reverse = $reverse, duration = ${animator?.duration}, range location = ${drawRange.start()}, \" +\n            \"" +
                "range = ${drawRange.length()}")
        animator?.addUpdateListener {
            onAnimationUpdate(reverse, it)
        }
        var end = to
        animator?.addListener(object : Animator.AnimatorListener {

            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                isAnimating = false
                stopAnimation()
                if(fillAfter){
                    if(reverse){
                        currentFrame = from
                    }else{
                        currentFrame = end
                    }
                }
                invalidate()
            }

            override fun onAnimationCancel(animation: Animator) {
                isAnimating = false
            }

            override fun onAnimationStart(animation: Animator) {
                isAnimating = true
            }

        })
        if (reverse) {
            // reverse() plays from to back down to from, which is why fillAfter uses from as the
            // final frame for reverse runs.
            animator?.reverse()
        } else {
            animator?.start()
        }
    }


    fun stopAnimation() {
        L2.fatal(TAG, "stop animation")
        animator?.cancel()
        // Listeners are removed after cancel, so later events from this animator no longer reach
        // the view or drawListener.
        animator?.removeAllListeners()
        animator?.removeAllUpdateListeners()
    }

    interface DrawListener {
        /**
         * Called once for each distinct frame, before the view is invalidated for that frame.
         */
        fun onFrame(frame: Int, reverse: Boolean)
    }

    companion object {

        const val TAG = "CaptureButton"

        const val FPS = 30
    }
}
