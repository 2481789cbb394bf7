/*
 * A full-screen loading overlay that inflates its own layout, shows or hides itself with isShowing
 * kept in step with visibility, and can be laid over an activity's content frame.
 */
package com.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.annotation.Keep

/**
 * 通用loading加载框
 */
class CommonLoadingView @Keep constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {

    @Keep
    constructor(context: Context) : this(context, null) {}

    /**
     * isClickable follows intercept; a clickable overlay consumes taps instead of passing them to
     * views beneath it.
     */
    fun init(intercept: Boolean) {
        mIntercept = true
        isClickable = intercept
    }

    /**
     * 是否正在展示弹框
     *
     * return true：展示 false：没有展示
     */

    var isShowing: Boolean = false
        private set

    /**
     * 展示弹框
     */
    fun show() {
        isShowing = true
        this.visibility = View.VISIBLE
    }

    /**
     * 关闭弹框
     */
    fun hide() {
        isShowing = false
        this.visibility = View.GONE
    }

    /*
  添加到activity中
   */
    fun attachToParent(activity: Activity?) {
        // A null activity leaves the view detached.
        if (null==activity) {
            return
        }
        // The content container is cast to FrameLayout, so any other type there throws
        // ClassCastException; MATCH_PARENT on both axes makes the overlay cover the whole content
        // area.
        val content = activity.window.decorView.findViewById<View>(android.R.id.content) as FrameLayout
        content.addView(this, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER))
    }

    private var mIntercept = false

    init {
        // This runs after the field initializers above it, so init receives false and the view
        // starts non-clickable.
        View.inflate(context, R.layout.common_loading_view, this)
        init(mIntercept)
    }

}
