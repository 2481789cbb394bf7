/*
 * Decodes Base64 text into bytes; malformed input throws IllegalArgumentException.
 */
package com.yy.mobile.util

import android.util.Base64

object Base64Utils {

    /** [flags] are android.util.Base64 flags. */
    @JvmStatic
    fun decode(str: String, flags: Int): ByteArray = Base64.decode(str, flags)
}
