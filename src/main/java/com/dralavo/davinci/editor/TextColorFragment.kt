/*
 * Edits a text item's content, text color and background color, and reports each change to the
 * parent fragment or host context that implements TextColorListener. The color pickers report
 * selections straight to the listener. Tapping the text field opens DeTextInputActivity, and the
 * edited text comes back through onActivityResult as onTextInputChanged. setTextState carries
 * state the other way, from the caller into the field and both pickers.
 */
package com.dralavo.davinci.editor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.dralavo.davinci.R
import com.dralavo.davinci.widget.DeColorPickerView

class TextColorFragment : Fragment() {

    interface TextColorListener {
        fun onBgColorChanged(color: Int)
        fun onTextColorChanged(color: Int)
        fun onTextInputChanged(text: String)
    }

    private var listener: TextColorListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is preferred over the context; if neither implements the listener,
        // attaching throws.
        listener = if (parentFragment is TextColorListener) {
            parentFragment as TextColorListener
        } else if (context is TextColorListener) {
            context
        } else {
            throw RuntimeException("${parentFragment} or $context must implementation ${TextColorListener::class.java.name}")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.de_fragment_text_color, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<DeColorPickerView>(R.id.textColorPickerView).setLayoutType(1, 0)
        view.findViewById<DeColorPickerView>(R.id.bgColorPickerView).setLayoutType(1, 0)

        // Each picker gets its own palette. Selections are passed on exactly as received and are
        // not stored in this fragment.
        view.findViewById<DeColorPickerView>(R.id.textColorPickerView).setColorList(DeColorPickerView.TEXT_COLOR_ARR)
        view.findViewById<DeColorPickerView>(R.id.bgColorPickerView).setColorList(DeColorPickerView.BG_COLOR_ARR)
        view.findViewById<DeColorPickerView>(R.id.textColorPickerView).setOnColorSelectedListener { _, color ->
            listener?.onTextColorChanged(color)
        }
        view.findViewById<DeColorPickerView>(R.id.bgColorPickerView).setOnColorSelectedListener { _, color ->
            listener?.onBgColorChanged(color)
        }

        // The field is not edited in place; tapping it opens a separate input screen seeded with
        // the field's current text.
        view.findViewById<EditText>(R.id.etContent).setOnClickListener {
            DeTextInputActivity.start(this@TextColorFragment, view.findViewById<EditText>(R.id.etContent).text.toString(),
                -1, REQUEST_EDIT_TEXT)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_EDIT_TEXT) {
            // Cancelled edits and null content are ignored. The field itself is not updated here;
            // that is left to the listener, which can call setTextState.
            if (resultCode == AppCompatActivity.RESULT_OK) {
                DeTextInputActivity.getInputContent(data)?.let { text ->
                    listener?.onTextInputChanged(text)
                }
            }
        }
    }

    /**
     * Needs the view to exist, because requireView throws otherwise. A null text clears the field.
     */
    fun setTextState(text: String?, textColor: Int, bgColor: Int) {
        requireView().also { v ->
            v.findViewById<EditText>(R.id.etContent).setText(text)
            v.findViewById<DeColorPickerView>(R.id.textColorPickerView).setSelectedColor(textColor)
            v.findViewById<DeColorPickerView>(R.id.bgColorPickerView).setSelectedColor(bgColor)
        }
    }

    companion object {
        private const val REQUEST_EDIT_TEXT = 6868
    }
}
