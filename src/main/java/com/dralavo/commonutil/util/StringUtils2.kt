package com.dralavo.commonutil.util

object StringUtils2 {

    @JvmStatic
    fun isEmpty(str: CharSequence?): Boolean = str == null || str.isEmpty()
}
