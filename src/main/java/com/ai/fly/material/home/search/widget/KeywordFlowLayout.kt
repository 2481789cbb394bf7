package com.ai.fly.material.home.search.widget

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.dralavo.commonutil.util.DensityUtil

/**
 * The words of the search screen, one view per adapter item, laid out left to right and wrapped
 * into lines. At most [maxLine] lines are shown; [maxCount] is how many words fit in them. When the
 * words do not fit, [addExpandHandlerListener] is called once (after the layout) so the owner can
 * put an "expand" handle into the last place; a change of the words, or [wordsDelete], allows
 * another call.
 */
class KeywordFlowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    private val horizontalSpacing = DensityUtil.dip2px(8f)
    private val verticalSpacing = DensityUtil.dip2px(8f)

    private var adapter: BaseAdapter? = null
    private var maxLine = Int.MAX_VALUE

    /** The number of words shown within [maxLine] lines, from the last measure. */
    var maxCount = 0
        private set

    var addExpandHandlerListener: (() -> Boolean)? = null

    private var expandHandlerCalled = false
    private var inExpandHandler = false

    private val observer = object : DataSetObserver() {
        override fun onChanged() {
            if (!inExpandHandler) {
                expandHandlerCalled = false
            }
            fillViews()
        }

        override fun onInvalidated() {
            onChanged()
        }
    }

    fun setAdapter(adapter: BaseAdapter) {
        this.adapter?.unregisterDataSetObserver(observer)
        this.adapter = adapter
        adapter.registerDataSetObserver(observer)
        fillViews()
    }

    fun setMaxLine(maxLine: Int) {
        this.maxLine = maxLine
        requestLayout()
    }

    /** A word was deleted: the words may no longer fit the same way. */
    fun wordsDelete() {
        expandHandlerCalled = false
        requestLayout()
    }

    private fun fillViews() {
        removeAllViews()
        val adapter = adapter ?: return
        for (i in 0 until adapter.count) {
            addView(adapter.getView(i, null, this))
        }
    }

    override fun generateDefaultLayoutParams(): LayoutParams =
        MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val available = width - paddingLeft - paddingRight
        var lines = 0
        var lineWidth = 0
        var lineHeight = 0
        var height = 0
        var count = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            val w = child.measuredWidth
            val h = child.measuredHeight
            if (lines == 0 || lineWidth + horizontalSpacing + w > available) {
                if (lines == maxLine) {
                    break
                }
                if (lines > 0) {
                    height += lineHeight + verticalSpacing
                }
                lines++
                lineWidth = w
                lineHeight = h
            } else {
                lineWidth += horizontalSpacing + w
                lineHeight = maxOf(lineHeight, h)
            }
            count++
        }
        if (lines > 0) {
            height += lineHeight
        }
        maxCount = count
        setMeasuredDimension(width, resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val available = r - l - paddingLeft - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (i >= maxCount) {
                child.layout(0, 0, 0, 0)
                continue
            }
            val w = child.measuredWidth
            val h = child.measuredHeight
            if (x > paddingLeft && x + w > paddingLeft + available) {
                x = paddingLeft
                y += lineHeight + verticalSpacing
                lineHeight = 0
            }
            child.layout(x, y, x + w, y + h)
            x += w + horizontalSpacing
            lineHeight = maxOf(lineHeight, h)
        }
        if (childCount > maxCount && !expandHandlerCalled && addExpandHandlerListener != null) {
            expandHandlerCalled = true
            post {
                inExpandHandler = true
                addExpandHandlerListener?.invoke()
                inExpandHandler = false
            }
        }
    }
}
