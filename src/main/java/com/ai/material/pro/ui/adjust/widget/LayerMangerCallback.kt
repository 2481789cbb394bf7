package com.ai.material.pro.ui.adjust.widget

/** Told by [LayerManager] when the selected layer changes (either may be null). */
interface LayerMangerCallback {
    fun onLayerSelected(selectedLayer: BaseLayer?, lastSelectedLayer: BaseLayer?)
}
