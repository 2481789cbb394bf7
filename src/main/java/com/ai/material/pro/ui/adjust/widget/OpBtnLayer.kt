package com.ai.material.pro.ui.adjust.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.ai.material.proeditor.R

/**
 * A layer with a dashed frame and operation buttons on its corners. The buttons are the bits of
 * [supportOp]: 1 delete (top left), 4 clone or 32 replace (top right), 64 edit (bottom left),
 * 16 scale and rotate (bottom right). Other bits have no button.
 */
abstract class OpBtnLayer(context: Context) : BaseLayer(context) {

    private val opBtnSize = 30 * dp
    private val btnRect = RectF()

    private val deleteIcon = ContextCompat.getDrawable(context, R.drawable.de_ic_del_layer)
    private val cloneIcon = ContextCompat.getDrawable(context, R.drawable.de_ic_copy_layer)
    private val replaceIcon = ContextCompat.getDrawable(context, R.drawable.de_ic_h_flip_layer)
    private val editIcon = ContextCompat.getDrawable(context, R.drawable.de_ic_pen)
    private val zoomIcon = ContextCompat.getDrawable(context, R.drawable.de_ic_zoom_layer)

    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 1 * dp
        pathEffect = DashPathEffect(floatArrayOf(3 * dp, 3 * dp), 0f)
    }

    /** The buttons this layer shows, as bits. */
    abstract fun supportOp(): Int

    abstract fun onOpBtnClick(opBtn: Int)

    /** The layer's frame in view coordinates, unrotated. */
    abstract fun getRect(): RectF

    fun getOpBtnSize(): Float = opBtnSize

    fun dispatchOpBtnClickEvent(opBtn: Int) {
        onOpBtnClick(opBtn)
    }

    /** The button at ([touchX], [touchY]) in the layer's unrotated frame, or 0. */
    fun getTouchOpBtn(touchX: Float, touchY: Float): Int {
        val rect = getRect()
        for (btn in buttons()) {
            val corner = corner(btn, rect) ?: continue
            setBtnRect(corner.first, corner.second)
            if (btnRect.contains(touchX, touchY)) return btn
        }
        return 0
    }

    fun drawOpBtn(canvas: Canvas, rect: RectF) {
        canvas.drawRect(rect, framePaint)
        for (btn in buttons()) {
            val corner = corner(btn, rect) ?: continue
            val icon = icon(btn) ?: continue
            setBtnRect(corner.first, corner.second)
            icon.setBounds(btnRect.left.toInt(), btnRect.top.toInt(), btnRect.right.toInt(), btnRect.bottom.toInt())
            icon.draw(canvas)
        }
    }

    private fun buttons(): List<Int> {
        val ops = supportOp()
        return listOf(1, 4, 32, 64, 16).filter { ops and it != 0 }
    }

    private fun corner(btn: Int, rect: RectF): Pair<Float, Float>? = when (btn) {
        1 -> Pair(rect.left, rect.top)
        4, 32 -> Pair(rect.right, rect.top)
        64 -> Pair(rect.left, rect.bottom)
        16 -> Pair(rect.right, rect.bottom)
        else -> null
    }

    private fun icon(btn: Int): Drawable? = when (btn) {
        1 -> deleteIcon
        4 -> cloneIcon
        32 -> replaceIcon
        64 -> editIcon
        16 -> zoomIcon
        else -> null
    }

    private fun setBtnRect(centerX: Float, centerY: Float) {
        val half = opBtnSize / 2
        btnRect.set(centerX - half, centerY - half, centerX + half, centerY + half)
    }
}
