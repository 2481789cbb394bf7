/*
 * Hosts the text-editing panel. It adds new text items, edits existing ones again through
 * DeTextInputActivity, and passes color and content changes from the embedded TextColorFragment on
 * to a TextListener parent or host. The addingNewText flag, set by the add button and cleared by
 * openTextInput, decides whether a returned input is reported as a new item or as a commit. After
 * each input, the child fragment's field is refreshed with the new text and with the colors its
 * pickers currently hold.
 */
package com.dralavo.davinci.editor

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import com.dralavo.davinci.R
import com.dralavo.davinci.widget.DeColorPickerView

class TextMainFragment : DeBaseFragment(), TextColorFragment.TextColorListener {

    interface TextListener {
        fun onTextAdded(text: String, textColor: Int, bgColor: Int)
        fun onTextCommitted(text: String)
        fun onTextColorSelected(color: Int)
        fun onBgColorSelected(color: Int)
    }

    private var listener: TextListener? = null
    /**
     * Looked up lazily in the child fragment manager, so it must be present there under this id by
     * first use. The cast throws if it is missing or of another type.
     */
    private val textColorFragment by lazy { childFragmentManager.findFragmentById(R.id.textColorFragment) as TextColorFragment }
    /**
     * Becomes true after the add button and false after openTextInput. It is not reset once a
     * result arrives, so it keeps its value until one of those runs again.
     */
    private var addingNewText = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = if (parentFragment is TextListener) {
            parentFragment as TextListener
        } else if (context is TextListener) {
            context
        } else {
            throw RuntimeException("${parentFragment} or $context must implementation ${TextListener::class.java.name}")
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.de_fragment_text_main, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListeners()
    }

    private fun initListeners() {
        requireView().findViewById<MaterialButton>(R.id.btnAddText).setOnClickListener {
            addingNewText = true
            DeTextInputActivity.start(this@TextMainFragment, "", -1, REQUEST_EDIT_TEXT)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_EDIT_TEXT) {
            if (resultCode == AppCompatActivity.RESULT_OK) {
                DeTextInputActivity.getInputContent(data)?.let { text ->
                    if (addingNewText) {
                        // New items start as black text on white; the pickers' current selections
                        // are not passed for the new item.
                        listener?.onTextAdded(text, Color.BLACK, Color.WHITE)
                    } else {
                        listener?.onTextCommitted(text)
                    }
                    // The picker views belong to the child fragment but are found through this
                    // fragment's view hierarchy. Their current selections are written back
                    // unchanged, so only the text changes.
                    textColorFragment.setTextState(
                        text,
                        requireView().findViewById<DeColorPickerView>(R.id.textColorPickerView).selectedColor,
                        requireView().findViewById<DeColorPickerView>(R.id.bgColorPickerView).selectedColor)
                }
            }
        }
    }

    /**
     * Opens the input screen to edit an existing item, and a result from it is reported as
     * onTextCommitted. A null text is handed to the input screen as it is.
     */
    fun openTextInput(text: String?) {
        addingNewText = false
        DeTextInputActivity.start(this@TextMainFragment, text, -1, REQUEST_EDIT_TEXT)
    }

    fun showAddTextLayout() {
        requireView().findViewById<FrameLayout>(R.id.addTextLayout).visibility = View.VISIBLE
    }

    fun hideAddTextLayout() {
        requireView().findViewById<FrameLayout>(R.id.addTextLayout).visibility = View.GONE
    }

    /**
     * Text edited from the child's own field is always reported as a commit, whatever
     * addingNewText holds.
     */
    override fun onTextInputChanged(content: String) {
        listener?.onTextCommitted(content)
        textColorFragment.setTextState(
            content,
            requireView().findViewById<DeColorPickerView>(R.id.textColorPickerView).selectedColor,
            requireView().findViewById<DeColorPickerView>(R.id.bgColorPickerView).selectedColor)
    }

    override fun onTextColorChanged(color: Int) {
        listener?.onTextColorSelected(color)
    }

    override fun onBgColorChanged(color: Int) {
        listener?.onBgColorSelected(color)
    }

    /**
     * Lets the caller sync the child's field and pickers with an item's text and colors; the view
     * must exist, since setTextState calls requireView.
     */
    fun applyTextStyle(text: String?, textColor: Int, bgColor: Int) {
        textColorFragment.setTextState(text, textColor, bgColor)
    }

    companion object {
        private const val REQUEST_EDIT_TEXT = 4712

        @JvmStatic
        fun newInstance(): TextMainFragment {
            return TextMainFragment()
        }
    }

}
