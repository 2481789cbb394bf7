package com.ai.material.pro.ui.adjust.widget

/** What the user does to a layer on the adjust view. */
interface OnLayerChangedListener {
    /** Moved, scaled or rotated. */
    fun onLayerChanged(layer: BaseLayer)

    fun onLayerClone(layer: BaseLayer)

    fun onLayerDeleted(layer: BaseLayer)

    fun onLayerEdit(layer: BaseLayer)

    fun onLayerReplaced(layer: BaseLayer)

    /** [layer] is null when the selection is cleared. */
    fun onLayerSelected(layer: BaseLayer?)
}
