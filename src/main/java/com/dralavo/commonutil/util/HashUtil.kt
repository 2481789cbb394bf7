package com.dralavo.commonutil.util

object HashUtil {

    /** Hash of [str] used as a download tag or file name: its MD5 hex. */
    @JvmStatic
    fun hash(str: String): String = Md5Util.md5(str)
}
