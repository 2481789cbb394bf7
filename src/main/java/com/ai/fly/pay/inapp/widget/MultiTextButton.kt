/*
 * Draws a button with an action line, an optional sub line and a highlight bitmap that sweeps
 * across it from left to right. The init block inflates the layout and binds the two text views
 * before it reads the XML attributes, then decodes the bitmap and builds a repeating animator.
 * Each animator frame writes slidePercent and invalidates. dispatchDraw then draws the children,
 * clips to the rounded path built in onSizeChanged and paints the bitmap at the offset drawSlide
 * derives from slidePercent. The sweep only moves between startAnim and stopAnim.
 */
package com.ai.fly.pay.inapp.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.ai.fly.pay.R

import tv.athena.util.common.SizeUtils

class MultiTextButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val actionTextTv: TextView
    private val subTextTv: TextView

    private val slideBitmap: Bitmap
    private val animator: ValueAnimator

    // 从R.drawable.pay_ambilight_bg
    private val bitmapSrcRect = Rect()

    private val bitmapDestRect = Rect()

    private val rect = RectF()
    private val path = Path()
    private val paint = Paint()

    // 进度条百分比, [0-1]
    private var slidePercent: Float = 1.0f

    /**
     * Runs on every animator frame; the cast holds because the animator is built with ofFloat.
     */
    private fun updateSlidePercent(animator: ValueAnimator) {
        slidePercent = animator.animatedValue as Float
        invalidate()
    }

    fun drawSlide(canvas: Canvas?) {
        canvas?.save()

        // 计算以slide bitmap为底的,宽度
        val slideBitmapHeight: Float = slideBitmap.height.toFloat()
        val height = getHeight()
        // Scales the bitmap to the view height while keeping its aspect ratio: a 120x60 bitmap in
        // a 40 px tall view gives scale 1.5 and a drawn width of 80.
        val scale = slideBitmapHeight / height
        val slideBitmapWidth = (slideBitmap.width.toFloat() / scale).toInt()

        // 计算绘制的位置
        val totalSlideDistance = (getWidth() + slideBitmapWidth).toFloat()
        // Moves the strip from fully off the left edge to fully off the right edge. With view
        // width 300 and strip width 80, percent 0 gives x = -80 and percent 1 gives -80 + 380 =
        // 300, so the starting value 1.0 keeps the strip out of sight before the first frame.
        val slideX = -slideBitmapWidth + (totalSlideDistance) * slidePercent
        canvas?.translate(slideX, 0.0f)

        // 将slide bitmap绘制到canvas上
        bitmapDestRect.set(0, 0, slideBitmapWidth, getHeight())
        canvas?.drawBitmap(slideBitmap, bitmapSrcRect, bitmapDestRect, paint)
        canvas?.restore()
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.pay_multitext_layout, this, true)
        setBackgroundResource(R.drawable.pay_bg_multi_text)
        orientation = VERTICAL
        gravity = Gravity.CENTER

        // These must be assigned before applyAttributes, which writes into both views.
        actionTextTv = findViewById(R.id.action_text)
        subTextTv = findViewById(R.id.sub_text)

        applyAttributes(attrs)

        slideBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pay_ambilight_bg)
        bitmapSrcRect.set(0, 0, slideBitmap.width, slideBitmap.height)

        animator = ValueAnimator.ofFloat(0.0f, 1.0f)
        animator.duration = 2000L
        animator.repeatCount = ValueAnimator.INFINITE
        animator.addUpdateListener { updateSlidePercent(it) }
    }

    fun applyAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MultiTextButton)
            actionTextTv.text = typedArray.getString(R.styleable.MultiTextButton_actionText)
            subTextTv.text = typedArray.getString(R.styleable.MultiTextButton_subText)
            typedArray.recycle()
        }
    }

    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)
        canvas?.clipPath(path)
        drawSlide(canvas)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.removeAllUpdateListeners()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val width = w
        val height = getHeight()
        rect.set(0.0f, 0.0f, width.toFloat(), height.toFloat())
        path.addRoundRect(rect, SizeUtils.dp2px(4.0f).toFloat(), SizeUtils.dp2px(4.0f).toFloat(), Path.Direction.CW)
    }

    fun setActionText(text: String?) {
        actionTextTv.text = text
    }

    fun setSubText(text: String?) {
        subTextTv.text = text
        if (subTextTv.text.toString().isBlank()) {
            subTextTv.visibility = View.GONE
        } else {
            subTextTv.visibility = View.VISIBLE
        }
    }

    fun startAnim() {
        animator.start()
    }

    fun stopAnim() {
        animator.cancel()
    }
}
