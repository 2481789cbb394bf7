/*
 * A single undo or redo entry: the layer and whether it was inserted (OP_INSERT) or deleted
 * (OP_DELETE). Two records are equal when both the layer and the operation are equal, and hashCode
 * uses the same two fields.
 */
package com.dralavo.davinci.editor.layers

class LayerOpRecord(val baseLayer: BaseLayer2, val operate: Int) {

    companion object {
        const val OP_INSERT = 0
        const val OP_DELETE = 1
    }

    override fun toString(): String {
        return "LayerOpRecord(baseLayer=$baseLayer, operate=$operate)"
    }

    override fun hashCode(): Int {
        var result = baseLayer.hashCode()
        result = 31 * result + operate
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LayerOpRecord) return false

        if (baseLayer != other.baseLayer) return false
        return operate == other.operate
    }
}
