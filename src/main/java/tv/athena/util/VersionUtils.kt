/*
 * Reads the version code as a Long through PackageInfoCompat, which includes versionCodeMajor on
 * newer Android.
 */
package tv.athena.util

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

object VersionUtils {

    @JvmStatic
    fun getVersionCode(context: Context): Long =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
}
