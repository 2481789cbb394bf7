package com.talmetec.utils

import android.view.View
import android.view.ViewGroup

object ViewSizeUtils {

    /** Sets [view]'s layout size to [width] x [height] px (the height is rounded down). */
    @JvmStatic
    fun setSize(view: View?, width: Int, height: Float) {
        view ?: return
        val lp = view.layoutParams ?: ViewGroup.LayoutParams(width, height.toInt())
        lp.width = width
        lp.height = height.toInt()
        view.layoutParams = lp
    }
}
