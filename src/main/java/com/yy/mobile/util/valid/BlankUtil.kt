package com.yy.mobile.util.valid

object BlankUtil {

    /** True for null, empty or whitespace-only text. */
    @JvmStatic
    fun isBlank(str: CharSequence?): Boolean = str.isNullOrBlank()
}
