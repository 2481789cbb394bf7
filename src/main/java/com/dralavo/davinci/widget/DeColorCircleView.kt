/*
 * A small view that draws a filled colour circle with an optional ring border. A colour of exactly
 * 0 switches the fill to a circular cut-out of a drawable pattern. Each setter stores its field,
 * copies the fields into the two paints through updatePaints, and invalidates. The pattern bitmap
 * is built on the first draw that needs it, or on a size change once it exists.
 */
package com.dralavo.davinci.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.dralavo.davinci.R

/**
 * 颜色码圆形View
 * 该View用来显示颜色码的所示的圆形
 *
 */
class DeColorCircleView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {
    //画笔
    private val paint: Paint
    //圆圈 边框画笔
    private val strokePaint: Paint

    //圆圈 背景颜色
    private var color = Color.WHITE

    //圆圈 边框颜色
    private var strokeColor = 0

    //圆圈 边框宽度
    private var strokeWidth: Int = 0

    //当前点位置
    var position = 0

    //是否透明(透明的话 显示为异形图片)
    private var isTransparent = false

    //透明背景时候的位图
    private var bmpTransparent: Bitmap? = null

    init {
        this.paint = Paint().apply {
            style = Paint.Style.FILL
            color = color
            isAntiAlias = true
        }
        // The stroke paint, unlike the fill paint, is not antialiased.
        this.strokePaint = Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = strokeWidth.toFloat()
            color = strokeColor
        }
    }

    /**
     * Returns false before layout, while either size is 0, and leaves bmpTransparent as it was.
     */
    fun createTransparentBitmap(): Boolean {
        val width = width
        val height = height
        val bw = width
        val bh = height
        if (bw <= 0 || bh <= 0)
            return false
        val bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val drawable = ContextCompat.getDrawable(context, R.drawable.bitmap_transparent) // 位图 透明图 resid
        // The pattern is stretched to the full view size; `!!` throws if the drawable cannot be
        // loaded.
        drawable!!.setBounds(0, 0, bw, bh)
        drawable.draw(canvas)
        bmpTransparent = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888)
        val canvas2 = Canvas(bmpTransparent!!)
        val paint = Paint()
        paint.color = Color.BLACK
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        // The radius comes from the height, so in a view wider than it is tall the cut-out spans
        // the height only.
        canvas2.drawCircle(bw / 2f, bh / 2f, bh / 2f, paint)
        val rect = Rect(0, 0, bw, bh)
        // SRC_IN keeps the pattern only where the black circle is opaque, which leaves a circular
        // patterned disc.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas2.drawBitmap(bitmap, rect, rect, paint)
        return true
    }

    /**
     * set foreground color
     *
     * @param color color
     */
    fun setColor(color: Int) {
        //判断是否透明
        isTransparent = color == 0
        // Only exactly 0 counts as transparent. For example, 0x00FFFFFF also has alpha 0 but is
        // still drawn with the fill paint.
        this.color = color
        updatePaints()
        invalidate()
    }

    fun setStrokeWidth(strokeWidth: Int) {
        this.strokeWidth = strokeWidth
        updatePaints()
        invalidate()
    }

    fun getStrokeWidth(): Int {
        return strokeWidth
    }

    fun getStrokeColor(): Int {
        return strokeColor
    }

    fun setStrokeColor(strokeColor: Int) {
        this.strokeColor = strokeColor
        updatePaints()
        invalidate()
    }

    fun getColor(): Int {
        return color
    }

    fun updatePaints() {
        paint.color = this.color
        strokePaint.strokeWidth = this.strokeWidth.toFloat()
        strokePaint.color = this.strokeColor
    }

    override fun onDraw(canvas: Canvas) {
        //不是透明
        if (!isTransparent) {
            canvas.drawCircle(width / 2f, height / 2f, height / 2f, paint)
        } else if (bmpTransparent != null || createTransparentBitmap()) {
            canvas.drawBitmap(bmpTransparent!!, 0f, 0f, null)
        }
        //边框大小>0 才绘制
        if (this.strokeWidth > 0) {
            // The radius is taken from the width, unlike the fill, and inset by half the stroke so
            // the ring stays inside the view. Example: width 40 with stroke 4 gives radius 18, and
            // the ring covers 16 to 20.
            canvas.drawCircle(width / 2f, height / 2f,
                    width / 2f - strokeWidth / 2f, strokePaint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        super.onSizeChanged(w, h, oldW, oldH)
        //如果已经存在透明色位图 判断宽高是否和View的宽高一致
        if (bmpTransparent != null) {
            if (bmpTransparent!!.width == w && bmpTransparent!!.height == h)
                return
            //重新生成背景图
            createTransparentBitmap()
        }
    }

}
