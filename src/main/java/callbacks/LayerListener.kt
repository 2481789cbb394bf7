package callbacks

import com.dralavo.davinci.editor.layers.BaseLayer2
import com.dralavo.davinci.editor.layers.TextLayer

/** What a layer's own buttons ask of the layers' manager. */
interface LayerListener {

    /** The copy button: add a copy of layer. */
    fun onLayerCopy(layer: BaseLayer2)

    /** The delete button. */
    fun onLayerDelete(layer: BaseLayer2)

    /** The pen button of a text layer: edit its text. */
    fun onEditText(textLayer: TextLayer)
}
