/*
 * Builds analytics reports, sends them through ReportService and keeps unsent ones in
 * ReportDbHelper for later upload. init must run first: it stores the application, creates the
 * database helper and registers this object once for connectivity broadcasts. report adds shared
 * device and user fields to the caller's map, then either sends the result or stores it when
 * offline or when the send fails. When connectivity returns, onReceive refreshes the cached
 * network type and uploads stored rows on a background thread. The uploading flag and a pending
 * counter keep such passes from overlapping.
 */
package com.ai.fly.base.report

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.telephony.TelephonyManager
import com.ai.fly.base.service.CommonService
import com.ai.fly.base.service.ReportService
import com.ai.fly.login.LoginService
import com.dralavo.commonutil.thread.ThreadUtils
import tv.athena.util.NetworkUtils
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import org.json.JSONObject
import tv.athena.core.axis.Axis
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

object ReportHelper : BroadcastReceiver() {

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    private var dbHelper: ReportDbHelper? = null
    private var netType: String? = null
    /**
     * Set by tryStartUpload and cleared by finishUpload once an upload pass has no sends left.
     */
    @Volatile
    private var uploading = false

    private var application: Application? = null
    private var receiverRegistered = false

    /**
     * Makes OkHttpEventTracker receive the events of clients built from this builder; a null
     * builder does nothing.
     */
    fun installEventListener(builder: OkHttpClient.Builder?) {
        builder?.eventListener(OkHttpEventTracker)
    }

    private fun getNetworkInfo(): NetworkInfo? {
        return try {
            (application?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        } catch (e: Throwable) {
            return null
        }
    }

    /**
     * Example: a mobile network with subtype NETWORK_TYPE_LTE gives "4G_13", WiMAX is reported as
     * "wifi", and no active network gives "unknown".
     */
    fun getNetworkType(): String {
        val info = getNetworkInfo() ?: return "unknown"
        val type = info.type
        return when (type) {
            ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_WIMAX -> "wifi"
            ConnectivityManager.TYPE_MOBILE -> {
                val subType = info.subtype
                when (subType) {
                    TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
                    TelephonyManager.NETWORK_TYPE_IDEN
                    -> "2G_$subType"

                    TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA,
                    TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
                    TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD,
                    TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_1xRTT
                    -> "3G_$subType"

                    TelephonyManager.NETWORK_TYPE_LTE -> "4G_$subType"
                    else -> "?G_$subType"
                }
            }
            else -> "unknown_$type"
        }
    }

    fun init(application: Application) {
        this.application = application
        // Repeated calls reuse the existing helper and never register the receiver twice.
        if (dbHelper == null) {
            dbHelper = ReportDbHelper(application)
        }
        if (!receiverRegistered) {
            receiverRegistered = true
            val filter = IntentFilter()
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            application.registerReceiver(this, filter)
        }
    }

    private fun insertLog(type: String?, data: String?) {
        dbHelper?.insertLog(type, data)
    }

    fun report(type: ReportType, data: Map<String, String>) {
        // Any exception while building or sending is swallowed, and the report is then neither
        // sent nor stored.
        try {
            val jo = JSONObject()
            // Missing services fall back to uid 0 and country "0".
            jo.put("uid", Axis.getService(LoginService::class.java)?.uid ?: 0L)
            jo.put(
                "country",
                Axis.getService(CommonService::class.java)?.country ?: "0"
            )
            jo.put("datetime", dateFormat.format(System.currentTimeMillis()))
            jo.put("device", "${Build.MANUFACTURER} ${Build.MODEL}")
            jo.put("sys_ver", Build.VERSION.RELEASE)
            // The network type is computed once here and after that is only refreshed by
            // onReceive.
            if (netType == null) {
                netType = getNetworkType();
            }
            jo.put("net_type", netType)
            // Caller entries are put last, so a key such as uid in data replaces the shared value.
            for ((k, v) in data) {
                jo.put(k, v)
            }
            // Offline reports go straight to the database with no send attempt.
            if (NetworkUtils.isNetworkAvailable(application)) {
                reportOrDb(type.toString(), jo.toString());
            } else {
                insertLog(type.toString(), jo.toString());
            }
        } catch (e: Exception) {

        }
    }

    private fun reportOrDb(type: String, data: String) {
        Axis.getService(ReportService::class.java)
            ?.reportEvent(type, data)
            ?.subscribeOn(Schedulers.io())
            ?.subscribe({
                // A negative result counts as a failed send, just like an error, and the payload
                // is kept in the database.
                if (it < 0) {
                    insertLog(type, data);
                }
            }, {
                insertLog(type, data);
            });
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        intent ?: return
        if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
            // Only a broadcast that finds the network available triggers an upload.
            if (NetworkUtils.isNetworkAvailable(application)) {
                netType = getNetworkType();
                ThreadUtils.execute {
                    uploadDbLog();
                }
            }
        }
    }

    private fun uploadDbLog() {
        // The uploading flag is checked and set in one synchronized step, so only one run can
        // pass the check at a time.
        if (NetworkUtils.isNetworkAvailable(application) && tryStartUpload()) {
            // Starts at 1 for the loop itself, so sends that finish before the loop ends cannot
            // clear the flag early; each sent row adds one. With two rows, for example, it reaches
            // 3, and it only drops to 0 after both sends and the final call below.
            val pending = AtomicInteger(1)
            val logs = dbHelper?.queryLogs();
            logs?.forEach { log ->
                if (log.type != null && log.data != null) {
                    pending.incrementAndGet()
                    Axis.getService(ReportService::class.java)
                        ?.reportEvent(log.type!!, log.data!!)
                        ?.doFinally { finishUpload(pending) }
                        ?.subscribeOn(Schedulers.io())
                        ?.subscribe({
                            if (it < 0) {
                                // Rejected rows stay in the table with a raised retry counter, and
                                // accepted rows are deleted.
                                dbHelper?.incrementRetry(log.id);
                            } else {
                                dbHelper?.deleteLog(log.id);
                            }
                        }, {
                            dbHelper?.incrementRetry(log.id);
                        })
                        ?: finishUpload(pending)
                }
            }
            // The flag is cleared only after every send has finished, so the same rows are not
            // uploaded again while earlier sends are still in flight.
            finishUpload(pending)
        }
    }

    /**
     * Returns true only to the caller that switched the flag from false to true; every other
     * caller gets false and skips the pass.
     */
    private fun tryStartUpload(): Boolean = synchronized(this) {
        if (uploading) {
            false
        } else {
            uploading = true
            true
        }
    }

    private fun finishUpload(pending: AtomicInteger) {
        // Only the decrement that reaches zero clears the flag.
        if (pending.decrementAndGet() == 0) {
            uploading = false
        }
    }
}
