/*
 * Pops up a single-action bubble above an anchor view as soon as it is constructed, centered
 * horizontally and raised an extra 6 dp so a gap remains between it and the anchor. Tapping
 * anywhere on its root view calls onRootClick on the listener, if one is set, and then dismisses
 * the window.
 */
package com.yy.bi.videoeditor.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.PopupWindow
import com.dralavo.commonutil.util.DensityUtil
import com.yy.bi.videoeditor.R

class RecordPopWindow constructor(context: Context?, v: View) : PopupWindow(context) {

    companion object {
        @JvmStatic
        private fun handleRootClick(popWindow: RecordPopWindow, view: View) {
            popWindow.clickListener?.onRootClick()
            popWindow.dismiss()
        }
    }

    var clickListener: ClickListener? = null

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.video_editor_record_pop_window, null, false)
        contentView.let {
            setContentView(it)
            width = WRAP_CONTENT
            height = WRAP_CONTENT
            isOutsideTouchable = true
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        val rootView = contentView.findViewById<View>(R.id.pop_window_root)
        val popWindow = this
        rootView.setOnClickListener {
            handleRootClick(popWindow, it)
        }

        // The content is measured without constraints before showing, because the offsets below
        // need its natural size.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED))
        val windowPos = IntArray(2)
        v.getLocationOnScreen(windowPos)
        // x = anchor left - (half window width - half anchor width). y subtracts the window height
        // plus the 6 dp gap, which DensityUtil converts to pixels.
        showAtLocation(
                v, Gravity.NO_GRAVITY,
                windowPos[0] - (contentView.measuredWidth/2 - v.width / 2),
                windowPos[1] - contentView.measuredHeight - DensityUtil.dp2px(6f))
    }

    interface ClickListener {
        fun onRootClick()
    }
}
