package com.dralavo.commonutil.util

object CommonUtils {

    /** Same as [HashUtil.hash]. */
    @JvmStatic
    fun hash(str: String): String = HashUtil.hash(str)
}
