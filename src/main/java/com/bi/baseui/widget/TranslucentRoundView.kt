/*
 * Draws an overlay filled with destColor that has a centered rounded-rectangle hole of a fixed
 * aspect ratio, with lines along the hole's edges. Each size change rebuilds two bitmaps: a
 * full-view fill and an alpha mask of the hole. onDraw paints the fill into an offscreen layer,
 * erases the mask from it with DST_OUT, and then strokes the lines. XML attributes supply the
 * padding, radius, ratio and color at construction.
 */
package com.bi.baseui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.bi.baseui.R
import com.dralavo.commonutil.system.RuntimeContext
import kotlin.math.roundToInt

class TranslucentRoundView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Full-view fill bitmap. It stays null until the first size change and is rebuilt on each one.
     */
    private var destBitmap: Bitmap? = null
    /**
     * Alpha-only mask of the hole. Its size comes from the padded area and srcRatio.
     */
    private var srcBitmap: Bitmap? = null
    var srcRatio = 0.5625f
        set(value) {
            field = value
            // During init the view has no size yet, so this only invalidates. The mask is built
            // later in onSizeChanged.
            if (width > 0 && height > 0) {
                srcBitmap?.recycle()
                srcBitmap = null
                srcBitmap = createSrcBitmap()
            }
            invalidate()
        }
    private val strokeWidth = dipToPx(1.5f).toFloat()
    private val srcRect = RectF()
    private val destRect = RectF()
    /**
     * DST_OUT keeps the destination only where the source is transparent, so the mask's opaque
     * rounded rect becomes a hole.
     */
    private val xFermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    private val paint = Paint()

    /**
     * Unlike srcRatio, changing these does not rebuild the mask. They take effect at the next size
     * change or srcRatio assignment.
     */
    var srcPaddingStart = 0f
    var srcPaddingEnd = 0f
    var srcPaddingTop = 0f
    var srcPaddingBottom = 0f
    var srcRadius = 0f
    var destColor = 0

    init {
        paint.isAntiAlias = true

        val attributeSet = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.TranslucentRoundView,
                0, 0)
        srcPaddingStart = attributeSet.getDimension(R.styleable.TranslucentRoundView_srcPaddingStart, 0f)
        srcPaddingEnd = attributeSet.getDimension(R.styleable.TranslucentRoundView_srcPaddingEnd, 0f)
        srcPaddingTop = attributeSet.getDimension(R.styleable.TranslucentRoundView_srcPaddingTop, 0f)
        srcPaddingBottom = attributeSet.getDimension(R.styleable.TranslucentRoundView_srcPaddingBottom, 0f)
        // The default of 10 is used as raw pixels and is not scaled by density.
        srcRadius = attributeSet.getDimension(R.styleable.TranslucentRoundView_srcRadius, 10f)
        srcRatio = attributeSet.getFloat(R.styleable.TranslucentRoundView_srcRatio, 0.5625f)
        destColor = attributeSet.getColor(R.styleable.TranslucentRoundView_destColor, Color.WHITE)
        attributeSet.recycle()
    }

    fun createDestBitmap(): Bitmap? {
        return if (width > 0 && height > 0) {
            // RGB_565 has no alpha channel, so the fill is fully opaque whatever alpha destColor
            // has.
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            val canvas = Canvas(bitmap)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = destColor }
            destRect.set(0.toFloat(), 0.toFloat(), width.toFloat(), height.toFloat())
            canvas.drawRect(destRect, paint)
            bitmap
        } else {
            null
        }
    }

    fun createSrcBitmap(): Bitmap? {
        return if (width > 0 && height > 0) {
            var srcWidth = width - srcPaddingStart - srcPaddingEnd
            var srcHeight = height - srcPaddingTop - srcPaddingBottom

            // Fit the rounded hole into the padded area while keeping srcRatio
            if (srcRatio > srcWidth / srcHeight) {
                srcHeight = srcWidth / srcRatio
                srcRect.set(0.toFloat(), 0.toFloat(), srcWidth.toFloat(), srcHeight.toFloat())
            } else {
                srcWidth = srcRatio * srcHeight
                srcRect.set(0.toFloat(), 0.toFloat(), srcWidth.toFloat(), srcHeight.toFloat())
            }
            // roundToInt rounds 562.5 up to 563. With no padding, the mask always fits within the
            // view.
            val bitmap = Bitmap.createBitmap(srcWidth.roundToInt(), srcHeight.roundToInt(), Bitmap.Config.ALPHA_8)
            val canvas = Canvas(bitmap)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            canvas.drawRoundRect(srcRect, srcRadius, srcRadius, paint)
            return bitmap
        } else {
            null
        }
    }

    fun dipToPx(dip: Float): Int {
        val scale = RuntimeContext.getContext().resources.displayMetrics.density
        // Adding 0.5 rounds to the nearest pixel. For example, 1.5 dip at density 3 gives 4.5 +
        // 0.5, which is 5.
        return (dip * scale + 0.5f).toInt()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (width <= 0 || height <= 0 || canvas == null) {
            return
        }
        val saveCount = canvas.save()
        // The offscreen layer makes DST_OUT erase only this view's fill, so whatever lies behind
        // the view shows through the hole.
        canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null, Canvas.MATRIX_SAVE_FLAG or Canvas.CLIP_SAVE_FLAG or Canvas.HAS_ALPHA_LAYER_SAVE_FLAG or Canvas.FULL_COLOR_LAYER_SAVE_FLAG or Canvas.CLIP_TO_LAYER_SAVE_FLAG)
        destBitmap?.let { canvas.drawBitmap(it, 0f, 0f, paint) }
        // Cut the centered source shape out of the destination layer
        paint.xfermode = xFermode
        // If the mask is null, left and right fall on the horizontal center and top falls on the
        // vertical center.
        val left = (width - (srcBitmap?.width ?: 0)) / 2f
        val top = (height - (srcBitmap?.height ?: 0)) / 2f
        val right = left + (srcBitmap?.width ?: 0)
        srcBitmap?.let {canvas.drawBitmap(it, left, top, paint)}
        // Clearing the xfermode here is required; otherwise the following lines would also erase
        // pixels instead of drawing them.
        paint.xfermode = null

        paint.color = destColor
        paint.strokeWidth = strokeWidth
        // Each line spans the whole view, along the hole's left, right and top edges.
        canvas.drawLine(left, 0f, left, height.toFloat(), paint)
        canvas.drawLine(right, 0f, right, height.toFloat(), paint)
        canvas.drawLine(0f, top, width.toFloat(), top, paint)
        canvas.drawLine(0f, height.toFloat(), width.toFloat(), height.toFloat(), paint)

        canvas.restoreToCount(saveCount)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)

        when {
            widthMode == View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY -> {
                setMeasuredDimension(widthSize, heightSize)
            }
            widthMeasureSpec == View.MeasureSpec.AT_MOST && heightMeasureSpec == View.MeasureSpec.AT_MOST -> {
                setMeasuredDimension(widthSize, heightSize)
            }
            else -> {
                setMeasuredDimension(widthSize, heightSize)
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The old bitmaps are recycled before replacement so their pixel memory is released.
        srcBitmap?.recycle()
        srcBitmap = null
        srcBitmap = createSrcBitmap()

        destBitmap?.recycle()
        destBitmap = null
        destBitmap = createDestBitmap()
    }
}
