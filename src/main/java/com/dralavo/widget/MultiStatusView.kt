/*
 * The three child views are stacked centered in the frame. The status setter is the single place
 * that shows the child matching the new value and hides the other two. init adds the children and
 * then assigns STATUS_EMPTY so that the setter runs once.
 */
package com.dralavo.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes

/**
 * The state of a list that has nothing to show yet: [STATUS_EMPTY] (the empty text), [STATUS_LOADING]
 * (a spinner) or [STATUS_ERROR] (the error text; a tap on the view is the retry, see
 * setOnClickListener).
 */
class MultiStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val loadingView = ProgressBar(context)
    private val emptyView = TextView(context)
    private val errorView = TextView(context)

    /**
     * Any value other than the three constants hides all three children; for example, status = 5
     * leaves the view blank.
     */
    var status: Int = STATUS_EMPTY
        set(value) {
            field = value
            loadingView.visibility = if (value == STATUS_LOADING) View.VISIBLE else View.GONE
            emptyView.visibility = if (value == STATUS_EMPTY) View.VISIBLE else View.GONE
            errorView.visibility = if (value == STATUS_ERROR) View.VISIBLE else View.GONE
        }

    init {
        addView(loadingView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        for (textView in arrayOf(emptyView, errorView)) {
            textView.gravity = Gravity.CENTER
            addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
        // The property's initializer does not run the setter, so this assignment is what hides the
        // spinner and the error text at start.
        status = STATUS_EMPTY
    }

    /**
     * Only the text changes; whether it shows still depends on status.
     */
    fun setEmptyText(@StringRes resId: Int) {
        emptyView.setText(resId)
    }

    /**
     * An error text set while another status is active stays hidden until status becomes
     * STATUS_ERROR.
     */
    fun setErrorText(@StringRes resId: Int) {
        errorView.setText(resId)
    }

    companion object {
        const val STATUS_EMPTY = 0
        const val STATUS_LOADING = 1
        const val STATUS_ERROR = 2
    }
}
