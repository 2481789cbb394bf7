/*
 * Reads the app's version name from the package manager, or empty when it has none.
 */
package com.yy.mobile.util

import android.content.Context

object VersionUtil {

    /** The app's version name. */
    @JvmStatic
    fun getLocalName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
