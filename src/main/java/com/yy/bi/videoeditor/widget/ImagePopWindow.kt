/*
 * Pops up a small two-action menu for crop and replace, centered just above an anchor view, and
 * shows it as soon as it is constructed. A tap on either action calls the matching ClickListener
 * method, if one is set, and then dismisses the window. Clicks arrive after construction, so a
 * listener assigned right after the constructor still receives them.
 */
package com.yy.bi.videoeditor.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.PopupWindow
import com.yy.bi.videoeditor.R
import com.yy.bi.videoeditor.interfaces.ServiceLocator

class ImagePopWindow constructor(context: Context?, v: View) : PopupWindow(context) {

    companion object {
        @JvmStatic
        private fun handleCropClick(popWindow: ImagePopWindow, view: View) {
            popWindow.clickListener?.onCropClick()
            popWindow.dismiss()
        }

        @JvmStatic
        private fun handleReplaceClick(popWindow: ImagePopWindow, view: View) {
            popWindow.clickListener?.onReplaceClick()
            popWindow.dismiss()
        }
    }

    var clickListener: ClickListener? = null

    init {
        val contentView = ServiceLocator.getInstance().getLayoutInflater(context).inflate(R.layout.video_editor_img_pop_window, null, false)
        contentView.let {
            setContentView(it)
            width = WRAP_CONTENT
            height = WRAP_CONTENT
            isOutsideTouchable = true
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        val cropView = contentView.findViewById<View>(R.id.pop_window_crop)
        val replaceView = contentView.findViewById<View>(R.id.pop_window_replace)
        val popWindow = this
        cropView.setOnClickListener {
            handleCropClick(popWindow, it)
        }
        replaceView.setOnClickListener {
            handleReplaceClick(popWindow, it)
        }

        // The content has not been laid out yet, so it is measured without constraints to get its
        // natural size for the offsets.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED))
        val windowPos = IntArray(2)
        v.getLocationOnScreen(windowPos)
        // x centers the window on the anchor and y puts the window's bottom at the anchor's top.
        // An anchor at x 100 and width 40, with content 120 wide, gives x = 100 - (60 - 20) = 60.
        showAtLocation(
                v, Gravity.NO_GRAVITY,
                windowPos[0] - (contentView.measuredWidth/2 - v.width / 2),
                windowPos[1] - contentView.measuredHeight)
    }

    interface ClickListener {
        fun onCropClick()
        fun onReplaceClick()
    }
}
