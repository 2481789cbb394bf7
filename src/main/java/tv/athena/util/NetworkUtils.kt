/*
 * Answers questions about the device's network (type name, availability, internet capability)
 * through Android's ConnectivityManager, keeping the last active NetworkInfo in one shared
 * volatile field. First use of the object registers a CONNECTIVITY_ACTION receiver through
 * RuntimeInfo.appContext, so that context must be set beforehand. Each broadcast refreshes the
 * cached info; if the network then looks unavailable, a coroutine checks up to four more times
 * with growing delays. Type and availability queries read the cache and refetch only when it is
 * empty or reports not available or not connecting, while isNetworkConnected and isNetworkCapable
 * ask the system directly.
 */
package tv.athena.util

import android.Manifest.permission
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import androidx.annotation.RequiresPermission
import kotlinx.coroutines.Job
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import com.dralavo.log.Logger as HLogger

/**
 * [NetworkUtils] provides methods to check whether the network is available
 */
object NetworkUtils {


    private var networkReceiver: BroadcastReceiver? = null

    /**
     * Written by the receiver and the retry coroutine and read by callers on any thread, hence
     * volatile; null means nothing fetched yet or no active network.
     */
    @Volatile
    private var networkInfo: NetworkInfo? = null

    /**
     * The pending retry coroutine, cancelled whenever a new connectivity broadcast arrives so a
     * loop started by an older broadcast is asked to stop.
     */
    private var connectJob: Job? = null

    init {
        // Runs on first access to NetworkUtils; RuntimeInfo.sAppContext is lateinit, so reaching
        // here before setAppContext throws.
        registerNetWorkReceiver(RuntimeInfo.appContext)
    }

    private fun registerNetWorkReceiver(context: Context) {
        // The null check keeps repeated calls from registering a second receiver.
        if (networkReceiver == null) {
            networkReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    onNetConnectChanged(context)
                }
            }
            val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            context.registerReceiver(networkReceiver, filter)
        }
    }

    /**
     * return the current network type name [android.net.ConnectivityManager.getActiveNetworkInfo]
     * @param context application context
     * @return the type name of active network
     */
    @JvmStatic
    @RequiresPermission(permission.ACCESS_NETWORK_STATE)
    fun getNetworkTypeName(context: Context): String {
        // Codes come from getNetworkType: 1 equals ConnectivityManager.TYPE_WIFI, while 5 and any
        // unmapped value fall to unknown.
        return when (getNetworkType(context)) {
            ConnectivityManager.TYPE_WIFI -> {
                "wifi"
            }
            //2G
            2 -> {
                "2g"
            }
            //3G
            3 -> {
                "3g"
            }
            //4G
            4 -> {
                "4g"
            }
            else -> {
                "unknown"
            }
        }
    }

    /**
     * return the current network type [android.net.ConnectivityManager.getActiveNetworkInfo]
     * @param c application context
     * @return the type of active network
     */
    @JvmStatic
    @RequiresPermission(permission.ACCESS_NETWORK_STATE)
    fun getNetworkType(c: Context): Int {
        // 5 is the fallback that getNetworkTypeName reports as unknown; it stays when there is no
        // info, for types that are neither wifi, wimax nor mobile, such as ethernet, and for
        // unlisted mobile subtypes.
        var netType = 5
        val networkInfo = getCachedNetworkInfo(c)

        if (networkInfo == null) {
            return netType
        }

        when (networkInfo.type) {
            ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_WIMAX -> netType = 1
            // Mobile connections are graded by radio subtype, e.g. NETWORK_TYPE_HSPA gives 3 and
            // so the name 3g.
            ConnectivityManager.TYPE_MOBILE -> when (networkInfo.subtype) {
                TelephonyManager.NETWORK_TYPE_LTE -> // 4G
                    netType = 4
                TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_HSPA -> // 3G -> 3g
                    netType = 3
                TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_IDEN // 2G
                -> netType = 2
                else -> netType = 5
            }
            else -> {
            }
        }
        return netType
    }

    /**
     * Same names as [getNetworkTypeName]: "wifi", "2g", "3g", "4g" or "unknown".
     */
    @JvmStatic
    @RequiresPermission(permission.ACCESS_NETWORK_STATE)
    fun getNetworkName(context: Context): String = getNetworkTypeName(context)

    /**
     * Whether the active network can reach the internet: on API 23+ it must have the INTERNET
     * capability and be validated by the system; below that, [isNetworkAvailable] decides.
     */
    @JvmStatic
    @RequiresPermission(permission.ACCESS_NETWORK_STATE)
    fun isNetworkCapable(context: Context = RuntimeInfo.appContext): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return isNetworkAvailable(context)
        }
        val manager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Missing capabilities count as not capable.
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        // VALIDATED means the system's own connectivity check succeeded, so a connected network
        // that cannot reach the internet returns false here.
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    /**
     * return the current network type is connected only
     * @param context application context
     * @return whether the active network is connected
     */
    @JvmStatic
    fun isNetworkConnected(context: Context): Boolean {
        // Reads the system directly instead of the cache, so the result does not depend on whether
        // a broadcast has arrived.
        val networkInfo = queryActiveNetworkInfo(context)
        return networkInfo != null && networkInfo.isConnected
    }

    @RequiresPermission(permission.ACCESS_NETWORK_STATE)
    private fun getCachedNetworkInfo(context: Context?): NetworkInfo? {

        // A cached value is reused only while it still reports available and
        // connected-or-connecting; otherwise the system is asked again, which may replace it with
        // null.
        if (networkInfo == null) {

            networkInfo = fetchActiveNetworkInfo(context)


        } else if (networkInfo?.isAvailable == false || networkInfo?.isConnectedOrConnecting == false) {
            networkInfo = fetchActiveNetworkInfo(context)

        }
        return networkInfo
    }

    /**
     * synchronously get NetworkInfo in the same thread
     */
    @RequiresPermission(permission.ACCESS_NETWORK_STATE)
    private fun fetchActiveNetworkInfo(context: Context?): NetworkInfo? {
        // Any throwable from the system call, for example a SecurityException without
        // ACCESS_NETWORK_STATE, is logged and reported as no network.
        context ?: return null
        return try {
            val mCM = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            mCM.activeNetworkInfo
        } catch (tr: Throwable) {
            HLogger.error("NetworkUtils", "error on getActiveNetworkInfo ", tr)
            null
        }
    }

    /**
     * The lint suppression hides the permission check; unlike fetchActiveNetworkInfo, nothing here
     * is caught.
     */
    @SuppressLint("MissingPermission")
    private fun queryActiveNetworkInfo(context: Context): NetworkInfo? {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo
    }

    /**
     * Check if there is any available network connection
     */
    @JvmStatic
    @RequiresPermission(permission.ACCESS_NETWORK_STATE)
    fun isNetworkAvailable(context: Context?): Boolean {

        context?:return false

        val networkInfo = getCachedNetworkInfo(context)
        // A network counts when connected, or when available and still connecting; e.g. an
        // available Wi-Fi that is mid-connect passes.
        if (networkInfo != null && (networkInfo.isConnected || (networkInfo.isAvailable && networkInfo.isConnectedOrConnecting))) {
            return true
        }

        // The log gives the type and each flag's state, or says no active network when the cache
        // is null.
        HLogger.error("NetworkUtils", "isNetworkAvailable network info"+ if (networkInfo != null) {
            "network type = ${networkInfo.type}, " +
                    "${if (networkInfo.isAvailable) "available" else "inavailable"}, " +
                    "${if (networkInfo.isConnected) "" else "not"} connected, " +
                    "${if (networkInfo.isConnectedOrConnecting) "" else "not"} isConnectedOrConnecting"
        } else {
            "no active network"
        }, null)
        return false
    }

    /**
     * callback after the network connected change [android.net.ConnectivityManager.CONNECTIVITY_ACTION]
     * @param context application context provide by some Android service
     */
    @RequiresPermission(allOf = [permission.ACCESS_NETWORK_STATE, permission.ACCESS_WIFI_STATE])
    private fun onNetConnectChanged(context: Context) {
        //network connected change , we should update networkInfo.
        updateNetworkInfo(context)

        // Stops any retry loop from an earlier broadcast before deciding whether to start another.
        connectJob?.cancel()

        if (isNetworkAvailable(context)) {

            HLogger.info("NetworkUtils", "Network connected changed, updated NetworkInfo")

        } else {

            // Launched in GlobalScope, so it is tied to no lifecycle and ends only after four
            // rounds or cancellation.
            connectJob = GlobalScope.launch() {


                // Each next delay is the previous one times (round + 1) plus 5000, capped at
                // 15000: waits of 5000, 10000, then 15000 twice, about 45 seconds in all.
                var delayTime = 5 * 1000L
                val basicTime = 5 * 1000L

                // Finding the network available refreshes the cache but does not end the loop;
                // later rounds then check again without waiting.
                repeat(4) { num ->

                    if (isActive) {

                        if (isNetworkAvailable(context)) {
                            updateNetworkInfo(context)
                        } else {
                            // The last round logs nothing before its wait, since no further check
                            // follows it.
                            if (num < 3) {
                                HLogger.info("NetworkUtils", "retry after $delayTime ms")
                            }
                            delay(delayTime)
                            delayTime =
                                    (delayTime * (num + 1) + basicTime).coerceAtMost(15 * 1000L)
                        }

                    }

                }
            }

        }
    }


    @RequiresPermission(permission.ACCESS_NETWORK_STATE)
    private fun updateNetworkInfo(context: Context?) {
        context?.let {
            networkInfo = fetchActiveNetworkInfo(it)

        }
    }
}
