/*
 * Holds one tips bubble that can be shown again and again above different anchors with different
 * text. The constructor inflates the layout and looks up the text view once. show sets the text
 * before measuring, so the window size and centering follow the new text.
 */
package com.yy.bi.videoeditor.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.yy.bi.videoeditor.R

class TipsPopupWindow(context: Context) : PopupWindow(context) {

    private val tipsTextView : TextView

    init {
        contentView = LayoutInflater.from(context).inflate(R.layout.video_editor_popup_tips, null)
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        tipsTextView = contentView.findViewById(R.id.tips_text)
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

    }

    fun show(view : View, text : String) {
        tipsTextView.text = text
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED))
        val loc = IntArray(2)
        view.getLocationOnScreen(loc)
        // showAtLocation does nothing while the window is already showing, so a repeat call only
        // changes the text.
        showAtLocation(view, Gravity.NO_GRAVITY,
                loc[0] - (contentView.measuredWidth/2 - view.width/2),
                loc[1] - contentView.measuredHeight)
    }
}
