package com.dralavo.commonutil.util

import java.security.MessageDigest

object Md5Util {

    /** Lower-case hex MD5 of the UTF-8 bytes of [str]. */
    @JvmStatic
    fun md5(str: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(str.toByteArray(Charsets.UTF_8))
        val sb = StringBuilder(digest.size * 2)
        for (b in digest) {
            sb.append(String.format("%02x", b.toInt() and 0xff))
        }
        return sb.toString()
    }
}
