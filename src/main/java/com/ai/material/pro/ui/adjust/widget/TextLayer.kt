/*
 * Adds an edit action with value 64: supportOp sets that bit, and a click on it asks the listener
 * to edit this layer. All other values go to StickerLayer.
 */
package com.ai.material.pro.ui.adjust.widget

import android.content.Context

class TextLayer(context: Context) : StickerLayer(context) {

    override fun supportOp(): Int {
        return super.supportOp().or(0x40)
    }

    override fun onOpBtnClick(opBtn: Int) {
        when(opBtn) {
            64 -> {
                onLayerChangedListener?.onLayerEdit(this)
            }
            else -> super.onOpBtnClick(opBtn)
        }
    }
}
