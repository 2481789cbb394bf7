package com.talmetec.utils

import android.view.View
import android.view.ViewGroup

object ViewSizeUtils {

    /** Sets [view]'s layout size to [width] x [height] px (both rounded down). */
    @JvmStatic
    fun setSize(view: View?, width: Float, height: Float) {
        view ?: return
        val lp = view.layoutParams ?: ViewGroup.LayoutParams(width.toInt(), height.toInt())
        lp.width = width.toInt()
        lp.height = height.toInt()
        view.layoutParams = lp
    }
}
