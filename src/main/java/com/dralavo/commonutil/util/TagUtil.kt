package com.dralavo.commonutil.util

object TagUtil {

    /** Download tag of a target path, [HashUtil.hash] of it. */
    @JvmStatic
    fun toTag(path: String): String = HashUtil.hash(path)
}
