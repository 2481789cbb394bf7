/*
 * ImageView that fills an oval (a circle in a square view) with its drawable through a
 * BitmapShader, optionally with a stroked ring. XML attributes are read once, and they configure
 * the two paints. Each setImage* call runs a full updateShader, which turns the drawable into a
 * bitmap and shader. onLayout runs updateShader(true), which only refreshes circleRectF and
 * outerCircleRectF unless no bitmap exists yet. onDraw uses the shader path when bitmap and
 * bitmapShader are both set, and otherwise draws the drawable the way ImageView does.
 */
package com.bi.baseui.imageview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.widget.ImageView
import com.bi.baseui.R

class XuanCircleImageView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ImageView(context, attrs, defStyleAttr) {
    // 是否启动外圈
    private var withOuterCircle = false

    //外圈Paint
    private val outerCirclePaint: Paint = Paint()

    //圆图的RectF
    private var circleRectF = RectF(0f, 0f, 0f, 0f)

    //外圈的RectF
    private var outerCircleRectF = RectF(0f, 0f, 0f, 0f)

    // 外圈边缘的颜色
    private var outerCircleColor = Color.parseColor("#ffffffff")

    // 外圈的宽度
    private var outCircleWidth = 2

    // Bitmap form of the current drawable; it is cleared on each full updateShader and stays null
    // until the view has a size.
    private var bitmap: Bitmap? = null

    // Fill paint whose shader becomes bitmapShader; onDraw uses it only while bitmapShader is
    // non-null.
    private val paint = Paint()

    private var bitmapShader: BitmapShader? = null

    // Reused on every draw: reset, then rebuilt from circleRectF and the bitmap size.
    private var bitmapMatrix = Matrix()

    // 是否把外圈覆盖到图片上去
    private var outerCircleOverlayInner = false

    init {
        initAttributes(context, attrs)
    }

    // A BitmapDrawable gives back its own bitmap. Other drawables are rendered into a new
    // ARGB_8888 bitmap at their intrinsic size, or at the view size when that is not positive
    // (e.g. -1). The result is null when neither size is positive.
    fun drawableToBitmap(drawable: Drawable?): Bitmap? {
        if (null == drawable) {
            return null
        }
        return if (drawable is BitmapDrawable) {
            drawable.bitmap
        } else {
            val width: Int
            val height: Int
            when {
                drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0 -> {
                    width = drawable.intrinsicWidth
                    height = drawable.intrinsicHeight
                }
                this.getWidth() > 0 && this.getHeight() > 0 -> {
                    width = this.getWidth()
                    height = this.getHeight()
                }
                else -> {
                    return null
                }
            }
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // Sets the drawable's own bounds to the bitmap size so it fills the whole bitmap.
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            bitmap
        }
    }

    // The default ring width is 2 dp rounded to pixels: at density 3.0, 3 × 2 + 0.5 = 6.5, giving
    // 6 px. The ring paint's stroke width is set only here, so onDraw's offset by outCircleWidth
    // matches it.
    fun initAttributes(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.XuanCircleImageView,
        )
        // 选择启动外圈
        withOuterCircle = typedArray.getBoolean(
            R.styleable.XuanCircleImageView_with_outer_circle,
            false,
        )
        // 设置外圈颜色
        outerCircleColor = typedArray.getColor(
            R.styleable.XuanCircleImageView_outer_circle_color,
            this.outerCircleColor,
        )
        // 设置外圈宽度
        outCircleWidth = typedArray.getDimensionPixelSize(
            R.styleable.XuanCircleImageView_outer_circle_width,
            (context.resources.displayMetrics.density * outCircleWidth + 0.5f).toInt(),
        )
        // 选择将外圈覆盖在图片上
        outerCircleOverlayInner = typedArray.getBoolean(
            R.styleable.XuanCircleImageView_outer_circle_overlay_inner,
            false,
        )
        typedArray.recycle()

        paint.also {
            it.isAntiAlias = true
            it.style = Paint.Style.FILL
        }

        outerCirclePaint.also {
            it.isAntiAlias = true
            it.color = outerCircleColor
            it.strokeWidth = outCircleWidth.toFloat()
            it.style = Paint.Style.STROKE
        }
    }


    // With isOnlyCircle false, the old bitmap and shader are dropped and rebuilt. With true, only
    // the rects are refreshed and an existing bitmap is kept. Before layout the width is 0, so the
    // method returns early; the first onLayout then finds bitmap null and builds it.
    fun updateShader(isOnlyCircle: Boolean = false) {
        if (!isOnlyCircle) {
            bitmap = null
            bitmapShader = null
        }
        if (this.getWidth() <= 0 || this.getHeight() <= 0) {
            return
        }
        // 更新圆图RectF
        circleRectF.also {
            it.setEmpty()
            it.left = paddingStart.toFloat()
            it.top = paddingTop.toFloat()
            it.right = (this.getWidth() - paddingEnd).toFloat()
            it.bottom = (this.getHeight() - paddingBottom).toFloat()
        }
        // 更新外圈RectF
        if (withOuterCircle) {
            // The stroke is centred on this oval, so it is inset by half the width. With a 100 px
            // view, no padding and a 6 px stroke, the oval spans 3..97 and the ring covers 0..100.
            outerCircleRectF.also {
                it.setEmpty()
                it.left = paddingStart.toFloat()
                it.top = paddingTop.toFloat()
                it.right = (this.getWidth() - paddingEnd).toFloat()
                it.bottom = (this.getHeight() - paddingBottom).toFloat()

                it.left += outerCirclePaint.strokeWidth / 2
                it.top += outerCirclePaint.strokeWidth / 2
                it.right -= outerCirclePaint.strokeWidth / 2
                it.bottom -= outerCirclePaint.strokeWidth / 2
            }
            // Without overlay, the image oval shrinks by the full stroke, e.g. to 6..94, so it
            // sits inside the ring. With overlay it stays at 0..100 and the ring covers its edge.
            if (!outerCircleOverlayInner) {
                // 如果不将外边覆盖到图片上去，那么就往内部收一下
                circleRectF.also {
                    it.left += outerCirclePaint.strokeWidth
                    it.right -= outerCirclePaint.strokeWidth
                    it.top += outerCirclePaint.strokeWidth
                    it.bottom -= outerCirclePaint.strokeWidth
                }
            }
        }
        // On a layout pass the existing shader is kept; onDraw rescales it to the new circleRectF.
        if (isOnlyCircle && bitmap != null && bitmapShader != null) {
            return
        }
        // 更新Shader
        if (null != this.getDrawable() &&
            this.getWidth() > 0 &&
            this.getHeight() > 0
        ) {
            // If no bitmap can be made, a full rebuild leaves bitmapShader null and onDraw uses
            // the plain drawable path.
            bitmap = drawableToBitmap(this.getDrawable())
            bitmap?.let {
                bitmapShader = BitmapShader(it, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                paint.shader = bitmapShader
            }
        }
    }

    /**
     * 控制外圈显示与否
     */
    fun enableOuterCircle(withOuterCircle: Boolean) {
        // The image oval's inset depends on this flag, so the rects are recomputed before
        // redrawing.
        this.withOuterCircle = withOuterCircle
        updateShader()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val drawable = this.getDrawable()
        if (drawable != null) {
            // Only exactly zero is skipped; a drawable reporting -1 still gets drawn.
            if (drawable.intrinsicWidth != 0 && drawable.intrinsicHeight != 0) {
                val matrix: Matrix? = this.getImageMatrix()
                if (matrix == null &&
                    this.getPaddingTop() == 0 &&
                    this.getPaddingLeft() == 0
                ) {
                    drawable.draw(canvas)
                } else {
                    val saveCount: Int = canvas.getSaveCount()
                    canvas.save()
                    // Clips to the padding box the same way ImageView does when cropToPadding is
                    // set.
                    if (this.getCropToPadding()) {
                        val scrollX = this.getScrollX()
                        val scrollY = this.getScrollY()
                        canvas.clipRect(
                            scrollX + this.getPaddingLeft(),
                            scrollY + this.getPaddingTop(),
                            scrollX + this.getRight() - this.getLeft() - this.getPaddingRight(),
                            scrollY + this.getBottom() - this.getTop() - this.getPaddingBottom(),
                        )
                    }

                    // This path ignores the image matrix and scaleType and stretches the bitmap to
                    // circleRectF on each axis separately. A 200×100 bitmap in an 88×88 oval gives
                    // scaleX 0.44 and scaleY 0.88.
                    if (null != bitmap && bitmapShader != null) {
                        // 需要裁剪，只绘制BitmapShader
                        bitmapMatrix.reset()
                        // left/top is circleRectF's top-left corner: the padding, plus the ring
                        // width when the ring is not overlaid, matching the inset made in
                        // updateShader.
                        var left = paddingStart
                        var top = paddingTop
                        if (withOuterCircle && outerCircleOverlayInner.not()) {
                            left += outCircleWidth
                            top += outCircleWidth
                        }
                        val scaleX = circleRectF.width() / (bitmap?.width?.toFloat() ?: circleRectF.width())
                        val scaleY = circleRectF.height() / (bitmap?.height?.toFloat() ?: circleRectF.height())
                        // Translate, then scale about the same point: bitmap pixel (0,0) lands on
                        // the oval's corner and (width,height) on the opposite corner.
                        bitmapMatrix.postTranslate(left.toFloat(), top.toFloat())
                        bitmapMatrix.postScale(scaleX, scaleY, left.toFloat(), top.toFloat())

                        bitmapShader?.setLocalMatrix(bitmapMatrix)
                        canvas.drawOval(circleRectF, paint)
                        if (withOuterCircle) {
                            // The ring is drawn after the image so it sits on top.
                            canvas.drawOval(outerCircleRectF, outerCirclePaint)
                        }
                    } else {
                        // Fallback as in ImageView: shift by padding, apply the image matrix, then
                        // draw the drawable.
                        canvas.translate(
                            this.getPaddingLeft().toFloat(),
                            this.getPaddingTop().toFloat(),
                        )
                        if (matrix != null) {
                            canvas.concat(matrix)
                        }

                        drawable.draw(canvas)
                    }
                    // Undoes the clip, translate and matrix so later drawing is unaffected.
                    canvas.restoreToCount(saveCount)
                }
            }
        }
    }

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
    ) {
        super.onLayout(changed, left, top, right, bottom)
        // Size or padding may have changed, so the rects are recomputed each pass; the bitmap is
        // built only if missing.
        updateShader(true)
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        // Full rebuild, so a bitmap from the previous drawable is never drawn for the new one.
        updateShader()
    }

    override fun setImageResource(resId: Int) {
        super.setImageResource(resId)
        updateShader()
    }

    override fun setImageURI(uri: Uri?) {
        super.setImageURI(uri)
        updateShader()
    }
}
