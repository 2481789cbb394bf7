/*
 * Fingerprints the app's signing certificate as an MD5 hex string.
 */
package com.yy.mobile.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import java.security.MessageDigest

object AppHelperUtils {

    /** Lower-case hex MD5 of the app's first signing certificate. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getSignMd5Str(context: Context): String {
        val pm = context.packageManager
        // API 28 and later read the signing certificates, older versions the deprecated
        // signatures; in both cases only the first one is hashed, and an empty string is returned
        // when there is none.
        val signature = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val info = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
            info.signingInfo?.apkContentsSigners?.firstOrNull()
        } else {
            pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures?.firstOrNull()
        } ?: return ""
        val digest = MessageDigest.getInstance("MD5").digest(signature.toByteArray())
        // Masking with 0xff makes negative bytes print as two hex digits, so -1 becomes ff.
        return digest.joinToString("") { String.format("%02x", it.toInt() and 0xff) }
    }
}
