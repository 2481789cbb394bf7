package tv.athena.util

import android.content.Context
import android.content.pm.PackageManager

object ChannelUtils {

    /** The distribution channel from the manifest meta-data "CHANNEL"; empty when not set. */
    @JvmStatic
    fun getChannel(context: Context): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.get("CHANNEL")?.toString() ?: ""
    }
}
