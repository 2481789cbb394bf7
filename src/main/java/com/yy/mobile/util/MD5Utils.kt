package com.yy.mobile.util

import android.util.Base64
import java.io.File
import java.io.IOException
import java.security.MessageDigest

object MD5Utils {

    private fun digest(file: File): ByteArray? {
        return try {
            val md = MessageDigest.getInstance("MD5")
            file.inputStream().use { input ->
                val buffer = ByteArray(8192)
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    md.update(buffer, 0, n)
                }
            }
            md.digest()
        } catch (e: IOException) {
            null
        }
    }

    /** Lower-case hex MD5 of the file's bytes, or null when it cannot be read. */
    @JvmStatic
    fun fileMd5(file: File): String? = digest(file)?.joinToString("") { String.format("%02x", it.toInt() and 0xff) }

    /** Base64 of the file's MD5 (the form of a Content-MD5 header), or null when it cannot be read. */
    @JvmStatic
    fun getFileMD5Base64String(file: File): String? = digest(file)?.let { Base64.encodeToString(it, Base64.NO_WRAP) }
}
