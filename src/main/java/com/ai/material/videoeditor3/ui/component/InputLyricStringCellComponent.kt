/*
 * A compact cell version of the lyric input. It inflates its own layout and shows only the first
 * lyric line's text. Taps on the root and on each of its three child views all call the inherited
 * openLyricEditor, so loading, editing and the result handling stay in the parent class.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ai.material.videoeditor3.R
import com.yy.bi.videoeditor.ui.bean.OfLrcInfo

class InputLyricStringCellComponent(context: Context, container: ViewGroup) :
    InputLyricStringComponent(context, container) {

    private lateinit var rootView: View
    private lateinit var valueTv: TextView
    private lateinit var shadowView: View
    private lateinit var tipsView: View

    /**
     * A null list and an empty list both clear the text. Otherwise only the first entry's text is
     * shown, so a three-line lyric list displays just line one.
     */
    override fun showLyricText(list: List<OfLrcInfo>?) {
        if (list == null) {
            valueTv.text = ""
            return
        }
        list.firstOrNull()?.let { lyric ->
            valueTv.text = lyric.text
        } ?: kotlin.run {
            valueTv.text = ""
        }
    }

    /**
     * One listener is shared so that a tap anywhere in the cell opens the same editor.
     */
    override fun initView() {
        val clickListener = View.OnClickListener {
            openLyricEditor()
        }
        rootView.setOnClickListener(clickListener)
        valueTv.setOnClickListener(clickListener)
        shadowView.setOnClickListener(clickListener)
        tipsView.setOnClickListener(clickListener)
    }

    /**
     * The lateinit views are assigned only here, so calling initView or showLyricText before this
     * would throw an uninitialized-property error.
     */
    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        rootView = inflater.inflate(R.layout.video_editor_3_input_lyric_cell, container, false)
        valueTv = rootView.findViewById(R.id.value_tv)
        shadowView = rootView.findViewById(R.id.shadow_view)
        tipsView = rootView.findViewById(R.id.tips_view)
        return rootView
    }
}
