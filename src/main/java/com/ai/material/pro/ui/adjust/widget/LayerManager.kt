package com.ai.material.pro.ui.adjust.widget

import android.content.Context
import android.graphics.Canvas
import android.os.Bundle
import android.view.MotionEvent

/**
 *  All specific layers are defined as [BaseLayer]
 *  LayerManager manages each [BaseLayer], all operations on layer or layers will pass through [LayerManager]
 *
 *  1. When we want to customize the layer type, we could derive specific layer from [BaseLayer]
 *  2. Each layer has its own event handler
 *  3. How to draw on layer ? For long lasting layer, we could draw on each layer
 *
 */


class LayerManager(val context: Context, val callback: LayerMangerCallback) {

    /**
     * Kept in z-order: index 0 is the bottom layer, the last index is the top, which is tested
     * first on touch down.
     */
    private val allLayers = ArrayList<BaseLayer>()
    private var currSelectedLayer: BaseLayer? = null
    /**
     * The selection before the latest change; a gesture goes on to the current layer only while
     * both refer to the same layer.
     */
    private var lastSelectedLayer: BaseLayer? = null

    private var isMoveSelectedLayerToTop: Boolean = false

    private var onLayerChangedListener: OnLayerChangedListener? = null

    // world width and height
    private var worldWidth: Int = 0
    private var worldHeight: Int = 0

    fun setOnLayerChangedListener(onLayerChangedListener: OnLayerChangedListener?) {
        this.onLayerChangedListener = onLayerChangedListener
    }

    /**
     * Passing null or a layer not in the list clears the current selection, and the listeners are
     * still notified with the argument as given.
     */
    fun setSelectedLayer(baseLayer: BaseLayer?) {
        allLayers.forEach {
            it?.apply {
                if (baseLayer != null && baseLayer == it) {
                    isSelected = true
                } else {
                    isSelected = false
                }
            }
        }
        // Saved before the reset so listeners receive the old selection as the second argument.
        lastSelectedLayer = currSelectedLayer
        currSelectedLayer = null
        if (baseLayer != null && allLayers.contains(baseLayer)) {
            currSelectedLayer = baseLayer
        }
        // notifies whether or not the layer is null
        notifyCurrSelectLayerChanged(baseLayer, lastSelectedLayer)
    }

    /**
     * Hit-tests from top to bottom, so the topmost layer that accepts the event wins and every
     * other layer is marked unselected.
     */
    private fun dispatchTouchDownEvent(event: MotionEvent, x: Float, y: Float) {
        var curSelected = false
        for (i in allLayers.size - 1 downTo 0)
            if (curSelected) {
                // set all the rest to unselected
                allLayers[i]?.apply {
                    isSelected = false
                }
            } else {
                if (allLayers[i]?.canHandleTouchEvent(event) == true) {
                    allLayers[i]?.apply {
                        isSelected = true
                    }
                    lastSelectedLayer = currSelectedLayer
                    currSelectedLayer = allLayers[i]
                    curSelected = true
                } else {
                    allLayers[i]?.apply {
                        isSelected = false
                    }
                }
            }

        // Notifying first may reorder the list when move-to-top is on; the selected layer only
        // gets the down event after that.
        if (curSelected) {
            notifyCurrSelectLayerChanged(currSelectedLayer, lastSelectedLayer)
            currSelectedLayer?.onTouchEvent(event)
        } else {
            // deselect all the objects
            lastSelectedLayer = currSelectedLayer
            currSelectedLayer = null
            notifyCurrSelectLayerChanged(null, lastSelectedLayer)
        }
    }

    /**
     * Dispatch the touch event to each layer
     *
     * @param event MotionEvent
     * @param x x-coordinate
     * @param y y-coordinate
     */
    fun onTouchEvent(event: MotionEvent, x: Float, y: Float) {
        when {
            event.action == MotionEvent.ACTION_DOWN -> {
                dispatchTouchDownEvent(event, x, y)
                return
            }

            // After a down, a following event reaches the layer only if it was selected at the
            // previous down too, so the first gesture on a newly chosen layer is not forwarded
            // past its down.
            null != lastSelectedLayer && lastSelectedLayer == currSelectedLayer -> {
                currSelectedLayer?.onTouchEvent(event)
            }

            else -> {}
        }

        // Move and up events go to every layer whatever the selection, so layers can end their own
        // drag state.
        if (event.actionMasked == MotionEvent.ACTION_MOVE) {
            notifyTouchMoveEvent(event)
        } else if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_POINTER_UP) {
            notifyTouchUpEvent(event)
        }
    }

    fun onSizeChanged(width: Int, height: Int) {
        worldWidth = width
        worldHeight = height
    }

    /**
     * Try to remove the layer with index position
     *
     * @param idx the target layer position
     */
    fun removeLayer(idx: Int) {
        // Out-of-range indexes are ignored rather than throwing.
        if (idx in 0..<allLayers.size) {
            allLayers[idx]?.apply {
                removeLayer(this)
            }
        }
    }

    /**
     * Do nothing if the target layer is not added yet
     *
     * @param layer the target removed layer
     */
    fun removeLayer(layer: BaseLayer) {
        // The selection is cleared only when the removed layer was the current one; removing any
        // other layer sends no notification.
        allLayers.remove(layer)
        if (currSelectedLayer == layer) {
            lastSelectedLayer = currSelectedLayer
            currSelectedLayer = null
            notifyCurrSelectLayerChanged(null, lastSelectedLayer)
        }
    }

    /**
     * Append the layer
     *
     * @param layer the target adding layer
     */
    fun addLayer(layer: BaseLayer) {
        layer.onLayerChangedListener = onLayerChangedListener
        allLayers.add(layer)
        // The result is discarded, so this call has no effect.
        allLayers.indexOf(layer)
    }

    /**
     * Prepare to draw on the canvas, draws selected layers only
     *
     * @param canvas  Canvas instance to draw
     */
    fun draw(canvas: Canvas) {
        // Only layers flagged selected are painted; unselected layers draw nothing here.
        allLayers.forEach {
            it?.apply {
                if (this.isSelected) {
                    draw(canvas)
                }
            }
        }
    }

    /**
     * Every layer writes into the same Bundle, so their keys must not collide.
     */
    fun onSaveInstanceStateSerializable(outState: Bundle?) {
        if (outState == null) return
        allLayers.forEach {
            it?.onSaveInstanceState(outState)
        }
    }

    fun onRestoreInstanceStateSerializable(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) return
        allLayers.forEach {
            it?.onRestoreInstanceState(savedInstanceState)
        }
    }

    /**
     * Reads the flags, not currSelectedLayer, and returns the lowest-index match if more than one
     * layer is flagged.
     */
    fun getSelectedLayer(): BaseLayer? {
        val selectedLayer = allLayers.firstOrNull {
            it?.isSelected == true
        }
        return selectedLayer
    }

    private fun notifyCurrSelectLayerChanged(
        selectedLayer: BaseLayer?,
        lastSelectedLayer: BaseLayer?
    ) {
        // Moving the layer to the end puts it on top for drawing and for the next hit test.
        if (isMoveSelectedLayerToTop) {
            selectedLayer?.apply {
                allLayers.remove(this)
                allLayers.add(this)
            }
        }

        allLayers.forEach {
            it?.notifyCurrSelectLayer(selectedLayer)
        }

        callback.onLayerSelected(selectedLayer, lastSelectedLayer)

        onLayerChangedListener?.onLayerSelected(selectedLayer)
    }

    private fun notifyTouchMoveEvent(event: MotionEvent) {
        allLayers.forEach {
            it?.handleViewTouchMoveEvent(event)
        }
    }

    /**
     * Forward the up event on the view to every layer
     * @param event on touch up event
     */
    private fun notifyTouchUpEvent(event: MotionEvent) {
        allLayers.forEach {
            it?.handleViewTouchUpEvent(event)
        }
    }

    fun setIsMoveSelectedLayerToTop(control: Boolean) {
        this.isMoveSelectedLayerToTop = control
    }

}
