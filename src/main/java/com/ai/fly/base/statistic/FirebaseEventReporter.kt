/*
 * Turns analytics calls into Firebase Analytics events, each carrying a device id and the current
 * network type. Every entry point builds a Bundle and ends in logEventToFirebase, which adds those
 * two values before logging under the given key. Simple events send only those values; content
 * events put the content under material_id for two material keys and under content for all others;
 * parameter events copy the map into the bundle.
 */
package com.ai.fly.base.statistic

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.dralavo.commonutil.system.RuntimeContext
import com.ai.fly.utils.AppConfig2
import com.yy.mobile.util.NetStatusUtil
import statistics.EventReporter
import java.util.HashMap

class FirebaseEventReporter(context: Context) : EventReporter {

    private val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    override fun onEvent(key: String) {
        logEventSimple(RuntimeContext.getApplicationContext(), key)
    }

    override fun onEventWithContent(key: String, content: String?) {
        logEventWithContent(RuntimeContext.getApplicationContext(), key, content)
    }

    override fun onEventWithParams(key: String, content: String?, eventMap: HashMap<String, String>?) {
        val bundle = Bundle()
        // Content is added only when the map has entries, and it is stored under the event key
        // itself; a null or empty map logs only the common fields.
        if (eventMap != null && eventMap.size> 0) {
            for (entry in eventMap.entries) {
                bundle.putString(entry.key, entry.value)

            }
            if (content != null) {
                bundle.putString(key, content)
            }
        }
        logEventToFirebase(key, bundle)
    }


    override fun logEventWithContent(context: Context?, key: String, content: String?) {
        val bundle = Bundle()

        when (key) {
            "MaterialLocalVideoDownloadBtnClick",
            "MaterialLocalVideoEditPreview" -> {
                bundle.putString("material_id", content)
            }
            else -> {
                bundle.putString("content", content)
            }
        }
        logEventToFirebase(key, bundle)
    }

    private fun logEventToFirebase(key: String, bundle: Bundle?) {
        // A null bundle, as passed by logEventSimple, is replaced so the common fields can still
        // be added.
        val bund = bundle ?: Bundle()
        addDeviceId(bund)
        addNetworkType(bund)
        firebaseAnalytics.logEvent(key, bund)
    }

    @SuppressLint("MissingPermission")
    fun addNetworkType(bundle: Bundle): Bundle {
        // If reading the network type throws, the trace is printed and the event is still logged
        // without NET_NAME.
        try {
            bundle.putString(
                "NET_NAME",
                NetStatusUtil.getInstance().getNetType(
                    RuntimeContext.getApplicationContext()
                ).toString()
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bundle
    }


    private fun addDeviceId(bund: Bundle): Bundle {
        bund.putString(
            "hido_device_id",
            AppConfig2.getDeviceId()
        )
        return bund
    }


    /**
     * The context is not used; the event carries only the device id and network type.
     */
    fun logEventSimple(context: Context?, key: String) {
        logEventToFirebase(key, null)
    }

    /**
     * Nothing is set up or released here; the FirebaseAnalytics instance is obtained once in the
     * constructor.
     */
    override fun onAttach(context: Context?) {
    }

    override fun onDetach(context: Context?) {
    }
}
