package com.dralavo.commonutil.util

import android.app.Activity
import android.content.Context

object ActivityUtil {

    /** Same as [PackageUtil.getActivity]. */
    @JvmStatic
    fun getActivity(context: Context?): Activity? = PackageUtil.getActivity(context)
}
