package com.bi.basesdk.util

import android.app.Activity
import android.content.Context
import com.dralavo.commonutil.util.PackageUtil

object ContextUtils {

    /** The Activity that [context] is or wraps, or null. */
    @JvmStatic
    fun getActivity(context: Context?): Activity? = PackageUtil.getActivity(context)
}
