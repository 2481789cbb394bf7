/*
 * Cell-style input for a replacement string, built on InputStringComponent. createView inflates
 * the cell layout and caches four views, initView sends clicks on any of them to onInputClick, and
 * the shown text falls back from inputValue to the TextView's text. createView must run before
 * initView, setValueText or getInputText, since all three read lateinit fields.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ai.material.videoeditor3.R

class InputStringCellComponent(
        context: Context,
        container: ViewGroup
) : InputStringComponent(context, container) {

    /**
     * 展示的替换字符串
     */
    override fun getInputText(): String? {
        // Example: inputValue "abc" gives "abc"; null or "" gives whatever valueTv shows.
        return inputValue.takeIf {
            !it.isNullOrEmpty()
        } ?: valueTv.text.toString()
    }

    override fun setValueText(value: String?) {
        valueTv.text = value
    }

    override fun initView() {
        // One shared listener, so a tap on the root, value, shadow or tips view all act the same
        // way.
        val clickListener = View.OnClickListener {
            onInputClick()
        }

        rootView.setOnClickListener(clickListener)
        valueTv.setOnClickListener(clickListener)
        shadowView.setOnClickListener(clickListener)
        tipsView.setOnClickListener(clickListener)
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        rootView = inflater.inflate(R.layout.video_editor_3_input_string_cell, container, false)
        valueTv = rootView.findViewById(R.id.value_tv)
        shadowView = rootView.findViewById(R.id.shadow_view)
        tipsView = rootView.findViewById(R.id.tips_view)
        return rootView
    }

    private lateinit var rootView: View

    private lateinit var valueTv: TextView

    /**
     * 阴影
     */
    private lateinit var shadowView: View

    private lateinit var tipsView: View
}
