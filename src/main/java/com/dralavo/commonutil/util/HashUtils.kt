package com.dralavo.commonutil.util

object HashUtils {

    /** Same as [HashUtil.hash]. */
    @JvmStatic
    fun hash(str: String): String = HashUtil.hash(str)
}
