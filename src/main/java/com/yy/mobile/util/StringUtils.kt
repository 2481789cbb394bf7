/*
 * True when the text is null or has no characters.
 */
package com.yy.mobile.util

object StringUtils {

    @JvmStatic
    fun isEmpty(str: CharSequence?): Boolean = str.isNullOrEmpty()
}
