package com.dralavo.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ai.fly.R

/**
 * One tab of the main screen's bottom bar: an icon over a label, named by its tag (attribute `mainTabTag`).
 * A tap is reported to the [OnTabSelectedListener] the hosting activity implements while the tab
 * still shows its old selection; then the tapped tab becomes the selected one of its bar.
 */
class MainTabItemLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface OnTabSelectedListener {
        fun onTabSelected(tabItemLayout: MainTabItemLayout?)
    }

    var tabTag: String = ""
        private set

    private val iconIv = ImageView(context)
    private val labelTv = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        val a = context.obtainStyledAttributes(attrs, R.styleable.MainTabItemLayout)
        tabTag = a.getString(R.styleable.MainTabItemLayout_mainTabTag) ?: ""
        iconIv.setImageDrawable(a.getDrawable(R.styleable.MainTabItemLayout_mainTabIcon))
        labelTv.text = a.getString(R.styleable.MainTabItemLayout_mainTabText)
        isSelected = a.getBoolean(R.styleable.MainTabItemLayout_mainTabSelected, false)
        a.recycle()
        labelTv.setTextColor(resources.getColorStateList(R.color.main_tab_text_color, context.theme))
        labelTv.textSize = 12f
        val size = (24 * resources.displayMetrics.density).toInt()
        addView(iconIv, LayoutParams(size, size))
        addView(labelTv, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        setOnClickListener {
            (context as? OnTabSelectedListener)?.onTabSelected(this)
            select()
        }
    }

    /** Marks this tab selected and the other tabs of the same bar unselected. */
    fun select() {
        val bar = parent as? ViewGroup
        if (bar != null) {
            for (i in 0 until bar.childCount) {
                val child = bar.getChildAt(i)
                if (child is MainTabItemLayout) child.isSelected = child === this
            }
        } else {
            isSelected = true
        }
    }
}
