package com.dralavo.davinci.editor.layers

import android.content.Context
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import com.dralavo.davinci.R

/**
 * The bottom layer while there is no background: the checkerboard that shows the canvas is
 * transparent. An export without background has exportWidth by exportHeight and leaves it out.
 */
class TransparentBgLayer(
    context: Context,
    private var displayWidth: Int,
    private var displayHeight: Int,
    val exportWidth: Int,
    val exportHeight: Int
) : BaseLayer2(context) {

    private val paint = Paint().apply {
        (ContextCompat.getDrawable(context, R.drawable.bitmap_transparent) as? BitmapDrawable)?.bitmap?.let {
            shader = BitmapShader(it, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        }
    }

    fun setViewSize(width: Int, height: Int) {
        displayWidth = width
        displayHeight = height
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, displayWidth.toFloat(), displayHeight.toFloat(), paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = false

    override fun onTouchMove(event: MotionEvent, oldX: Float, oldY: Float) {}
}
