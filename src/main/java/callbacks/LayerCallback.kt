package callbacks

import com.dralavo.davinci.editor.layers.BaseLayer2
import com.dralavo.davinci.editor.layers.TextLayer

/** What the layers' manager tells the view that draws them. */
interface LayerCallback {

    fun onLayerSelected(layer: BaseLayer2?, previousLayer: BaseLayer2?)

    fun onLayerDeleted(layer: BaseLayer2)

    fun onEditText(layer: TextLayer)

    /** The undo stack is empty (false) or not. */
    fun onLayerUndoChanged(valid: Boolean)

    /** An undo or redo moved layer; validate tells whether anything is left to redo. */
    fun onLayerRedoChanged(layer: BaseLayer2, validate: Boolean)

    fun redraw()
}
