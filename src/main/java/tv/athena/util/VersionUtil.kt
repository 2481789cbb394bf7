/*
 * Wraps the installed versionName from PackageManager in Ver; a missing name becomes an empty
 * string.
 */
package tv.athena.util

import android.content.Context

object VersionUtil {

    /** The installed version of the app. */
    class Ver(private val versionName: String) {
        fun getVersionName(): String = versionName
    }

    @JvmStatic
    fun getLocalVersion(context: Context): Ver =
        Ver(context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "")
}
