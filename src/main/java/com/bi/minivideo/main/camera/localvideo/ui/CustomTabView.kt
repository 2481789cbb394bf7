/*
 * A tab view that inflates its own layout, holding a title and a red dot, and offers setters for
 * the dot's visibility and the title's text, colour and weight.
 */
package com.bi.minivideo.main.camera.localvideo.ui

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import com.bi.minivideo.main.R

class CustomTabView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var redDotView: View? = null
    private var titleView: TextView? = null
    private var mRootView: View? = null

    init {
        // attachToRoot is true, so the layout becomes this FrameLayout's child; views that are not
        // found stay null and their setters do nothing.
        mRootView = LayoutInflater.from(context).inflate(R.layout.layout_custom_community_tabview, this, true).also {
            titleView = it.findViewById(R.id.tab_view_title)
            redDotView = it.findViewById(R.id.tab_view_red_dot)
        }
    }

    fun setRedDotVisible(visible: Int) {
        redDotView?.visibility = visible
    }

    fun setTitleText(title: String) {
        titleView?.text = title
    }

    /**
     * Only the selected state uses fontfamily; the unselected state always switches to a normal
     * roboto face, whatever was passed.
     */
    fun setTitleTextBold(fontfamily: Typeface, selected: Boolean) {
        if (selected) {
            titleView?.setTypeface(fontfamily, Typeface.BOLD)
        } else {
            val light = Typeface.create("roboto", Typeface.NORMAL)
            titleView?.typeface = light
        }

    }

    fun setTitleTextColor(@ColorInt color: Int) {
        titleView?.setTextColor(color)
    }

}
