/*
 * ImageView that runs one optional Runnable right after each call to the no-argument invalidate(),
 * once the view's own invalidation is done.
 */
package com.bi.baseui.imageview

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class WrappedImageView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : ImageView(context, attrs, defStyle) {

    // Only one callback is kept; setInvalidateCallback replaces any earlier one.
    private var mInvalidateCallback: Runnable? = null

    override fun invalidate() {
        super.invalidate()
        mInvalidateCallback?.run()
    }

    fun setInvalidateCallback(runnable: Runnable) {
        mInvalidateCallback = runnable
    }
}
