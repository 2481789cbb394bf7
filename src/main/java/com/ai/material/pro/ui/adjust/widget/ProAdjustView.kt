package com.ai.material.pro.ui.adjust.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * The layer over the pro editor's preview where effects are moved, scaled and rotated: it draws the
 * selected layer inside the video's rect ([setEditRect]) and hands touches to its [LayerManager].
 */
class ProAdjustView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle), LayerMangerCallback {

    private val layerManager = LayerManager(context, this)
    private val editRect = Rect()

    var onLayerChangedListener: OnLayerChangedListener? = null
        set(value) {
            field = value
            layerManager.setOnLayerChangedListener(value)
        }

    var selectedLayer: BaseLayer?
        get() = layerManager.getSelectedLayer()
        set(value) {
            layerManager.setSelectedLayer(value)
            invalidate()
        }

    fun setEditRect(rect: Rect) {
        editRect.set(rect)
        invalidate()
    }

    fun addLayer(layer: BaseLayer) {
        layerManager.addLayer(layer)
        invalidate()
    }

    fun removeLayer(layer: BaseLayer) {
        layerManager.removeLayer(layer)
        invalidate()
    }

    fun setIsMoveSelectedLayerToTop(moveToTop: Boolean) {
        layerManager.setIsMoveSelectedLayerToTop(moveToTop)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        layerManager.onSizeChanged(w, h)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = canvas.save()
        // Layers are drawn inside the video only, once the video's rect is known.
        if (!editRect.isEmpty) canvas.clipRect(editRect)
        layerManager.draw(canvas)
        canvas.restoreToCount(count)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        layerManager.onTouchEvent(event, event.x, event.y)
        invalidate()
        return true
    }

    override fun onLayerSelected(selectedLayer: BaseLayer?, lastSelectedLayer: BaseLayer?) {
        invalidate()
    }
}
