/*
 * Logs editor tracking events and forwards them to StatisticsManager. For the edit-complete event
 * it also reports background and sticker use through PhpStatisticsService when the label or value
 * is numeric.
 */
package com.velrolin.imageeditor

import android.text.TextUtils
import com.ai.fly.commopt.PhpStatisticsService
import com.dralavo.davinci.EventTracker
import com.dralavo.log.Logger
import tv.athena.core.axis.Axis
import statistics.StatisticsManager

class DavinciStatisticImpl: EventTracker {

    override fun onEvent(key: String) {
        Logger.info("DeStatisticImpl", key)
        StatisticsManager.getInstance().onEvent(key)
    }

    /**
     * key：事件ID
     */
    override fun recordEvent(key: String, value: String) {
        Logger.info("DeStatisticImpl", "key=$key,value=$value")
        StatisticsManager.getInstance().reportEvent(key,value)
    }

    override fun onEvent(key: String, map: Map<String, String>) {

    }

    /**
     * key：事件ID
     */
    override fun recordEventWithLabel(key: String, label: String, value: String) {
        Logger.info("DeStatisticImpl", "key=$key,value=$value,label=$label")
        // The label becomes the only map key, so reportLabeledEvent receives a one-entry map of
        // label to value.
        val map = HashMap<String, String>()
        map[label] = value
        StatisticsManager.getInstance().reportLabeledEvent(key,label, map)
        // 埋2个自定义埋点
        if ("DavinciEditCompleteClick" == key) {
            // The emptiness check matters because isDigitsOnly accepts an empty string. With label
            // "12" and value "abc", only the background event is sent.
            if (label.isNotEmpty() && TextUtils.isDigitsOnly(label)) { // 埋点背景ID
                // If the service is not registered, getService yields null and the event is
                // skipped.
                Axis.getService(PhpStatisticsService::class.java)?.onEvent(
                    "ImageEditorBgUse",
                    mapOf(Pair("id", label))
                )
            }
            if (value.isNotEmpty() && TextUtils.isDigitsOnly(value)) { // 埋点stickerID
                Axis.getService(PhpStatisticsService::class.java)?.onEvent(
                    "ImageEditorStickerUse",
                    mapOf(Pair("id", value))
                )
            }
        }
    }

}
