package com.dralavo.commonutil.util

object DownloadTagUtil {

    /** Download tag of a target path, [HashUtil.hash] of it. */
    @JvmStatic
    fun fromPath(path: String): String = HashUtil.hash(path)
}
