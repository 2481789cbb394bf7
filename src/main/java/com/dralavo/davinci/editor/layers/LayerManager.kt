/*
 * Keeps the editor's layer stack, routes touches to it, draws it, and keeps undo and redo stacks
 * of inserts and deletes. Three fixed slots hold the transparent background, the image background
 * and the mask; user layers sit in a separate list, and updateDrawList merges both into
 * drawLayers, which drawing, hit testing, selection and state saving all walk. Methods that change
 * a slot or the list call updateDrawList, either directly or through addLayer, removeLayer or the
 * bg and mask setters. Layers report copy, delete and text edits through the shared listener, and
 * results go out through LayerCallback.
 */
package com.dralavo.davinci.editor.layers

import android.content.Context
import android.graphics.Canvas
import android.graphics.Point
import android.os.Bundle
import android.view.MotionEvent
import callbacks.LayerCallback
import callbacks.LayerListener
import com.dralavo.davinci.editor.layers.LayerOpRecord.Companion.OP_DELETE
import com.dralavo.davinci.editor.layers.LayerOpRecord.Companion.OP_INSERT
import com.dralavo.davinci.util.AnalyticsDelegate
import com.dralavo.davinci.util.dpToPx

class LayerManager(private val context: Context,
                   private val callback: LayerCallback) {

    /**
     * The current selection; previousLayer holds what was selected before the last change, and
     * onTouchEvent compares the two.
     */
    private var selectedLayer: BaseLayer2? = null
    private var previousLayer: BaseLayer2? = null


    private var canvasWidth: Int = 0
    private var canvasHeight: Int = 0

    // Layers
    /**
     * 0 bg
     * 1 image
     * 2 mask
     */
    private val fixedLayers = arrayListOf<BaseLayer2?>(null, null, null)
    /**
     * User layers in draw order, bottom first; the last entry is drawn on top of the other user
     * layers but still under the mask.
     */
    private val layers = ArrayList<BaseLayer2>(10)
    private val drawLayers = ArrayList<BaseLayer2?>()

    /**
     * Undo stack; redoOpList is the redo stack. Both have their newest record at the end.
     */
    private val operateList = ArrayList<LayerOpRecord>()
    private val redoOpList = ArrayList<LayerOpRecord>()

    private val offsetPoint = Point()

    /**
     * Shared by every layer added here. A copy is added, selected (which moves it to the top) and
     * recorded as an insert, so one undo removes it.
     */
    private val listener = object : LayerListener {
        override fun onLayerCopy(layer: BaseLayer2) {
            val copiedLayer = layer.copy()
            addLayer(copiedLayer)
            selectLayer(copiedLayer)
            pushOperation(copiedLayer, OP_INSERT)
            updateDrawList()
        }

        override fun onLayerDelete(layer: BaseLayer2) {
            deleteLayer(layer)
        }

        override fun onEditText(textLayer: TextLayer) {
            callback.onEditText(textLayer)
        }
    }

    fun setCanvasSize(width: Int, height: Int) {
        canvasWidth = width
        canvasHeight = height

        // Resets the cascade point used by getOffset to the canvas centre, e.g. (540, 960) for a
        // 1080x1920 canvas.
        offsetPoint.set(width / 2, height / 2)

        // bg layer
        val transparentBgLayer = fixedLayers[0]
        if (transparentBgLayer is TransparentBgLayer) {
            transparentBgLayer.setViewSize(width, height)
        }

        val imageBgLayer = fixedLayers[1]
        if (imageBgLayer is ImageBgLayer) {
            imageBgLayer.setViewSize(width, height)
        }

        val maskLayer = fixedLayers[2]
        if (maskLayer is ImageMaskLayer) {
            maskLayer.setViewSize(width, height)
        }
    }

    fun onTouchEvent(motionEvent: MotionEvent, ox: Float, oy: Float) {

        if (motionEvent.action == MotionEvent.ACTION_DOWN) {
            // A down event checks action rather than actionMasked, picks the layer under the
            // finger and ends the handling of that event.
            selectLayerAtTouch(motionEvent, ox, oy);
            return;
        }

        // Moves go to the selected layer only if the last selection change left it as it was, i.e.
        // the touched layer was already selected before this gesture began.
        if (null != previousLayer && previousLayer == selectedLayer) {
            selectedLayer?.onTouchMove(motionEvent, ox, oy);
        }

        if (motionEvent.actionMasked == MotionEvent.ACTION_MOVE) { // ACTION_MOVE
            dispatchMove(motionEvent)

        } else if (motionEvent.actionMasked == MotionEvent.ACTION_UP) {
            dispatchUp(motionEvent);

        } else if (motionEvent.actionMasked == MotionEvent.ACTION_POINTER_UP) {
            dispatchUp(motionEvent)
        }

    }

    /**
     * Mirrors undo: a bg record and a mask record that sit next to each other on top of the stack
     * are redone as one step. Example: redo stack [mask DEL, bg DEL] pops bg, sees mask below,
     * pops it too; both records move back to operateList, and removeLayer clears both fixed slots.
     */
    fun redo() {
        if (redoOpList.size > 0) {

            var undoOp = redoOpList.removeAt(redoOpList.size - 1)
            var dimmable: BaseLayer2? = null

            var image = undoOp.baseLayer
            operateList.add(undoOp)

            if (image is ImageMaskLayer) {
                if (redoOpList.size > 0) {
                    if (redoOpList[redoOpList.size - 1].baseLayer is ImageBgLayer) {
                        undoOp = redoOpList.removeAt(redoOpList.size - 1)
                        operateList.add(undoOp)

                        dimmable = image
                        image = undoOp.baseLayer
                    }
                }

            } else if (image is ImageBgLayer) {
                if (redoOpList.size > 0) {
                    if (redoOpList[redoOpList.size - 1].baseLayer is ImageMaskLayer) {
                        undoOp = redoOpList.removeAt(redoOpList.size - 1)
                        operateList.add(undoOp)

                        dimmable = undoOp.baseLayer
                    }
                }
            }

            // For an insert only image is re-added; a paired mask is not handled in this branch.
            when (undoOp.operate) {
                OP_INSERT -> {
                    addLayer(image)
                }
                OP_DELETE -> {
                    removeLayer(image)
                    if (null != dimmable) {
                        removeLayer(dimmable)
                    }
                }
            }

            // After a redo, the top user layer becomes selected when there is one.
            if (layers.size > 0) {
                selectLayer(layers[layers.size - 1])
            }
            updateDrawList()
            callback.redraw()
            callback.onLayerRedoChanged(image, redoOpList.size > 0)
            callback.onLayerUndoChanged(true)
        }
    }

    /**
     * The delete is recorded after removal, so the record holds the layer and undo can add it
     * back.
     */
    fun deleteLayer(layer: BaseLayer2) {
        removeLayer(layer);
        pushOperation(layer, OP_DELETE);
        callback.redraw();
    }

    fun setBgLayer(layer: ImageBgLayer?) {
        applyBgLayer(layer, false)
    }

    /**
     * The transparent background is enabled only while both the image background slot and the mask
     * slot are empty.
     */
    fun applyBgLayer(layer: ImageBgLayer?, isPush: Boolean) {
        var newLayer = layer

        newLayer?.listener = listener
        fixedLayers[1] = newLayer
        fixedLayers[0]?.isEnabled = fixedLayers[1] == null && fixedLayers[2] == null
        updateDrawList()
    }

    fun setMaskLayer(layer: ImageMaskLayer?) {
        applyMaskLayer(layer, false)
    }

    fun applyMaskLayer(mask: ImageMaskLayer?, isPush: Boolean) {
        var newMark = mask

        newMark?.listener = listener
        fixedLayers[2] = newMark
        fixedLayers[0]?.isEnabled = fixedLayers[1] == null && fixedLayers[2] == null
        updateDrawList()
    }

    fun selectLayer(layer: BaseLayer2?) {

        // Sets every drawn layer's flag so that at most the given layer is marked selected.
        for (l in drawLayers) {
            if (null != l && layer == l) {
                l.isSelected = true
            } else {
                if (null != l) {
                    l.isSelected = false
                }
            }
        }

        previousLayer = selectedLayer
        selectedLayer = null

        // A layer that is not in drawLayers clears the selection, although notifySelection below
        // still passes the given layer on.
        if (null != layer && drawLayers.contains(layer)) {
            selectedLayer = layer
        }

        moveSelectedToTop()
        notifySelection(layer, previousLayer)
    }

    fun setBgTransparentEnabled(enabled: Boolean) {
        fixedLayers[0]?.isEnabled = enabled
    }

    fun countTextLayers(): Int {
        var count = 0
        for (l in layers) {
            if (l is TextLayer) {
                ++count
            }
        }
        return count
    }

    /**
     * Pops the newest record onto the redo stack. A mask record with a bg record right under it,
     * or the reverse, is taken as a pair: image becomes the bg layer and dimmable the mask.
     * Example: pushBgAndMaskToUndo leaves [bg DEL, mask DEL]; undo pops mask, then bg, re-adds bg
     * and sets mask back.
     */
    fun undo() {
        if (operateList.size > 0) {
            var redoOp = operateList.removeAt(operateList.size - 1)
            var dimmable: BaseLayer2? = null

            var image = redoOp.baseLayer
            redoOpList.add(redoOp)

            if (image is ImageMaskLayer) {
                if (operateList.size > 0) {
                    if (operateList[operateList.size - 1].baseLayer is ImageBgLayer) {
                        redoOp = operateList.removeAt(operateList.size - 1)
                        redoOpList.add(redoOp)

                        dimmable = image
                        image = redoOp.baseLayer
                    }
                }

            } else if (image is ImageBgLayer) {
                if (operateList.size > 0) {
                    if (operateList[operateList.size - 1].baseLayer is ImageMaskLayer) {
                        redoOp = operateList.removeAt(operateList.size - 1)
                        redoOpList.add(redoOp)

                        dimmable = redoOp.baseLayer
                    }
                }
            }

            when (redoOp.operate) {
                OP_INSERT -> {
                    removeLayer(image)
                }
                OP_DELETE -> {
                    // The if guards only the let, so any current mask is removed first, and
                    // removeLayer then clears both the bg and mask slots before the old bg is
                    // added back.
                    if (image is ImageBgLayer || image is ImageMaskLayer) getMaskLayer()?.let {
                        removeLayer(it)
                    }
                    addLayer(image)
                    if (null != dimmable) {
                        setMaskLayer(dimmable as ImageMaskLayer)
                    }
                }
            }

            if (layers.size > 0) {
                selectLayer(layers[layers.size - 1])
            }
            callback.redraw()
            callback.onLayerRedoChanged(image, true)
            callback.onLayerUndoChanged(operateList.size > 0)
        }
    }

    fun removeLayer(layer: BaseLayer2) {
        // The bg and mask slots are cleared together, whichever of the two is passed.
        if (layer is ImageBgLayer || layer is ImageMaskLayer) {
            setBgLayer(null as ImageBgLayer?)
            setMaskLayer(null as ImageMaskLayer?)
        } else {
            layers.remove(layer)
        }

        notifyLayerDeleted(layer)
        updateDrawList()

        // Removing the selected layer clears the selection and tells listeners that it changed.
        if (selectedLayer == layer) {
            previousLayer = selectedLayer
            selectedLayer = null
            notifySelection(selectedLayer, previousLayer)
        }
    }

    fun addLayer(layer: BaseLayer2) {
        layer.listener = listener
        // Fixed layer types replace whatever holds their slot; a user layer already in the list is
        // not added twice.
        if (layer is TransparentBgLayer) {
            fixedLayers[0] = layer
        } else if (layer is ImageBgLayer) {
            this.fixedLayers[1] = layer
        } else if (layer is ImageMaskLayer) {
            this.fixedLayers[2] = layer
        } else if (!layers.contains(layer)) {
            layers.add(layer)
        }
        updateDrawList()
    }

    fun addLayerAt(
        layer: BaseLayer2,
        x: Int,
        y: Int
    ) {
        layer.offsetX = x.toFloat()
        layer.offsetY = y.toFloat()
        addLayer(layer)
    }

    fun pushOperation(baseLayer: BaseLayer2, operate: Int) {
        try {
            // The transparent background is never recorded. Any new record empties the redo stack.
            if (baseLayer is TransparentBgLayer) {
                return
            }

            operateList.add(LayerOpRecord(baseLayer, operate))
            redoOpList.clear()
            callback.onLayerUndoChanged(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun addTagLayer(
        segmentLayer: SegmentLayer?,
        tag: String
    ) {
        if (null == segmentLayer) return

        segmentLayer.listener = listener

        var exists = false
        // Any segment layer that already has this tag gets the new bitmap instead of a new layer
        // being added; only a segmentLayer that is added to the list is recorded as an insert.
        for (l in layers) {
            if (l is SegmentLayer && l.segmentId == tag) {
                l.bitmap = segmentLayer.bitmap
                exists = true
            }
        }

        if (!exists) {
            segmentLayer.segmentId = tag
            layers.add(segmentLayer)
            pushOperation(segmentLayer, OP_INSERT);
        }

        updateDrawList()
    }

    /**
     * Records bg before mask so that the mask ends on top, which is the order undo expects when it
     * pairs them. Only records are pushed; no layer is removed here.
     */
    fun pushBgAndMaskToUndo() {

        getImageBgLayer()?.let {
            pushOperation(it, OP_DELETE)
        }

        getMaskLayer()?.let {
            pushOperation(it, OP_DELETE)
        }
    }

    private fun selectLayerAtTouch(
        motionEvent: MotionEvent,
        ox: Float,
        oy: Float
    ) {
        var hasSelect = false;
        var selectIdx: Int? = null;
        val size = drawLayers.size
        // Walks from the topmost drawn layer down. A layer that accepts the event and whose
        // hitTest returns false is taken at once, and every layer below it is deselected. The
        // topmost layer that accepts but whose hitTest returns true is kept in selectIdx as a
        // fallback, which a direct pick clears.
        for (i in size - 1 downTo 0) {
            if (hasSelect) {
                drawLayers[i]?.isSelected = false

            } else {
                val l = drawLayers[i]
                if (null == l) {
                    continue
                }

                if (l.onTouchEvent(motionEvent)) {

                    if (!l.hitTest(motionEvent.x, motionEvent.y)) {
                        hasSelect = true
                        l.isSelected = true
                        previousLayer = selectedLayer
                        selectedLayer = drawLayers[i]
                        selectIdx = null
                    } else {
                        if (null == selectIdx) {
                            selectIdx = i;
                        }
                        l.isSelected = false
                    }

                } else {
                    l.isSelected = false
                }
            }
        }

        if (null != selectIdx) {
            val idxVa = selectIdx;
            drawLayers[idxVa]?.isSelected = true
            previousLayer = selectedLayer;
            selectedLayer = drawLayers[idxVa];
            hasSelect = true

        }

        // The chosen layer is raised, listeners are told, and the same down event is passed to its
        // onTouchMove so the drag starts at once.
        if (hasSelect) {
            moveSelectedToTop()
            notifySelection(selectedLayer, previousLayer)
            selectedLayer?.onTouchMove(motionEvent, ox, oy)
        } else {
            previousLayer = selectedLayer
            selectedLayer = null
            moveSelectedToTop()
            notifySelection(null, previousLayer)
        }
    }

    fun drawLayers(canvas: Canvas) {
        for (l in drawLayers) {
            if (null != l && l.isEnabled) {
                l.drawIfVisible(canvas)
            }
        }
    }

    fun getCallbackValue(): LayerCallback {
        return callback
    }

    fun getImageBgLayer(): ImageBgLayer? {
        return this.fixedLayers[1] as ImageBgLayer?
    }

    fun getMaskLayer(): ImageMaskLayer? {
        return this.fixedLayers[2] as ImageMaskLayer?
    }

    /**
     * Moves the shared point by 5 dp on both axes and returns that same object, so callers see the
     * moved value. Example at 1080x1920 with 5 dp = 15 px: from (540, 960) it steps to (555, 975);
     * once x > 864 or y > 1536 it resets to (216, 384).
     */
    fun getOffset(): Point {
        val lp = offsetPoint
        val lx = dpToPx(context, 5.0f).toInt()
        offsetPoint.offset(lx, lx)
        if (offsetPoint.x > (canvasWidth.toDouble() * .8) || offsetPoint.y > (canvasHeight.toDouble() * .8)) {
            offsetPoint.x = (canvasWidth.toDouble() * .2).toInt()
            offsetPoint.y = (canvasHeight.toDouble() * .2).toInt()
        }
        return lp
    }

    fun getLayerList(): ArrayList<BaseLayer2> {
        return layers
    }

    /**
     * Returns the first selected layer in draw order, i.e. the lowest one drawn.
     */
    fun getTopSelectableLayer(): BaseLayer2? {
        for (l in drawLayers) {
            if (null != l && l.isSelected) {
                return l
            }
        }
        return null
    }

    fun hasImageBgLayer(): Boolean {
        return null != fixedLayers[1]
    }

    fun hasStickerLayer(): Boolean {
        for (l in layers) {
            if (l is SegmentLayer) {
                return true
            }
        }
        return false
    }

    fun hasTextLayer(): Boolean {
        for (l in layers) {
            if (l is TextLayer) {
                return true
            }
        }

        return false
    }

    fun hasTagLayer(wantedTag: String?): Boolean {
        for (l in layers) {
            if (l is SegmentLayer) {
                val tag = l.segmentId
                if (tag == wantedTag) {
                    return true
                }
            }
        }

        return false
    }

    fun moveSelectedToTop() {
        // Only a selected user layer is moved; fixed layers keep their slots.
        if (null != selectedLayer && layers.contains(selectedLayer) && selectedLayer != layers.last()) {

            val layer = selectedLayer
            layers.remove(layer)
            layers.add(layer!!)
            updateDrawList()

            AnalyticsDelegate.onEvent("DavinciLayerUpDownEvent")
        }
    }

    /**
     * Every drawn layer learns the new active layer before the callback does.
     */
    private fun notifySelection(layer: BaseLayer2?, previousSelection: BaseLayer2?) {

        for (l in drawLayers) {
            if (null != l) {
                l.onActiveLayerChanged(layer)
            }
        }
        callback.onLayerSelected(layer, previousSelection)
    }

    private fun notifyLayerDeleted(layer: BaseLayer2) {
        callback.onLayerDeleted(layer)
    }

    /**
     * Draw order, bottom first: transparent bg, image bg, user layers, mask. Empty fixed slots
     * stay in the list as nulls, so callers must skip nulls.
     */
    private fun updateDrawList() {

        drawLayers.clear()
        drawLayers.add(fixedLayers[0])
        drawLayers.add(fixedLayers[1])
        drawLayers.addAll(layers)
        drawLayers.add(fixedLayers[2])
    }

    private fun dispatchMove(motionEvent: MotionEvent) {
        for (l in drawLayers) {
            if (null != l) {
                l.onTouchDown(motionEvent)
            }
        }
    }

    private fun dispatchUp(motionEvent: MotionEvent) {
        for (l in drawLayers) {
            if (null != l) {
                l.onTouchUp(motionEvent)
            }
        }
    }

    /**
     * saveState calls onSaveState on each layer and restoreState calls onRestoreState.
     */
    fun saveState(instanceState: Bundle?) {
        if (null == instanceState) return

        for (l in drawLayers) {
            if (null != l) {
                l.onSaveState(instanceState)
            }
        }
    }

    fun restoreState(bundle: Bundle?) {
        if (null == bundle) return

        for (l in drawLayers) {
            if (null != l) {
                l.onRestoreState(bundle)
            }
        }
    }
}
