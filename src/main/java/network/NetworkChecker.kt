package network

import android.content.Context
import tv.athena.util.NetworkUtils
import tv.athena.util.RuntimeInfo

/**
 * The state of the device's network, as the screens check it before a request: -1 when there is no
 * usable network, else the type [NetworkUtils.getNetworkType] gives.
 */
object NetworkChecker {
    @JvmStatic
    fun getNetworkType(): Int {
        val context = RuntimeInfo.appContext
        return if (isNetworkAvailable(context)) NetworkUtils.getNetworkType(context) else -1
    }

    @JvmStatic
    fun networkType(): Int = getNetworkType()

    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean = NetworkUtils.isNetworkAvailable(context)

    @JvmStatic
    fun isConnected(context: Context): Boolean = NetworkUtils.isNetworkConnected(context)
}
